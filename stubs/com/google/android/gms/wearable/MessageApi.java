// Stands in for the Wearable MessageApi: sendMessage hands the message to the target node's
// listener services, each on its own thread; when none runs, it starts the declared ones first.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageApi {
    public static class SendMessageResult implements Result {
        private final int requestId;
        private final Status status;

        SendMessageResult(int requestId, Status status) {
            this.requestId = requestId;
            this.status = status;
        }

        public int getRequestId() { return requestId; }
        @Override public Status getStatus() { return status; }
    }

    private static final int TARGET_NODE_NOT_CONNECTED = 4000;
    private final AtomicInteger requestIds = new AtomicInteger();

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        String from = Wearable.nodeOf(client);
        if (!Wearable.reachable(from, nodeId)) {
            return new PendingResult<>(new SendMessageResult(-1, new Status(TARGET_NODE_NOT_CONNECTED)));
        }
        final MessageEvent event = new MessageEvent(requestIds.incrementAndGet(), path, data);
        // Only WearableListenerServices receive messages here; this stub has no
        // MessageApi.addListener, which Play Services offers.
        List<Object> services = Wearable.listenersOn(Wearable.messageListeners, Wearable.address(nodeId, client.getContext()));
        if (services.isEmpty()) {
            final Context context = client.getContext();
            Wearable.onMain(() -> {
                for (WearableListenerService service : WearableListenerService.startDeclared(context, nodeId)) {
                    service.handler.post(() -> service.onMessageReceived(event));
                }
            });
        }
        for (Object listener : services) {
            final WearableListenerService service = (WearableListenerService) listener;
            service.handler.post(() -> service.onMessageReceived(event));
        }
        return new PendingResult<>(new SendMessageResult(event.getRequestId(), new Status(0)));
    }
}
