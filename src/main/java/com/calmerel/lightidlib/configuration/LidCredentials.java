/*
 * Holds the lid key and secret as public static strings that can be reassigned at runtime.
 */
package com.calmerel.lightidlib.configuration;

public class LidCredentials {
    public static String lidKey = "calmerel_lidkey";

    public static String lidSecret = "calmerel_lidsecret";
}
