/*
 * Builds a watch screen for one user taken from the "user" Parcel extra: the name, a last-seen
 * time and, when present, the image bitmap. The GoogleApiClient is built in onCreate, connected in
 * onResume and disconnected in onPause, so startChat can only reach the phone while the activity
 * is resumed. A tap on the chat button serializes a small JSON object and sends it to every
 * connected node on a worker thread. The activity then finishes from the UI thread once all sends
 * have returned.
 */
package io.elteren.liana.wear.activites;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.JsonObject;

import io.elteren.liana.R;
import io.elteren.liana.wear.beans.User;
import io.elteren.liana.wear.service.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.parceler.Parcels;

/**
 * Shows the user passed in the "user" extra. Tapping "Chat on phone" opens the chat with that user
 * on the phone through the START_CHAT message.
 */
public class UserActionActivity extends Activity {

    /**
     * Message path for opening a chat on the phone; its payload is the byte array built by
     * toBytes.
     */
    private static final String START_CHAT = "/startChat";
    private GoogleApiClient mGoogleApiClient;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_action);
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        // Parcels.unwrap turns the wrapper back into the User bean. The code below needs the extra
        // to be present. The last-seen time is now minus secondsAgo in milliseconds, e.g. 90.5 s
        // ago gives a Date 90500 ms before now.
        user = Parcels.unwrap(getIntent().getExtras().getParcelable("user"));

        ((TextView) findViewById(R.id.wear_user_name)).setText(user.getName());
        ((TextView) findViewById(R.id.wear_user_seen)).setText("Last seen " + new Utils().formatDate(new Date(new Date().getTime() - (long) (user.getSecondsAgo() * 1000)), false, this));
        // The bitmap is set only when something has loaded it from the asset; otherwise the
        // ImageView keeps what the layout gives it.
        if (user.getImage() != null) {
            ((ImageView) findViewById(R.id.wear_user_image)).setImageBitmap(user.getImage());
        }
        findViewById(R.id.wear_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startChat();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connecting here and disconnecting in onPause ties the client to the time the screen is
        // in front.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGoogleApiClient.disconnect();
    }

    /**
     * Packs id, displayName and avatarUrl into JSON, turns the JSON text into serialized bytes,
     * and sends them on START_CHAT to each node the client reports.
     */
    private void startChat() {
        // The phone reads a Java-serialized String holding the UserChat JSON.
        JsonObject userChat = new JsonObject();
        userChat.addProperty("id", user.getId());
        userChat.addProperty("displayName", user.getName());
        userChat.addProperty("avatarUrl", user.getAvatarUrl());
        final byte[] data;
        try {
            // If serialization throws, nothing is sent and the activity stays open.
            data = toBytes(userChat.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // await blocks, which is why this runs off the UI thread. Each send is awaited
                // before the next node is tried.
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                for (Node node : nodes.getNodes()) {
                    Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), START_CHAT, data).await();
                }
                // Finishing disconnects the client, so it waits until the message is sent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
        // The toast appears as soon as the thread starts, before any send has finished.
        Toast.makeText(this, R.string.wear_opened_on_phone, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses Java serialization of the object. Closing the ObjectOutputStream flushes its buffered
     * block data into bos before the bytes are read.
     */
    private static byte[] toBytes(Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        oos.close();
        return bos.toByteArray();
    }
}
