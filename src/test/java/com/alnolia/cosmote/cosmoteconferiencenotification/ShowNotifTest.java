/*
 * Tests the ShowNotif popup service. start() creates it with the extras GcmIntentService passes
 * and calls onStartCommand, after which the service's view mView is in the window manager. The
 * tests drive that view with synthetic touches and clicks, a simulated ringing call and onDestroy.
 * They then check the shown views, the started activity and whether the service stopped itself.
 */
package com.alnolia.cosmote.cosmoteconferiencenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class ShowNotifTest {

    /** Starts the popup with the extras that GcmIntentService hands it. */
    static ShowNotif start(String eventid) {
        // eventid varies by test because its length decides how the id is shown; the other extras
        // are fixed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNotif.class)
                .putExtra("eventid", eventid)
                .putExtra("title", "Question 4")
                .putExtra("message", "Who speaks next?")
                .putExtra("qid", "7")
                .putExtra("rid", "3")
                .putExtra("goto", "questions")
                .putExtra("refresh", Boolean.TRUE)
                .putExtra("time", "10:05 PM");
        ShowNotif service = Robolectric.buildService(ShowNotif.class, intent).create().get();
        // Called directly, so that the header's timer has not yet run on the main looper.
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /**
     * Sends a down at (100, 100) and an up moved by (dx, dy), both at time 0. Only the distance
     * moved differs between calls, and no time passes.
     */
    static void touch(View view, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    static String text(ShowNotif service, int id) {
        return ((TextView) service.mView.findViewById(id)).getText().toString();
    }

    /** The views that the window manager shows now. */
    static List<View> shownViews() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static void ring() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Robolectric passes the new call state to the phone state listeners registered with the
        // TelephonyManager.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
    }

    @Test
    public void startShowsPopupAndTapOpensWebActivity() {
        ShowNotif service = start("CONF-2026-AB");

        assertTrue(shownViews().contains(service.mView));
        // The 12-character id is cut to its first 9 characters plus "...". The 9-character
        // CONF-2026 in the next test is shown whole.
        assertEquals("CONF-2026...", text(service, R.id.event_right));
        assertEquals("Question 4", text(service, R.id.notifHeader));
        assertEquals("Who speaks next?", text(service, R.id.notifText));
        // "10:05 PM" comes back lower-cased with two spaces on each side.
        assertEquals("  10:05 pm  ", text(service, R.id.time));

        // A down and an up at the same point count as a tap, which opens WebActivity with the
        // push's ids.
        touch(service.mView.findViewById(R.id.swipeLayout), 0, 0);

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("qid"));
        assertEquals("3", opened.getStringExtra("rid"));
        assertTrue(opened.getBooleanExtra("refresh", false));
    }

    @Test
    public void shortIdIsShownWholeAndCentredLongIdCutAndLeftAligned() {
        TextView shortId = start("CONF-2026").mView.findViewById(R.id.event_right);
        assertEquals("CONF-2026", shortId.getText().toString());
        assertEquals(Gravity.CENTER, shortId.getGravity());

        TextView longId = start("CONF-2026-AB").mView.findViewById(R.id.event_right);
        // Only the horizontal bits are compared, because the cut id's gravity may carry vertical
        // bits too.
        assertEquals(Gravity.LEFT, longId.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void moveOver15PixelsDismissesSmallerMoveOpens() {
        ShowNotif swiped = start("CONF-2026");
        touch(swiped.mView.findViewById(R.id.swipeLayout), 10, 10);
        assertTrue(shadowOf(swiped).isStoppedBySelf());
        // A dismissing move must not also start an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ShowNotif tapped = start("CONF-2026");
        touch(tapped.mView.findViewById(R.id.swipeLayout), 20, -20);
        assertFalse(shadowOf(tapped).isStoppedBySelf());
        assertEquals(WebActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ringingPhoneClosesPopup() {
        ShowNotif service = start("CONF-2026");

        ring();

        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void titleTapClosesPopupAndDestroyStopsItsTimer() {
        ShowNotif service = start("CONF-2026");
        View popup = service.mView;
        popup.findViewById(R.id.title).performClick();
        // Idling runs any work the click posted to the main looper before the popup is checked.
        shadowOf(Looper.getMainLooper()).idle();
        service.onDestroy();

        assertFalse(shownViews().contains(popup));
        try {
            // java.util.Timer throws IllegalStateException from schedule once it is cancelled, so
            // this proves onDestroy cancelled the popup's timer.
            service.timer.schedule(new TimerTask() { public void run() {} }, 0);
            fail("timer still running");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void secondStartReplacesPopupAndRingAfterDestroyIsIgnored() {
        ShowNotif service = start("CONF-2026");
        View first = service.mView;
        // A second start on the same service must remove the first popup and show a new one in
        // mView.
        service.onStartCommand(new Intent().putExtra("eventid", "CONF-2027"), 0, 2);
        assertFalse(shownViews().contains(first));
        assertTrue(shownViews().contains(service.mView));

        service.onDestroy();
        // No assertion follows, so the test passes only if a ring after onDestroy throws nothing.
        ring();
    }
}
