// Stands in for the Wearable data layer: a phone node and a watch node living in one process.
// Messages and data items from one node reach the listeners and WearableListenerServices of the
// other, within the same application. The side of a caller is taken from its class: classes
// under watchPackage are the watch.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Wearable {
    public static final Api API = new Api();
    public static final MessageApi MessageApi = new MessageApi();
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();

    public static final String PHONE = "phone";
    public static final String WATCH = "watch";
    /** Classes whose name starts with this run on the watch; all others on the phone. */
    public static String watchPackage = "io.elteren.liana.wear.";
    /** Whether the phone and the watch are connected. */
    public static volatile boolean connected = true;

    // Listener (or service) -> the address (node in an application) it listens on.
    static final Map<Object, String> messageListeners = new LinkedHashMap<>();
    static final Map<Object, String> dataListeners = new LinkedHashMap<>();
    // Address + path -> data item.
    static final Map<String, DataItem> items = new HashMap<>();

    static void onMain(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    static String nodeOf(Object component) {
        return component.getClass().getName().startsWith(watchPackage) ? WATCH : PHONE;
    }

    static String nodeOf(GoogleApiClient client) { return nodeOf(client.getContext()); }

    static String otherNode(String node) { return PHONE.equals(node) ? WATCH : PHONE; }

    static String address(String node, Context context) {
        return node + "@" + System.identityHashCode(context.getApplicationContext());
    }

    static boolean reachable(String from, String to) {
        return to.equals(from) || (connected && to.equals(otherNode(from)));
    }

    static void register(Map<Object, String> registry, Object listener, String address) {
        synchronized (registry) { registry.put(listener, address); }
    }

    static void unregister(Map<Object, String> registry, Object listener) {
        synchronized (registry) { registry.remove(listener); }
    }

    static List<Object> listenersOn(Map<Object, String> registry, String address) {
        List<Object> found = new ArrayList<>();
        synchronized (registry) {
            for (Map.Entry<Object, String> e : registry.entrySet()) {
                if (e.getValue().equals(address)) found.add(e.getKey());
            }
        }
        return found;
    }
}
