/*
 * Answers messages from connected wearable nodes. While the user is logged in, a GET_NEARBY_USERS
 * or GET_FAVORITES message fetches a user list from the API. Each user's avatar is loaded through
 * Picasso into a PoiTarget, which turns it into a DataMap; once every target has reported, the
 * collected maps go out as one data item on a SendToDataLayerThread. A START_CHAT message carries
 * a serialized user and opens the chat screen. While logged out, any message is answered with
 * LIANA_LOGOUT to every connected node. The batch state is shared between the API callbacks and
 * the targets.
 */
package io.elteren.liana.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.activities.ChatActivity;
import io.elteren.liana.beans.UserChat;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.tablet.MainActivity;
import io.elteren.liana.views.RoundedTransformNearby;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WearService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built and connected in onCreate and disconnected in onDestroy; the logout reply and
     * SendToDataLayerThread both use it.
     */
    private GoogleApiClient mGoogleApiClient;
    private static final String TAG = "WearService";
    /**
     * GET_NEARBY_USERS, GET_FAVORITES and START_CHAT are paths of incoming messages. NEARBY_USERS
     * and FAVORITES are paths of outgoing data items, and LIANA_LOGOUT is the path of the outgoing
     * logout message.
     */
    private static final String GET_NEARBY_USERS = "/getNearbyUsers";
    private static final String GET_FAVORITES = "/getFavorites";
    private static final String NEARBY_USERS = "/nearbyUsers";
    private static final String FAVORITES = "/favorites";
    private static final String START_CHAT = "/startChat";
    private static final String LIANA_LOGOUT = "/lianaLogout";

    /**
     * Picasso keeps only a weak reference to a Target, so this set holds each pending PoiTarget
     * strongly until startBatch clears it; it also gives startBatch the targets to cancel.
     */
    private Set<PoiTarget> poiTargets = new HashSet<>();
    /**
     * DataMaps of the current batch, in the order the avatars finish loading rather than the order
     * of the API list.
     */
    private ArrayList<DataMap> users = new ArrayList<>();
    /**
     * usersTotal is the size of the current list and usersLoaded counts targets that have
     * reported, whether they succeeded or not; the batch is sent when the two become equal.
     */
    private int usersTotal = 0;
    private int usersLoaded = 0;
    /**
     * 0 for a nearby-users batch, 1 for favorites; selects the path and list key when the batch is
     * sent.
     */
    private int request;

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API) // used for data layer API
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    /**
     * Resets the counters and the list for a new batch of the given request, on the main thread
     * where the targets report, and cancels the targets of an earlier batch still loading, so the
     * batch completes when usersLoaded reaches the new usersTotal.
     */
    private void startBatch(int request) {
        for (PoiTarget pt : poiTargets) {
            Picasso.with(getApplicationContext()).cancelRequest(pt);
        }
        poiTargets.clear();
        this.request = request;
        usersLoaded = 0;
        users = new ArrayList<>();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Checked on every message, so while logged out any path, including the GET_ paths and
        // START_CHAT, gets the logout message in reply.
        if (Profile.getInstance(getApplicationContext()).isLoggedIn()) {
            if (messageEvent.getPath().equals(GET_NEARBY_USERS)) {
                LianaApp.apiClient.getNearbyUsersList(0, new Callback<UsersList[]>() {
                    @Override
                    public void success(UsersList[] usersLists, Response response) {
                        startBatch(0);
                        // An empty list starts no loads and leaves usersTotal at its earlier
                        // value, so nothing is sent to the wearable.
                        if (usersLists.length > 0) {
                            usersTotal = usersLists.length;
                            for (UsersList user : usersLists) {
                                PoiTarget pt = new PoiTarget(user);
                                poiTargets.add(pt);
                                // Each avatar is cropped and resized to 200 by 200, rounded by
                                // RoundedTransformNearby, and delivered to its PoiTarget.
                                Picasso.with(getApplicationContext())
                                        .load(user.getAvatarUrl())
                                        .centerCrop()
                                        .transform(new RoundedTransformNearby(90, 0))
                                        .resize(200, 200)
                                        .into(pt);

                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            } else if (messageEvent.getPath().equals(START_CHAT)) {
                try {
                    // The payload must deserialize to a String holding JSON, which Gson maps to a
                    // UserChat.
                    String userChatString = (String) toObject(messageEvent.getData());
                    Type type = new TypeToken<UserChat>() {
                    }.getType();
                    UserChat user = new Gson().fromJson(userChatString, type);
                    Intent intent;
                    // The isTablet resource picks either MainActivity, with an extra gcm flag, or
                    // ChatActivity; both get the same display name, user id and avatar URL extras.
                    if (getResources().getBoolean(io.elteren.liana.R.bool.isTablet)) {
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra("gcm", true);
                        intent.putExtra("display_name", user.getDisplayName());
                        intent.putExtra("user_id", user.getId());
                        intent.putExtra("avatar_url", user.getAvatarUrl());
                    } else {
                        intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("display_name", user.getDisplayName());
                        intent.putExtra("user_id", user.getId());
                        intent.putExtra("avatar_url", user.getAvatarUrl());
                    }
                    // NEW_TASK is needed to start an activity from a service; CLEAR_TOP closes
                    // activities above an existing instance of the target, bringing that instance
                    // to the front.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);


                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (messageEvent.getPath().equals(GET_FAVORITES)) {
                LianaApp.apiClient.getFavoritesList(new Callback<UsersList[]>() {
                    @Override
                    public void success(UsersList[] usersLists, Response response) {
                        // Same flow as the nearby branch, except that request 1 sends the batch
                        // under FAVORITES.
                        startBatch(1);
                        if (usersLists.length > 0) {
                            usersTotal = usersLists.length;
                            for (UsersList user : usersLists) {
                                PoiTarget pt = new PoiTarget(user);
                                poiTargets.add(pt);
                                Picasso.with(getApplicationContext())
                                        .load(user.getAvatarUrl())
                                        .centerCrop()
                                        .transform(new RoundedTransformNearby(90, 0))
                                        .resize(200, 200)
                                        .into(pt);

                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        } else {
            // await() blocks this callback's thread until the node list arrives.
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
            for (Node node : nodes.getNodes()) {
                // The logout message carries no payload; its result is only logged.
                Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), LIANA_LOGOUT, null).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                        Log.d(TAG, "Success to send " + LIANA_LOGOUT + " with status code: "
                                + sendMessageResult.getRequestId());
                        if (!sendMessageResult.getStatus().isSuccess()) {
                            Log.e(TAG, "Failed to send " + LIANA_LOGOUT + " with status code: "
                                    + sendMessageResult.getStatus().getStatusCode());
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Builds an {@link com.google.android.gms.wearable.Asset} from a bitmap, compressed as PNG.
     */
    private static Asset createAssetFromBitmap(Bitmap bitmap) {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 30 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 30, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    /**
     * Deserializes Java-serialized bytes, accepting only String: resolveClass throws
     * InvalidClassException for any class descriptor whose name is not java.lang.String, before
     * that class is loaded. Both streams are closed in finally, whether reading succeeds or
     * throws.
     */
    public static Object toObject(byte[] bytes) throws IOException, ClassNotFoundException {
        Object obj = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in message payload");
                    }
                    return super.resolveClass(desc);
                }
            };
            obj = ois.readObject();
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (ois != null) {
                ois.close();
            }
        }
        return obj;
    }

    /**
     * GoogleApiClient's await() may not run on the main thread, where Picasso delivers Target
     * callbacks, so the blocking send runs on this thread instead.
     */
    class SendToDataLayerThread extends Thread {
        String path;
        DataMap dataMap;

        // Constructor for sending data objects to the data layer
        SendToDataLayerThread(String p, DataMap data) {
            path = p;
            dataMap = data;
        }

        public void run() {
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
            // One putDataItem is made per connected node, each with the same path and map; with no
            // connected node nothing is put.
            for (Node node : nodes.getNodes()) {
                // Construct a DataRequest and send over the data layer
                PutDataMapRequest putDMR = PutDataMapRequest.create(path);
                putDMR.getDataMap().clear();
                // The batch map, holding nearbyList or favoritesList, is nested under the key
                // datamapUsers.
                putDMR.getDataMap().putDataMap("datamapUsers", dataMap);
                PutDataRequest request = putDMR.asPutDataRequest();
                DataApi.DataItemResult result = Wearable.DataApi.putDataItem(mGoogleApiClient, request).await();
                if (result.getStatus().isSuccess()) {
                    Log.v(TAG, "DataMap: " + dataMap + " sent to: " + node.getDisplayName());
                } else {
                    // Log an error
                    Log.v(TAG, "ERROR: failed to send DataMap");
                }
            }
        }
    }

    /**
     * One per user in a batch; turns the loaded avatar into a DataMap for the wearable and counts
     * toward completion of the batch.
     */
    class PoiTarget implements Target {

        private UsersList user;

        public PoiTarget(UsersList user) {
            this.user = user;
        }


        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            DataMap dataMap = new DataMap();
            dataMap.putString("id", user.getId());
            dataMap.putString("name", user.getDisplayName());
            dataMap.putString("avatar_url", user.getAvatarUrl());
            dataMap.putDouble("secondsAgo", user.getLastCoordinate().getSecondsAgo());
            // The avatar and flag bitmaps travel as PNG Assets built by createAssetFromBitmap.
            dataMap.putAsset("image", createAssetFromBitmap(bitmap));
            dataMap.putDouble("lat", user.getLastCoordinate().getCoordinate().getLat());
            dataMap.putDouble("lng", user.getLastCoordinate().getCoordinate().getLng());
            // The current time makes each map differ from one sent earlier with the same user
            // data, so the data layer sees the item as changed.
            dataMap.putLong("time", System.currentTimeMillis());
            // The country value is looked up as a drawable name; getIdentifier returns 0 when no
            // such drawable exists, and the flag asset is then null.
            int flag = getApplicationContext().getResources().getIdentifier(user.getCountry(), "drawable", getApplicationContext().getPackageName());
            if (flag == 0) {
                dataMap.putAsset("flag", null);
            } else {
                dataMap.putAsset("flag", createAssetFromBitmap(BitmapFactory.decodeResource(getResources(), flag)));
            }
            users.add(dataMap);
            usersLoaded++;
            // Completion is by count: with 3 users whose avatars finish in the order A, C, B, the
            // list is sent when B's target raises usersLoaded to 3, holding A, C, B.
            if (usersLoaded == usersTotal) {
                if (request == 0) {
                    DataMap results = new DataMap();
                    results.putDataMapArrayList("nearbyList", users);
                    SendToDataLayerThread t = new SendToDataLayerThread(NEARBY_USERS, results);
                    t.start();
                } else if (request == 1) {
                    DataMap results = new DataMap();
                    results.putDataMapArrayList("favoritesList", users);
                    SendToDataLayerThread t = new SendToDataLayerThread(FAVORITES, results);
                    t.start();
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed avatar still counts toward usersTotal but adds no map, so that user is left
            // out: 3 users with one failure send a list of 2.
            usersLoaded++;
            if (usersLoaded == usersTotal) {
                if (request == 0) {
                    DataMap results = new DataMap();
                    results.putDataMapArrayList("nearbyList", users);
                    SendToDataLayerThread t = new SendToDataLayerThread(NEARBY_USERS, results);
                    t.start();
                } else if (request == 1) {
                    DataMap results = new DataMap();
                    results.putDataMapArrayList("favoritesList", users);
                    SendToDataLayerThread t = new SendToDataLayerThread(FAVORITES, results);
                    t.start();
                }
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
