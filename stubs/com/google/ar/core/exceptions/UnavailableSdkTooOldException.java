// Stand-in for ARCore's com.google.ar.core.exceptions.UnavailableSdkTooOldException (not served by the registry).
package com.google.ar.core.exceptions;

public class UnavailableSdkTooOldException extends UnavailableException {
}
