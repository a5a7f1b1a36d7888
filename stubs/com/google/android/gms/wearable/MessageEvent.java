// Stands in for the Wearable MessageEvent.
package com.google.android.gms.wearable;

/**
 * Has no getSourceNodeId, unlike Play Services' MessageEvent.
 */
public class MessageEvent {
    private final int requestId;
    private final String path;
    private final byte[] data;

    MessageEvent(int requestId, String path, byte[] data) {
        this.requestId = requestId;
        this.path = path;
        this.data = data;
    }

    public int getRequestId() { return requestId; }
    public String getPath() { return path; }
    public byte[] getData() { return data; }
}
