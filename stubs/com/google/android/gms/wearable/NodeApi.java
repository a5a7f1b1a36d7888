// Stands in for the Wearable NodeApi: the other side is the one connected node, while connected.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {
    public static class GetConnectedNodesResult implements Result {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) { this.nodes = nodes; }

        public List<Node> getNodes() { return nodes; }
        @Override public Status getStatus() { return new Status(0); }
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<>();
        String other = Wearable.otherNode(Wearable.nodeOf(client));
        // Display names are fixed, where Play Services reports the device's own name, and there is
        // no getLocalNode.
        if (Wearable.connected) nodes.add(new Node(other, Wearable.PHONE.equals(other) ? "Phone" : "Watch"));
        return new PendingResult<>(new GetConnectedNodesResult(nodes));
    }
}
