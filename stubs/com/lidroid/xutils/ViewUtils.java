// Stand-in for xUtils 2's ViewUtils: the app declares no @ViewInject fields, so inject has nothing to bind.
package com.lidroid.xutils;

import android.view.View;

public class ViewUtils {
    public static void inject(Object target) {
    }

    public static void inject(Object target, View view) {
    }
}
