/*
 * Checks MainActivity under Robolectric: what Home shows after startApp, how tapping a row reaches
 * the player and takes back a position, how a server message and a session-end code are handled,
 * and how the bottom tabs swap screens. Each test reads its results from views, the latest toast,
 * the next started activity or the preferences returned by prefs().
 */
package com.lorrilix.minitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorrilix.minitv.activities.MainActivity;
import com.lorrilix.minitv.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startOpensHomeWithBottomTabs() {
        MainActivity main = startApp();
        assertEquals("Home", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_tabs).getVisibility());
        assertEquals("Monsoon Diaries", ((TextView) homeList(main).getAdapter().getView(1, null, null).findViewById(R.id.tv_name)).getText());
    }

    @Test
    public void playedItemShowsInfoAndGoesToPlayerWhichHandsBackThePosition() {
        MainActivity main = startApp();
        // Tapping row 1 both starts the player for VOD0001's stream and saves that code under
        // charge_code, before the info panel with the synopsis appears.
        tapRow(homeList(main), 1);
        Intent player = playerIntent(main);
        assertEquals("video/*", player.getType());
        assertTrue(player.getDataString().endsWith("stream/VOD0001.m3u8"));
        assertEquals("VOD0001", prefs().getString("charge_code", ""));
        waitFor(() -> main.findViewById(R.id.tv_synopsis) != null);
        assertEquals("Monsoon Diaries", ((TextView) main.findViewById(R.id.info_container).findViewById(R.id.tv_title)).getText());

        // The player's result carries the position under the extra name position; 30000 must reach
        // both the resumeProgress field and the resumeProgress preference.
        shadowOf(main).receiveResult(player, Activity.RESULT_OK, new Intent().putExtra("position", 30000));
        assertEquals(30000, main.resumeProgress);
        assertEquals(30000, prefs().getInt("resumeProgress", 0));
    }

    @Test
    public void unknownChargeCodeShowsTheServersMessage() {
        MainActivity main = startApp();
        // Setting charge_code directly and calling getVideoUrlFromChargeCode skips the row tap, so
        // the request uses a code that matches no item, and the toast must carry the server's
        // message word for word.
        main.charge_code = "NOPE";
        main.getVideoUrlFromChargeCode();
        waitFor(() -> "No asset for charge code NOPE".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sessionEndedOnHomeClearsPrefsAndReturnsToSplash() throws Exception {
        prefs().edit().putString("charge_code", "VOD0001").commit();
        // The charge_code written first must also be gone after error_code 220 ends the session,
        // so an empty preferences map shows the whole store was cleared, not only the session
        // keys.
        serveOnly("{\"error_code\":220}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(main::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void bottomTabsSwitchScreensAndRestoreTheTitle() {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_movies).performClick();
        assertEquals("Movies", title(main));
        main.findViewById(R.id.tab_vod).performClick();
        assertEquals("VOD", title(main));
        main.findViewById(R.id.tab_home).performClick();
        assertEquals("Home", title(main));
        // Both checks are kept because isShown is false when any parent is hidden, even while the
        // list's own visibility is VISIBLE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.listView).getVisibility());
        assertTrue(main.findViewById(R.id.listView).isShown());
    }
}
