// Stand-in for Capacitor's runtime (the host program, not rebuilt here): the base of a plugin, given its Context by the host.
package com.getcapacitor;

import android.content.Context;

public class Plugin {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
