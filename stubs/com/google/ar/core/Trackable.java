// Stand-in for ARCore's com.google.ar.core.Trackable (not served by the registry): something a hit test can reach.
package com.google.ar.core;

public interface Trackable {
}
