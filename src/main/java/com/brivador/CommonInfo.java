/*
 * The common parameters sent with every server request: the package, its version name and code,
 * the OS version and the device model, plus the values put with putValue, which are also kept in
 * preferences so they survive a restart.
 */
package com.brivador;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CommonInfo {
    private static final String PREFS = "sdk_common_info";
    private static CommonInfo instance;

    public final Map<String, String> params = new HashMap<String, String>();

    private CommonInfo(Context context) {
        params.put("pkg", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("vername", CommonUtil.nullToEmpty(info.versionName));
            params.put("vercode", String.valueOf(info.versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("osver", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
            params.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    public static synchronized CommonInfo getInstance(Context context) {
        if (instance == null) {
            instance = new CommonInfo(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The params as a JSON object string.
     */
    public static String getParam(Context context) {
        return new JSONObject(getInstance(context).params).toString();
    }

    public static void putValue(Context context, String key, String value) {
        getInstance(context).params.put(key, value);
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
