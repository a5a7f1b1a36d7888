/*
 * Inflates the Google+ invite page and, when a caller invokes sendInvitations, fills a plain-text
 * share Intent with the invite subject and a text that names the user from the stored Profile.
 */
package io.elteren.liana.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;

/**
 * Google+ page: sendInvitations shares the invitation text as plain text, for the Google+ app or
 * any other sharing app.
 */
public class InviteContactsGplusFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_invite_gplus, container, false);
        ((TextView) v.findViewById(R.id.inviteText)).setTypeface(LianaApp.fontLight);
        return v;
    }

    /**
     * Needs the fragment to be attached, since getActivity, getString and startActivity all go
     * through the host.
     */
    public void sendInvitations() {
        Profile profile = Profile.getInstance(getActivity());
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_subject));
        // invite_text takes one format argument: first and last name joined by one space, e.g.
        // "Ana" and "Ruiz" give "Ana Ruiz".
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text, profile.getFirstName() + " " + profile.getLastName()));
        startActivity(i);
    }
}
