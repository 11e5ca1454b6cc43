/*
 * Tests the plugin's methods under Robolectric: each test builds a call from a JSON string,
 * invokes the method directly, then reads the call's resolved object or rejection message and the
 * activity it started. setUp gives every test a fresh Activity as the plugin's Context and points
 * shared storage at target/sdcard, so files under sdcard map to content URIs of the app's file
 * provider. Picture, zip and upload inputs live in a per-test temporary folder, while shared and
 * emailed files sit under sdcard. The upload test runs a local HTTP server and records exactly
 * what the plugin posts.
 */
package com.zendatra.cookery.capacitor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CookeryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Created anew before each test; its shadow records the activities the plugin starts, so one
     * test never sees another's intents.
     */
    private Activity activity;
    private Cookery cookery;
    private File sdcard;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cookery = new Cookery();
        cookery.setContext(activity);
        // one shared storage for every test, as FileProvider keeps the roots that it first saw
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard"));
        // Read back through Environment rather than built from the path, so it is the folder the
        // file provider resolves; mkdirs lets tests write into it.
        sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
    }

    /**
     * Malformed options JSON throws JSONException here, failing the test instead of producing an
     * empty call.
     */
    private static PluginCall call(String options) throws Exception {
        return new PluginCall(new JSObject(options));
    }

    /**
     * Consumes the next started activity, asserts it is a chooser and returns the intent it wraps;
     * if nothing was started the chooser is null and the test fails on getAction.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void paletteOfAPictureAndRejectedWithoutPath() throws Exception {
        // Every pixel is 0xFF2050A0, so the single colour present must come back as both dominant
        // and vibrant, written as "#2050A0" with the alpha byte dropped.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2050A0);
        File picture = tmp.newFile("blue.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PluginCall call = call("{\"path\":\"file://" + picture + "\"}");
        cookery.getImagePalette(call);
        assertEquals("#2050A0", call.getResolved().getString("dominant"));
        assertEquals("#2050A0", call.getResolved().getString("vibrant"));

        // Without a path the call must reject with this exact message and never resolve.
        PluginCall noPath = call("{}");
        cookery.getImagePalette(noPath);
        assertNull(noPath.getResolved());
        assertEquals("No path provided", noPath.getRejected());
    }

    @Test
    public void zipTakesEveryFileWithSubFoldersAndRejectsAFile() throws Exception {
        File src = tmp.newFolder("src");
        Files.write(new File(src, "a.txt").toPath(), "soup".getBytes(StandardCharsets.UTF_8));
        new File(src, "sub").mkdir();
        Files.write(new File(src, "sub/b.txt").toPath(), "salt".getBytes(StandardCharsets.UTF_8));
        File dst = new File(tmp.getRoot(), "out.zip");

        PluginCall call = call("{\"src\":\"file://" + src + "\",\"dst\":\"" + dst + "\"}");
        cookery.zip(call);

        assertTrue(call.getResolved().getBoolean("value"));
        Map<String, String> entries = new HashMap<>();
        try (ZipFile zip = new ZipFile(dst)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // Map equality demands exactly these two entries: names relative to src joined with '/',
        // and no separate entry for the sub folder.
        assertEquals(Map.of("a.txt", "soup", "sub/b.txt", "salt"), entries);

        // A file given as the source must reject; only the presence of a message is checked.
        PluginCall notAFolder = call("{\"src\":\"" + new File(src, "a.txt") + "\",\"dst\":\"" + dst + "\"}");
        cookery.zip(notAFolder);
        assertNotNull(notAFolder.getRejected());
    }

    @Test
    public void shareTextStartsAChooser() throws Exception {
        PluginCall call = call("{\"text\":\"Try this soup\"}");
        cookery.share(call);

        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Try this soup", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(call.getResolved().getBoolean("value"));
    }

    @Test
    public void shareUrlOffersChromeFirstAndExcludesThisApp() throws Exception {
        String url = "https://example.org/soup";
        // Registers a browser package for viewing the URL and this app as a text/plain sender, so
        // the chooser should list a view intent for that browser first and exclude the app's own
        // Share component.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), handler("com.android.chrome", "Main"));
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
                handler(activity.getPackageName(), "Share"));

        cookery.share(call("{\"text\":\"" + url + "\",\"url\":true}"));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent chrome = (Intent) initial[0];
        assertEquals(Intent.ACTION_VIEW, chrome.getAction());
        assertEquals("com.android.chrome", chrome.getPackage());
        assertEquals(Uri.parse(url), chrome.getData());
        assertArrayEquals(new Parcelable[]{new ComponentName(activity.getPackageName(), "Share")},
                chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
    }

    /**
     * Builds a ResolveInfo carrying only a package and activity class name, the two values the
     * share test compares against.
     */
    private static ResolveInfo handler(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void shareFileStreamsAContentUri() throws Exception {
        File file = new File(sdcard, "recipe.txt");
        Files.write(file.toPath(), "soup".getBytes(StandardCharsets.UTF_8));

        // Unlike plain text or email, a shared file is expected to start the send intent itself,
        // not a chooser; the path under sdcard becomes the provider's "external" root in the URI.
        cookery.share(call("{\"text\":\"file://" + file + "\"}"));

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.zendatra.cookery.fileprovider/external/recipe.txt"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/plain", send.getType());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void uploadPostsTheFileAsMultipartAndRejectsAMissingOne() throws Exception {
        File file = tmp.newFile("recipe.txt");
        Files.write(file.toPath(), "Soup: water, salt.".getBytes(StandardCharsets.UTF_8));
        // Both are written on the server's thread and read after upload returns; the one-element
        // array lets the lambda store the header.
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        String[] contentType = new String[1];
        // Port 0 makes the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            contentType[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            exchange.getRequestBody().transferTo(received);
            // Status 201 with length -1 sends no response body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        PluginCall call = call("{\"path\":\"" + file + "\",\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/up\"}");
        // The server is stopped even if upload throws, so its port is not left bound.
        try {
            cookery.upload(call);
        } finally {
            server.stop(0);
        }

        // The exact header and body bytes are fixed, including the single quotes and CRLF framing,
        // so any change to the multipart writing must keep them.
        assertEquals("multipart/form-data;boundary=*****", contentType[0]);
        assertEquals("--*****\r\nContent-Disposition: form-data; name='uploaded_file';filename='recipe.txt'\r\n\r\n"
                + "Soup: water, salt.\r\n--*****--\r\n", received.toString(StandardCharsets.UTF_8));
        assertTrue(call.getResolved().getBoolean("value"));

        // A path that does not exist must reject and never resolve.
        PluginCall missing = call("{\"path\":\"" + file + ".gone\",\"url\":\"http://127.0.0.1:1/up\"}");
        cookery.upload(missing);
        assertNull(missing.getResolved());
        assertNotNull(missing.getRejected());
    }

    @Test
    public void emailCarriesItsExtrasAndAttachment() throws Exception {
        // The attachment is never written; the test expects the content URI to be derived from the
        // path alone.
        File file = new File(sdcard, "r.txt");
        cookery.email(call("{\"to\":\"cook@example.org\",\"subject\":\"Soup\",\"body\":\"Recipe\",\"attachment\":\"file://" + file + "\"}"));

        Intent send = chosen();
        assertEquals("message/rfc822", send.getType());
        assertArrayEquals(new String[]{"cook@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Soup", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Recipe", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.zendatra.cookery.fileprovider/external/r.txt"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
