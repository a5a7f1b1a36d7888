/*
 * Shows a wearable list of users passed in the launching intent, loads each user's picture and
 * optional flag from Wearable data assets in the background, and opens a detail screen for the
 * tapped user. The views are wired only after the WatchViewStub has inflated its layout. Each
 * background task writes bitmaps into the shared User objects and then asks the adapter to redraw.
 * The GoogleApiClient is connected while the activity is resumed, and asset loading also connects
 * it with a short blocking timeout.
 */
package io.elteren.liana.wear.activites;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;

import io.elteren.liana.R;
import io.elteren.liana.wear.adapter.UsersListAdapter;
import io.elteren.liana.wear.beans.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.parceler.Parcels;

public class UsersListActivity extends Activity implements WearableListView.ClickListener {

    /**
     * Upper bound in milliseconds for the blocking connect in loadBitmapFromAsset; if the client
     * cannot connect within it, that asset yields a null bitmap.
     */
    private static final long TIMEOUT_MS = 300;
    private TextView mHeader;
    private boolean isFavorites = false;
    private UsersListAdapter usersListAdapter;
    private ArrayList<User> users;
    private WearableListView mNearbyList;
    private GoogleApiClient mGoogleApiClient;
    private static final String TAG = "UsersListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        // Extras must be present and hold a Parceler-wrapped user list under nearbyList; favorites
        // defaults to false when absent.
        users = Parcels.unwrap(getIntent().getExtras().getParcelable("nearbyList"));
        isFavorites = getIntent().getExtras().getBoolean("favorites", false);
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                // Views exist only after the stub inflates, so the lookups and the adapter setup
                // happen here rather than directly in onCreate.
                mNearbyList = (WearableListView) findViewById(R.id.wearable_list);
                mHeader = (TextView) findViewById(R.id.header);
                if (isFavorites) {
                    mHeader.setText("Favorites");
                }
                usersListAdapter = new UsersListAdapter(UsersListActivity.this, users);
                mNearbyList.setAdapter(usersListAdapter);
                mNearbyList.addOnScrollListener(mOnScrollListener);
                mNearbyList.setClickListener(UsersListActivity.this);

                // One AsyncTask per user, because loadBitmapFromAsset blocks on the connection and
                // the asset fetch and so must stay off the main thread.
                for (final User u : users) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // The image asset is passed without a check, while the flag is loaded
                            // only when present, so the flag bitmap otherwise stays null.
                            u.setImage(loadBitmapFromAsset(u.getImageAsset()));
                            if(u.getFlagAsset() != null)
                                u.setFlag(loadBitmapFromAsset(u.getFlagAsset()));
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // With more than two users, only the task for the user whose id
                            // matches the third entry triggers a refresh; for example, five users
                            // yield one notify, from the task holding users.get(2). With two or
                            // fewer users, every finished task refreshes.
                            if(users.size() > 2) {
                                if (u.getId().equalsIgnoreCase(users.get(2).getId())) {
                                    usersListAdapter.notifyDataSetChanged();
                                }
                            } else {
                                usersListAdapter.notifyDataSetChanged();
                            }
                        }
                    }.execute();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGoogleApiClient.disconnect();
    }

    /**
     * Blocks while it connects, opens the asset's descriptor with await and decodes it. Returns
     * null when the connection fails or no stream comes back, and throws IllegalArgumentException
     * on a null asset.
     */
    public Bitmap loadBitmapFromAsset(Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        ConnectionResult result =
                mGoogleApiClient.blockingConnect(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        if (!result.isSuccess()) {
            return null;
        }
        // convert asset into a file descriptor and block until it's ready
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                mGoogleApiClient, asset).await().getInputStream();
        mGoogleApiClient.disconnect();

        if (assetInputStream == null) {
            Log.w(TAG, "Requested an unknown Asset.");
            return null;
        }
        // decode the stream into a bitmap, then close it to release its file descriptor
        Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);
        try {
            assetInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        Intent i = new Intent(this, UserActionActivity.class);
        Bundle bundle = new Bundle();
        // The adapter position indexes the same users list the adapter shows, so the tapped row
        // maps straight to its User, which is wrapped with Parceler for UserActionActivity.
        bundle.putParcelable("user", Parcels.wrap(users.get(viewHolder.getAdapterPosition())));
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    private WearableListView.OnScrollListener mOnScrollListener = new WearableListView.OnScrollListener() {
        @Override
        public void onScroll(int i) {
        }

        @Override
        public void onAbsoluteScrollChange(int i) {
            // Only positive offsets move the header, shifting it up by the same number of pixels
            // so it scrolls away with the list; an offset of 40 puts it at y -40.
            if (i > 0) {
                mHeader.setY(-i);
            }
        }

        @Override
        public void onScrollStateChanged(int i) {

        }

        @Override
        public void onCentralPositionChanged(int i) {

        }
    };
}
