/*
 * Shows the user's favorite contacts in a searchable list sorted by name, with a search bar that
 * hides on scroll. updateList fetches the list from the API, sorts it and stores it in the Profile
 * cache. Later onResume calls and favoritesChanged events rebuild the list from that cache instead
 * of the network. The search field filters the held list by name, the context menu removes a
 * favorite on the server and then locally, and tapping a row opens a chat: as a detail fragment on
 * tablets, or as a ChatActivity on phones.
 */
package io.elteren.liana.fragments;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.felipecsl.quickreturn.library.QuickReturnAttacher;
import com.felipecsl.quickreturn.library.widget.QuickReturnAdapter;
import com.squareup.otto.Subscribe;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.ChatActivity;
import io.elteren.liana.adapters.FavoritesAdapter;
import io.elteren.liana.beans.FavoritesEvent;
import io.elteren.liana.beans.FavoritesPositionEvent;
import io.elteren.liana.beans.General;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.tablet.ChatFragment;
import io.elteren.liana.tablet.EmptyFavoritesFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The code treats list position 0 as a header row, so for any other row it reads adapter item
 * position - 1.
 */
public class FavoritesFragment extends Fragment implements AdapterView.OnItemClickListener {

    @InjectView(R.id.list)
    ListView mFavoritesList;

    @InjectView(R.id.swipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;

    @InjectView(R.id.noUsers)
    TextView mNoUsers;

    @InjectView(R.id.noUsersLayout)
    RelativeLayout noUsersLayout;

    @InjectView(R.id.search_users)
    EditText mSearchUsers;

    @InjectView(R.id.ClearButton)
    ImageView mClearButton;

    @InjectView(R.id.search_bar)
    LinearLayout mSearchBar;

    @InjectView(R.id.noResultsLayout)
    RelativeLayout noResultsLayout;

    /**
     * Caches the favorites between loads; set in onCreateView before the first updateList, whose
     * success stores its result here.
     */
    private Profile mProfile;
    /**
     * Full sorted list; the search filter always starts from this list, never from the adapter's
     * filtered copy, so clearing the search brings every row back.
     */
    private ArrayList<UsersList> usersList;
    private FavoritesAdapter mFavoritesAdapter;
    /**
     * Menu item id that onCreateContextMenu adds and onContextItemSelected matches.
     */
    private static final int UNFAVORITE = 100;
    /**
     * Stays true until the first onResume or the first successful load; while it is true, onResume
     * skips its cache reload because onCreateView has already started a network load.
     */
    private boolean firstTime = true;
    /**
     * Id of the user whose chat was last opened on a tablet; rows whose id matches it, ignoring
     * case, are marked selected.
     */
    private String previousPositionID = "";
    private QuickReturnAttacher quickReturnAttacher;
    /**
     * Action bar height in pixels, reused as the search bar height for the quick-return range and
     * the spinner offset; it stays 0 if the theme cannot resolve the attribute.
     */
    private int searchBarHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorite, container, false);
        // Fills the @InjectView fields; every view access below depends on this running first.
        ButterKnife.inject(FavoritesFragment.this, v);

        mSwipeRefresh.setProgressBackgroundColor(R.color.blue);
        mSwipeRefresh.setColorSchemeResources(android.R.color.white);

        // Shows the spinner right away while the first load started below is in flight.
        mSwipeRefresh.setRefreshing(true);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateList();
            }
        });

        // The pull gesture is turned off, so the listener above runs only if refresh is enabled
        // again; setRefreshing still shows and hides the spinner.
        mSwipeRefresh.setEnabled(false);

        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme has no action bar size, which leaves
        // searchBarHeight at 0.
        if(getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
            searchBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }

        mProfile = Profile.getInstance(getActivity());

        updateList();

        registerForContextMenu(mFavoritesList);

        mFavoritesList.setOnItemClickListener(this);

        // Puts the spinner 30 px below the search bar; for example, a 112 px bar gives an end
        // offset of 142 px.
        mSwipeRefresh.setProgressViewOffset(false, 0, searchBarHeight + 30);

        mSearchUsers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while there is text to clear.
                if (s.length()>0) {
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    mClearButton.setVisibility(View.GONE);
                }

                // Filtering runs only when a list has been loaded and has at least one user;
                // otherwise the no-users layout is shown.
                if (usersList != null && usersList.size()>0) {
                    ArrayList<UsersList> filtered = new ArrayList<UsersList>();

                    for (UsersList user : usersList) {
                        // Case-insensitive substring match; for example, "an" matches both "Ana"
                        // and "Dan", and empty text matches every user.
                        if (user.getDisplayName().toLowerCase().contains(s.toString().toLowerCase())) {
                            filtered.add(user);
                        }
                    }

                    // Each text change rebuilds the adapter, the quick-return wrapper and the
                    // attacher around the filtered copy, then sets the click listener again.
                    mFavoritesAdapter = new FavoritesAdapter(getActivity(),filtered);
                    mFavoritesList.setAdapter(new QuickReturnAdapter(mFavoritesAdapter));
                    quickReturnAttacher = QuickReturnAttacher.forView(mFavoritesList);
                    quickReturnAttacher.addTargetView(mSearchBar, 0, searchBarHeight);
                    mFavoritesList.setOnItemClickListener(FavoritesFragment.this);

                    // Zero matches hides the list and shows the no-results layout instead.
                    if (filtered.size() <1) {
                        mFavoritesList.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.VISIBLE);
                    } else {
                        mFavoritesList.setVisibility(View.VISIBLE);
                        noResultsLayout.setVisibility(View.GONE);
                    }
                } else {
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
            public void onClick (View v){
                // Setting empty text fires onTextChanged, which hides this button and refills the
                // list with every held user.
                mSearchUsers.setText("");
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        /**
         * Analytics
         */
        new Analytics().sendTracking("Favorites list", getActivity());

        // Registered here and unregistered in onPause, so favoritesChanged receives events only
        // while the fragment is resumed.
        BusProvider.getInstance().register(this);

        // Clears any search; through the text watcher this also restores the full list if one is
        // held.
        mSearchUsers.setText("");

        // Skipped on the first resume, because the network load from onCreateView will fill the
        // list.
        if (!firstTime) {
            try {
                if (mProfile.getFavorites() != null) {
                    usersList = mProfile.getFavorites();

                    if (usersList.size() > 0) {
                        Collections.sort(usersList, new Comparator<UsersList>() {
                            @Override
                            public int compare(UsersList s1, UsersList s2) {
                                return s1.displayName.compareTo(s2.displayName);
                            }
                        });

                        // Notifies the old adapter before it is replaced below.
                        mFavoritesAdapter.notifyDataSetChanged();

                        // Marks only the row whose id matches the last opened chat, so the tablet
                        // highlight survives the rebuild.
                        for (UsersList u :usersList) {
                            if (u.getId().equalsIgnoreCase(previousPositionID)) {
                                u.setSelected(true);
                            } else {
                                u.setSelected(false);
                            }
                        }

                        mFavoritesAdapter = new FavoritesAdapter(getActivity(),usersList);
                        mFavoritesList.setAdapter(new QuickReturnAdapter(mFavoritesAdapter));
                        quickReturnAttacher = QuickReturnAttacher.forView(mFavoritesList);
                        quickReturnAttacher.addTargetView(mSearchBar, 0, searchBarHeight);
                        mFavoritesList.setOnItemClickListener(this);
                        noUsersLayout.setVisibility(View.GONE);
                        mFavoritesList.setVisibility(View.VISIBLE);
                    } else {
                        noUsersLayout.setVisibility(View.VISIBLE);
                        mFavoritesList.setVisibility(View.GONE);
                    }
                }

            } catch (Exception ex) {
                // Any failure during the reload is only logged, and the list is left as it was.
                ex.printStackTrace();
            }
        }

        // From here on, each resume rebuilds the list from the Profile cache.
        firstTime = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Otto delivers FavoritesEvent here only between the register call in onResume and the
     * unregister call in onPause; the rebuild matches the one in onResume.
     */
    @Subscribe
    public void favoritesChanged(FavoritesEvent event) {
        // Reloads from the Profile cache only when the event reports a change and the cache has
        // been filled.
        if (event.isChanged() && mProfile.getFavorites() != null) {
            usersList = mProfile.getFavorites();

            //sort the list by displayName alphabetically
            Collections.sort(usersList, new Comparator<UsersList>() {
                @Override
                public int compare(UsersList s1, UsersList s2) {
                    return s1.displayName.compareTo(s2.displayName);
                }
            });

            // The adapter exists only once the first load has ended.
            if (mFavoritesAdapter != null) {
                mFavoritesAdapter.notifyDataSetChanged();
            }

            // An empty cached list hides the list and shows the no-users layout.
            if (usersList.size() > 0) {

                for (UsersList u :usersList) {
                    if (u.getId().equalsIgnoreCase(previousPositionID)) {
                        u.setSelected(true);
                    } else {
                        u.setSelected(false);
                    }
                }

                mFavoritesAdapter = new FavoritesAdapter(getActivity(),usersList);
                mFavoritesList.setAdapter(new QuickReturnAdapter(mFavoritesAdapter));
                quickReturnAttacher = QuickReturnAttacher.forView(mFavoritesList);
                quickReturnAttacher.addTargetView(mSearchBar, 0, searchBarHeight);
                mFavoritesList.setOnItemClickListener(this);
                noUsersLayout.setVisibility(View.GONE);
                mFavoritesList.setVisibility(View.VISIBLE);
            } else {
                noUsersLayout.setVisibility(View.VISIBLE);
                mFavoritesList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads favorites from the server asynchronously. On success it replaces usersList, sorts it,
     * restores the tablet selection, rebuilds the adapter and stores the list in Profile. On
     * failure it only stops the spinner, so the old list stays in place.
     */
    public void updateList() {

        mSwipeRefresh.setRefreshing(true);

        LianaApp.apiClient.getFavoritesList(new Callback<UsersList[]>() {
            @Override
            public void success(UsersList[] usersLists, Response response) {

                try {
                    // With zero favorites the empty layout is shown, but the steps below still run
                    // and leave an empty adapter.
                    if (usersLists.length < 1) {
                        noUsersLayout.setVisibility(View.VISIBLE);
                        mFavoritesList.setVisibility(View.GONE);
                    } else {
                        noUsersLayout.setVisibility(View.GONE);
                        mFavoritesList.setVisibility(View.VISIBLE);
                    }

                    // Copying into an ArrayList gives a resizable list, unlike the fixed-size view
                    // that Arrays.asList returns.
                    usersList = new ArrayList<UsersList>(Arrays.asList(usersLists));

                    //sort the list by displayName alphabetically
                    Collections.sort(usersList, new Comparator<UsersList>() {
                        @Override
                        public int compare(UsersList s1, UsersList s2) {
                            // String.compareTo is case-sensitive, so capitals sort first; for
                            // example, "Zoe" comes before "adam".
                            return s1.displayName.compareTo(s2.displayName);
                        }
                    });

                    // Selection marks matter only on tablets, where a detail pane shows the chosen
                    // chat.
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        if (usersList != null && usersList.size() > 0) {
                            //set selected based on previous position
                            for (UsersList u : usersList) {
                                if (u.getId().equalsIgnoreCase(previousPositionID)) {
                                    u.setSelected(true);
                                } else {
                                    u.setSelected(false);
                                }
                            }
                        }
                    }

                    // Marks the first load done, so the next onResume reloads from the cache.
                    firstTime = false;

                    mFavoritesAdapter = new FavoritesAdapter(getActivity(),usersList);
                    mFavoritesList.setAdapter(new QuickReturnAdapter(mFavoritesAdapter));
                    quickReturnAttacher = QuickReturnAttacher.forView(mFavoritesList);
                    quickReturnAttacher.addTargetView(mSearchBar, 0, searchBarHeight);
                    mFavoritesList.setOnItemClickListener(FavoritesFragment.this);
                    // Kept in Profile so that onResume and favoritesChanged can rebuild the list
                    // without a network call.
                    mProfile.setFavorites(usersList);

                    // Reached only if every step above succeeds; an exception in any of them
                    // leaves the spinner running.
                    mSwipeRefresh.setRefreshing(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    // On failure the list and the Profile cache are left unchanged.
                    mSwipeRefresh.setRefreshing(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Row 0 is the header view, which has no favorite to remove.
        if (((AdapterView.AdapterContextMenuInfo) menuInfo).position != 0) {
            // Tagged with UNFAVORITE so that onContextItemSelected can recognise the choice.
            menu.add(0, UNFAVORITE, 0, R.string.favorites_remove);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case UNFAVORITE:

                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

                // Subtracts one for the header; for example, list position 3 is adapter item 2.
                final UsersList user = mFavoritesAdapter.getItem(info.position - 1);

                // The server removal comes first, and local state changes only in the success
                // callback.
                LianaApp.apiClient.removeUserFromFavorites(user.getId(), new Callback<General>() {
                    @Override
                    public void success(General general, Response response) {

                        try {
                            // Removes the row from the adapter; the visibility check below uses
                            // the adapter's new count.
                            mFavoritesAdapter.removeFromList(user);

                            if (mFavoritesAdapter.getCount() < 1) {
                                noUsersLayout.setVisibility(View.VISIBLE);
                                mFavoritesList.setVisibility(View.GONE);
                            } else {
                                noUsersLayout.setVisibility(View.GONE);
                                mFavoritesList.setVisibility(View.VISIBLE);
                            }

                            // Finds the cached entry by id, ignoring case; if more than one entry
                            // matches, the loop keeps the last one, and only that entry is
                            // removed.
                            ArrayList<UsersList> favorites = mProfile.getFavorites();
                            UsersList remove = null;

                            for (UsersList f : favorites) {
                                if (f.getId().equalsIgnoreCase(user.getId())) {
                                    remove = f;
                                }
                            }

                            if (remove != null) {
                                favorites.remove(remove);
                            }

                            mProfile.setFavorites(favorites);

                            Toast.makeText(getActivity(), user.getDisplayName() + getString(R.string.favorites_remove_user), Toast.LENGTH_SHORT).show();

                            // On tablets the detail pane may be showing the removed user's chat
                            // and has to be updated.
                            if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                                // If favorites remain, the pane is replaced only when the removed
                                // user was the selected one; if none remain, it is always replaced
                                // by the empty placeholder.
                                if (favorites != null && favorites.size() > 0) {
                                    if (user.getId().equalsIgnoreCase(previousPositionID)) {//removing the one that was selected
                                        previousPositionID = "";//remove the previous position
                                        EmptyFavoritesFragment emptyFavoritesFragment = new EmptyFavoritesFragment();
                                        ft.replace(R.id.detailsFrame, emptyFavoritesFragment);
                                    }
                                } else {
                                    EmptyFavoritesFragment emptyFavoritesFragment = new EmptyFavoritesFragment();
                                    ft.replace(R.id.detailsFrame, emptyFavoritesFragment);
                                }

                                //Send empty so can remove selected status from row
                                BusProvider.getInstance().post(new FavoritesPositionEvent(""));

                                // The transaction is committed even when no replace was added to
                                // it.
                                ft.commit();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Failure is ignored, so the row and the cache keep the user.
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });

                // The menu choice is reported as handled at once, before the server responds.
                handled = true;
                break;

        }

        // Menu items other than UNFAVORITE fall through to the superclass.
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the injected view fields through the generated injector's reset.
        ButterKnife.reset(this);
    }

    /**
     * Header taps are ignored; any other row opens a chat with that user.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != 0) {//Header View
            if (getActivity().getResources().getBoolean(R.bool.isTablet)) {

                // Records the tapped user's id so that later rebuilds and other subscribers can
                // mark the same row.
                previousPositionID = mFavoritesAdapter.getItem(position - 1).getId();

                // Walks the full list rather than the filtered one; the filtered copies hold the
                // same objects, so the marks apply to both.
                for (UsersList m : usersList) {
                    if (m.getId().equalsIgnoreCase(previousPositionID)) {
                        m.setSelected(true);
                    } else {
                        m.setSelected(false);
                    }
                }

                // Redraws the rows so the new highlight shows.
                mFavoritesAdapter.notifyDataSetChanged();

                // Posts the selected id to the event bus for any other subscriber.
                BusProvider.getInstance().post(new FavoritesPositionEvent(previousPositionID));

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                // The chat fragment reads the user id, display name and avatar URL from these
                // argument keys.
                Bundle bundle = new Bundle();
                bundle.putString("user_id", mFavoritesAdapter.getItem(position - 1).getId());
                bundle.putString("display_name", mFavoritesAdapter.getItem(position - 1).getDisplayName());
                bundle.putString("avatar_url", mFavoritesAdapter.getItem(position - 1).getAvatarUrl());

                ChatFragment chatFragment = new ChatFragment();
                chatFragment.setArguments(bundle);
                ft.replace(R.id.detailsFrame, chatFragment);

                ft.commit();
            } else {
                // Phones get a separate ChatActivity, with the same three values passed as intent
                // extras.
                Intent i = new Intent(getActivity(), ChatActivity.class);
                i.putExtra("user_id", mFavoritesAdapter.getItem(position - 1).getId());
                i.putExtra("display_name", mFavoritesAdapter.getItem(position - 1).getDisplayName());
                i.putExtra("avatar_url", mFavoritesAdapter.getItem(position - 1).getAvatarUrl());
                getActivity().startActivity(i);
            }
        }
    }
}
