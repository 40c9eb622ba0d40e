/*
 * Checks the Home screen of MainActivity against the backend that AppTestBase starts, driving
 * views with performClick and reaching listeners the views keep private by reflection. The list
 * holds a resume header at row 0 and then items in pages of ten: 11 rows on start, 21 and 25 as
 * the end is reached, and no more after that. Other tests walk the menu tab row, the age and PIN
 * gate of an adult item seeded from a stored profile, the resume header built from a stored charge
 * code and progress, the Quicky screen, and the empty text offline, on an error reply and with the
 * backend unreachable.
 */
package com.lorrilix.minitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.minitv.activities.MainActivity;
import com.lorrilix.minitv.fragments.HomeFragment;
import com.lorrilix.minitv.fragments.HomeMenuFragment;
import com.lorrilix.minitv.utils.ApiConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomeFragmentTest extends AppTestBase {

    /**
     * List position of the adult item, counting the resume header as row 0; its player URL ends in
     * VOD0006.
     */
    private static final int ADULT_ROW = 6;

    /**
     * Writes a profile reply as JSON into user_profile_info with commit, so it is on disk before
     * the app starts; with pin null the pin field is left out, and the gate must then create one.
     */
    private static void storeProfile(String dob, String pin) {
        prefs().edit().putString("user_profile_info", "{\"error_code\":\"200\",\"result\":{\"first_name\":\"Asha\",\"mobile\":\"1\",\"dob\":\""
                + dob + "\",\"email\":\"a@b.in\"" + (pin == null ? "" : ",\"pin\":\"" + pin + "\"") + "}}").commit();
    }

    /**
     * Dialogs open after Volley replies, so this polls until the latest dialog holds viewId, which
     * tells the confirm, create and age dialogs apart.
     */
    private static Dialog dialogWith(int viewId) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void enter(Dialog dialog, int viewId, String text) {
        ((EditText) dialog.findViewById(viewId)).setText(text);
    }

    @Test
    public void menuTabsFillTheRowAndTheDrawerAndATabOpensItsScreen() {
        MainActivity main = startApp();
        // Ten items of page one plus the resume header.
        assertEquals(11, homeList(main).getCount());
        ViewGroup tabs = main.findViewById(R.id.lin_tabs);
        // The tab row and the drawer fill from the same menu tabs reply, three entries each.
        waitFor(() -> tabs.getChildCount() == 3);
        assertEquals(3, ((ListView) main.findViewById(R.id.drawer_list)).getCount());

        // The first tab is Exclusive; its pager screen hides the bottom tabs, and back restores
        // both the Home title and the tabs.
        tabs.getChildAt(0).findViewById(R.id.rl_tab).performClick();
        waitFor(() -> "Exclusive".equals(title(main)) && main.findViewById(R.id.pager) != null);
        assertEquals(View.GONE, main.findViewById(R.id.bottom_tabs).getVisibility());

        main.onBackPressed();
        waitFor(() -> "Home".equals(title(main)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_tabs).getVisibility());
    }

    @Test
    public void scrollingToTheEndAppendsPagesUntilTheLastAndRefreshReloadsPageOne() {
        MainActivity main = startApp();
        ListView list = homeList(main);
        // AbsListView keeps its scroll listener in a private field with no getter, so reflection
        // takes it to fire the idle state by hand.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Each pass scrolls to the last row and fires idle: page two makes 21, page three adds the
        // last four for 25, and a fourth try adds nothing since all 24 items are in.
        for (int expected : new int[]{21, 25, 25}) {
            list.setSelection(list.getCount() - 1);
            waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> list.getCount() == expected);
        }
        assertEquals("Rainy Day Rhymes", text(list.getAdapter().getView(24, null, list), R.id.tv_name));
        // currentPage stays at 3 after the pass that found no more items.
        assertEquals(3, (int) ReflectionHelpers.getField(fragment(main, HomeFragment.class), "currentPage"));

        // The refresh listener is private to SwipeRefreshLayout as well; calling it reloads page
        // one alone, back to 11 rows starting with Monsoon Diaries.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(main.findViewById(R.id.swipe_refresh_layout), "mListener");
        refresh.onRefresh();
        waitFor(() -> list.getCount() == 11);
        assertEquals("Monsoon Diaries", text(list.getAdapter().getView(1, null, list), R.id.tv_name));
    }

    @Test
    public void adultItemWithAPinOnFilePlaysOnlyOnTheRightPin() {
        // Born 1990, so over 18, with PIN 1234 on file: the gate asks to confirm the PIN.
        storeProfile("1990 4 2", "1234");
        MainActivity main = startApp();
        tapRow(homeList(main), ADULT_ROW);
        Dialog confirm = dialogWith(R.id.et_confirm_pin);
        // Two digits fail the length check before any comparison.
        enter(confirm, R.id.et_confirm_pin, "12");
        confirm.findViewById(R.id.tv_done).performClick();
        assertEquals("Please enter 4 digit PIN.", ShadowToast.getTextOfLatestToast());
        // Four digits that differ from the stored PIN give the mismatch toast.
        enter(confirm, R.id.et_confirm_pin, "4321");
        confirm.findViewById(R.id.tv_done).performClick();
        assertEquals("Enter PIN does not matched", ShadowToast.getTextOfLatestToast());
        enter(confirm, R.id.et_confirm_pin, "1234");
        confirm.findViewById(R.id.tv_done).performClick();
        // Only the right PIN leads on to the video URL, which the player is started with.
        assertTrue(playerIntent(main).getDataString().endsWith("VOD0006.m3u8"));
    }

    @Test
    public void adultItemWithoutAPinCreatesOneThenPlays() {
        // Born 1990 but with no PIN on file, so the gate asks for a new one twice.
        storeProfile("1990 4 2", null);
        MainActivity main = startApp();
        tapRow(homeList(main), ADULT_ROW);
        Dialog create = dialogWith(R.id.et_new_pin);
        enter(create, R.id.et_new_pin, "1234");
        // A second entry one digit short gives the length toast even though the first has four
        // digits.
        enter(create, R.id.et_new_pin_confirm, "123");
        create.findViewById(R.id.tv_done).performClick();
        assertEquals("Please enter 4 digit PIN.", ShadowToast.getTextOfLatestToast());
        enter(create, R.id.et_new_pin_confirm, "4321");
        create.findViewById(R.id.tv_done).performClick();
        assertEquals("PIN not matched", ShadowToast.getTextOfLatestToast());
        enter(create, R.id.et_new_pin_confirm, "1234");
        create.findViewById(R.id.tv_done).performClick();
        assertTrue(playerIntent(main).getDataString().endsWith("VOD0006.m3u8"));
        // The new PIN is saved into the stored profile.
        assertTrue(prefs().getString("user_profile_info", "").contains("\"pin\":\"1234\""));
    }

    @Test
    public void adultItemUnder18ShowsTheAgeFailedDialog() {
        // A birth date on 1 January ten years back gives ageInYears 10 on any day, since today's
        // month and day are never before 1/1, so the age check fails.
        storeProfile((java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 10) + " 1 1", "1234");
        MainActivity main = startApp();
        tapRow(homeList(main), ADULT_ROW);
        assertNotNull(dialogWith(R.id.tv_age_failed_ok));
    }

    @Test
    public void adultItemWithoutADobAsksForItAndSendsIt() {
        // No profile is stored, so there is no date of birth and the gate opens a date picker
        // first.
        MainActivity main = startApp();
        tapRow(homeList(main), ADULT_ROW);
        DialogFragment[] picker = new DialogFragment[1];
        // The picker is a platform DialogFragment tagged Datepickerdialog in the activity's
        // framework fragment manager, not the support one.
        waitFor(() -> (picker[0] = (DialogFragment) main.getFragmentManager().findFragmentByTag("Datepickerdialog")) != null && picker[0].getDialog() != null);
        DatePickerDialog dialog = (DatePickerDialog) picker[0].getDialog();
        // updateDate takes a zero-based month, so 0 is January; the stored dob reads 1990 1 15.
        dialog.updateDate(1990, 0, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With that date of birth and no PIN, the create PIN dialog follows.
        assertNotNull(dialogWith(R.id.et_new_pin));
        assertTrue(prefs().getString("user_profile_info", "").contains("\"dob\":\"1990 1 15\""));
    }

    @Test
    public void resumeHeaderShowsTheLastShowResumesItAndMarksItWatched() {
        // charge_code names the last show and resumeProgress its position in ms; 2:5:30 is
        // ((2*60+5)*60+30)*1000 = 7530000 ms, and 1882500 is a quarter of it, so the bar reads 25.
        prefs().edit().putString("charge_code", "VOD0001").putInt("resumeProgress", 1882500).commit();
        MainActivity main = startApp();
        View header = homeList(main).getAdapter().getView(0, null, null);
        // The header stays hidden until the stored show's data has arrived.
        waitFor(() -> header.getVisibility() == View.VISIBLE);
        assertEquals("Monsoon Diaries", text(header, R.id.tv_title));
        assertEquals("2:5:30", text(header, R.id.tv_end_time));
        assertEquals(25, ((android.widget.ProgressBar) header.findViewById(R.id.progressBar)).getProgress());

        header.findViewById(R.id.button).performClick();
        Intent player = playerIntent(main);
        // The player is started at the stored position.
        assertEquals(1882500, player.getIntExtra("position", 0));

        // Marking it watched hides the header and resets both stored values: charge_code to an
        // empty string and resumeProgress to 0.
        header.findViewById(R.id.tv_marked_watch).performClick();
        assertEquals(View.GONE, header.getVisibility());
        assertEquals("", prefs().getString("charge_code", null));
        assertEquals(0, prefs().getInt("resumeProgress", -1));
    }

    @Test
    public void quickyIconOpensTheQuickyScreen() {
        MainActivity main = startApp();
        // The Quicky icon opens a pager screen whose strip gets its two tabs only after the menu
        // tabs reply, hence the wait.
        main.findViewById(R.id.iv_quicky).performClick();
        waitFor(() -> fragment(main, HomeMenuFragment.class) != null && stripTabs(fragment(main, HomeMenuFragment.class)).getChildCount() == 2);
        assertEquals("Quicky", title(main));
        assertEquals("Quicky Comedy", ((TextView) stripTabs(fragment(main, HomeMenuFragment.class)).getChildAt(0)).getText());
    }

    @Test
    public void emptyStatesTellOfflineAndFailedLists() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the empty text reads No internet connection at once, without
        // waiting on any reply; the network is put back before the next activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("No internet connection", text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.empty_text));
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // Every request gets error_code 500, which the list shows as No record found.
        serveOnly("{\"error_code\":500}");
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "No record found".equals(text(refused, R.id.empty_text)));

        // Pointing back at the stopped backend leaves its port closed, so Volley fails, ApiCall
        // calls onError, and the same empty text shows as for an error reply.
        backend.stop();
        ApiConstants.BASE_URL = backend.baseUrl();
        MainActivity unreachable = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "No record found".equals(text(unreachable, R.id.empty_text)));
    }
}
