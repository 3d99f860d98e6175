/*
 * Picks the server host and port from the BuildConfig.USE_ALT_SERVER build flag, using port 443
 * for the alternate server and 10001 for the main one.
 */
package com.calmerel.lightidlib.configuration;

import com.calmerel.lightidlib.BuildConfig;

public class ServerConfig {
    public static String host = BuildConfig.USE_ALT_SERVER ? "g.alt.example" : "g.main.example";

    public static int port = BuildConfig.USE_ALT_SERVER ? 443 : 10001;

    public static final String certFileName = BuildConfig.USE_ALT_SERVER ? "c4.pem" : "c4.pem";
}
