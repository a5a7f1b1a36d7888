/*
 * Reads its arguments twice: for the title bar in onCreateView, and for the map in onResume.
 * onActivityCreated finds or adds the child SupportMapFragment. onResume takes its GoogleMap once,
 * places a plain pin, moves the camera to it and, given an avatar URL, has Picasso build an avatar
 * pin that then replaces the marker icon. The back arrow pops this pane off the back stack.
 */
package io.elteren.liana.tablet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import io.elteren.liana.views.TransformMarkerTablet;

/**
 * Tablet details pane over the chat: a marker titled with the "name" argument at the "lat"/"lng"
 * string arguments, with the camera on it. It sits on the back stack as "chatLocation".
 */
public class ChatLocationFragment extends Fragment {

    /**
     * Child map fragment, found or added in onActivityCreated and read in onResume.
     */
    private SupportMapFragment fragment;
    /**
     * Non-null once setup has run, so later resumes do not add a second marker.
     */
    private GoogleMap map;
    /**
     * Created in onResume before the avatar load starts, so onBitmapLoaded finds it set.
     */
    private Marker marker;

    /**
     * Picasso holds a Target weakly, so the field keeps it until the avatar arrives.
     */
    private Target avatarTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The TransformMarkerTablet result replaces the plain pin; on failure the plain pin
            // stays.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_chat_location, container, false);

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setTypeface(LianaApp.fontRegular);
        title.setText(getArguments().getString("name"));

        ImageView btnBack = (ImageView) v.findViewById(R.id.btnBack);
        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(getResources());
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        btnBack.setImageDrawable(drawerArrowDrawable);
        // 1 draws the back arrow rather than the three bars.
        drawerArrowDrawable.setParameter(1);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inclusive pop removes the "chatLocation" entry itself, not only what was
                // pushed after it.
                getActivity().getSupportFragmentManager().popBackStack("chatLocation", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child map fragment's view exists from onStart on, so the map is set up in onResume.
        FragmentManager fm = getChildFragmentManager();
        // After re-creation the child manager brings the map fragment back, so a new one is added
        // only when none is found.
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapContainer);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.mapContainer, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null) {
            return;
        }
        map = fragment.getMap();
        // getMap gives null while the map is not yet available; setup is then tried again on the
        // next resume.
        if (map == null) {
            return;
        }
        map.getUiSettings().setRotateGesturesEnabled(false);

        Bundle bundle = getArguments();
        // lat and lng arrive as decimal strings, e.g. "52.37" and "4.89", parsed here into
        // doubles.
        LatLng location = new LatLng(Double.valueOf(bundle.getString("lat")), Double.valueOf(bundle.getString("lng")));
        marker = map.addMarker(new MarkerOptions().position(location).title(bundle.getString("name")));
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_profile_pin_filled));
        marker.showInfoWindow();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));

        String avatar = bundle.getString("avatar");
        // A missing or empty avatar leaves the plain pin in place.
        if (avatar != null && !avatar.equals("")) {
            Picasso.with(getActivity())
                    .load(avatar)
                    .transform(new TransformMarkerTablet(BitmapFactory.decodeResource(getResources(), R.drawable.map_profile_pin_filled), getActivity()))
                    .into(avatarTarget);
        }
    }
}
