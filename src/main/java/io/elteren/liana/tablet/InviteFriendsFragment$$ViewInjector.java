/*
 * Binds the views of an InviteFriendsFragment layout to its fields and routes two button clicks to
 * its methods. inject finds each id, casts it and assigns it, then attaches debouncing listeners
 * that call back for btnBack and invite for btnInvite. reset sets the four fields back to null.
 */
package io.elteren.liana.tablet;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;
import io.elteren.liana.views.InviteTabsLayout;

public class InviteFriendsFragment$$ViewInjector<T extends InviteFriendsFragment>
        implements ButterKnife.Injector<T> {
    /**
     * A missing id fails with the given description, which names the field and any method bound to
     * it.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pagerIndicator, "field 'mPagerIndicator'");
        target.mPagerIndicator = finder.castView(view, R.id.pagerIndicator, "field 'mPagerIndicator'");
        view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
        target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
        view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
        target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
        // The debouncing listener drops a repeat click that comes before the first has been
        // handled, so one tap pops the screen once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.back();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.btnInvite, "field 'mBtnInvite' and method 'invite'");
        target.mBtnInvite = finder.castView(view, R.id.btnInvite, "field 'mBtnInvite'");
        // A quick double tap on the invite button is dropped the same way, so sendInvitations is
        // called once per press.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.invite();
                    }
                }
        );
    }

    /**
     * Only the fields are cleared; the click listeners remain on the views.
     */
    @Override public void reset(T target) {
        target.mPagerIndicator = null;
        target.mPager = null;
        target.mBtnBack = null;
        target.mBtnInvite = null;
    }
}
