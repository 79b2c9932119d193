/* Stand-in for the Cocos2d-x engine's Lua bridge: prints and keeps what the script is handed. */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> received = new ArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("lua callback " + luaFunctionId + ": " + value);
        received.add(value);
        return 0;
    }
}
