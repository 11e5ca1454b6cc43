package com.zendatra.cookery.capacitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Capacitor's part: creates the plugin with an Activity as its Context, hands it the call named by
 * -Dmethod with the options of -Doptions (JSON), and prints what it resolved or rejected and what activity
 * it started.
 * The device's shared storage is the folder target/sdcard.
 */
@RunWith(RobolectricTestRunner.class)
public class CookeryExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.stream = System.out;
        // the device's shared storage, so that a file put there can be shared
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard"));
        Cookery cookery = new Cookery();
        cookery.setContext(activity);

        String name = System.getProperty("method");
        PluginCall call = new PluginCall(new JSObject(System.getProperty("options", "{}")));
        Method method = Cookery.class.getMethod(name, PluginCall.class);
        if (!method.isAnnotationPresent(PluginMethod.class)) {
            throw new IllegalArgumentException("not a plugin method: " + name);
        }
        method.invoke(cookery, call);

        JSObject resolved = call.getResolved();
        System.out.println("resolved: " + (resolved == null ? "nothing" : resolved.toString()));
        if (call.getRejected() != null) {
            System.out.println("rejected: " + call.getRejected());
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            print("started: ", started);
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            if (inner != null) {
                print("chooser offers: ", inner);
            }
        }
    }

    private static void print(String label, Intent intent) {
        System.out.println(label + intent);
        if (intent.getData() != null) {
            System.out.println("  data = " + intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                System.out.println("  " + key + " = " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
            }
        }
    }
}
