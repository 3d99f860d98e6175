// Stand-in for ARCore's com.google.ar.core.exceptions.UnavailableApkTooOldException (not served by the registry).
package com.google.ar.core.exceptions;

public class UnavailableApkTooOldException extends UnavailableException {
}
