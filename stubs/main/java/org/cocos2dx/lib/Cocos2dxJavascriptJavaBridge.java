/*
 * Stand-in for the Cocos2d-x engine's JS bridge, the game's JS side: every script it is given is
 * printed and kept in order for a reader (the start, a test).
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = new ArrayList<>();

    public static synchronized int evalString(String script) {
        System.out.println("evalString: " + script);
        scripts.add(script);
        return 1;
    }

    /** The scripts evaluated since the last call, oldest first. */
    public static synchronized List<String> takeScripts() {
        List<String> taken = new ArrayList<>(scripts);
        scripts.clear();
        return taken;
    }
}
