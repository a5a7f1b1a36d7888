/*
 * Binds the profile fragment's views and click handlers. inject looks up each required view by
 * resource id in the source and casts it to the field's type. It stores the result on the target,
 * and for the back, menu and say-hello views it also attaches a click listener that calls the
 * matching fragment method. reset nulls the same thirteen fields, so the fragment keeps no view
 * references after its view is torn down. The fragment calls inject after inflating its layout and
 * reset from onDestroyView, so both lists must match the fragment's @InjectView fields.
 */
package io.elteren.liana.tablet;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;
import io.elteren.liana.views.RoundedPicker;

/**
 * Bounded on ProfileFragment so it can assign the fragment's package-private fields directly,
 * which needs it to stay in the same package.
 */
public class ProfileFragment$$ViewInjector<T extends ProfileFragment> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names both the field and the click method, so a missing-view
        // error can say which binding failed; one lookup serves both.
        view = (View) finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
        // castView checks the found view against the field's declared type before it is stored.
        target.mBtnBack = (ImageView) finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
        // The debouncing listener drops rapid repeat clicks, so a double tap calls back() once,
        // not twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = (TextView) finder.castView(view, R.id.title, "field 'mTitle'");
        view = (View) finder.findRequiredView(source, R.id.btn_open_menu, "field 'btnOpenMenu' and method 'openMenu'");
        target.btnOpenMenu = (ImageView) finder.castView(view, R.id.btn_open_menu, "field 'btnOpenMenu'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.openMenu();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.actionBar, "field 'mActionBar'");
        target.mActionBar = (RelativeLayout) finder.castView(view, R.id.actionBar, "field 'mActionBar'");
        view = (View) finder.findRequiredView(source, R.id.country, "field 'mCountry'");
        target.mCountry = (TextView) finder.castView(view, R.id.country, "field 'mCountry'");
        view = (View) finder.findRequiredView(source, R.id.lastSeen, "field 'mLastSeen'");
        target.mLastSeen = (TextView) finder.castView(view, R.id.lastSeen, "field 'mLastSeen'");
        view = (View) finder.findRequiredView(source, R.id.interests, "field 'mInterests'");
        target.mInterests = (RoundedPicker) finder.castView(view, R.id.interests, "field 'mInterests'");
        view = (View) finder.findRequiredView(source, R.id.aboutMe, "field 'mAboutMe'");
        target.mAboutMe = (TextView) finder.castView(view, R.id.aboutMe, "field 'mAboutMe'");
        view = (View) finder.findRequiredView(source, R.id.btnSayHello, "field 'mBtnSayHello' and method 'sayHello'");
        target.mBtnSayHello = (LinearLayout) finder.castView(view, R.id.btnSayHello, "field 'mBtnSayHello'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.sayHello();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.image, "field 'mImage'");
        target.mImage = (ImageView) finder.castView(view, R.id.image, "field 'mImage'");
        view = (View) finder.findRequiredView(source, R.id.flagBg, "field 'flagBg'");
        target.flagBg = (ImageView) finder.castView(view, R.id.flagBg, "field 'flagBg'");
        view = (View) finder.findRequiredView(source, R.id.flag, "field 'flag'");
        target.flag = (ImageView) finder.castView(view, R.id.flag, "field 'flag'");
        view = (View) finder.findRequiredView(source, R.id.mainLayout, "field 'mMainLayout'");
        target.mMainLayout = (LinearLayout) finder.castView(view, R.id.mainLayout, "field 'mMainLayout'");
    }

    /**
     * Only the fields are cleared; the listeners set in inject stay on the views and go away with
     * the discarded view hierarchy.
     */
    @Override
    public void reset(T target) {
        target.mBtnBack = null;
        target.mTitle = null;
        target.btnOpenMenu = null;
        target.mActionBar = null;
        target.mCountry = null;
        target.mLastSeen = null;
        target.mInterests = null;
        target.mAboutMe = null;
        target.mBtnSayHello = null;
        target.mImage = null;
        target.flagBg = null;
        target.flag = null;
        target.mMainLayout = null;
    }
}
