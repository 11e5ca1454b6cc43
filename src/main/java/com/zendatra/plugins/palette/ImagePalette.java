/*
 * Registers a plugin whose methods do no real work: getImagePalette echoes the given path back as
 * value, and zip reads src and dst but resolves with an empty object.
 */
package com.zendatra.plugins.palette;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

@NativePlugin
public class ImagePalette extends Plugin {
    @PluginMethod()
    public void getImagePalette(PluginCall call) {
        String path = call.getString("path");

        JSObject ret = new JSObject();
        ret.put("value", path);
        call.success(ret);
    }

    @PluginMethod()
    public void zip(PluginCall call) {
        call.getString("src");
        call.getString("dst");

        JSObject ret = new JSObject();
        call.success(ret);
    }
}
