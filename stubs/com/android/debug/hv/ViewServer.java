/*
 * Stand-in for the ViewServer debugging aid, which serves an app's window hierarchy to a desktop
 * viewer over a socket. This build has no such viewer: it opens no socket, and the window calls
 * that the activities make do nothing.
 */
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;

public class ViewServer {
    private static final ViewServer instance = new ViewServer();

    private ViewServer() {
    }

    public static ViewServer get(Context context) {
        return instance;
    }

    public void addWindow(Activity activity) {
    }

    public void removeWindow(Activity activity) {
    }

    public void setFocusedWindow(Activity activity) {
    }
}
