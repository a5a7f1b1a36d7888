// Stands in for the Wearable DataMapItem: the DataMap view of a data item.
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataItem item;

    private DataMapItem(DataItem item) { this.item = item; }

    public static DataMapItem fromDataItem(DataItem dataItem) { return new DataMapItem(dataItem); }

    public DataMap getDataMap() { return item.dataMap; }
}
