/*
 * Holds a global debugMode flag that HttpUtils checks before extra logging.
 */
package com.peltelix.marrival.app;

public class AppConfig {
    public static boolean debugMode = false;

    public AppConfig() {}
}
