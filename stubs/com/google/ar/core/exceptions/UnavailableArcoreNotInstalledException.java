// Stand-in for ARCore's com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException (not served by the registry).
package com.google.ar.core.exceptions;

public class UnavailableArcoreNotInstalledException extends UnavailableException {
}
