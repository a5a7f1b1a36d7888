// Stands in for a Wearable Asset: a blob carried by data items (and parcels) with its bytes.
package com.google.android.gms.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Asset implements Parcelable {
    private final byte[] data;

    private Asset(byte[] data) { this.data = data; }

    /**
     * Accepts null, unlike Play Services, which rejects a null array here.
     */
    public static Asset createFromBytes(byte[] assetData) { return new Asset(assetData); }

    public byte[] getData() { return data; }

    @Override public boolean equals(Object o) { return o instanceof Asset && Arrays.equals(data, ((Asset) o).data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeByteArray(data); }

    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        @Override public Asset createFromParcel(Parcel in) { return new Asset(in.createByteArray()); }
        @Override public Asset[] newArray(int size) { return new Asset[size]; }
    };
}
