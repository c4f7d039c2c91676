/*
 * Stand-in for Play services' Wearable (com.google.android.gms.wearable), which no registry here
 * serves: the watch API and its data items.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    public static final Api API = new Api();

    public static final DataApi DataApi = new DataApi();

    private Wearable() {
    }
}
