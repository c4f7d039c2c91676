/*
 * Stand-in for Play services' ConnectionResult (com.google.android.gms.common), which no registry
 * here serves: whether a GoogleApiClient connected.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    private final boolean success;

    public ConnectionResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
