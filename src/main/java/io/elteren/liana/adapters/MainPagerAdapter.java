/*
 * Maps each tab position of the main screen to a newly built fragment. FragmentPagerAdapter calls
 * getItem only when it holds no fragment for that position yet. getCount limits the pager to
 * positions 0 to 4.
 */
package io.elteren.liana.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import io.elteren.liana.fragments.FavoritesFragment;
import io.elteren.liana.fragments.MapRadarFragment;
import io.elteren.liana.fragments.MessagesFragment;
import io.elteren.liana.fragments.NearbyListFragment;
import io.elteren.liana.fragments.ProfileFragment;

/**
 * The five pages of the phone main screen, in tab order: nearby list, map and radar, messages,
 * favourites, own profile.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Position constants for callers that switch tabs; they must stay 0 to 4 in tab order, because
     * getItem and getCount assume that range.
     */
    public static final int NEARBY = 0;
    public static final int MAP = 1;
    public static final int MESSAGES = 2;
    public static final int FAVORITES = 3;
    public static final int PROFILE = 4;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case MAP:
                return new MapRadarFragment();
            case MESSAGES:
                return new MessagesFragment();
            case FAVORITES:
                return new FavoritesFragment();
            case PROFILE:
                return new ProfileFragment();
            // Position 0 (NEARBY) and any position outside 1 to 4 land here, so an out-of-range
            // index still yields the nearby list rather than null.
            default:
                return new NearbyListFragment();
        }
    }

    @Override
    public int getCount() {
        // Must equal the number of position constants; a larger count without a new case would
        // show extra nearby-list pages.
        return 5;
    }
}
