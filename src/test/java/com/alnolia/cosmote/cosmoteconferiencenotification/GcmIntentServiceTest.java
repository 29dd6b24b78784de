/*
 * Tests GcmIntentService under Robolectric. A push is either broadcast, to check that a job gets
 * scheduled, or fed straight to onHandleWork. The test then checks the posted notifications, the
 * intents their taps open and the values stored in the default preferences. SettingsActivityTest
 * reuses push, handle and posted.
 */
package com.alnolia.cosmote.cosmoteconferiencenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the default preferences that GcmIntentService and the settings screen share.
     * Robolectric gives each test a fresh application, so they start empty.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Builds a push broadcast from key/value pairs, so an odd number of arguments runs past the
     * array end. No message_type extra is set, so the GoogleCloudMessaging stub reports a plain
     * message.
     */
    static Intent push(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2)
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        return intent;
    }

    /** Runs the pushed intent through GcmIntentService as its pending job would. */
    static void handle(Intent intent) {
        // Calls onHandleWork directly on a created service, because under Robolectric a scheduled
        // job is recorded but never run.
        Robolectric.buildService(GcmIntentService.class).create().get().onHandleWork(intent);
    }

    static List<Notification> posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void pushBroadcastBecomesNotificationThatOpensWebActivity() {
        Intent intent = push("title", "Question 4", "message", "Who speaks next?", "qid", "7",
                "rid", "3", "goto", "questions", "refresh", "yes", "badgeNumber", "5");
        prefs.edit().putString("authToken", "token-4711").apply();
        // The broadcast is delivered only once the main looper is idled. It must leave a pending
        // job under JOB_ID, which this test then runs by hand.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(shadowOf(scheduler).getPendingJob(GcmIntentService.JOB_ID));

        handle(intent);

        Notification notification = posted().get(0);
        assertEquals("Question 4", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Who speaks next?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // badgeNumber arrives as the string "5" and must come out as the int count 5.
        assertEquals(5, notification.number);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist, since from Android 8 a notification on an unknown channel is not
        // shown.
        assertNotNull(nm.getNotificationChannel(notification.getChannelId()));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("notification_pressed", false));
        assertEquals("7", tap.getStringExtra("qid"));
        assertEquals("3", tap.getStringExtra("rid"));
        assertEquals("questions", tap.getStringExtra("goto"));
        // refresh was pushed as the string "yes" and must reach WebActivity as boolean true.
        assertTrue(tap.getBooleanExtra("refresh", false));

        assertEquals("7", prefs.getString("qid", null));
        assertEquals("3", prefs.getString("rid", null));
        assertEquals("questions", prefs.getString("goto", null));
        assertTrue(prefs.getBoolean("refresh", false));
        // The token stored above must not appear in any log line written while the push was
        // handled.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg.contains("token-4711"));
    }

    @Test
    public void olderNotificationOpensItsOwnQuestion() {
        handle(push("title", "first", "qid", "1"));
        handle(push("title", "second", "qid", "2"));

        // Pending intents that compare equal share one set of extras, and then both taps would
        // open qid 2. Each notification must keep its own qid.
        for (Notification notification : posted()) {
            String title = notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            assertEquals(title.equals("first") ? "1" : "2",
                    shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("qid"));
        }
    }

    @Test
    public void newMessageNotificationsOffPostsNothingAndCountGrows() {
        prefs.edit().putBoolean("notifications_new_message", false).apply();

        handle(push("title", "t", "message", "m"));
        handle(push("title", "t", "message", "m"));

        assertTrue(posted().isEmpty());
        // Starting from empty preferences, two suppressed pushes leave count at 3.
        assertEquals(3, prefs.getInt("count", 0));
    }

    @Test
    public void messageWithoutTitleOrTextGetsPlaceholders() {
        handle(push("qid", "1"));

        Notification notification = posted().get(0);
        assertEquals("New Question", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Message", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
