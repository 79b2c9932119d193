/*
 * The game server's address and region, set at start from the config values PARAM_SERVER_URL and
 * PARAM_REGION.
 */
package com.brivador;

import android.content.Context;

public class ServerConfig {
    public static String baseUrl = "";
    public static String region = "";

    public static void init(Context context) {
        baseUrl = CommonUtil.getParam(context, "PARAM_SERVER_URL");
        region = CommonUtil.getParam(context, "PARAM_REGION");
    }
}
