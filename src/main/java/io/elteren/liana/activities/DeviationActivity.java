/*
 * Lets the user pick from five fixed radii how far a stored location may be shifted, and saves the
 * choice to the profile on leaving. onCreate checks the row for the profile's current value. While
 * the screen is resumed, it listens on the shared bus for Location events and runs LocationService
 * if fine location is granted. finish() turns the checked row into metres and stores it, stores
 * any received location after passing it through Utils.getLocationWithDeviation, and then stops
 * the service.
 */
package io.elteren.liana.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.Utils;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.LocationService;
import io.elteren.liana.views.DrawerArrowDrawable;

import java.util.ArrayList;
import java.util.Arrays;

public class DeviationActivity extends AppCompatActivity {

	/**
	 * Row order must match the index-to-metre checks in onCreate and finish(); row 3, for example,
	 * is "500m" in all three places.
	 */
	private ArrayList<String> deviations = new ArrayList<String>(Arrays.asList(new String[]{"None", "100m",
			"250m", "500m", "1000m"}));
	@InjectView(R.id.list)
	ListView mList;
	@InjectView(R.id.btnBack)
	ImageView mBtnBack;
	private ArrayAdapter adapter;
	private DrawerArrowDrawable drawerArrowDrawable;
	private Location currentLocation;
	private Profile mProfile;
	private Intent locationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviation);

		ButterKnife.inject(this);

		new Analytics().sendTracking("Setting deviation screen", this);

		setBackArrow();

		locationService = new Intent(this, LocationService.class);

		mProfile = Profile.getInstance(this);

		adapter = new ArrayAdapter<String>(this, R.layout.row_language, deviations);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mList.setAdapter(adapter);

		int currentDeviation = mProfile.getLocationDeviation();
		// A stored value other than these five leaves every row unchecked, and finish() then saves
		// it as 0.
		if (currentDeviation == 0) {
			mList.setItemChecked(0, true);
		} else if (currentDeviation == 100) {
			mList.setItemChecked(1, true);
		} else if (currentDeviation == 250) {
			mList.setItemChecked(2, true);
		} else if (currentDeviation == 500) {
			mList.setItemChecked(3, true);
		} else if (currentDeviation == 1000) {
			mList.setItemChecked(4, true);
		}

	}

	@Override
	public void finish() {
		// Example: with "500m" checked, position 3 is set and deviation becomes 500; with nothing
		// checked, deviation stays 0.
		int cntChoice = mList.getCount();

		int deviation = 0;
		SparseBooleanArray sparseBooleanArray = mList.getCheckedItemPositions();
		for (int i = 0; i < cntChoice; i++) {
			if (sparseBooleanArray.get(i)) {
				if (i == 0) {
					deviation = 0;
				} else if (i == 1) {
					deviation = 100;
				} else if (i == 2) {
					deviation = 250;
				} else if (i == 3) {
					deviation = 500;
				} else if (i == 4) {
					deviation = 1000;
				}

			}
		}
		mProfile.setLocationDeviation(deviation);

		// If no location arrived since the last resume, only the radius is saved and the stored
		// coordinates are left unchanged.
		if (currentLocation != null) {
			Location locationWithDeviation = Utils.getLocationWithDeviation(currentLocation, deviation);
			mProfile.setLatitude(String.valueOf(locationWithDeviation.getLatitude()));
			mProfile.setLongitude(String.valueOf(locationWithDeviation.getLongitude()));
		}
		// The service is stopped here as well, since back() calls finish() while the screen is
		// still resumed.
		stopService(locationService);
		super.finish();
	}

	@OnClick(R.id.btnBack)
	void back() {
		finish();
	}

	void setBackArrow() {
		Resources resources = getResources();
		drawerArrowDrawable = new DrawerArrowDrawable(resources);
		drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
		mBtnBack.setImageDrawable(drawerArrowDrawable);
		drawerArrowDrawable.setParameter(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BusProvider.getInstance().register(this);
		// Without the fine location permission the service is not started, so finish() may save
		// only the radius.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			startService(locationService);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the service and unregistering here pairs with onResume, so both are active only
		// while the screen is in front.
		stopService(locationService);
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void gotLocation(Location loc) {
		// Only the latest location is kept, and finish() reads it.
		currentLocation = loc;
	}
}
