/*
 * Stand-in for the Cocos engine's script bridge: there is no script engine here, so each script
 * handed to it is printed and kept, in order, to show what the game's script received.
 */
package com.cocos.lib;

import java.util.ArrayList;
import java.util.List;

public final class CocosJavascriptJavaBridge {
    private static final List<String> SCRIPTS = new ArrayList<>();

    private CocosJavascriptJavaBridge() {
    }

    public static synchronized int evalString(String script) {
        System.out.println("[script] " + script);
        SCRIPTS.add(script);
        return 0;
    }

    /** The scripts received so far. */
    public static synchronized List<String> scripts() {
        return new ArrayList<>(SCRIPTS);
    }
}
