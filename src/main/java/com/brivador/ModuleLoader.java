/*
 * Notes which SDK modules the Application has started.
 */
package com.brivador;

import java.util.HashSet;
import java.util.Set;

public class ModuleLoader {
    private static final Set<String> loaded = new HashSet<String>();

    public static synchronized boolean load(String module) {
        // Set.add reports whether the name was new, so only a module's first load is logged and
        // returns true.
        boolean first = loaded.add(module);
        if (first) {
            Logger.log("module loaded", module);
        }
        return first;
    }
}
