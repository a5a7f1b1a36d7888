/*
 * Displays one chat location on a Google map. onCreate builds the title bar and attaches a
 * SupportMapFragment. onResume, once the fragment's map is available, places a single named marker
 * at the intent's coordinates and moves the camera to it. The map, marker and avatar target are
 * shared fields: the marker is created before the avatar load starts, so the Picasso callback
 * always has a marker to change. While the map field stays null, each later onResume tries the
 * setup again.
 */
package io.elteren.liana.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.elteren.liana.LianaApp;
import io.elteren.liana.R;
import io.elteren.liana.views.DrawerArrowDrawable;
import io.elteren.liana.views.TransformMarker;

/**
 * Shows the place a chat message was sent from: a marker titled with the sender's name at the
 * "lat"/"lng" string extras, with the camera on it. The optional "avatar" extra becomes the pin.
 */
public class ChatLocationActivity extends AppCompatActivity {

    /**
     * Looked up by container id in onCreate, so a fragment the FragmentManager has restored is
     * reused rather than added a second time.
     */
    private SupportMapFragment fragment;
    /**
     * Null until setup succeeds in onResume; once it is set, later resumes return early, so the
     * marker and camera setup run once per activity instance.
     */
    private GoogleMap map;
    /**
     * Created in onResume before the avatar request is made, which the target's callback relies
     * on.
     */
    private Marker marker;

    /**
     * Picasso holds a Target weakly, so the field keeps it until the avatar arrives.
     */
    private Target avatarTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Replaces the default pin set in onResume with the downloaded avatar after the
            // TransformMarker transformation.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }

        // A failed download leaves the default pin icon in place.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_location);

        TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(LianaApp.fontRegular);
        // The same "name" extra also titles the marker in onResume.
        title.setText(getIntent().getStringExtra("name"));

        ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(getResources());
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        btnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The map fragment's view exists from onStart on, so the map is set up in onResume.
        FragmentManager fm = getSupportFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapContainer);
        // Null on first creation; after a configuration change the manager has restored the
        // fragment into the container, and creating another would stack a second map.
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.mapContainer, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (map != null) {
            return;
        }
        // getMap can return null while the map is not ready; setup is then left to a later
        // onResume.
        map = fragment.getMap();
        if (map == null) {
            return;
        }
        // Rotation is turned off, so the map keeps north up.
        map.getUiSettings().setRotateGesturesEnabled(false);

        // Both extras must be present and numeric strings, since Double.valueOf throws on null or
        // malformed text; for example "52.37" and "4.89" give LatLng(52.37, 4.89).
        LatLng location = new LatLng(Double.valueOf(getIntent().getStringExtra("lat")), Double.valueOf(getIntent().getStringExtra("lng")));
        marker = map.addMarker(new MarkerOptions().position(location).title(getIntent().getStringExtra("name")));
        // The default pin stays on the marker unless the avatar download succeeds.
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_profile_pin));
        // The info window with the sender's name opens straight away, without a tap on the marker.
        marker.showInfoWindow();
        // Jumps without animation to zoom level 15, centred on the marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));

        String avatar = getIntent().getStringExtra("avatar");
        // A null or empty avatar extra keeps the default pin and makes no network request.
        if (avatar != null && !avatar.equals("")) {
            // The pin resource is decoded on each call and handed to the transformation; the
            // result goes to the field-held target.
            Picasso.with(this)
                    .load(avatar)
                    .transform(new TransformMarker(BitmapFactory.decodeResource(getResources(), R.drawable.map_profile_pin)))
                    .into(avatarTarget);
        }
    }
}
