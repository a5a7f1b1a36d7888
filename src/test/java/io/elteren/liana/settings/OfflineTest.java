/*
 * Checks the offline screen against a simulated network. The first test opens a chat with one
 * message, drops the connection through the connectivity shadow, and runs InternetService so it
 * launches NetworkDownActivity. It then restores the network and broadcasts the change: the
 * offline screen must finish, and the resumed chat must load the message sent in between. The
 * second test checks that a change broadcast while still offline leaves that screen open.
 */
package io.elteren.liana.settings;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import io.elteren.liana.activities.ChatActivity;
import io.elteren.liana.activities.NetworkDownActivity;
import io.elteren.liana.service.InternetService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class OfflineTest extends SettingsBase {

    @Test
    public void offlineScreenComesOnTopAndGoesWhenTheNetworkIsBackAndTheChatReloads() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the drop.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // nanoTime makes the address unique on every run against the server.
        String bob = server.addUser("bob" + System.nanoTime() + "@liana.local", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        server.sendMessage(bob, userId, "hello");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("user_id", bob).putExtra("display_name", "Bob J.")).setup();
        ListView messages = chat.get().getListView();
        // The chat loads asynchronously, and one message means its first load is done.
        waitFor(() -> messages.getAdapter().getCount() == 1);

        // The network drops; the connectivity check (InternetService, which the main screen runs) opens the offline screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Starting the service directly runs its connectivity check once, with no main screen
        // involved.
        Robolectric.buildService(InternetService.class).create().startCommand(0, 1);
        Intent down = shadowOf(app).getNextStartedActivity();
        assertEquals(NetworkDownActivity.class.getName(), down.getComponent().getClassName());
        // The chat is paused because the offline screen now covers it.
        chat.pause();
        ActivityController<NetworkDownActivity> offline = Robolectric.buildActivity(NetworkDownActivity.class, down).setup();
        // This message is sent while offline, so only a reload after the chat resumes can show it.
        server.sendMessage(bob, userId, "are you there?");

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast must make the offline screen finish itself once a network is active again.
        waitFor(() -> offline.get().isFinishing());
        // As Android does: the screen below comes back before the finished one is destroyed.
        offline.pause();
        chat.resume();
        offline.stop().destroy();
        // A second message shows that the chat reloaded when it resumed.
        waitFor(() -> messages.getAdapter().getCount() == 2);
    }

    @Test
    public void offlineScreenStaysWhenTheNetworkChangesButIsStillDown() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<NetworkDownActivity> offline = Robolectric.buildActivity(NetworkDownActivity.class).setup();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper's queue lets any work the broadcast posts happen before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offline.get().isFinishing());
    }
}
