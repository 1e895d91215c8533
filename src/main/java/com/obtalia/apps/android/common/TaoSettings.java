package com.obtalia.apps.android.common;

import android.content.Context;
import android.content.SharedPreferences;

public class TaoSettings {

    /**
     * Reads the "pid" and "cid" strings from the private "tb_settings" shared preferences. Each
     * getter opens the preferences on every call and returns a fixed default when its key is
     * absent.
     */
    public static String getPid(Context ctx) {
        SharedPreferences s = ctx.getSharedPreferences("tb_settings", Context.MODE_PRIVATE);
        return s.getString("pid", "mm_000000000_00000000_00000000");
    }

    public static String getCid(Context ctx){
        SharedPreferences s = ctx.getSharedPreferences("tb_settings", Context.MODE_PRIVATE);
        return s.getString("cid", "154");
    }
}
