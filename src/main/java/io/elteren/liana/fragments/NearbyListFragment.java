/*
 * Shows a paged list of nearby users, or a one-shot search result when search text or an interest
 * filter is set, and slides the top search bar away or back as the list scrolls. Both loaders call
 * the shared API client, compute each user's distance from the stored profile location, and build
 * a new adapter. The paged loader advances pager on each success and installs a load-more listener
 * that appends later pages. Refresh, text edits, activity results and screen returns pick between
 * the two loaders with one test: an empty filter and empty search text mean the paged list.
 */
package io.elteren.liana.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.EditProfileActivity;
import io.elteren.liana.activities.FilterInterestsActivity;
import io.elteren.liana.adapters.NearbyAdapter;
import io.elteren.liana.beans.MapExitedEvent;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.tablet.FilterInterestsFragment;
import io.elteren.liana.views.PagingHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NearbyListFragment extends Fragment implements TextWatcher, AbsListView.OnScrollListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. SETTINGS is
     * public, so code outside this class can deliver results under the same code.
     */
    private static final int REQUEST_USER_PROFILE = 100;
    private static final int FILTER = 200;
    private static final int EDIT_PROFILE = 400;
    public static final int SETTINGS = 500;
    @InjectView(R.id.rootLayout)
    LinearLayout rootLayout;
    @InjectView(R.id.nearbyLayout)
    RelativeLayout mNearbyLayout;
    @InjectView(R.id.btnFilter)
    ImageView mBtnFilter;
    @InjectView(R.id.pagingList)
    PagingHeaderListView mList;
    @InjectView(R.id.swipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @InjectView(R.id.noResultsLayout)
    RelativeLayout noResultsLayout;
    @InjectView(R.id.search_users)
    EditText mSearchUsers;
    @InjectView(R.id.ClearButton)
    ImageView mClearButton;
    /**
     * Position of the first visible row and its top edge at the previous scroll callback. onScroll
     * compares against these to tell the scroll direction.
     */
    private int _last_first_child;
    private int _last_y;
    /**
     * Every user loaded so far in paged mode, kept as an array so a load-more page can be appended
     * to it.
     */
    private UsersList[] userArray;
    /**
     * List currently behind the adapter, with distances filled in. onActivityResult indexes into
     * it by row position.
     */
    private List<UsersList> usersList;
    private NearbyAdapter mNearbyAdapter;
    private ObjectAnimator _quick_return_bar_hide_animator;

    private ObjectAnimator _quick_return_bar_return_animator;

    /**
     * Index of the next page to request. It is reset to 0 before a fresh paged load and
     * incremented after each successful page.
     */
    private int pager = 0;

    /**
     * Interests chosen in the filter screen. Together with searchString it decides whether loads
     * go to searchList or updateList.
     */
    private ArrayList<String> interestsFilter = new ArrayList<String>();
    private String searchString = "";
    private Profile profile;
    /**
     * Action bar height in pixels. It is the distance the search bar slides up and the extra
     * height the bar gains while hidden.
     */
    private int viewHeight;
    private QuickReturnState _state = QuickReturnState.ON_SCREEN;
    /**
     * Measured height of the search bar layout, captured once after its first layout pass.
     */
    private int nearbyHeight = 0;
    /**
     * While true, the next text change is ignored instead of triggering a reload. It is set back
     * to true on each onCreateView.
     */
    private boolean firstStart = true;
    /**
     * Selection value read from the adapter and passed into each new adapter, so a selection
     * survives a reload.
     */
    private String currentSelected = "";


    /**
     * True while the return animation has been started or is running. onScroll checks it to avoid
     * restarting the animation midway.
     */
    private boolean quickReturnBarIsReturning() {
        return (_quick_return_bar_return_animator.isRunning() || _quick_return_bar_return_animator.isStarted());
    }

    private boolean quickReturnBarIsGoingAway() {
        return (_quick_return_bar_hide_animator.isRunning() || _quick_return_bar_hide_animator.isStarted());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nearby_list, container, false);
        ButterKnife.inject(this, v);
        mSwipeRefresh.setProgressBackgroundColor(R.color.blue);
        mSwipeRefresh.setColorSchemeResources(android.R.color.white);
        // The spinner shows at once. The success or failure callback of the load started below
        // turns it off.
        mSwipeRefresh.setRefreshing(true);
        pager = 0;
        firstStart = true;
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // On tablets the adapter's current selection is saved first so the rebuilt adapter
                // can keep it. If no adapter exists yet, the exception is caught and the selection
                // is cleared.
                if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                    try {
                        currentSelected = mNearbyAdapter.getCurrentSelected();
                    } catch (Exception e) {
                        e.printStackTrace();
                        currentSelected = "";
                    }
                }
                // With no filter and no search text, a full paged reload starts from page 0.
                // Otherwise the search is rerun, which does not page.
                if (interestsFilter.isEmpty() && searchString.equalsIgnoreCase("")) {
                    pager = 0;
                    updateList();
                } else {
                    searchList();
                }
            }
        });


        // The profile is fetched before the first load is started, so sectionize can read its
        // coordinates when results arrive.
        profile = Profile.getInstance(getActivity());
        if (interestsFilter.isEmpty() && searchString.equalsIgnoreCase("")) {
            updateList();
        } else {
            searchList();
        }

        // viewHeight stays 0 if the theme has no actionBarSize. In that case the hide animator
        // moves the bar by 0 pixels.
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            viewHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }


        // Slides the bar back to translationY 0. On end it restores the bar's measured height. On
        // cancel it marks the bar off screen and keeps it taller by viewHeight.
        _quick_return_bar_return_animator = ObjectAnimator.ofFloat(mNearbyLayout, "translationY", 0);
        _quick_return_bar_return_animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                _state = QuickReturnState.RETURNING;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                _state = QuickReturnState.ON_SCREEN;
                ViewGroup.LayoutParams params = mNearbyLayout.getLayoutParams();
                params.height = nearbyHeight;
                mNearbyLayout.setLayoutParams(params);
                mNearbyLayout.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                _state = QuickReturnState.OFF_SCREEN;
                ViewGroup.LayoutParams params = mNearbyLayout.getLayoutParams();
                params.height = nearbyHeight + viewHeight;
                mNearbyLayout.setLayoutParams(params);
                mNearbyLayout.requestLayout();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Slides the bar up by viewHeight. At start the bar grows by viewHeight so its bottom edge
        // stays in place after the shift: nearbyHeight 200 and viewHeight 168 give a 368-pixel bar
        // moved up by 168.
        _quick_return_bar_hide_animator = ObjectAnimator.ofFloat(mNearbyLayout, "translationY", -viewHeight);
        _quick_return_bar_hide_animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                _state = QuickReturnState.HIDING;
                ViewGroup.LayoutParams params = mNearbyLayout.getLayoutParams();
                LinearLayout.LayoutParams newparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight + nearbyHeight);
                newparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                newparams.height = (viewHeight + nearbyHeight);
                mNearbyLayout.setLayoutParams(newparams);
                // rootLayout is asked to relayout the bar with the new parameters immediately, so
                // the larger height applies while the slide runs.
                rootLayout.updateViewLayout(mNearbyLayout, newparams);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                _state = QuickReturnState.OFF_SCREEN;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                _state = QuickReturnState.ON_SCREEN;
                ViewGroup.LayoutParams params = mNearbyLayout.getLayoutParams();
                params.height = nearbyHeight - viewHeight;
                mNearbyLayout.setLayoutParams(params);
                mNearbyLayout.requestLayout();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Clearing the text fires onTextChanged, which runs the reload. pager is reset first so
        // that reload starts at page 0.
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager = 0;
                mSearchUsers.setText("");
            }
        });

        // The clear button reflects any search text kept from an earlier view of this same
        // fragment instance.
        if (searchString.length() > 0) {
            mClearButton.setVisibility(View.VISIBLE);
        } else {
            mClearButton.setVisibility(View.GONE);
        }

        mSearchUsers.addTextChangedListener(this);

        // nearbyHeight is read after the first layout, because getHeight is 0 before measuring.
        // The listener removes itself, so later layouts, including the enlarged bar while hiding,
        // do not overwrite it.
        ViewTreeObserver viewTreeObserver = mNearbyLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    nearbyHeight = mNearbyLayout.getHeight();
                    mNearbyLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        new Analytics().sendTracking("Nearby users list", getActivity());
        // Bus events such as MapExitedEvent reach this fragment only between here and onPause.
        BusProvider.getInstance().register(this);

        // The selection is cleared on each resume, so the next adapter starts with none.
        currentSelected = "";
    }

    /**
     * Pushes currentSelected to the current adapter. Before the first successful load there is no
     * adapter, and the resulting exception is only logged.
     */
    public void clearSelected() {
        try {
            mNearbyAdapter.setCurrentSelected(currentSelected);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment itself handles scroll events, which drive the quick-return bar.
        mList.setOnScrollListener(this);

        // Prime our last known position
        _last_first_child = mList.getFirstVisiblePosition();
        View firstChild = mList.getChildAt(_last_first_child);
        _last_y = (firstChild == null ? 0 : firstChild.getTop());
    }

    /**
     * Reloads the first page from scratch when the event reports that the map was exited, whatever
     * search or filter is active.
     */
    @Subscribe
    public void onProfileExit(MapExitedEvent event) {
        if (event.isExited()) {
            currentSelected = "";
            pager = 0;
            updateList();
        }
    }

    /**
     * Calls method to get nearby users list.
     */
    public void updateList() {
        // Loads page pager. Callers wanting a fresh list must set pager to 0 first; otherwise this
        // page replaces the current list.
        mSwipeRefresh.setRefreshing(true);

        LianaApp.apiClient.getNearbyUsersList(pager, new Callback<UsersList[]>() {
            @Override
            public void success(UsersList[] usersLists, Response response) {

                try {

                    // pager advances only on success, so a failed request is retried with the same
                    // page number next time.
                    pager++;
                    userArray = usersLists;
                    noResultsLayout.setVisibility(View.GONE);
                    // An empty page swaps the list for the no-results view. Any non-empty result
                    // shows the list again.
                    if (usersLists.length < 1) {
                        noResultsLayout.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                    } else {
                        mList.setVisibility(View.VISIBLE);
                    }

                    usersList = sectionize(Arrays.asList(usersLists));
                    mNearbyAdapter = new NearbyAdapter(getActivity(), usersList, currentSelected);

                    // A page with fewer than 10 users is treated as the last, so the list stops
                    // asking for more. A full page of exactly 10 leaves paging on even if the next
                    // page is empty.
                    if (usersLists.length < 10) {
                        mList.setHasMoreItems(false);
                    } else {
                        mList.setHasMoreItems(true);
                    }
                    mList.setAdapter(mNearbyAdapter);

                    // The load-more listener is reinstalled on each first-page load. It reads
                    // pager and userArray when called, so it continues from the latest state.
                    mList.setPagingableListener(new PagingHeaderListView.Pagingable() {
                        @Override
                        public void onLoadMoreItems() {
                            LianaApp.apiClient.getNearbyUsersList(pager, new Callback<UsersList[]>() {
                                @Override
                                public void success(UsersList[] moreUsers, Response response) {
                                    try {

                                        pager++;

                                        // A new list is built because Arrays.asList returns a
                                        // fixed-size view that cannot grow. Null entries in the
                                        // new page are skipped.
                                        List<UsersList> merged = new ArrayList<UsersList>(Arrays.asList(userArray));

                                        for (UsersList u : Arrays.asList(moreUsers)) {
                                            if (u != null)
                                                merged.add(u);
                                        }
                                        // toArray returns a new array whenever merged has grown
                                        // past userArray's length: 10 loaded plus 10 new gives a
                                        // 20-element array.
                                        userArray = merged.toArray(userArray);
                                        // Distances are recomputed for the whole merged list, and
                                        // the full list, not just the new page, goes to
                                        // onFinishLoading.
                                        usersList = sectionize(merged);

                                        if (moreUsers.length < 10) {
                                            mList.onFinishLoading(false, usersList);
                                        } else {
                                            mList.onFinishLoading(true, usersList);
                                        }

                                    } catch (Exception ex) {

                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                        }
                    });
                    mSwipeRefresh.setRefreshing(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }

            // On failure only the spinner stops. The previous list and pager stay as they were.
            @Override
            public void failure(RetrofitError error) {
                try {
                    mSwipeRefresh.setRefreshing(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the search text and interests in one request and shows every result at once. Paging is
     * switched off and the load-more listener removed, so pager is not used.
     */
    public void searchList() {
        LianaApp.apiClient.searchNearbyUsersList(searchString, interestsFilter.toArray(new String[interestsFilter.size()])
                , new Callback<UsersList[]>() {
                    @Override
                    public void success(UsersList[] usersLists, Response response) {
                        try {

                            if (usersLists.length < 1) {
                                noResultsLayout.setVisibility(View.VISIBLE);
                                mList.setVisibility(View.GONE);
                            } else {
                                noResultsLayout.setVisibility(View.GONE);
                                mList.setVisibility(View.VISIBLE);
                            }

                            usersList = sectionize(Arrays.asList(usersLists));

                            mNearbyAdapter = new NearbyAdapter(getActivity(), usersList, currentSelected);
                            mList.setAdapter(mNearbyAdapter);
                            mList.setPagingableListener(null);
                            mList.setHasMoreItems(false);
                            mSwipeRefresh.setRefreshing(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        try {
                            mSwipeRefresh.setRefreshing(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result carries the row position plus block and flag values; a missing position
        // defaults to row 0. A null intent or an out-of-range position throws, and the exception
        // is caught and logged.
        if (requestCode == REQUEST_USER_PROFILE) {
            try {
                UsersList user = usersList.get(data.getIntExtra("position", 0));
                user.setBlocked(data.getBooleanExtra("block", false));
                user.setFlagged(data.getBooleanExtra("flag", false));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The filter screen's list replaces interestsFilter. The filter icon turns blue while a
        // filter or search text is active and grey otherwise.
        if (requestCode == FILTER) {
            pager = 0;
            interestsFilter.clear();
            interestsFilter = data.getStringArrayListExtra("filter");

            if (interestsFilter.isEmpty() && searchString.equalsIgnoreCase("")) {
                updateList();
                mBtnFilter.setImageDrawable(getResources().getDrawable(R.drawable.icon_filter_grey));
            } else {
                searchList();
                mBtnFilter.setImageDrawable(getResources().getDrawable(R.drawable.icon_filter_blue));
            }
        }

        // Returning from settings or profile editing reloads in the current mode. Only the paged
        // mode resets pager.
        if (requestCode == SETTINGS) {
            if (interestsFilter.isEmpty() && searchString.equalsIgnoreCase("")) {
                pager = 0;
                updateList();
            } else {
                searchList();
            }


        }


        if (requestCode == EDIT_PROFILE) {
            if (interestsFilter.isEmpty() && searchString.equalsIgnoreCase("")) {
                pager = 0;
                updateList();
            } else {
                searchList();
            }


        }
    }

    @OnClick(R.id.tvEditProfile)
    void editProfile() {
        // The activity, not this fragment, starts the screen, so the EDIT_PROFILE result reaches
        // this fragment's onActivityResult only if the activity passes it on.
        getActivity().startActivityForResult(new Intent(getActivity(), EditProfileActivity.class), EDIT_PROFILE);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    @OnClick(R.id.btnFilter)
    void filter() {
        // Tablets show the filter as a fragment in the details pane, passing the current interests
        // and letting Back close it. Phones open a separate screen and wait for a FILTER result.
        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
            FilterInterestsFragment filterInterestsFragment = new FilterInterestsFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("filter", interestsFilter);
            filterInterestsFragment.setArguments(bundle);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.detailsFrame, filterInterestsFragment);
            ft.addToBackStack("filter");
            ft.commit();
        } else {
            Intent i = new Intent(getActivity(), FilterInterestsActivity.class);
            i.putExtra("filter", interestsFilter);
            getActivity().startActivityForResult(i, FILTER);
            // Clearing the search box also triggers a reload through onTextChanged.
            mSearchUsers.setText("");
        }
    }

    /**
     * Fills in each user's distance from the profile location and returns the same list with its
     * elements changed. Distance is in kilometres, or in miles when the default locale's country
     * is the US: 5000 m gives 5.0 km or about 3.107 miles. If reading the profile coordinates
     * throws, the reference point stays at latitude and longitude 0.
     */
    private List<UsersList> sectionize(List<UsersList> usersLists) {

        Location myLocation = new Location("MY LOCATION");
        try {
            myLocation.setLatitude(Double.valueOf(profile.getLatitude()));
            myLocation.setLongitude(Double.valueOf(profile.getLongitude()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (UsersList ul : usersLists) {
            Location othersLocation = new Location("OTHER LOCATION");
            // Each user needs a last coordinate. A null there throws out of sectionize, and the
            // exception is caught by the caller's try block.
            othersLocation.setLatitude(ul.getLastCoordinate().getCoordinate().getLat());
            othersLocation.setLongitude(ul.getLastCoordinate().getCoordinate().getLng());
            float distance = (myLocation.distanceTo(othersLocation)) / 1000;
            if (Locale.getDefault().getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country())) {
                distance = (float) (distance * 0.62137);
            }
            ul.setDistance(distance);

        }


        return usersLists;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields so the fragment does not keep the old view hierarchy after
        // it is destroyed.
        ButterKnife.reset(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The first change after onCreateView only clears the flag and never reloads.
        if (firstStart) {
            firstStart = false;
        } else {
            // Empty text hides the clear button and resets pager, so the reload below starts from
            // page 0.
            if (s.length() > 0) {
                mClearButton.setVisibility(View.VISIBLE);
            } else {
                pager = 0;
                mClearButton.setVisibility(View.GONE);
            }

            if (!s.equals("")) {
                // searchString is read from the box, then the usual empty-filter-and-text test
                // picks updateList or searchList.
                searchString = mSearchUsers.getText().toString();

                if (interestsFilter.isEmpty() && searchString.equalsIgnoreCase("")) {
                    updateList();
                } else {
                    searchList();
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {


    }


    /**
     * Compares the first visible position and its top with the previous call. The same row with a
     * larger top, or a smaller position, means scrolling up; the reverse means scrolling down. For
     * example, row 3 moving its top from -40 to -25 while off screen starts the return animation.
     */
    @Override
    public void onScroll(AbsListView listView, int firstVisibleChild, int visibleItemCount, int totalItemCount) {

        // Hook for when to show/hide quick return view
        int yPosition = 0;
        View firstChild = mList.getChildAt(firstVisibleChild);

        if (firstChild == null) {
            yPosition = 0;
        } else {
            yPosition = firstChild.getTop();
        }

        // Only the resting states react. While RETURNING or HIDING, scroll events just update the
        // last position.
        switch (_state) {
            case OFF_SCREEN:
                // If the first visible child remains the same and we scroll up past it...
                // OR we are scrolling up past the first visible child...
                if ((!quickReturnBarIsReturning() && (firstVisibleChild == _last_first_child) && (yPosition > _last_y)) ||
                        (firstVisibleChild < _last_first_child)) {

                    // Start returning
                    _quick_return_bar_return_animator.start();
                }
                break;
            case ON_SCREEN:
                // If the first visible child remains the same and we scroll down past it...
                // OR we are scrolling down past the first visible child...
                if ((!quickReturnBarIsGoingAway() && (firstVisibleChild == _last_first_child) && (yPosition < _last_y)) ||
                        (firstVisibleChild > _last_first_child)) {

                    // Start hiding
                    _quick_return_bar_hide_animator.start();
                }

                break;
            default:
                break;
        }

        // Saved on every call, whatever the state, so the next comparison uses the latest
        // position.
        _last_first_child = firstVisibleChild;
        _last_y = yPosition;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * RETURNING and HIDING are set when an animation starts. ON_SCREEN and OFF_SCREEN are set when
     * it ends or is cancelled.
     */
    private enum QuickReturnState {ON_SCREEN, OFF_SCREEN, RETURNING, HIDING}
}
