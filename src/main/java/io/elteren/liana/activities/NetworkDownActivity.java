package io.elteren.liana.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.squareup.otto.Subscribe;

import io.elteren.liana.R;
import io.elteren.liana.beans.InternetEvent;
import io.elteren.liana.service.BusProvider;

/**
 * Offline screen, opened by SplashActivity and InternetService. An InternetEvent means the network
 * is back: the screen closes and then posts true for the screen below (ChatActivity.networkUp).
 */
public class NetworkDownActivity extends AppCompatActivity {

    private boolean networkUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_down);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void internetBack(InternetEvent event) {
        networkUp = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen below is resumed (and on the bus) by the time this one is destroyed.
        if (networkUp)
            BusProvider.getInstance().post(Boolean.TRUE);
    }
}
