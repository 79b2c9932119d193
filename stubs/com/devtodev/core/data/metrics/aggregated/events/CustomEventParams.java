/* Stand-in for the DevToDev SDK's CustomEventParams: the named string values of a custom event. */
package com.devtodev.core.data.metrics.aggregated.events;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEventParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void putString(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
