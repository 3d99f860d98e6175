// Stand-in for ARCore's com.google.ar.core.TrackingState (not served by the registry): the stand-in
// device always tracks.
package com.google.ar.core;

public enum TrackingState {
    TRACKING
}
