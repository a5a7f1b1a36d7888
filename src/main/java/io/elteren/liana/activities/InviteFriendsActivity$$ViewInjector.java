/*
 * Binds InviteFriendsActivity's tab indicator, pager, back button and invite button, and routes
 * taps on the two buttons to back() and invite(). Every view is required, so inject fails with the
 * quoted description if an id is missing from source. reset nulls all four fields so the views are
 * no longer held.
 */
package io.elteren.liana.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;
import io.elteren.liana.views.InviteTabsLayout;

public class InviteFriendsActivity$$ViewInjector<T extends io.elteren.liana.activities.InviteFriendsActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pagerIndicator, "field 'mPagerIndicator'");
        target.mPagerIndicator = finder.castView(view, R.id.pagerIndicator, "field 'mPagerIndicator'");
        view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
        target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
        view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
        target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
        // Debounced, so repeated taps in quick succession collapse into one call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(android.view.View p0) {
                target.back();
            }
        });
        // The invite button is both stored and clickable, so reset clears its field as well.
        view = finder.findRequiredView(source, R.id.btnInvite, "field 'mBtnInvite' and method 'invite'");
        target.mBtnInvite = finder.castView(view, R.id.btnInvite, "field 'mBtnInvite'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(android.view.View p0) {
                target.invite();
            }
        });
    }

    @Override public void reset(T target) {
        target.mPagerIndicator = null;
        target.mPager = null;
        target.mBtnBack = null;
        target.mBtnInvite = null;
    }
}
