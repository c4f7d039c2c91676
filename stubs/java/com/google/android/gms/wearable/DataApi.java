/*
 * Stand-in for Play services' DataApi (com.google.android.gms.wearable), which no registry here
 * serves: a paired watch that keeps each data item put, by its path, where a caller can read it
 * back.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class DataApi {

    private final Map<String, PutDataRequest> items = new HashMap<>();

    DataApi() {
    }

    public synchronized void putDataItem(GoogleApiClient client, PutDataRequest request) {
        items.put(request.getPath(), request);
    }

    public synchronized PutDataRequest getDataItem(String path) {
        return items.get(path);
    }
}
