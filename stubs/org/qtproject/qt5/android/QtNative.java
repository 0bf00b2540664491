// Stand-in for Qt for Android's QtNative, which is not served from a package registry: it only
// keeps the activity that QtActivity hands it, so that the app's static methods can reach it.
package org.qtproject.qt5.android;

import android.app.Activity;

public class QtNative {
    private static Activity m_activity;

    public static void setActivity(Activity activity) {
        m_activity = activity;
    }

    public static Activity activity() {
        return m_activity;
    }
}
