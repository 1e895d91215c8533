// Stand-in for the QQ SDK's context holder: preferences are the app's own, through the context
// that the SDK's package hands in when it starts.
package com.tencent.open.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Global {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        return sContext.getSharedPreferences(name, mode);
    }
}
