package io.elteren.liana.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import io.elteren.liana.LianaApp;

/**
 * Info window for the map: the platform frame around the marker's title in the app font. Only the
 * own "Me" marker opens one; user markers consume their clicks.
 */
public class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final Context context;

    public MapWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null keeps the default frame and asks getInfoContents for what goes inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        TextView title = new TextView(context);
        title.setTypeface(LianaApp.fontRegular);
        title.setTextColor(Color.BLACK);
        title.setText(marker.getTitle());
        return title;
    }
}
