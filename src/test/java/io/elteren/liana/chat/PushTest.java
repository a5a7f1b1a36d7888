/*
 * Tests of GCMIntentService. After sign-in the app registers a push token with the server. A
 * message push shows a notification that opens the chat, or the tablet main screen on sw600dp,
 * unless a chat is the top activity of a foreground process, where only a sound plays. Location
 * and new-user pushes show a notification that opens the splash screen. push() imitates GCM
 * delivery and runs the service on the test thread, and notification() reads back what
 * NotificationManager holds under an id.
 */
package io.elteren.liana.chat;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import io.elteren.liana.R;
import io.elteren.liana.activities.ChatActivity;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.SplashActivity;
import io.elteren.liana.service.GCMIntentService;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends ChatAppTest {

    @Test
    public void registersForPushAndMessagePushInBackgroundNotifiesFromSender() throws Exception {
        String ann = signInAnn("ann@push.test");
        String bob = server.addUser("bob@push.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        // Set up, then paused and stopped, so the app is in the background when the push arrives.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        // Registration completes asynchronously, so the test waits until the token reaches the
        // server.
        waitFor(() -> server.getPushToken(ann) != null);
        assertTrue(server.getPushToken(ann).startsWith("APA91b"));

        server.sendMessage(bob, ann, "Free tonight?");
        // The text carries the sender prefix. The assertions below show the notification uses the
        // display name as title and the text after "Bob J.: " as body.
        push("type", "message", "fromId", bob, "fromDisplayName", "Bob J.", "text", "Bob J.: Free tonight?");
        Notification shown = notification(GCMIntentService.NOTIFICATION_ID);
        assertEquals("Bob J.", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Free tonight?", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Uri.parse("android.resource://io.elteren.liana/raw/liana_alert_android"), shown.sound);
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bob, open.getStringExtra("user_id"));
        assertEquals("Bob J.", open.getStringExtra("display_name"));
        waitFor(() -> badge() == 1);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void messagePushOnTabletOpensTabletMainScreen() throws Exception {
        signInAnn("ann2@push.test");
        push("type", "message", "fromId", "u1", "fromDisplayName", "Chris L.", "text", "Chris L.: Welcome");
        Intent open = shadowOf(notification(GCMIntentService.NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals(io.elteren.liana.tablet.MainActivity.class.getName(), open.getComponent().getClassName());
        // The tablet screen is told by the "gcm" extra that it was opened from a push.
        assertTrue(open.getBooleanExtra("gcm", false));
        assertEquals("u1", open.getStringExtra("user_id"));
    }

    @Test
    public void locationAndUsersPushesOpenTheAppAndMessagePushInFrontOnlySounds() throws Exception {
        String ann = signInAnn("ann3@push.test");
        String bob = server.addUser("bob3@push.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        push("type", "newLocation", "text", "Bob J. is near you");
        // Both location and new-user pushes use notification id 2, so the second push replaces the
        // first under the same id.
        assertEquals("Bob J. is near you", notification(2).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(), shadowOf(notification(2).contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(sounds.contains(sound(R.raw.liana_alert_android)));
        push("type", "newUsers", "text", "3 new people near you");
        assertEquals("3 new people near you", notification(2).extras.getString(Notification.EXTRA_TEXT));

        // Faking a running task with ChatActivity on top makes the app look in front to the
        // service.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), ChatActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        sounds.clear();
        server.sendMessage(bob, ann, "Hi");
        push("type", "message", "fromId", bob, "fromDisplayName", "Bob J.", "text", "Bob J.: Hi");
        // With a chat in front there is no message notification, but the alert sound still plays
        // and the badge still counts.
        assertNull(notification(GCMIntentService.NOTIFICATION_ID));
        assertTrue(sounds.contains(sound(R.raw.liana_alert_android)));
        waitFor(() -> badge() == 1);
    }

    @Test
    public void messagePushWithTheAppInTheBackgroundButInRecentsNotifies() throws Exception {
        signInAnn("ann4@push.test");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), ChatActivity.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
        // The top task is the same as before, but the process importance is CACHED. The test
        // expects a notification, so a chat on top alone is not enough to suppress it.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));

        push("type", "message", "fromId", "u1", "fromDisplayName", "Chris L.", "text", "Chris L.: Welcome");
        assertNotNull(notification(GCMIntentService.NOTIFICATION_ID));
    }

    /** Delivers a push as GCM does: a broadcast to the app, whose receiver hands it to GCMIntentService. */
    private static void push(String... extras) {
        // The action GCM uses to deliver a received push to an app.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Extras are key and value pairs. An odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        app().sendBroadcast(push);
        // Running the main looper lets the receiver handle the broadcast and start the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Other services may have been started before, so the queue is read until
        // GCMIntentService. A null means the queue ran out, and the assertion fails the test.
        do {
            started = shadowOf(app()).getNextStartedService();
            assertNotNull("GCMIntentService not started", started);
        } while (!GCMIntentService.class.getName().equals(started.getComponent().getClassName()));
        // handleIntent runs the IntentService's work on the test thread instead of a worker
        // thread.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        // A second idle runs what the service posted to the main thread, such as the badge update
        // and the sound.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Notification notification(int id) {
        // Returns null when no notification is held under the id, which the foreground case relies
        // on.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }
}
