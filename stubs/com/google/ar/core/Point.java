// Stand-in for ARCore's com.google.ar.core.Point (not served by the registry): a tracked feature
// point; the stand-in device detects none.
package com.google.ar.core;

public class Point implements Trackable {
    private Point() {
    }
}
