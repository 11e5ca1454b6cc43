// Stand-in for Capacitor's runtime (the host program, not rebuilt here): one call from the web app, with its options
// and the answer that the plugin resolves or rejects it with.
package com.getcapacitor;

public class PluginCall {

    private final JSObject data;
    private JSObject resolved;
    private String rejected;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : null;
    }

    public Boolean getBoolean(String name) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public boolean hasOption(String name) {
        return data.has(name);
    }

    public void resolve(JSObject data) {
        resolved = data;
    }

    public void success(JSObject data) {
        resolve(data);
    }

    public void reject(String msg) {
        rejected = msg;
    }

    public void reject(String msg, Exception ex) {
        reject(msg);
    }

    public JSObject getResolved() {
        return resolved;
    }

    public String getRejected() {
        return rejected;
    }
}
