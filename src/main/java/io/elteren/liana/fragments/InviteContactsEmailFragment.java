/*
 * Validates one typed address and hands the invitation to an app that handles mailto: intents;
 * nothing is sent to the server. sendInvitations is called from outside the fragment and needs
 * onCreateView to have run first, because it reads mEmail.
 */
package io.elteren.liana.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.Utils;

/**
 * Takes a friend's email address; sendInvitations opens the mail app with the invitation to it.
 */
public class InviteContactsEmailFragment extends Fragment {

    private EditText mEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_invite_email, container, false);
        ((TextView) v.findViewById(R.id.inviteText)).setTypeface(LianaApp.fontLight);
        mEmail = (EditText) v.findViewById(R.id.inviteEmail);
        mEmail.setTypeface(LianaApp.fontLight);
        return v;
    }

    public void sendInvitations() {
        // Trimmed so that spaces around a pasted address do not fail validation.
        String email = mEmail.getText().toString().trim();
        if (!Utils.isValidEmail(email)) {
            Toast.makeText(getActivity(), R.string.error_email_not_valid, Toast.LENGTH_SHORT).show();
            mEmail.requestFocus();
            return;
        }

        Profile profile = Profile.getInstance(getActivity());
        // ACTION_SENDTO with a mailto: URI limits the choice to email apps and fills in the
        // recipient.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_subject));
        // The sender's full name fills the invitation text; if either getter returns null, string
        // concatenation writes "null" in its place.
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text, profile.getFirstName() + " " + profile.getLastName()));
        startActivity(i);
    }
}
