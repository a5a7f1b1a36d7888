/*
 * Shows the user's conversation list, fills it from two sources and lets the user search it. The
 * list comes from the local database at once, and later from the server through the Retrofit
 * callback pair success/failure. Search text, pull-to-refresh, context-menu deletion and Otto bus
 * events all rebuild or reload the shared messagesList and hand it to a MessagesAdapter wrapped in
 * a QuickReturnAdapter. That wrapper adds a header row at position 0, so every adapter index is
 * position minus one. On tablets a tap opens a ChatFragment in the detail pane and tracks the
 * selected partner in messagesPositionID; on phones a tap starts ChatActivity. LocationTask fills
 * in each message's locality in the background through a shared cache.
 */
package io.elteren.liana.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.felipecsl.quickreturn.library.QuickReturnAttacher;
import com.felipecsl.quickreturn.library.widget.QuickReturnAdapter;
import com.squareup.otto.Subscribe;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.ChatActivity;
import io.elteren.liana.adapters.MessagesAdapter;
import io.elteren.liana.beans.General;
import io.elteren.liana.beans.MessageEvent;
import io.elteren.liana.beans.MessageReadEvent;
import io.elteren.liana.beans.MessagesPositionEvent;
import io.elteren.liana.beans.response.Longpoll;
import io.elteren.liana.beans.response.Message;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.tablet.ChatFragment;
import io.elteren.liana.tablet.EmptyMessagesFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessagesFragment extends Fragment implements Callback<Message[]>, AdapterView.OnItemClickListener {

	/**
	 * Menu item id added in onCreateContextMenu and matched in onContextItemSelected.
	 */
	private static final int DELETE_CONVERSATION = 1;
    @InjectView(android.R.id.list)
	ListView list;
    @InjectView(R.id.search_users)
    EditText mSearchUsers;
    @InjectView(R.id.search_bar)
    LinearLayout mSearchBar;
    @InjectView(R.id.swipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @InjectView(R.id.ClearButton)
    ImageView mClearButton;
    @InjectView(R.id.noUsersLayout)
    RelativeLayout noUsersLayout;
    @InjectView(R.id.noResultsLayout)
    RelativeLayout noResultsLayout;
	private MessagesAdapter mAdapter;
	private QuickReturnAttacher quickReturnAttacher;
    private Profile mProfile;
    private int searchBarHeight;
    /**
     * Full, unfiltered conversation list; the search filter always works from this, never from the
     * adapter's current contents.
     */
    private ArrayList<Message> messagesList = new ArrayList<>();
    /**
     * Locality cache keyed by the concatenated latitude and longitude strings, shared by every
     * LocationTask this fragment starts.
     */
    private HashMap<String, String> locationAddressList = new HashMap<>();
    /**
     * Id of the partner whose conversation is highlighted on tablets; the empty string means no
     * selection.
     */
    private String messagesPositionID = "";
    /**
     * Lets the first onResume skip reloading, because onCreateView has just loaded the same data.
     */
    private boolean firstStart = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_messages, container, false);

        ButterKnife.inject(this, v);

        mProfile = Profile.getInstance(getActivity());

        mSwipeRefresh.setProgressBackgroundColor(R.color.blue);
        mSwipeRefresh.setColorSchemeResources(android.R.color.white);

        // The spinner stays on until success or failure of the network request started at the end
        // of this method.
        mSwipeRefresh.setRefreshing(true);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull re-requests the conversations with this fragment as the callback, so the
                // same success/failure handling applies.
                LianaApp.apiClient.getMessages(MessagesFragment.this);
            }
        });

		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(list);

        TypedValue tv = new TypedValue();
        // searchBarHeight is the theme's action bar height in pixels; if the attribute does not
        // resolve, it stays 0.
        if(getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            searchBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.getResources().getDisplayMetrics());
        }

        // Puts the refresh spinner 30 px below the search bar, so the bar does not hide it.
        mSwipeRefresh.setProgressViewOffset(false, 0, searchBarHeight + 30);

        mSearchUsers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    mClearButton.setVisibility(View.GONE);
                }

                // Case-insensitive substring match on the partner's display name; for example,
                // typing "an" keeps "Anna" and "Jan". A message whose partner or name is missing
                // throws, and that message is left out.
                if (messagesList != null && messagesList.size() > 0) {
                    ArrayList<Message> filtered = new ArrayList<>();
                    for (Message m : messagesList) {
                        try {
                            if (m.getWith().getDisplayName().toLowerCase().contains(s.toString().toLowerCase())) {
                                filtered.add(m);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Each keystroke builds a new adapter, header wrapper and quick-return
                    // attacher over the filtered list; the list items are the same Message objects
                    // as in messagesList.
                    mAdapter = new MessagesAdapter(getActivity(), filtered);
                    list.setAdapter(new QuickReturnAdapter(mAdapter));
                    quickReturnAttacher = QuickReturnAttacher.forView(list);
                    quickReturnAttacher.addTargetView(mSearchBar, 0, searchBarHeight);
                    list.setOnItemClickListener(MessagesFragment.this);


                    // Matches can run out while conversations still exist, so the "no results"
                    // view differs from the "no users" view.
                    if (filtered.size() < 1) {
                        noResultsLayout.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                    } else {
                        noResultsLayout.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no conversations loaded there is nothing to filter, so the empty-state
                    // view is shown whatever was typed.
                    noResultsLayout.setVisibility(View.GONE);
                    noUsersLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which hides this button and restores the
                // full list.
                mSearchUsers.setText("");
            }
        });

        // Shows the stored conversations at once, before the network answer arrives.
        messagesList = (ArrayList<Message>) DatabaseUtils.getInstance().getConversations();

        for (Message m : messagesList) {
            try {
                new LocationTask(getActivity()).execute(m);
                // Age in whole seconds; a message dated 90,000 ms ago gets 90. If the date is
                // missing, the exception skips only this message's age; its LocationTask has
                // already started.
                m.setSecondsAgo((new Date().getTime() - m.getDate().getTime()) / 1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (messagesList.size() < 1) {
            noUsersLayout.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            mSwipeRefresh.setEnabled(true);
            noResultsLayout.setVisibility(View.GONE);
            noUsersLayout.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }

        if (getResources().getBoolean(R.bool.isTablet)) {
            // On tablets the previously chosen partner is highlighted again; with no choice
            // stored, the flags are left untouched.
            if (messagesList.size() > 0 && !messagesPositionID.equalsIgnoreCase("")) {
                for (Message m : messagesList) {
                    if (m.getWith().get_id().equalsIgnoreCase(messagesPositionID)) {
                        m.setSelected(true);
                    } else {
                        m.setSelected(false);
                    }
                }
            }
        }

        mAdapter = new MessagesAdapter(getActivity(), messagesList);

        // The QuickReturnAdapter wrapper adds the header row at position 0 that onItemClick and
        // the context menu offset by one.
        list.setAdapter(new QuickReturnAdapter(mAdapter));

        quickReturnAttacher = QuickReturnAttacher.forView(list);

        // The search bar slides between offset 0 and its own height as the list scrolls.
        quickReturnAttacher.addTargetView(mSearchBar, 0, searchBarHeight);

        list.setOnItemClickListener(this);

        // Starts the server refresh whose answer arrives in success or failure.
        LianaApp.apiClient.getMessages(this);

		return v;
	}

    @Override
    public void success(Message[] messages, Response response) {
        try {
            if (messages.length < 1) {
                noUsersLayout.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            } else {
                noUsersLayout.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
            }

            mSwipeRefresh.setRefreshing(false);

            messagesList = new ArrayList<>(Arrays.asList(messages));

            // Only on the very first load are server messages written to the database; after that
            // the flag is cleared, and the database reloads elsewhere rely on what was stored.
            if (mProfile.isFirstTimeChat()) {
                for (Message message : messagesList) {
                    new LocationTask(getActivity()).execute(message);
                    DatabaseUtils.getInstance().saveMessage(message);
                }
                mProfile.setFirstTimeChat(false);
            } else {
                for (Message message : messagesList) {
                    new LocationTask(getActivity()).execute(message);
                }
            }

            if (getResources().getBoolean(R.bool.isTablet)) {
                if (messagesList.size() > 0 && !messagesPositionID.equalsIgnoreCase("")) {
                    for (Message m : messagesList) {
                        if (m.getWith().get_id().equalsIgnoreCase(messagesPositionID)) {
                            m.setSelected(true);
                        }
                    }
                }
            }

            mAdapter = new MessagesAdapter(getActivity(), messagesList);

            list.setAdapter(new QuickReturnAdapter(mAdapter));

            quickReturnAttacher = QuickReturnAttacher.forView(list);

            quickReturnAttacher.addTargetView(mSearchBar, 0, searchBarHeight);

            list.setOnItemClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Row 0 is the quick-return header, which has no conversation to delete.
        if (((AdapterView.AdapterContextMenuInfo) menuInfo).position != 0) {
            menu.add(0, DELETE_CONVERSATION, 0, "Delete conversation");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case DELETE_CONVERSATION:
                // delete conversation:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                // Subtracts one for the header row; the item comes from the adapter currently
                // shown, so this works while a search filter is active.
                final Message message = mAdapter.getItem(info.position - 1);

                // The server deletes first; the list and the local database change only in this
                // success callback.
                LianaApp.apiClient.deleteConversation(message.getWith().get_id(), new Callback<General>() {
                    @Override
                    public void success(General general, Response response) {
                        mAdapter.removeMessages(message);
                        DatabaseUtils.getInstance().deleteConversation(message.getWith().get_id());

                        // Once the screen is left, only the stored conversation had to go.
                        if (getActivity() == null) {
                            return;
                        }

                        messagesList = (ArrayList<Message>) DatabaseUtils.getInstance().getConversations();

                        for (Message m : messagesList) {
                            try {
                                new LocationTask(getActivity()).execute(m);
                                m.setSecondsAgo((new Date().getTime() - m.getDate().getTime()) / 1000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        if (messagesList.size() == 0) {
                            noUsersLayout.setVisibility(View.VISIBLE);
                        }

                        // On tablets the detail pane is blanked if the deleted conversation was
                        // the open one or if none are left, and the selection is cleared for
                        // listeners in every case.
                        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                            if (messagesList != null && messagesList.size() > 0) {
                                if (message.getWith().get_id().equalsIgnoreCase(messagesPositionID)) {
                                    messagesPositionID = "";
                                    EmptyMessagesFragment emptyMessagesFragment = new EmptyMessagesFragment();
                                    ft.replace(R.id.detailsFrame, emptyMessagesFragment);
                                }
                            } else {
                                EmptyMessagesFragment emptyMessagesFragment = new EmptyMessagesFragment();
                                ft.replace(R.id.detailsFrame, emptyMessagesFragment);
                            }

                            BusProvider.getInstance().post(new MessagesPositionEvent(""));

                            ft.commit();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });

                // Reports the item as handled so the menu stops dispatching it.
                return true;
        }

        return super.onContextItemSelected(item);
    }

	@Override
	public void onResume() {
		super.onResume();

        // Bus registration here is paired with unregistration in onPause, so the @Subscribe
        // methods only run while the fragment is resumed.
        new Analytics().sendTracking("Chat history", getActivity());

		BusProvider.getInstance().register(this);

        // Clears any old filter; onTextChanged then rebuilds the list from messagesList.
        mSearchUsers.setText("");

        // On later resumes the database is reloaded to pick up changes made while the fragment was
        // not showing.
        if (!firstStart) {
            messagesList = (ArrayList<Message>) DatabaseUtils.getInstance().getConversations();

            if (messagesList.size() > 0) {
                mSwipeRefresh.setEnabled(true);
                noUsersLayout.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
            } else {
                noUsersLayout.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }

            for (Message m : messagesList) {
                try {
                    new LocationTask(getActivity()).execute(m);
                    m.setSecondsAgo((new Date().getTime() - m.getDate().getTime()) / 1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (getResources().getBoolean(R.bool.isTablet)) {
                if (messagesList.size() > 0 && !messagesPositionID.equalsIgnoreCase("")) {
                    for (Message m : messagesList) {
                        if (m.getWith().get_id().equalsIgnoreCase(messagesPositionID)) {
                            m.setSelected(true);
                        } else {
                            m.setSelected(false);
                        }
                    }
                }
            }

            // Reuses the existing adapter instead of building a new one, so the header and
            // attacher stay as they are.
            mAdapter.updateList(messagesList);
        }

        firstStart = false;
	}

    /**
     * Lets the host set a selected partner before or between loads; the next load on a tablet
     * highlights that partner.
     */
    public void setMessagesPositionID(String messagesPositionID) {
        this.messagesPositionID = messagesPositionID;
    }

    @Override
	public void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void gotMessage(Longpoll longpoll) {
        if (longpoll.getMessages() != null)
        {
            messagesList = (ArrayList<Message>) DatabaseUtils.getInstance().getConversations();

            for (Message m : messagesList) {
                try {
                    new LocationTask(getActivity()).execute(m);
                    m.setSecondsAgo((new Date().getTime() - m.getDate().getTime()) / 1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (getResources().getBoolean(R.bool.isTablet)) {
                if (messagesList.size() > 0 && !messagesPositionID.equalsIgnoreCase("")) {
                    for (Message m : messagesList) {
                        if (m.getWith().get_id().equalsIgnoreCase(messagesPositionID)) {
                            m.setSelected(true);
                        } else {
                            m.setSelected(false);
                        }
                    }
                }
            }
            mAdapter.updateList(messagesList);
        }
	}

    @Subscribe
    public void messagesManipulation(MessageEvent event) {
        messagesPositionID = event.getMessage().getWith().get_id();

        messagesList = (ArrayList<Message>) DatabaseUtils.getInstance().getConversations();

        for (Message m : messagesList) {
            try {
                new LocationTask(getActivity()).execute(m);
                m.setSecondsAgo((new Date().getTime() - m.getDate().getTime()) / 1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (m.getWith().get_id().equalsIgnoreCase(messagesPositionID)) {
                m.setSelected(true);
            } else {
                m.setSelected(false);
            }
        }

        mAdapter.updateList(messagesList);
    }

    @Override
    public void failure(RetrofitError error) {
        try {
            mSwipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public void onDestroyView() {
		super.onDestroyView();
        // Runs the injector's reset, which nulls the view fields bound in onCreateView.
        ButterKnife.reset(this);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != 0) // row 0 is the quick return header, items start at 1
        {
            if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                // Tablet
                messagesPositionID = mAdapter.getItem(position - 1).getWith().get_id();

                // Flags are set on messagesList, which holds the same objects as a filtered
                // adapter list, so the highlight also shows during a search.
                for (Message m : messagesList) {
                    if (m.getWith().get_id().equalsIgnoreCase(messagesPositionID)) {
                        m.setSelected(true);
                    } else {
                        m.setSelected(false);
                    }
                }
                mAdapter.notifyDataSetChanged();

                // Tells other listeners which partner is now open on the tablet.
                BusProvider.getInstance().post(new MessagesPositionEvent(messagesPositionID));

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                // ChatFragment receives the same keys that ChatActivity gets as extras on phones.
                bundle.putString("user_id", mAdapter.getItem(position - 1).getWith().get_id());
                bundle.putString("display_name", mAdapter.getItem(position - 1).getWith().getDisplayName());
                bundle.putString("avatar_url", mAdapter.getItem(position - 1).getWith().getAvatarUrl());
                try {
                    bundle.putDouble("latitude", mAdapter.getItem(position - 1).getWith().getLastCoordinate().getCoordinate().getLat());
                    bundle.putDouble("longitude", mAdapter.getItem(position - 1).getWith().getLastCoordinate().getCoordinate().getLng());
                } catch (Exception ex) {
                    // As on phones, a partner without a last coordinate gets 0 for both.
                    bundle.putDouble("latitude", 0);
                    bundle.putDouble("longitude", 0);
                    ex.printStackTrace();
                }
                ChatFragment chatFragment = new ChatFragment();
                chatFragment.setArguments(bundle);
                ft.replace(R.id.detailsFrame, chatFragment);
                ft.commit();
            } else {
                // On phones the chat opens as its own activity instead of in a pane.
                Intent i = new Intent(getActivity(), ChatActivity.class);
                i.putExtra("user_id", mAdapter.getItem(position - 1).getWith().get_id());
                i.putExtra("display_name", mAdapter.getItem(position - 1).getWith().getDisplayName());
                i.putExtra("avatar_url", mAdapter.getItem(position - 1).getWith().getAvatarUrl());
                try {
                    i.putExtra("latitude", mAdapter.getItem(position - 1).getWith().getLastCoordinate().getCoordinate().getLat());
                    i.putExtra("longitude", mAdapter.getItem(position - 1).getWith().getLastCoordinate().getCoordinate().getLng());
                } catch (Exception ex) {
                    i.putExtra("latitude", 0);
                    i.putExtra("longitude", 0);
                    ex.printStackTrace();
                }

                startActivity(i);
            }
        }
    }

    @Subscribe
    public void messageRead(MessageReadEvent event) {
        try {
            for (Message m : messagesList) {
                if (m.get_id().equalsIgnoreCase(event.getMessageID())) {
                    m.setRead(true);
                }
            }

            mAdapter.updateList(messagesList);
        } catch (Exception ex) {

        }
    }

    /**
     * Looks up each message's locality off the UI thread, then refreshes the list on the UI thread
     * once a result is set.
     */
    private class LocationTask extends AsyncTask<Message, Void, Message> {
        private Context context;

        public LocationTask(Context context) {
            this.context = context;
        }

        @Override
        protected Message doInBackground(Message... params) {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {

                String key = String.valueOf(params[0].getWith().getLastCoordinate().getCoordinate().getLat()) +
                        String.valueOf(params[0].getWith().getLastCoordinate().getCoordinate().getLng());

                if (!locationAddressList.isEmpty() && locationAddressList.containsKey(key)) {
                    params[0].setLocality(locationAddressList.get(key));
                } else {
                    // Asks for at most one address; an empty result leaves the locality unset and
                    // adds nothing to the cache.
                    List<Address> addresses = geocoder.getFromLocation(params[0].getWith().getLastCoordinate().getCoordinate().getLat(), params[0].getWith().getLastCoordinate().getCoordinate().getLng(), 1);
                    if (addresses.size() > 0) {
                        Address address = addresses.get(0);
                        params[0].setLocality(address.getLocality());
                        locationAddressList.put(key, address.getLocality());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Message message) {
            // Runs on the UI thread, so the adapter can redraw with the new locality.
            mAdapter.notifyDataSetChanged();
        }
    }
}
