/*
 * Exercises the nearby list tab: users are placed north of Amsterdam at set offsets, MainActivity
 * is built, and the PagingHeaderListView is read through its NearbyAdapter for row counts, names
 * and distance headers. The default Locale is saved before each test and restored after it,
 * because the tests switch between UK and US units and the setting is global to the JVM. Beyond
 * distance grouping, the tests cover pull to refresh, the profile started for a result from a row,
 * paging on scroll, and the name search and interest filter, which exchange the chosen interests
 * with FilterInterestsActivity through a request and its result.
 */
package io.elteren.liana.people;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.FilterInterestsActivity;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.ProfileActivity;
import io.elteren.liana.adapters.NearbyAdapter;
import io.elteren.liana.fragments.NearbyListFragment;
import io.elteren.liana.views.PagingHeaderListView;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import se.emilsjolander.stickylistheaders.WrapperView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearbyListTest extends PeopleAppTest {

    /**
     * Holds the default Locale from before the test; restoreLocale puts it back even when a test
     * fails.
     */
    private Locale locale;

    @Before
    public void keepLocale() {
        locale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static PagingHeaderListView list(MainActivity main) {
        return (PagingHeaderListView) page(main, NearbyListFragment.class).getView().findViewById(R.id.pagingList);
    }

    private static int rows(PagingHeaderListView list) {
        // -1 stands for "no adapter yet", which keeps the list not yet bound apart from a bound
        // but empty list (0).
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static String name(PagingHeaderListView list, int position) {
        // The name comes from the adapter's data, not from a drawn row, so it works for rows
        // scrolled out of view.
        return ((NearbyAdapter) list.getAdapter()).getItem(position).getDisplayName();
    }

    /** The row as the list shows it. */
    private static WrapperView shown(PagingHeaderListView list, int position) {
        // getListChildAt takes an index among the laid-out children, hence the subtraction of the
        // first visible position; the wait covers rows that are not laid out yet.
        await(() -> list.getListChildAt(position - list.getFirstVisiblePosition()) != null);
        return (WrapperView) list.getListChildAt(position - list.getFirstVisiblePosition());
    }

    /** The distance header the adapter gives the row (shown above the first row of each group). */
    private static String header(PagingHeaderListView list, int position) {
        // Asking the adapter directly, with no view to reuse, gives the header text for any
        // position whether or not it is drawn.
        View header = list.getAdapter().getHeaderView(position, null, list.getWrappedList());
        return ((TextView) header.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void nearbyListShowsDistanceHeadersRefreshesAndOpensProfiles() throws Exception {
        Locale.setDefault(Locale.UK);
        signInAnn("ann3@people.test", false);
        // The offsets are degrees of latitude at about 111 km each: 0.0018° ≈ 0.2 km (bucket 0.5
        // km), 0.0072° ≈ 0.8 km (bucket 1 km), 0.027° ≈ 3.0 km (bucket 5 km).
        String bob = user("Bob", "Jones", "de", LAT + 0.0018, LNG);
        user("Cleo", "Kent", "nl", LAT + 0.0072, LNG);
        user("Dirk", "Lee", "gb", LAT + 0.027, LNG);
        call(bob, "PUT", "user", "{\"aboutMe\":\"Coffee lover\"}");

        MainActivity main = main();
        PagingHeaderListView list = list(main);
        // Three rows are expected, one per user the test added, ordered nearest first.
        await(() -> rows(list) == 3);
        assertEquals("Bob J.", name(list, 0));
        assertEquals("0.5 kilometers away", header(list, 0));
        assertEquals("1 kilometer away", header(list, 1));
        // This reads the drawn row rather than the adapter data, which checks that the name
        // reaches the row's view.
        assertEquals("Cleo K.", ((TextView) shown(list, 1).getItem().findViewById(R.id.name)).getText().toString());
        assertEquals("5 kilometers away", header(list, 2));
        shown(list, 0).getItem().performClick();
        ShadowActivity.IntentForResult profile = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        // 100 is the request code under which the list expects the profile's result.
        assertEquals(100, profile.requestCode);
        assertEquals(bob, profile.intent.getStringExtra("user_id"));
        assertEquals("Bob J.", profile.intent.getStringExtra("name"));
        assertEquals("Coffee lover", profile.intent.getStringExtra("about_me"));
        // The latitude extra carries the user's stored position, compared to within 1e-9.
        assertEquals(LAT + 0.0018, profile.intent.getDoubleExtra("latitude", 0), 1e-9);

        // Pull to refresh shows who came near since.
        user("Eve", "Moss", "fr", LAT + 0.0009, LNG);
        // The refresh listener is fetched from the layout's mListener field and called directly,
        // standing in for the pull gesture.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(main, NearbyListFragment.class).getView().findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        // Eve at 0.0009° (about 0.1 km) is the nearest user, so she becomes the first of four
        // rows.
        await(() -> rows(list) == 4);
        assertEquals("Eve M.", name(list, 0));
        // The spinner must be off once the refreshed answer has arrived.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void usDevicesShowMiles() {
        Locale.setDefault(Locale.US);
        signInAnn("ann4@people.test", false);
        user("Bob", "Jones", "de", LAT + 0.0018, LNG);
        user("Dirk", "Lee", "gb", LAT + 0.027, LNG);

        PagingHeaderListView list = list(main());
        await(() -> rows(list) == 2);
        // In the US locale, 0.2 km ≈ 0.12 mi falls into the 0.5-mile bucket and 3.0 km ≈ 1.9 mi
        // into the 2-mile bucket.
        assertEquals("0.5 miles away", header(list, 0));
        assertEquals("2 miles away", header(list, 1));
    }

    @Test
    public void usersBeyondTheFarthestBucketJoinIt() {
        Locale.setDefault(Locale.UK);
        signInAnn("ann10@people.test", false);
        user("Bob", "Jones", "de", LAT + 0.0018, LNG);
        user("Sid", "Ney", "au", -33.87, 151.21); // about 16600 km away

        PagingHeaderListView list = list(main());
        await(() -> rows(list) == 2);
        assertEquals("Sid N.", name(list, 1));
        // At about 16600 km, Sid lies past every bucket and is shown under the largest one, 10000
        // km.
        assertEquals("10000 kilometers away", header(list, 1));
    }

    @Test
    public void pagesLoadOnScrollUntilTheLastPage() {
        signInAnn("ann5@people.test", false);
        // Twelve users one step further out each time (0.001°, 0.002°, …) fix the order, with P11
        // the farthest.
        for (int i = 0; i < 12; i++) {
            user("P" + i, "Page", "nl", LAT + 0.001 * (i + 1), LNG);
        }
        MainActivity main = main();
        PagingHeaderListView list = list(main);
        // The first page stops at 10 rows while hasMoreItems says more can be loaded.
        await(() -> rows(list) == 10);
        assertTrue((Boolean) field(list, "hasMoreItems"));

        // Selecting the last loaded row scrolls the list to its end, which should ask for the next
        // page.
        list.setSelection(9);
        await(() -> rows(list) == 12);
        assertEquals("P11 P.", name(list, 11));
        // After the second page brings the last 2 users, hasMoreItems must turn false.
        assertFalse((Boolean) field(list, "hasMoreItems"));
    }

    @Test
    public void searchByNameAndFilterByInterests() {
        signInAnn("ann6@people.test", false);
        String bob = user("Bob", "Jones", "de", LAT + 0.0018, LNG);
        String cleo = user("Cleo", "Kent", "nl", LAT + 0.0072, LNG);
        String dirk = user("Dirk", "Lee", "gb", LAT + 0.027, LNG);
        server.setInterests(bob, "music");
        server.setInterests(cleo, "travel");
        server.setInterests(dirk, "travel", "music");

        MainActivity main = main();
        View nearby = page(main, NearbyListFragment.class).getView();
        PagingHeaderListView list = list(main);
        // The profile's interests list must be loaded too before the filter is used, not just the
        // rows.
        await(() -> rows(list) == 3 && Profile.getInstance(app()).getInterestsList() != null);

        EditText search = (EditText) nearby.findViewById(R.id.search_users);
        // Characters are appended one at a time, so the text changes once per keystroke, as typing
        // does.
        for (char c : "cle".toCharArray()) search.append(String.valueOf(c));
        // Each keystroke sends a search; the replies to all of them land before the text is cleared.
        long typed = System.currentTimeMillis();
        // Only Cleo matches "cle"; the extra 500 ms lets the answers to the shorter searches
        // arrive before the clear.
        await(() -> rows(list) == 1 && System.currentTimeMillis() - typed > 500);
        assertEquals("Cleo K.", name(list, 0));
        nearby.findViewById(R.id.ClearButton).performClick();
        await(() -> rows(list) == 3);

        click(nearby.findViewById(R.id.btnFilter));
        ShadowActivity.IntentForResult filter = shadowOf(main).getNextStartedActivityForResult();
        // 200 is the request code the nearby list uses for the filter screen.
        assertEquals(200, filter.requestCode);
        // The filter activity is built from the intent the list sent, so it sees what the list
        // handed it.
        FilterInterestsActivity interests = Robolectric.buildActivity(FilterInterestsActivity.class, filter.intent).setup().get();
        ListView choices = (ListView) interests.findViewById(R.id.list);
        assertEquals("Music", choices.getItemAtPosition(0));
        // Clicking choice 0 ("Music") ticks it before Done returns the result.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        click(interests.findViewById(R.id.btnDone));
        Intent result = shadowOf(interests).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(interests).getResultCode());

        // The result is delivered under the original request intent, so the list handles it as the
        // answer to its filter request.
        shadowOf(main).receiveResult(filter.intent, Activity.RESULT_OK, result);
        // Bob has "music" and Dirk has "travel" and "music", while Cleo has only "travel", so two
        // rows are left.
        await(() -> rows(list) == 2);
        assertEquals("Bob J.", name(list, 0));
        assertEquals("Dirk L.", name(list, 1));
        // The filter button switching to the blue icon shows that a filter is active.
        assertEquals(R.drawable.icon_filter_blue, shadowOf(((ImageView) nearby.findViewById(R.id.btnFilter)).getDrawable()).getCreatedFromResId());

        // The filter opens again with the chosen interests ticked.
        click(nearby.findViewById(R.id.btnFilter));
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        // The list sends its interest keys in lower case ("music"), while the choices show labels
        // such as "Music".
        assertEquals(new ArrayList<>(java.util.Collections.singletonList("music")), again.getStringArrayListExtra("filter"));
        ListView ticked = (ListView) Robolectric.buildActivity(FilterInterestsActivity.class, again).setup().get().findViewById(R.id.list);
        assertTrue(ticked.isItemChecked(0));
        // Row 0 (Music) is ticked and row 2 is not, so only the chosen interest is restored.
        assertFalse(ticked.isItemChecked(2));
    }
}
