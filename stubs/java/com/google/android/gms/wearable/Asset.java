/*
 * Stand-in for Play services' Asset (com.google.android.gms.wearable), which no registry here
 * serves: the bytes that a data item carries.
 */
package com.google.android.gms.wearable;

public final class Asset {

    private final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data.clone());
    }

    public byte[] getData() {
        return data.clone();
    }
}
