/*
 * Shows the privacy policy page in a web view under a header whose back button, drawn as a white
 * arrow, pops the host activity's fragment back stack. Views are bound in onCreateView and unbound
 * in onDestroyView, and each resume sends an analytics tracking event for the screen.
 */
package io.elteren.liana.tablet;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import io.elteren.liana.R;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.views.DrawerArrowDrawable;

public class PrivacyFragment extends Fragment {

    private WebView webView;
    private DrawerArrowDrawable drawerArrowDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_privacy_policy, container, false);
        ButterKnife.inject(this, v);
        ButterKnife.inject(getActivity());

        // Must run after binding, because setBackArrow writes into mBtnBack, which is null until
        // inject fills it.
        setBackArrow();

        mWebView.loadUrl("http://policy-host.example/pp.html");

        return v;
    }

    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.webView)
    WebView mWebView;

    @OnClick(R.id.btnBack)
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    void setBackArrow() {
        Resources res = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(res);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        // 1.0 draws the drawable fully morphed into the back arrow
        drawerArrowDrawable.setParameter(1.0f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound view fields so a fragment kept on the back stack does not hold the
        // destroyed view hierarchy.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including a return from another screen, so one visit can be
        // tracked more than once.
        new Analytics().sendTracking("Privacy Policy", getActivity());
    }
}
