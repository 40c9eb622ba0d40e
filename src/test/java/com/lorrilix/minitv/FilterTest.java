/*
 * Drives the language filter end to end against the backend that AppTestBase starts. Each test
 * taps the filter icon, takes the intent MainActivity asked to start, builds FilterActivity from
 * it, and waits until one row per language shows. Ticking rows and tapping Apply store the choice,
 * and the result is then handed back by hand so MainActivity reloads. The checks cover which
 * languages a screen's type gets, narrowing the Home list and a Movies page, clearing back to the
 * full list with paging working again, and the empty text when the language request fails.
 */
package com.lorrilix.minitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lorrilix.minitv.activities.FilterActivity;
import com.lorrilix.minitv.activities.MainActivity;
import com.lorrilix.minitv.fragments.MoviesContainerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class FilterTest extends AppTestBase {

    /** Taps the filter icon and starts the FilterActivity that it asks for. */
    private static FilterActivity openFilter(MainActivity main, int languages) {
        main.findViewById(R.id.tv_filter).performClick();
        // Robolectric records the started intent without running it; building the activity from it
        // carries over the extras MainActivity set.
        Intent intent = shadowOf(main).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        RecyclerView list = filter.findViewById(R.id.recycler_view);
        // Languages arrive through Volley, so the main looper is run until the recycler has laid
        // out one row per language.
        waitFor(() -> list.getChildCount() == languages);
        return filter;
    }

    private static CheckBox check(FilterActivity filter, int position) {
        // Each recycler row is itself a CheckBox, so the child at position is cast directly.
        return (CheckBox) ((RecyclerView) filter.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    /** Applies the filter and hands its result back to MainActivity. */
    private static void apply(MainActivity main, FilterActivity filter) {
        filter.findViewById(R.id.bt_apply).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Robolectric does not deliver results by itself; receiveResult matches the filter's
        // intent to the request MainActivity started and calls its onActivityResult with RESULT_OK
        // and no data.
        shadowOf(main).receiveResult(filter.getIntent(), Activity.RESULT_OK, null);
    }

    @Test
    public void languagesOfTheScreensTypeAreListed() {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_movies).performClick();
        // Movies offers two languages where Home offers three, and the activity's asset type is
        // movie, not the Home origin.
        FilterActivity filter = openFilter(main, 2);
        assertEquals("movie", filter.assetType);
        assertFalse(filter.isFromHome);
        assertEquals("Hindi", check(filter, 0).getText());
        assertEquals("English", check(filter, 1).getText());
    }

    @Test
    public void applyNarrowsTheHomeListAndMarksTheFilter() {
        MainActivity main = startApp();
        FilterActivity filter = openFilter(main, 3);
        assertTrue(filter.isFromHome);
        // Row 2 is Tamil; the choice is stored as a JSON array string under homelanguage.
        check(filter, 2).performClick();
        apply(main, filter);
        assertEquals("[\"Tamil\"]", prefs().getString("homelanguage", null));
        // Five rows: the resume header at row 0 plus four Tamil items, down from eleven
        // unfiltered.
        waitFor(() -> homeList(main).getCount() == 5);
        assertEquals("Temple Bells", text(homeList(main).getAdapter().getView(1, null, null), R.id.tv_name));
        // A selected filter icon marks that a language filter is active.
        assertTrue(main.findViewById(R.id.tv_filter).isSelected());
    }

    @Test
    public void applyOnMoviesReloadsItsPagesNarrowed() {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_movies).performClick();
        FilterActivity filter = openFilter(main, 2);
        check(filter, 1).performClick();
        apply(main, filter);
        waitFor(() -> {
            // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
            // finds page 0 of the Movies pager, whose view exists only once the page is made.
            Fragment page = fragment(main, MoviesContainerFragment.class).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
            return page != null && page.getView() != null && ((ListView) page.getView().findViewById(R.id.listView)).getCount() == 2;
        });
        assertTrue(main.findViewById(R.id.tv_filter).isSelected());
    }

    @Test
    public void clearEmptiesTheStoredChoiceAndTheFullListReturns() {
        // commit writes the Tamil choice before the app starts and reads it, so Home opens already
        // narrowed.
        prefs().edit().putString("homelanguage", "[\"Tamil\"]").commit();
        MainActivity main = startApp();
        assertEquals(5, homeList(main).getCount());
        assertTrue(main.findViewById(R.id.tv_filter).isSelected());
        FilterActivity filter = openFilter(main, 3);
        assertTrue(check(filter, 2).isChecked());
        filter.findViewById(R.id.bt_clear).performClick();
        // The CheckBox is looked up anew on each poll, since Clear can redraw the rows.
        waitFor(() -> check(filter, 2) != null && !check(filter, 2).isChecked());
        apply(main, filter);
        // Clearing stores an empty string rather than removing the key, so the null default is
        // never returned.
        assertEquals("", prefs().getString("homelanguage", null));
        ListView list = homeList(main);
        waitFor(() -> list.getCount() == 11);
        assertFalse(main.findViewById(R.id.tv_filter).isSelected());
        // Row 10 is the last of the eleven; scrolling there and firing the idle state, which is 0,
        // asks for the next page.
        list.setSelection(10);
        waitFor(() -> list.getLastVisiblePosition() == 10);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScrollStateChanged(list, 0);
        // 11 + 10 = 21: page two appends ten items, so paging works again once the filter is gone.
        waitFor(() -> list.getCount() == 21);
    }

    @Test
    public void failedLanguageRequestShowsTheEmptyText() throws Exception {
        serveOnly("{\"error_code\":500}");
        // Built directly, without MainActivity, for the exclusive type; every request now gets
        // error_code 500, so no languages load.
        Intent intent = new Intent().putExtra(FilterActivity.EXTRA_ASSET_TYPE, "exclusive").putExtra(FilterActivity.EXTRA_KEY, "Exclusive");
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        waitFor(() -> filter.findViewById(R.id.tv_empty_text).getVisibility() == View.VISIBLE);
    }
}
