/*
 * Stand-in for the debug output class of the OpenMap GIS toolkit, which no registry serves.
 * Written from its caller (the engine's PoliticalAreaHandler):
 * a token is on when the system property "debug.<token>" is true.
 */
package com.bbn.openmap.util;

public class Debug {

    public static boolean debugging(String token) {
        return Boolean.getBoolean("debug." + token);
    }

    public static void message(String token, String message) {
        if (debugging(token)) {
            output(message);
        }
    }

    public static void output(String message) {
        System.out.println(message);
    }

    public static void error(String message) {
        System.err.println(message);
    }
}
