// Stand-in for ARCore's com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException (not served by the registry).
package com.google.ar.core.exceptions;

public class UnavailableDeviceNotCompatibleException extends UnavailableException {
}
