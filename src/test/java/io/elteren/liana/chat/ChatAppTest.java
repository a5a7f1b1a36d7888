package io.elteren.liana.chat;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import io.elteren.liana.AppTest;
import io.elteren.liana.Profile;
import io.elteren.liana.activities.ChatActivity;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.beans.response.Message;
import io.elteren.liana.fragments.MessagesFragment;
import io.elteren.liana.service.LongpollService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Two users of the local server: the device's user (signed in) and the other one, who talks
 * through the server's HTTP API. Clears what Robolectric keeps in statics between tests.
 */
abstract class ChatAppTest extends AppTest {

    /** Sounds the app created, as the data sources MediaPlayer.create(context, resId) gives. */
    static final List<DataSource> sounds = new ArrayList<>();
    private static final List<ServiceController<LongpollService>> longpolls = new ArrayList<>();

    @Before
    public void resetChat() throws Exception {
        sounds.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        server.setLongpollWait(300);
    }

    /** Stops the long-polls a test started and lets their last answer arrive. */
    @After
    public void stopLongpolls() throws Exception {
        for (ServiceController<LongpollService> longpoll : longpolls) longpoll.destroy();
        longpolls.clear();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the LongpollService an activity started, as Android would. */
    static ServiceController<LongpollService> startLongpoll() {
        ServiceController<LongpollService> longpoll = Robolectric.buildService(LongpollService.class).create().startCommand(0, 1);
        longpolls.add(longpoll);
        return longpoll;
    }

    /** The launcher badge ShortcutBadger last set, or -1. */
    static int badge() {
        int count = -1;
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) count = sent.getIntExtra("badge_count", -1);
        }
        return count;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's user, past the first-run tour. */
    static String signInAnn(String email) {
        String id = signIn(email, "Ann", "Smith", 52.3702, 4.8952);
        Profile.getInstance(app()).setFirstTime(false);
        return id;
    }

    static DataSource sound(int rawId) {
        return DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + rawId);
    }

    static Intent chatWith(String userId, String displayName) {
        return new Intent(app(), ChatActivity.class).putExtra("user_id", userId).putExtra("display_name", displayName)
                .putExtra("latitude", 52.38).putExtra("longitude", 4.9);
    }

    /** The messages the device's user gets from the server for this partner, oldest first. */
    static List<Message> fetched(String me, String partner, String lastMessageId) throws Exception {
        String json = call(me, "GET", "messages/with/" + partner + (lastMessageId == null ? "" : "?lastMessageId=" + lastMessageId));
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(json, Message[].class)));
    }

    static View messagesPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessagesFragment) return f.getView();
        }
        throw new AssertionError("no messages page");
    }

    /** A row of the conversations list, as its adapter makes it. */
    static View conversationRow(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String conversationText(ListView list, int position, int id) {
        return ((TextView) conversationRow(list, position).findViewById(id)).getText().toString();
    }
}
