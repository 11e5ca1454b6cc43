// Stand-in for Capacitor's runtime (the host program, not rebuilt here): a JSON object passed to and from the web app.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    public JSObject() {
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    public JSObject put(String key, String value) {
        return set(key, value);
    }

    @Override
    public JSObject put(String key, boolean value) {
        return set(key, value);
    }

    private JSObject set(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
        return this;
    }
}
