/*
 * Exercises the pager screens MainActivity opens (Movies, VOD and the menu screens reached from
 * the drawer or loadQuickyFragment), checking how the current page drives the filter icon and the
 * screen-name stack, how each screen reports an empty list, a failure, no connection or a server
 * message, and that error codes 220 and 201 end the session. A test reaches a screen by a tab
 * click or a direct call, then waits until its tab strip holds the expected count before it
 * touches the pager.
 */
package com.lorrilix.minitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.minitv.activities.MainActivity;
import com.lorrilix.minitv.activities.SplashActivity;
import com.lorrilix.minitv.application.NexgTvApplication;
import com.lorrilix.minitv.fragments.HomeMenuFragment;
import com.lorrilix.minitv.fragments.MoviesContainerFragment;
import com.lorrilix.minitv.fragments.TabItemsFragment;
import com.lorrilix.minitv.fragments.VODCategoryFragment;
import com.lorrilix.minitv.fragments.VODContainerFragment;
import com.lorrilix.minitv.utils.ApiConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.Consumer;

public class PagerScreensTest extends AppTestBase {

    /** Opens a tab's screen and waits for its tab strip to fill. */
    private static <T extends Fragment> T open(MainActivity main, int tabId, Class<T> type, int tabCount) {
        main.findViewById(tabId).performClick();
        waitFor(() -> stripTabs(fragment(main, type)).getChildCount() == tabCount);
        return fragment(main, type);
    }

    private static ViewPager pager(Fragment screen) {
        return screen.getView().findViewById(R.id.pager);
    }

    private static boolean filterShown(MainActivity main) {
        // The icon counts as shown only when VISIBLE; INVISIBLE and GONE both read as hidden.
        return main.findViewById(R.id.tv_filter).getVisibility() == View.VISIBLE;
    }

    @Test
    public void moviesTabsSetTheFilterIconAndTheScreenStack() {
        MainActivity main = startApp();
        MoviesContainerFragment movies = open(main, R.id.tab_movies, MoviesContainerFragment.class, 3);
        assertTrue(filterShown(main));
        // The tag has the form android:switcher:<pager id>:<position> that FragmentPagerAdapter
        // gives its pages, so this finds the first Movies page without going through the adapter.
        Fragment firstPage = movies.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        waitFor(() -> ((ListView) firstPage.getView().findViewById(R.id.listView)).getCount() == 3);

        // Page 1 hides the icon and page 2 shows it again, so the icon follows the current page
        // rather than the screen.
        pager(movies).setCurrentItem(1);
        assertTrue(!filterShown(main));
        pager(movies).setCurrentItem(2);
        assertTrue(filterShown(main));
        // After the move to page 2 the stack has the screen name Movies at the bottom and the page
        // title Classics on top; only the two ends are checked.
        List<String> stack = NexgTvApplication.getInstance().screensStrings;
        assertEquals("Classics", stack.get(stack.size() - 1));
        assertEquals("Movies", stack.get(0));
    }

    @Test
    public void vodCategoryPageIsFoundByThePagerIdSoTheFilterStaysHidden() {
        MainActivity main = startApp();
        VODContainerFragment vod = open(main, R.id.tab_vod, VODContainerFragment.class, 3);
        pager(vod).setCurrentItem(1);
        // Once page 1 exists as a VODCategoryFragment, leaving for Home (icon shown) and coming
        // back must hide the icon again, while coming back with page 0 current shows it, so the
        // state on return comes from the current page.
        waitFor(() -> vod.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1") instanceof VODCategoryFragment);
        main.findViewById(R.id.tab_home).performClick();
        assertTrue(filterShown(main));
        main.findViewById(R.id.tab_vod).performClick();
        assertTrue(!filterShown(main));
        pager(vod).setCurrentItem(0);
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_vod).performClick();
        assertTrue(filterShown(main));
    }

    @Test
    public void vodShowsTheServersErrorMessage() throws Exception {
        MainActivity main = startApp();
        // Set after startApp, so Home has already loaded; the VOD screen's empty_text must then
        // show the error_message text exactly as sent.
        serveOnly("{\"error_code\":503,\"error_message\":\"VOD is resting\"}");
        main.findViewById(R.id.tab_vod).performClick();
        waitFor(() -> "VOD is resting".equals(text(fragment(main, VODContainerFragment.class).getView(), R.id.empty_text)));
    }

    @Test
    public void drawerEntryOpensItsMenuScreenWithPagesOfItems() {
        MainActivity main = startApp();
        ListView drawer = main.findViewById(R.id.drawer_list);
        waitFor(() -> drawer.getCount() == 3);
        // Position and id 1 pick the second of the drawer's three entries, which opens the Kids
        // menu screen with two tabs.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        waitFor(() -> fragment(main, HomeMenuFragment.class) != null && stripTabs(fragment(main, HomeMenuFragment.class)).getChildCount() == 2);
        HomeMenuFragment kids = fragment(main, HomeMenuFragment.class);
        assertEquals("Kids", title(main));
        // The current page must be a TabItemsFragment and have a view, because its list is read
        // right after.
        waitFor(() -> kids.getCurrentFragment() instanceof TabItemsFragment && kids.getCurrentFragment().getView() != null);
        ListView page = kids.getCurrentFragment().getView().findViewById(R.id.listView);
        waitFor(() -> page.getCount() > 0);
        assertTrue(filterShown(main));
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        assertTrue(playerIntent(main).getDataString().contains("stream/"));
        pager(kids).setCurrentItem(1);
        // Moving the pager to 1 must change what getCurrentFragment returns; a tag ending in :1
        // shows that it now gives the second page.
        waitFor(() -> kids.getCurrentFragment() != null && kids.getCurrentFragment().getTag().endsWith(":1"));
    }

    @Test
    public void menuScreenComesBackWithItsTypeAndNameWhenTheActivityIsRecreated() {
        // Built with setup() instead of startApp so the same controller can recreate the activity
        // later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().loadQuickyFragment();
        waitFor(() -> fragment(controller.get(), HomeMenuFragment.class) != null && stripTabs(fragment(controller.get(), HomeMenuFragment.class)).getChildCount() == 2);
        // recreate() rebuilds the activity; the menu screen must come back with its tab text, its
        // Quicky title and its filter key, and Back must then lead to Home with the bottom tabs
        // shown.
        MainActivity main = controller.recreate().get();
        HomeMenuFragment quicky = fragment(main, HomeMenuFragment.class);
        waitFor(() -> stripTabs(quicky).getChildCount() == 2);
        assertEquals("Quicky Comedy", ((TextView) stripTabs(quicky).getChildAt(0)).getText());
        assertEquals("Quicky", title(main));
        assertEquals("Quicky", main.filterKey(quicky));
        main.onBackPressed();
        waitFor(() -> "Home".equals(title(main)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_tabs).getVisibility());
    }

    @Test
    public void emptyListFailureAndOfflineShowTheirTexts() throws Exception {
        MainActivity main = startApp();
        // Each case gets its own answer: an empty result list gives Nothing to show here, error
        // 500 on the menu screen gives No record found.
        serveOnly("{\"error_code\":200,\"result\":[]}");
        main.findViewById(R.id.tab_movies).performClick();
        waitFor(() -> "Nothing to show here".equals(text(fragment(main, MoviesContainerFragment.class).getView(), R.id.empty_text)));

        serveOnly("{\"error_code\":500}");
        main.loadQuickyFragment();
        waitFor(() -> fragment(main, HomeMenuFragment.class) != null
                && "No record found".equals(text(fragment(main, HomeMenuFragment.class).getView(), R.id.empty_text)));

        // With the server stopped the VOD request cannot be answered, and the screen shows the
        // same text as for an empty list; Back first leaves the Quicky screen.
        backend.stop();
        ApiConstants.BASE_URL = backend.baseUrl();
        main.onBackPressed();
        main.findViewById(R.id.tab_vod).performClick();
        waitFor(() -> "Nothing to show here".equals(text(fragment(main, VODContainerFragment.class).getView(), R.id.empty_text)));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, a new activity's Movies screen must show No internet connection
        // right after the click, without any waitFor; the saved network info is put back at the
        // end.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        offline.findViewById(R.id.tab_movies).performClick();
        assertEquals("No internet connection", text(fragment(offline, MoviesContainerFragment.class).getView(), R.id.empty_text));
        shadowOf(connectivity).setActiveNetworkInfo(online);
    }

    @Test
    public void sessionEndedOnEachPagerScreenClearsPrefsAndReturnsToSplash() throws Exception {
        List<Consumer<MainActivity>> openers = List.of(
                main -> main.findViewById(R.id.tab_movies).performClick(),
                main -> main.findViewById(R.id.tab_vod).performClick(),
                MainActivity::loadQuickyFragment);
        // The code flips after each round, giving 220 for Movies, 201 for VOD and 220 for Quicky,
        // so both session-end codes are covered.
        int code = 220;
        for (Consumer<MainActivity> opener : openers) {
            // Reset each round before startApp so every round starts against the running server's
            // address.
            ApiConstants.BASE_URL = backend.baseUrl();
            MainActivity main = startApp();
            // Written after startApp and before the error answer, so an empty store afterwards
            // shows that the session end wiped it.
            prefs().edit().putString("charge_code", "VOD0001").commit();
            serveOnly("{\"error_code\":" + code + "}");
            opener.accept(main);
            waitFor(main::isFinishing);
            assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(prefs().getAll().isEmpty());
            code = code == 220 ? 201 : 220;
        }
    }
}
