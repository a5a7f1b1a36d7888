/*
 * Inflates a static layout and only sets the light app font on its text; it keeps no state.
 */
package io.elteren.liana.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.elteren.liana.LianaApp;
import io.elteren.liana.R;

/**
 * Tablet details pane shown while no conversation is selected in the messages list.
 */
public class EmptyMessagesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.fragment_empty_messages, container, false);
        ((TextView) v.findViewById(R.id.emptyText)).setTypeface(LianaApp.fontLight);
        return v;
    }
}
