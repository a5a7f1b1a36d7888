/*
 * Turns Google Cloud Messaging pushes into notifications on the IntentService worker thread, using
 * intents handed over by GCMBroadcastReceiver. onHandleIntent keeps only regular messages without
 * a CMD extra and routes them by their type extra. Chat messages go to sendMessageNotification,
 * and new-location or new-users notices go to sendNewUsersOrLocationNotification. For chat
 * messages, whether this app's task is in front decides between two outcomes. Either a system
 * notification with the sender's avatar is posted, or only the launcher badge is refreshed and the
 * alert sound played. The receiver's wake lock is released when onHandleIntent finishes normally.
 */
package io.elteren.liana.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;

import io.elteren.liana.LianaApp;
import io.elteren.liana.R;
import io.elteren.liana.activities.ChatActivity;
import io.elteren.liana.activities.SplashActivity;
import io.elteren.liana.beans.response.Longpoll;
import io.elteren.liana.tablet.MainActivity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GCMIntentService extends IntentService {

    /**
     * Fixed id, so each new chat notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "gcm_intent_service";

    /**
     * Reassigned by each notification method just before use.
     */
    private NotificationManager mNotificationManager;


    public GCMIntentService() {
        // The name labels the IntentService's worker thread.
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An intent with no extras skips all handling and goes straight to releasing the wake
        // lock.
        if (!extras.isEmpty()) {
            // here we can handle different push messages
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // send errors are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // deleted messages are ignored

                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

                // A push carrying CMD is only logged. A type other than the three below is
                // ignored, and types match in any case, e.g. "Message".
                if (extras.getString("CMD") == null) {
                    if (extras.getString("type") != null) {
                        if (extras.getString("type").equalsIgnoreCase("message")) {
                            sendMessageNotification(extras.getString("fromId"), extras.getString("fromDisplayName"), extras.getString("text"), extras.getString("fromAvatarUrl"));
                        } else if (extras.getString("type").equalsIgnoreCase("newLocation")) {
                            sendNewUsersOrLocationNotification(extras.getString("text"));
                        } else if (extras.getString("type").equalsIgnoreCase("newUsers")) {
                            sendNewUsersOrLocationNotification(extras.getString("text"));
                        }

                    }
                }
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);

    }


    /**
     * The sender's id, name and avatar URL become intent extras so tapping opens that
     * conversation.
     */
    private void sendMessageNotification(String id, String name, String text, String avatarUrl) {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // The first running task is taken as the foreground one; if it belongs to this package, no
        // system notification is shown. From Lollipop on, the list holds only this app's own tasks,
        // so one of them is in front only while this process is in the foreground.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        // Stays false if any check below throws, e.g. an empty task list at index 0, and a system
        // notification is then shown.
        boolean isActivityFound = false;
        try {
            if (tasks.get(0).topActivity.getPackageName().equalsIgnoreCase(getPackageName())) {
                isActivityFound = true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(process);
                // On Lollipop and later both tests must pass: the top task is this app's and this
                // process has foreground importance.
                isActivityFound &= process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (!isActivityFound) {
            // The badge count is fetched asynchronously and set whenever the reply arrives,
            // independent of the notification built below; failures leave the badge as it was.
            LianaApp.apiClient.getUndeliveredCount(new Callback<Longpoll>() {
                @Override
                public void success(Longpoll longpoll, Response response) {
                    ShortcutBadger.with(getApplicationContext()).count(longpoll.getUndeliveredCount());

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });


            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent;
            // The R.bool.isTablet resource picks the target. Tablets open MainActivity with an
            // extra gcm flag, phones open ChatActivity, and both get the same three sender extras.
            if (getResources().getBoolean(R.bool.isTablet)) {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("gcm", true);
                intent.putExtra("display_name", name);
                intent.putExtra("user_id", id);
                intent.putExtra("avatar_url", avatarUrl);
            } else {
                intent = new Intent(this, ChatActivity.class);
                intent.putExtra("display_name", name);
                intent.putExtra("user_id", id);
                intent.putExtra("avatar_url", avatarUrl);
            }


            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so the tap opens the newest sender. FLAG_ONE_SHOT lets it fire only once.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            // The sound is the app's raw alert resource addressed by URI; auto-cancel removes the
            // notification when tapped.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this).setSmallIcon(R.drawable.icon_notif)
                    .setContentTitle(name).setSound(Uri.parse("android.resource://io.elteren.liana/raw/liana_alert_android"))
                    .setAutoCancel(true);

            // Lollipop and later swap in a different small icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.ic_notif);
            }

            if (text != null && text.length() > 0) {
                try {
                    // The leading "name: " prefix is cut from the text, e.g. name "Ann", text
                    // "Ann: hi" gives substring(5) = "hi" and ticker "Ann: hi". A shorter text or
                    // null name throws, which is caught, leaving only the title.
                    mBuilder.setContentText(text.substring(name.length() + 2)).setTicker(new StringBuilder().append(name).append(": ").append(text.substring(name.length() + 2)).toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            Bitmap contactPic = null;

            final String onlinePicUrl = avatarUrl;
            try {
                // Picasso's synchronous get() downloads and center-crops the avatar to 200 × 200
                // on the AsyncTask's thread.
                AsyncTask<Void, Void, Bitmap> mAsyncTask = new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        try {
                            return Picasso.with(GCMIntentService.this).load(onlinePicUrl).resize(200, 200).centerCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).get();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.execute();
                // get() blocks this worker thread until the download finishes, so the notification
                // is posted only once the image or its fallback is ready.
                contactPic = mAsyncTask.get();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (ExecutionException e1) {
                e1.printStackTrace();
            }

            // A failed or interrupted download falls back to the bundled default avatar.
            if (contactPic != null) {
                mBuilder.setLargeIcon(contactPic);
            } else {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.default_avatar));
            }

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } else {
            //update badge
            LianaApp.apiClient.getUndeliveredCount(new Callback<Longpoll>() {
                @Override
                public void success(Longpoll longpoll, Response response) {
                    ShortcutBadger.with(getApplicationContext()).count(longpoll.getUndeliveredCount());

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
            // app is running and checks if notification sound is needed themselves
            if (tasks.get(0).topActivity.getClassName().equalsIgnoreCase("io.elteren.liana.activities.ChatActivity") || tasks.get(0).topActivity.getClassName().equalsIgnoreCase("io.elteren.liana.tablet.MainActivity")) {
                // Reached when ChatActivity or the tablet MainActivity is in front. Running
                // services are scanned for one whose short class name is .service.LongpollService,
                // matched case-insensitively.
                boolean longpoll = false;
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    String serv = service.service.getShortClassName();

                    if (serv.equalsIgnoreCase(".service.LongpollService")) {
                        longpoll = true;
                    }
                }
                //only play sound if longpoll service is not active so fake message
                if (!longpoll) {
                    // The alert plays here only when no such service was found.
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.liana_alert_android);
                    // Plays on the media stream, so it follows media volume rather than
                    // notification volume.
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.start();
                    // The player is released once the clip ends; it is not kept between messages.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                }
            } else {
                //notification sound needed in our end
                MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.liana_alert_android);
                // Any other activity of this app is in front, so the alert is always played here.
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }
        }
    }


    /**
     * Posts a generic notice that opens SplashActivity, then plays the alert sound.
     */
    private void sendNewUsersOrLocationNotification(String msg) {

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(this, SplashActivity.class);
        // Shares request code 0 with the chat notification, but the different target activity
        // keeps the two PendingIntents apart.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle("Liana").setSmallIcon(R.drawable.icon_notif).setContentIntent(resultPendingIntent).setAutoCancel(true).setContentText(msg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_notif);
            // The large icon is set only on Lollipop and later.
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_notif));
        }

        // Id 2 is separate from NOTIFICATION_ID, so these notices replace each other but never a
        // chat notification.
        mNotificationManager.notify(2, mBuilder.build());

        // Playback starts on the main thread, so the release callback doesn't depend on this
        // worker thread, which the IntentService stops once its queue is empty.
        Handler mHandler = new Handler(getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // MediaPlayer.create returns null when no player can be made; the resulting
                // exception is caught here so the notice still stands.
                try {

                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.liana_alert_android);
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


}
