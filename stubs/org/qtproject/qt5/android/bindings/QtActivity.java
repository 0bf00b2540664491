// Stand-in for Qt for Android's QtActivity, which is not served from a package registry: a plain
// Activity that holds the theme fields and, when created, hands itself to QtNative. It loads no
// Qt libraries and shows no QML.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

import org.qtproject.qt5.android.QtNative;

public class QtActivity extends Activity {
    protected String[] QT_ANDROID_THEMES = null;
    protected String QT_ANDROID_DEFAULT_THEME = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QtNative.setActivity(this);
    }
}
