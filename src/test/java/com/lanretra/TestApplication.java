package com.lanretra;

import android.app.Application;

/**
 * Test-only Application, a host workaround: HoloEverywhere's LayoutInflater reads
 * Package.getPackage(name).getName() in its static initialiser, which is null inside Robolectric's
 * sandbox until a class of that package has been loaded. On a device nothing is needed.
 */
public class TestApplication extends Application {
    static {
        ClassLoader loader = TestApplication.class.getClassLoader();
        for (String name : new String[] {"android.webkit.WebView", "android.view.View", "android.widget.TextView",
                "android.support.v4.view.ViewPager", "org.holoeverywhere.widget.TextView"}) {
            try {
                Class.forName(name, false, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
