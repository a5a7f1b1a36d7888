// Stands in for the Wearable DataMap: typed key/value content of a data item.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public void putString(String key, String value) { map.put(key, value); }
    public void putDouble(String key, double value) { map.put(key, value); }
    public void putLong(String key, long value) { map.put(key, value); }
    public void putAsset(String key, Asset value) { map.put(key, value); }
    public void putDataMap(String key, DataMap value) { map.put(key, value); }
    public void putDataMapArrayList(String key, ArrayList<DataMap> value) { map.put(key, value); }

    /**
     * A stored value of another type throws ClassCastException here, where Play Services logs a
     * warning and returns the default.
     */
    public String getString(String key) { return (String) map.get(key); }
    public double getDouble(String key) { Object v = map.get(key); return v == null ? 0 : (Double) v; }
    public Asset getAsset(String key) { return (Asset) map.get(key); }
    public DataMap getDataMap(String key) { return (DataMap) map.get(key); }
    @SuppressWarnings("unchecked")
    public ArrayList<DataMap> getDataMapArrayList(String key) { return (ArrayList<DataMap>) map.get(key); }

    public void clear() { map.clear(); }

    @Override public boolean equals(Object o) { return o instanceof DataMap && map.equals(((DataMap) o).map); }
    @Override public int hashCode() { return map.hashCode(); }
    @Override public String toString() { return map.toString(); }
}
