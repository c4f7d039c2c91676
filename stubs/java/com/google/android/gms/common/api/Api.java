/*
 * Stand-in for Play services' Api (com.google.android.gms.common.api), which no registry here
 * serves: the handle of an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
