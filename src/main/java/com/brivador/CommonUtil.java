/*
 * Small shared helpers: config values from the manifest, string preferences, the Base64 encoding
 * the game server speaks, order-string parsing, the server's host and port, and the app's folders.
 */
package com.brivador;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import org.cocos2dx.lua.FuncFromNative;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stateless static helpers; getPref and putPref share one SharedPreferences file named by PREFS,
 * apart from the files that CommonInfo and IabDataMgr use.
 */
public class CommonUtil {
    private static final String PREFS = "sdk_prefs";

    public static boolean isEmpty(String s) {
        // Only null and "" count as empty; a string of spaces such as " " does not.
        return s == null || s.length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * The app's config value for key, from the manifest's meta-data; "" when absent.
     */
    public static String getParam(Context context, String key) {
        try {
            // GET_META_DATA is needed for info.metaData to be filled in at all.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // meta.get returns whatever type the manifest held, so String.valueOf turns a number
            // or boolean into text, e.g. an integer 5 gives "5".
            Object value = meta == null ? null : meta.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPref(Context context, String key, String def) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putPref(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String encode(String plain) {
        // NO_WRAP keeps the result on one line with no trailing newline, so it can be embedded
        // whole in a request.
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        return new String(decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    public static byte[] decode(byte[] encoded) {
        // DEFAULT decoding accepts input with or without line breaks, so it reads what encode
        // produces as well as wrapped text.
        return Base64.decode(encoded, Base64.DEFAULT);
    }

    /**
     * The text between begin and the next end after it, e.g. extractValue("sku=\"a\"&", "sku=\"",
     * "\"&") is "a". Throws IllegalArgumentException when either is missing.
     */
    public static String extractValue(String src, String begin, String end) {
        int start = src.indexOf(begin);
        // The search for end starts after begin, so an end that comes before or overlaps begin is
        // skipped; a missing begin makes stop -1, so both missing cases reach the same throw.
        int stop = start < 0 ? -1 : src.indexOf(end, start + begin.length());
        if (stop < 0) {
            throw new IllegalArgumentException("no " + begin + "..." + end + " in " + src);
        }
        return src.substring(start + begin.length(), stop);
    }

    public static int parseInt(String s) {
        try {
            // trim allows surrounding spaces; null, empty, non-numeric or out-of-int-range input
            // all give 0, so a stored 0 and a failure look the same.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "1,99 €" becomes "1.99".
     */
    public static String normalizePrice(String price) {
        // Commas become dots first, then every character other than a digit or a dot is dropped,
        // e.g. "1 299,00 kr" becomes "1299.00".
        return price.replace(',', '.').replaceAll("[^0-9.]", "");
    }

    /**
     * host, or the host of ServerConfig.baseUrl when host is empty.
     */
    public static String getHost(String host) {
        if (!isEmpty(host)) {
            return host;
        }
        try {
            // When baseUrl is "" or malformed, new URL throws and "" is returned.
            return new URL(ServerConfig.baseUrl).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getPort(String port) {
        // Unlike parseInt above, this throws NumberFormatException on non-numeric text and
        // NullPointerException on null instead of giving 0.
        return Integer.parseInt(port.trim());
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for code further up to see.
            Thread.currentThread().interrupt();
        }
    }

    public static void reportResult(int code, String userId, String payPoint, String price, String version, String msg, String extraInfo, String sdk) {
        // Only logs; each value is prefixed with its name so the line reads as key=value pairs.
        Logger.log("payResult", "code=" + code, "userId=" + userId, "payPoint=" + payPoint, "price=" + price,
                "version=" + version, "msg=" + msg, "extraInfo=" + extraInfo, "sdk=" + sdk);
    }

    public static String getExternalPath() {
        // Both folder helpers read FuncFromNative.mAct, so they need that activity to have been
        // set.
        return FuncFromNative.mAct.getExternalFilesDir(null).getAbsolutePath();
    }

    public static String getInternalPath() {
        return FuncFromNative.mAct.getFilesDir().getAbsolutePath();
    }
}
