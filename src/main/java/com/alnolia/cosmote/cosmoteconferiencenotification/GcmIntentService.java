/*
 * Receives push messages queued as work intents and turns accepted ones into high-priority
 * notifications that open WebActivity. onHandleWork checks the GCM message type, passes the extras
 * to sendNotification, then releases the wake lock held for the intent. sendNotification uses a
 * counter in the default shared preferences so that only every Nth message posts, where N comes
 * from the "sync_frequency" setting. For posted messages it also stores qid, rid, goto and refresh
 * in those preferences and, on pre-Lollipop devices with a dark or locked screen, starts
 * ShowNotif. Notification ids come from a static counter shared by every instance in the process.
 */
package com.alnolia.cosmote.cosmoteconferiencenotification;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GcmIntentService extends JobIntentService {

    public static final String TAG = "GCM Alnolia";
    /**
     * Fixed job id that enqueueWork passes every time, so all queued work for this service shares
     * one job.
     */
    static final int JOB_ID = 1000;
    private NotificationManager mNotificationManager;
    TelephonyManager telephonyManager;

    /**
     * Serves as both the notification id and the PendingIntent request code, and is then
     * incremented. Being static, it is shared across service instances and starts again at 1 when
     * the process restarts.
     */
    public static int nextNotificationId = 1;

    Date today ;
    /**
     * Twelve-hour time with an AM/PM marker, so 14:05 formats as "02:05 PM". The text reaches
     * ShowNotif as the "time" extra.
     */
    DateFormat timeFormatter = new SimpleDateFormat("hh:mm aa");
    String cTime;



    /**
     * Queues the intent for this service. The work then runs in onHandleWork on a background
     * thread.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GcmIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
                /*
                 * Filter messages based on message type; any message types
                 * that are not recognized are ignored.
                 */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                // Send-error and deleted-messages intents also go through sendNotification, so
                // they show the default title and text ("New Question", "Message") when those
                // extras are missing.
                sendNotification(extras);

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED_MESSAGES
                    .equals(messageType)) {
                sendNotification(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {


                // This loop represents the service doing some work.
                for (int i = 0; i < 5; i++) {
                    // The loop only writes log lines and does no other work.
                    Log.i(TAG, "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());


                // Post notification of received message.
                sendNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        BroadcastMessage.completeWakefulIntent(intent);
    }


    /**
     * Builds and posts one notification from the message extras, gated by user settings and the
     * message counter. The counter is stored back on every call, whether or not anything is
     * posted.
     */
    private void sendNotification(Bundle data) {

        String title;

        for (String key : data.keySet()) {
            String value = (data.get(key).toString() != null) ? data.getString(key) : "-empty-";
            Log.d("-----keeeeeeeey", "key: " + key + ", value: " + value);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);


        // Counts messages received since the last posted notification. Its default of 1 lets the
        // very first message post when "sync_frequency" is 1.
        int count_local = prefs.getInt("count", 1);

        //---- need it to lookup all keys in settings; values stay out of the log ----
        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("map values", entry.getKey());
        }


        // Posts only when both switches are on and the counter has reached sync_frequency. With
        // "3", calls one and two just raise the stored count to 2 and 3, and the third call posts
        // and resets it to 1. With the default "1", every message posts. The setting must hold
        // decimal integer text for parseInt.
        if(prefs.getBoolean("notifications_new_message", true) && prefs.getBoolean("netnotif",true) && count_local >= Integer.parseInt(prefs.getString("sync_frequency", "1"))){



            today = new Date();
            cTime = timeFormatter.format(today);


            // Each missing extra falls back to a default. A missing eventid becomes "unknown",
            // which later skips the ShowNotif path.
            if(data.getString("title") != null)
                title = data.getString("title");
            else
                title = "New Question";



            String event;
            if(data.getString("eventid") != null)
                event = data.getString("eventid");
            else
                event = "unknown";

            String message;
            if(data.getString("message") != null)
                message= data.getString("message");
            else
                message = "Message";

            String qid;
            if(data.getString("qid") != null)
                qid= data.getString("qid");
            else
                qid = "";

            String rid;
            if(data.getString("rid") != null)
                rid= data.getString("rid");
            else
                rid = "";





            String goTo;
            if(data.getString("goto") != null)
                goTo= data.getString("goto");
            else
                goTo = "";

            Boolean refresh;
            String refresh_pushnot = data.getString("refresh");


            // Any non-empty "refresh" text counts as true, including the text "false".
            if(refresh_pushnot != null && refresh_pushnot.length() > 0){
                refresh = true;
            }
            else{
                refresh = false;
            }

            // -1 means the message carried no badge count, so badge updates are skipped. A
            // non-null "badgeNumber" must be decimal integer text for parseInt.
            int badgeNumber = -1;

            if(data.getString("badgeNumber") != null){
                badgeNumber = (Integer.parseInt(data.getString("badgeNumber")));
            }


            long[] vibrate;
            if(prefs.getBoolean("notifications_new_message_vibrate", false)) {
                // Vibration pattern: wait 1 s, vibrate 1 s, pause 1 s, with no repeat. The single
                // 0 below gives no vibration segment.
                vibrate = new long[]{1000, 1000, 1000};
            }else{
                vibrate = new long[]{0};
            }

            Uri sound;
            if(prefs.getBoolean("notifications_new_message_sound", true)) {
                // Uses the ringtone stored in settings, or the system default notification sound
                // when none is stored.
                sound = Uri.parse(prefs.getString("notifications_new_message_ringtone",
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
            }else{
                sound = Uri.parse("");
            }



            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

            boolean isphoneLocked = myKM.inKeyguardRestrictedInputMode();
            boolean isScreenOn = pm.isScreenOn();


            telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);


            // ShowNotif is handled only for messages with an eventid, and only while the screen is
            // off or the keyguard is showing.
            if(!"unknown".equals(event)){
                if(!isScreenOn || isphoneLocked ) {

                    // Stops any running ShowNotif first, so an older message is not left showing.
                    if(ShowNotif.isInstanceCreated()){


                        Intent intent = new Intent(this.getApplicationContext(), ShowNotif.class);
                        this.stopService(intent);
                    }



                    // ShowNotif is started only below Lollipop and only when no call is off-hook.
                    // On newer versions this block just stops an existing instance.
                    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                    {
                        if(telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK){

                            Intent myintent = new Intent(this.getApplicationContext(), ShowNotif.class);



                            myintent.putExtra("eventid", event);
                            myintent.putExtra("message", message);
                            myintent.putExtra("title", title);
                            myintent.putExtra("qid", qid);
                            myintent.putExtra("rid", rid);
                            myintent.putExtra("goto", goTo);
                            myintent.putExtra("refresh", refresh);
                            myintent.putExtra("time", cTime);
                            this.startService(myintent);
                        }
                    }
                }
            }

            // Saves the latest posted message's navigation values in the default preferences. Each
            // posted message overwrites them.
            SharedPreferences.Editor editorqid = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editorqid.putString("qid", qid)
                    .putString("rid", rid)
                    .putString("goto", goTo)
                    .putBoolean("refresh", refresh)
                    .apply();


            mNotificationManager = (NotificationManager)
                    this.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent myintent = new Intent(this.getApplicationContext(), WebActivity.class);
            myintent.putExtra("notification_pressed", true);
            myintent.putExtra("qid", qid);
            myintent.putExtra("rid", rid);
            myintent.putExtra("goto", goTo);
            myintent.putExtra("refresh", refresh);
            // NEW_TASK is needed because the activity is started from a service context, not from
            // an activity.
            myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            // The notification id is the request code, so each notification keeps its own
            // PendingIntent and a tap opens WebActivity with that message's qid/rid/goto extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, nextNotificationId,
                    myintent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.notifsmall)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setSound(sound)
                            .setVibrate(vibrate)
                            .setPriority(Notification.PRIORITY_HIGH);


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Public visibility shows the full title and text on the lock screen.
                mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // From Android O, a notification needs a channel id to be shown, so the channel is
                // registered before its id is set on the builder.
                mNotificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.notif_channel),
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
                mBuilder.setChannelId(getString(R.string.notif_channel));
            }


            mBuilder.setContentIntent(contentIntent);


            if(badgeNumber != -1){
                mBuilder.setNumber(badgeNumber);

                // Also sets the launcher icon badge count through ShortcutBadger.
                ShortcutBadger.applyCount(getApplicationContext(), badgeNumber);
            }




            Notification notif = mBuilder.build();

            if(badgeNumber != -1) {
                // On Xiaomi the badge count is attached to the built notification itself, so this
                // call must come after build().
                if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
                    ShortcutBadger.applyNotification(getApplicationContext(), notif, badgeNumber);
            }



            // Posts under the current id and then moves to the next one, so each message adds its
            // own entry instead of replacing the previous one.
            mNotificationManager.notify(nextNotificationId, notif);

            nextNotificationId++;

            SharedPreferences.Editor resetEditor = prefs.edit();
            resetEditor.putInt("count", 1);
            resetEditor.apply();
            // Setting count_local to zero makes the write below store 1, the same value as the
            // reset just applied.
            count_local = 0;


        }

        SharedPreferences.Editor editor = prefs.edit();
        // When nothing was posted, this raises the stored counter by one for the next message.
        editor.putInt("count", count_local + 1);
        editor.apply();

    }






}
