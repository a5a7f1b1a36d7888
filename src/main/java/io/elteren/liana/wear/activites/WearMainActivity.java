/*
 * Lets the watch ask the phone for one of two user lists and then show it. A button tap sends an
 * empty message on GET_NEARBY_USERS or GET_FAVORITES to every connected node. The phone's answer
 * comes back as a data item on NEARBY_USERS or FAVORITES, and onDataChanged turns it into User
 * beans for UsersListActivity. The data listener is added only once the client connects and is
 * removed in onPause. A local ACTION_SEND broadcast replaces the status text with a login prompt.
 */
package io.elteren.liana.wear.activites;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import io.elteren.liana.R;
import io.elteren.liana.wear.beans.User;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * The watch's launcher. It asks the phone for the nearby users or the favourites and opens
 * UsersListActivity with the list the phone writes back as a data item.
 */
public class WearMainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, DataApi.DataListener {

    /**
     * The two request paths go out as messages. The two answer paths are matched against data item
     * URIs in onDataChanged.
     */
    private static final String GET_NEARBY_USERS = "/getNearbyUsers";
    private static final String GET_FAVORITES = "/getFavorites";
    private static final String NEARBY_USERS = "/nearbyUsers";
    private static final String FAVORITES = "/favorites";

    private GoogleApiClient mGoogleApiClient;
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear_main);
        mStatus = (TextView) findViewById(R.id.wear_status);
        // Registering this activity for connection callbacks is what adds the data listener, in
        // onConnected.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        findViewById(R.id.wear_nearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askPhone(GET_NEARBY_USERS);
            }
        });
        findViewById(R.id.wear_favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askPhone(GET_FAVORITES);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // connect returns at once; onConnected follows later and registers the data listener.
        mGoogleApiClient.connect();
        // PhoneService broadcasts ACTION_SEND when the phone answers that nobody is logged in.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLogoutReceiver, new IntentFilter(Intent.ACTION_SEND));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed before disconnect, so no data events reach a paused activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogoutReceiver);
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Wearable.DataApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * The message has no payload; the path alone tells the phone which list to write back. The
     * thread does not wait for the send results.
     */
    private void askPhone(final String path) {
        // The status shows loading until a list arrives or the logout broadcast replaces it.
        mStatus.setText(R.string.wear_loading);
        // getConnectedNodes().await() blocks, so the message is sent from a background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                for (Node node : nodes.getNodes()) {
                    Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), path, null);
                }
            }
        }).start();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            // Deleted items are skipped; only a changed item carries a list.
            if (event.getType() != DataEvent.TYPE_CHANGED) {
                continue;
            }
            String path = event.getDataItem().getUri().getPath();
            // Both answers nest the list inside a "datamapUsers" map, under a key that depends on
            // the path.
            DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
            if (NEARBY_USERS.equals(path)) {
                showUsers(dataMap.getDataMap("datamapUsers").getDataMapArrayList("nearbyList"), false);
            } else if (FAVORITES.equals(path)) {
                showUsers(dataMap.getDataMap("datamapUsers").getDataMapArrayList("favoritesList"), true);
            }
        }
        // The event buffer has to be released once it has been read.
        dataEvents.release();
    }

    /**
     * Turns each DataMap into a User whose image and flag assets are not yet loaded, so both
     * bitmaps stay null. It then starts UsersListActivity with the list under "nearbyList" for
     * both kinds, plus a favorites flag that tells them apart. An empty list still opens the
     * activity.
     */
    private void showUsers(ArrayList<DataMap> dataMaps, boolean favorites) {
        ArrayList<User> users = new ArrayList<>();
        for (DataMap map : dataMaps) {
            users.add(new User(map.getString("id"), map.getString("name"), map.getString("avatar_url"), map.getDouble("secondsAgo"),
                    map.getAsset("image"), map.getAsset("flag")));
        }
        // Clearing the loading text means the launcher is idle again when the user comes back to
        // it.
        mStatus.setText("");
        Intent i = new Intent(this, UsersListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("nearbyList", Parcels.wrap(users));
        bundle.putBoolean("favorites", favorites);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Fires only while the activity is resumed, because it is registered in onResume and
     * unregistered in onPause.
     */
    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mStatus.setText(R.string.wear_login_on_phone);
        }
    };
}
