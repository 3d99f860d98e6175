// Stand-in for ARCore's com.google.ar.core.Config (not served by the registry): a session's
// configuration; the stand-in device has only the defaults.
package com.google.ar.core;

public class Config {
    public Config(Session session) {
    }
}
