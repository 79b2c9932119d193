/*
 * The fields of one server request: cmdType, http_url, http_type ("3" posts) and http_data.
 */
package com.brivador;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> params = new HashMap<String, String>();

    public Map<String, String> getParams() {
        return params;
    }
}
