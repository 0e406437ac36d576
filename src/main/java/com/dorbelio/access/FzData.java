/*
 * Keeps string values in the private preferences file fz_data; the static methods need an FzData
 * to have been constructed first, as FzApplication.onCreate does.
 */
package com.dorbelio.access;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据：以键值保存在 SharedPreferences 中。
 * 构造时打开存储，之后静态方法和实例都可读写；没有的键读出 ""。
 */
public class FzData {

    private static final String FZ_DATA = "fz_data";
    private static SharedPreferences _preferences;

    public FzData(Context context) {
        _preferences = context.getApplicationContext().getSharedPreferences(FZ_DATA, Context.MODE_PRIVATE);
    }

    public static String getData(String key) {
        return _preferences.getString(key, "");
    }

    public static void saveData(String key, String value) {
        // commit writes to disk before it returns, on the calling thread; dropData does the same.
        _preferences.edit().putString(key, value).commit();
    }

    public static void dropData(String key) {
        _preferences.edit().remove(key).commit();
    }
}
