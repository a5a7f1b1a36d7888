package io.elteren.liana.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import io.elteren.liana.fragments.InviteContactsEmailFragment;
import io.elteren.liana.fragments.InviteContactsFragment;
import io.elteren.liana.fragments.InviteContactsGplusFragment;

/**
 * The invite pages in the order of the tab icons: phone contacts, email, Google+. getItem makes a
 * new fragment on every call.
 */
public class InvitePagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public InvitePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new InviteContactsFragment();
            case 1:
                return new InviteContactsEmailFragment();
            default:
                return new InviteContactsGplusFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
