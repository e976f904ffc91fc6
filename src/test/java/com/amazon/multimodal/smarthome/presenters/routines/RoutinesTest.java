/*
 * Starts the routines activity against a cloud seeded by ScreensArea and drives it as a user
 * would. It finds rows by their visible text, clicks switches and icons, and checks which requests
 * the cloud received. open makes a fresh cloud and activity for each test, and tearDown releases
 * the cloud only when one was made. row polls until a shown TextView with the given text appears,
 * then climbs to the whole list row. Seeds are altered by string replacement at the start of the
 * routines or recommendations arrays, so the added entries come first.
 */
package com.amazon.multimodal.smarthome.presenters.routines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Switch;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.harness.ScreensArea;
import com.amazon.multimodal.smarthome.presenters.MultiModalRoutinesActivity;
import com.amazon.multimodal.smarthome.presenters.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import smarthomecloud.SmartHomeCloud;

/**
 * The routines screen, started as Android would: it lists the cloud's routines and featured
 * routines (or none), enables and disables a routine, runs one, enables a featured one, and
 * offline shows the no-Wi-Fi dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutinesTest {
    /**
     * A seed with all four arrays empty, used for the no-routines screen.
     */
    private static final String EMPTY_SEED = "{\"devices\":[],\"groups\":[],\"routines\":[],\"recommendations\":[]}";

    private Application app;
    private SmartHomeCloud cloud;
    private Activity activity;

    private Activity open(String seed) throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = ScreensArea.freshApp(app, true, seed);
        activity = Robolectric.buildActivity(MultiModalRoutinesActivity.class).setup().get();
        return activity;
    }

    @After
    public void tearDown() throws Exception {
        // cloud stays null when a test fails before creating one.
        if (cloud != null) {
            ScreensArea.done(cloud);
        }
    }

    /** The row of the routines list that shows this text. */
    private View row(String text) throws InterruptedException {
        View[] found = new View[1];
        // The lambda stores each search result, so the last one is still available once until
        // returns. The assertion then names the text if no match was ever found.
        ScreensArea.until(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        assertNotNull("no row shows " + text, found[0]);
        View row = found[0];
        // Climbs parents until one has id recycler_list_view and returns the child just below it,
        // the whole row, so findViewById on it reaches that row's switch and icons. Where no such
        // parent exists, as on the no-routines screen, the topmost View ancestor is returned.
        for (ViewParent parent = row.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (((View) parent).getId() == R.id.recycler_list_view) {
                return row;
            }
            row = (View) parent;
        }
        return row;
    }

    private static View find(View view, String text) {
        // Only shown TextViews count, so text in hidden views is never matched.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order, and the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean received(String request) throws InterruptedException {
        // A prefix match, so the query string is part of what is compared but the body is not.
        return ScreensArea.until(() -> cloud.received().stream().anyMatch(r -> r.toString().startsWith(request)));
    }

    @Test
    public void listsTheRoutinesAndTheFeaturedOnes() throws Exception {
        open(ScreensArea.seed());
        // The seeded Lights on routine is enabled, and the featured Good night routine is shown
        // unchecked.
        Switch mine = row("Lights on").findViewById(R.id.routine_toggle);
        assertTrue(mine.isChecked());
        Switch featured = row("Good night").findViewById(R.id.routine_toggle);
        assertFalse(featured.isChecked());
        assertNotNull(find(row("Good night"), "Turns everything off"));
    }

    @Test
    public void aRoutineThatCannotBeReadLeavesTheNextOnesListed() throws Exception {
        // The replace relies on the seed's exact text, including the space after the colon; the
        // assertion catches a seed where replace would silently change nothing. The broken routine
        // has an empty action and comes first, before the readable ones.
        String seed = ScreensArea.seed().replace("\"routines\": [", "\"routines\": [{\"id\": \"routine-broken\", "
                + "\"name\": \"Broken\", \"description\": \"Nothing\", \"status\": \"ENABLED\", \"actions\": [{}]},");
        assertTrue(seed.contains("routine-broken"));
        open(seed);
        assertTrue(row("Lights on").findViewById(R.id.routine_toggle).isShown());
    }

    @Test
    public void withNoRoutinesShowsTheNoRoutinesScreen() throws Exception {
        open(EMPTY_SEED);
        assertNotNull(row(app.getString(R.string.no_routines_enabled)));
        // The list view is absent, so the no-routines text stands in its place.
        assertNull(activity.findViewById(R.id.recycler_list_view));
    }

    @Test
    public void disablesAndEnablesARoutine() throws Exception {
        open(ScreensArea.seed());
        Switch toggle = row("Lights on").findViewById(R.id.routine_toggle);
        toggle.performClick();
        // Clicking the checked switch of Lights on must send a status PUT for routine-morning with
        // DISABLED.
        assertTrue(received("PUT /api/routines/routine/routine-morning/status?value=DISABLED"));
        // The switch must accept clicks again, so the second click can re-enable the routine.
        assertTrue(toggle.isClickable());
        toggle.performClick();
        assertTrue(received("PUT /api/routines/routine/routine-morning/status?value=ENABLED"));
        assertTrue(toggle.isChecked());
    }

    @Test
    public void aRefusedUpdateFlipsTheSwitchBack() throws Exception {
        open(ScreensArea.seed());
        Switch toggle = row("Lights on").findViewById(R.id.routine_toggle);
        // The next cloud request is refused with 500; the switch must return to checked and stay
        // clickable.
        cloud.failNext(500);
        toggle.performClick();
        assertTrue(ScreensArea.until(toggle::isChecked));
        assertTrue(toggle.isClickable());
        // and the banner tells of the server's error
        assertEquals(app.getString(R.string.error_general), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void runsARoutine() throws Exception {
        open(ScreensArea.seed());
        View row = row("Lights on");
        View play = row.findViewById(R.id.f_icon);
        play.performClick();
        // The progress bar shows as soon as the icon is clicked, and the play icon returns to
        // visible once the run completes.
        assertEquals(View.VISIBLE, row.findViewById(R.id.routines_progress_bar).getVisibility());
        assertTrue(received("POST /api/behaviors/executeRoutine"));
        // Checks the request's path and body fields directly, so the body must name
        // routine-morning.
        assertTrue(cloud.received().stream().anyMatch(r -> r.path.equals("/api/behaviors/executeRoutine")
                && r.body.contains("routine-morning")));
        assertTrue(ScreensArea.until(() -> play.getVisibility() == View.VISIBLE));
    }

    @Test
    public void enablesAFeaturedRoutineWhichCanThenRun() throws Exception {
        open(ScreensArea.seed());
        View row = row("Good night");
        // A featured routine's play icon is invisible until the routine is enabled.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.f_icon).getVisibility());
        row.findViewById(R.id.routine_toggle).performClick();
        assertTrue(received("POST /api/routines/routine/recommended"));
        // The POST that enables the featured routine must carry its recommendation id, rec-night.
        assertTrue(cloud.received().stream().anyMatch(r -> r.body.contains("rec-night")));
        assertTrue(ScreensArea.until(() -> row.findViewById(R.id.f_icon).getVisibility() == View.VISIBLE));
        // it runs under the id the cloud gave the new routine
        row.findViewById(R.id.f_icon).performClick();
        // The regex requires automationId to be routine- followed by digits, the id the cloud
        // gave, and not rec-night.
        assertTrue(ScreensArea.until(() -> cloud.received().stream().anyMatch(r -> r.path.equals("/api/behaviors/executeRoutine")
                && r.body.matches(".*\"automationId\":\"routine-\\d+\".*"))));
    }

    @Test
    public void moreFeaturedShowsTheFeaturedRoutinesNotOnTheDashboard() throws Exception {
        // With rec-wake placed first, Good night is expected to be missing from the dashboard and
        // to appear only behind the more-featured button.
        open(ScreensArea.seed().replace("\"recommendations\": [", "\"recommendations\": ["
                + "{\"recommendationId\": \"rec-wake\", \"name\": \"Wake up\", \"summary\": {\"descriptiveText\": \"Opens the blinds\"}},"));
        row("Lights on");
        assertNull(find(activity.getWindow().getDecorView(), "Good night"));
        activity.findViewById(R.id.more_feature_button).performClick();
        assertNotNull(row("Good night"));
        assertNotNull(find(row("Good night"), "Turns everything off"));
        // The more-featured view shows only featured rows, so Lights on is gone.
        assertNull(find(activity.getWindow().getDecorView(), "Lights on"));
    }

    @Test
    public void aFeaturedRowReusedForAnotherRoutineKeepsItsSwitchUsable() throws Exception {
        StringBuilder featured = new StringBuilder();
        // Fifteen recommendations, Featured 0 to Featured 14, are placed first, enough that
        // scrolling reuses row views for other routines.
        for (int i = 0; i < 15; i++) {
            featured.append("{\"recommendationId\": \"rec-").append(i).append("\", \"name\": \"Featured ").append(i)
                    .append("\", \"summary\": {\"descriptiveText\": \"Does ").append(i).append("\"}},");
        }
        open(ScreensArea.seed().replace("\"recommendations\": [", "\"recommendations\": [" + featured));
        row("Lights on");
        activity.findViewById(R.id.more_feature_button).performClick();
        Switch enabled = row("Featured 1").findViewById(R.id.routine_toggle);
        enabled.performClick();
        assertTrue(received("POST /api/routines/routine/recommended"));
        assertTrue(ScreensArea.until(enabled::isClickable));

        // scrolled down, the enabled row is bound to routines that are not enabled
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.recycler_list_view);
        // Scrolls far enough to reach the end of the list; scrollBy stops at the edge.
        list.scrollBy(0, 10_000);
        ScreensArea.until(() -> !list.isComputingLayout());
        // Every attached row that has a switch must be clickable, including rows reused from the
        // enabled one.
        for (int i = 0; i < list.getChildCount(); i++) {
            Switch toggle = list.getChildAt(i).findViewById(R.id.routine_toggle);
            if (toggle != null) {
                assertTrue(toggle.isClickable());
            }
        }
        // Enabling was a POST, so any PUT would come from binding a reused row, and none may be
        // sent.
        assertFalse(cloud.received().stream().anyMatch(r -> r.method.equals("PUT")));
    }

    @Test
    public void offlineShowsTheNoWifiDialogAndAsksTheCloudNothing() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The seed argument is left out here, and the network is cut before the activity is built.
        cloud = ScreensArea.freshApp(app, true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MultiModalRoutinesActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), app.getString(R.string.f_no_wifi_title)));
        // Runs pending main-looper work first, so any request it would have made shows up before
        // the check that the cloud received nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(cloud.received().isEmpty());
    }
}
