// Stand-in for ARCore's com.google.ar.core.exceptions.UnavailableException (not served by the registry).
package com.google.ar.core.exceptions;

public class UnavailableException extends Exception {
}
