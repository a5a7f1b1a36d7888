// Stands in for the Wearable DataApi: putDataItem stores the item under wear://<own node><path>
// and, when its content changed, reports it to the other node's data listeners (main looper) and
// listener services (their own thread). Assets are read back from the bytes they carry.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;

public class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class DataItemResult implements Result {
        private final DataItem item;

        DataItemResult(DataItem item) { this.item = item; }

        public DataItem getDataItem() { return item; }
        @Override public Status getStatus() { return new Status(0); }
    }

    public static class GetFdForAssetResult implements Result {
        private final Asset asset;

        GetFdForAssetResult(Asset asset) { this.asset = asset; }

        public InputStream getInputStream() { return new ByteArrayInputStream(asset.getData()); }
        @Override public Status getStatus() { return new Status(0); }
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        String from = Wearable.nodeOf(client);
        DataItem item = new DataItem(Uri.parse("wear://" + from + request.path), request.dataMap);
        DataItem old;
        synchronized (Wearable.items) {
            old = Wearable.items.put(Wearable.address(from, client.getContext()) + request.path, item);
        }
        // While disconnected, the change is stored but never reported later, where Play Services
        // syncs it to the other node once they reconnect.
        if ((old == null || !old.dataMap.equals(item.dataMap)) && Wearable.connected) {
            final DataEventBuffer events = new DataEventBuffer(Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item)));
            for (final Object listener : Wearable.listenersOn(Wearable.dataListeners, Wearable.address(Wearable.otherNode(from), client.getContext()))) {
                if (listener instanceof WearableListenerService) {
                    ((WearableListenerService) listener).handler.post(() -> ((WearableListenerService) listener).onDataChanged(events));
                } else {
                    Wearable.onMain(() -> ((DataListener) listener).onDataChanged(events));
                }
            }
        }
        return new PendingResult<>(new DataItemResult(item));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<>(new GetFdForAssetResult(asset));
    }

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        Wearable.register(Wearable.dataListeners, listener, Wearable.address(Wearable.nodeOf(client), client.getContext()));
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        Wearable.unregister(Wearable.dataListeners, listener);
        return new PendingResult<>(new Status(0));
    }
}
