/*
 * Stand-in for Play services' PutDataRequest (com.google.android.gms.wearable), which no registry
 * here serves: a data item's path and its assets.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public final class PutDataRequest {

    private final String path;
    private final Map<String, Asset> assets = new HashMap<>();

    private PutDataRequest(String path) {
        this.path = path;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path);
    }

    public String getPath() {
        return path;
    }

    public PutDataRequest putAsset(String key, Asset asset) {
        assets.put(key, asset);
        return this;
    }

    public Asset getAsset(String key) {
        return assets.get(key);
    }
}
