/*
 * Shows a pushed notification as a full-width system overlay that can appear over the lock screen,
 * and closes it on swipe, tap, ringing or a call already in progress. Each start reads title,
 * message, event id, time, qid, rid and a refresh flag from the intent and removes any overlay
 * left from an earlier start. It then inflates a fresh view, wires its touch and click handlers,
 * starts a timer that alternates the header text, and adds the view to the window manager. The
 * static instance, set in onCreate and cleared in onDestroy, lets the phone listener stop the
 * service and lets other code ask whether a popup is open. Closing goes through stopSelf, and
 * onDestroy unregisters the phone listener and detaches the view through removeNow.
 */
package com.alnolia.cosmote.cosmoteconferiencenotification;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ShowNotif extends Service {

    /**Custom Phone State Listener (inner Class)*/
    public class CustomPhoneStateListener extends PhoneStateListener {
        /**
         * Only the ringing state is acted on here; a call already off-hook is checked once in
         * onStartCommand instead.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // The service is stopped through the static instance.
            if(state==TelephonyManager.CALL_STATE_RINGING) {
                //Close and kill the notification when the phone rings
                instance.stopSelf();
            }

        }
    }

    ///////////////////////////////////////////////////////////
    ///////////////    PROPERTIES / FIELDS  ///////////////////
    ///////////////////////////////////////////////////////////

    WindowManager               mWindowManager;
    /**
     * Holds the overlay currently attached, or null once removeNow has detached it; removeNow uses
     * the null to skip a second removal.
     */
    View                        mView;
    String                      title,message;
    /**
     * Copied from the intent and forwarded unchanged to WebActivity when the popup is tapped; both
     * are empty strings when the extras are absent.
     */
    String                      qid,rid;
    Boolean                     forceRefresh;
    /**
     * Holds the raw time text from the intent; AM and PM are lowercased only when it is shown.
     */
    String                      timeString;

    TelephonyManager            telephonyManager;
    CustomPhoneStateListener    phoneStateListener;

    GestureDetector             gestureDetector;
    /**
     * Drives the header text swap every 6 seconds; each start makes a new one, and removeNow
     * cancels the old one.
     */
    Timer                       timer;

    LinearLayout mainLayout;
    LinearLayout notLay;

    //Header
    TextView textTitle,notifHeader,event_right, time, notifText;
    ImageView settings;
    String eventid;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service exists.
     */
    public static ShowNotif instance;

    /**
     * Finger position at ACTION_DOWN and ACTION_UP in view coordinates; difference is their summed
     * displacement.
     */
    float x1,x2;
    float y1, y2;
    float difference;

    //Toggles the header text between the app name and the "tap to open" hint
    int textSwitch = 0;



    ///////////////////////////////////////////////////////////
    ///////////////////    LIFE CYCLE  ////////////////////////
    ///////////////////////////////////////////////////////////
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        //Static variable to indicate that there is an instance created.
        instance = this;
    }


    /**Check if there is notification popup opened*/
    public static boolean isInstanceCreated() {
            return instance != null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //handle intent
        // get data via the key
        if(intent!=null) {
            // Each extra falls back to a placeholder when absent. With a null intent no extra is
            // read, and the fields keep the values from an earlier start, or null on the first.
            if (intent.getStringExtra("title")!=null){
                title = intent.getStringExtra("title");
            }  else {
                title = "wrong title";
            }

            // get data via the key
            if (intent.getStringExtra("eventid") != null) {
                eventid = intent.getStringExtra("eventid");
            } else {
                eventid = "unknown";
            }

            // get data via the key
            if (intent.getStringExtra("message") != null) {
                message = intent.getStringExtra("message");

            } else {
                message = "wrong message";
            }

            if (intent.getStringExtra("qid") != null) {
                qid = intent.getStringExtra("qid");
            } else {
                qid = "";
            }

            if (intent.getStringExtra("rid") != null) {
                rid = intent.getStringExtra("rid");
            } else {
                rid = "";
            }

            if(intent.getBooleanExtra("refresh",false)){
                forceRefresh = true;
            } else {
                forceRefresh = false;
            }


            if (intent.getStringExtra("time")!=null){
                timeString = intent.getStringExtra("time");
            }  else {
                timeString = " ";
            }
        }

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // A popup still shown from an earlier start is removed before the new one is made.
        removeNow();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the window layout params passed to addView at the end decide
        // the overlay's size and position.
        mView = inflater.inflate(R.layout.notification, null);

        notLay = mView.findViewById(R.id.swipeLayout);

        notLay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                System.out.println("touched");
                switch (event.getAction())
                {
                    // Returning true on ACTION_DOWN claims the gesture, which is what makes the
                    // later ACTION_UP reach this listener.
                    case MotionEvent.ACTION_DOWN:
                        System.out.println("down");
                        x1 = event.getX();
                        y1 = event.getY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        System.out.println("up");
                        x2 = event.getX();
                        y2 = event.getY();
                        // Horizontal and vertical moves are added, not measured apart. Down at
                        // (100, 50) and up at (130, 52) gives 32, a swipe. A diagonal of +20 x and
                        // -20 y sums to 0 and counts as a tap.
                        difference = x2-x1 + (y2 - y1);
                        System.out.println(difference);
                        // Math.abs drops the sign, so a move of more than 15 pixels in either
                        // direction counts as a swipe.
                        if (Math.abs(difference)>15) {
                            //swipe to dismiss
                            stopSelf();
                            return true;
                        } else {
                            //tap to open
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopSelf();
                                }
                            }, 300);
                            // The stop above is only queued for 300 ms later, so the activity
                            // starts while the overlay is still up; FLAG_ACTIVITY_NEW_TASK is
                            // required when starting an activity from a Service context.
                            Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("qid", qid);
                            intent.putExtra("rid", rid);
                            intent.putExtra("refresh", forceRefresh);
                            startActivity(intent);

                            KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
                            // When the keyguard is up, a centred toast asks the user to unlock.
                            if (myKM.inKeyguardRestrictedInputMode()) {
                                Toast toast = Toast.makeText(getBaseContext(), "Unlock the screen to access ambassadors", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            return true;
                        }


                    default:
                        // Move and cancel events go to the view's own handling instead of being
                        // consumed here.
                        return v.onTouchEvent(event);
                }
            }
        });

        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Created once per service instance and reused across starts, so the listen call below
        // always registers the same object.
        if (phoneStateListener == null) {
            phoneStateListener = new CustomPhoneStateListener();
        }
        // Rings are reported to CustomPhoneStateListener, which closes the popup. A later start
        // registers the same listener again, so the one registration is undone in onDestroy.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);



        //Stop self if the user is in a call.
        if(eventid==null || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK ) {
            //Close and kill the notification
            stopSelf();
        }


        //Adding Listener to the title
        textTitle = mView.findViewById(R.id.title);
        // removeNow detaches the view at once rather than waiting for onDestroy; the later call
        // there then finds mView null and does nothing.
        textTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Close and kill the notification
                removeNow();
                stopSelf();
            }
        });


        //Adding Listener to the whole layout
        mainLayout = mView.findViewById(R.id.notifLayout);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Close and kill the notification
                removeNow();
                stopSelf();
            }
        });


        //Set the event number (truncated if too many characters)
        event_right = mView.findViewById(R.id.event_right);
        // stopSelf only asks the system to stop, so on a null id the rest of this method still
        // runs and the view is added; onDestroy later removes it through removeNow.
        if (eventid!=null) {
            // Ids under 10 characters are shown whole; longer ones keep 9 characters plus an
            // ellipsis, so "ABCDEFGHIJK" becomes "ABCDEFGHI..." at 12 characters.
            if (eventid.length()<10) {
                event_right.setText(eventid);
            } else {
                event_right.setText(eventid.substring(0, 9) + "...");
            }
        } else {
            stopSelf();
        }
        // Whole ids are at most 9 characters and centred; truncated ones are 12 characters and
        // left-aligned.
        if (event_right.getText().toString().length()<11) {
            event_right.setGravity(Gravity.CENTER);
        } else {
            event_right.setGravity(Gravity.LEFT);
        }
        // The task runs at once and then every 6 seconds on the timer's own thread, so each run
        // posts its view changes to the main thread through mView.
        timer = new Timer("text effect");
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flip comes before the check, so the first run, starting from 0,
                        // shows "tap to open", and "ambassadors" follows 6 seconds later.
                        textSwitch = textSwitch == 0 ? 1 : 0;
                        if (textSwitch==0) { // if first, we do this if
                            event_right.setText("ambassadors");
                            event_right.setTextColor(Color.BLACK);
                            event_right.setTypeface(null, Typeface.BOLD);
                            event_right.setSelected(true);
                            event_right.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            event_right.setSingleLine(true);

                        } else { //else by default, (switch = 1) you do this
                            event_right.setText("tap to open");
                            event_right.setTextColor(Color.parseColor("#0070BB"));
                            event_right.setTypeface(null, Typeface.NORMAL);
                            event_right.setEllipsize(null);
                            event_right.setSingleLine(false);
                        }
                        // "ambassadors" is 11 characters, so it fails the length test and is
                        // left-aligned for the marquee; "tap to open" is centred because
                        // textSwitch is 1.
                        if (event_right.getText().toString().length()<11 || textSwitch != 0) {
                            event_right.setGravity(Gravity.CENTER);
                        } else {
                            event_right.setGravity(Gravity.LEFT);
                        }
                    }
                });
            }
        }, 0, 6*1000);

        time = mView.findViewById(R.id.time);
        notifHeader = mView.findViewById(R.id.notifHeader);
        notifText = mView.findViewById(R.id.notifText);
        // "10:30 AM" is shown as "  10:30 am  "; a null time leaves only the two leading spaces.
        time.setText("  " + (timeString != null ? timeString.replace("AM","am").replace("PM","pm") + "  " : ""));
        notifHeader.setText(title);
        notifText.setText(message);


        settings = mView.findViewById(R.id.dots);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SettingsActivity in a new task, since a Service has no task of its own,
                // then closes the popup right away instead of after a delay.
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                //Toast if screen is locked
                KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
                if (myKM.inKeyguardRestrictedInputMode()) {
                    Toast toast = Toast.makeText(getBaseContext(), "Unlock the screen to access settings", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                stopSelf();
            }
        });
        // The overlay is full width and content height at offset 0,0, as a system-error-type
        // window in RGBA format. The flags let it show over the keyguard, turn the screen on and
        // dismiss a non-secure keyguard.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                0,
                0,
                LayoutParams.TYPE_SYSTEM_ERROR,
                LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        LayoutParams.FLAG_TURN_SCREEN_ON |
                        LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.RGBA_8888
        );

        //Add the view
        mWindowManager.addView(mView, params);

        // START_NOT_STICKY keeps the system from recreating the service after it is killed, unless
        // a new start intent arrives.
        return START_NOT_STICKY;
    }



    @Override
    public void onDestroy() {
            // instance is cleared last, so isInstanceCreated reports true until the listener and
            // the view are gone.
            super.onDestroy();
            //Un-Listen from the Phone state listener
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;

            //Remove the Notification view
            removeNow();

            //Clean the instance
            instance = null;

            gestureDetector = null;

    }


    /**
     * Detaches the overlay, cancels its header timer and clears mView. The null check turns
     * repeated calls into no-ops.
     */
    public void removeNow() {

        if(mView!=null) {
            // Cancelling stops further runs, so no new header update is scheduled for a view that
            // is being removed.
            timer.cancel();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(mView);
            mView = null;
        }

    }






    /////////////////////////////////////////////////////////
    //////////////////////   METHODS   //////////////////////
    /////////////////////////////////////////////////////////
    public static boolean isTablet(Context context) {

        // use screen dimensions
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;



    }

    public void adjustHeight(String txt) {
        txt.length();
    }


}
