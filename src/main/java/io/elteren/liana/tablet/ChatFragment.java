/*
 * Shows one conversation with another user, named by the fragment arguments user_id, display_name
 * and avatar_url. onCreateView shows messages stored locally and then asks the server for the
 * conversation. The reply, handled in success, replaces the list, rewrites the local copy and
 * decides whether older pages may be loaded; the paging listener then fetches older messages keyed
 * by lastMessageId. While the fragment is resumed it is registered on the bus, so gotMessage
 * receives long-poll results to add incoming messages, play sounds and apply delivery and read
 * receipts. send adds a message to the list and the database at once, then posts it with or
 * without the sender's coordinates, depending on the per-user location toggle kept in Profile.
 */
package io.elteren.liana.tablet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.activeandroid.ActiveAndroid;
import com.squareup.otto.Subscribe;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.Utils;
import io.elteren.liana.adapters.ChatAdapter;
import io.elteren.liana.beans.General;
import io.elteren.liana.beans.MessageEvent;
import io.elteren.liana.beans.MessageReadEvent;
import io.elteren.liana.beans.RefreshBadgeEvent;
import io.elteren.liana.beans.response.Coordinate;
import io.elteren.liana.beans.response.Longpoll;
import io.elteren.liana.beans.response.Message;
import io.elteren.liana.beans.response.MessageWithLocation;
import io.elteren.liana.fragments.MessagesFragment;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.views.ChatListView;
import io.elteren.liana.views.ChatShowCaseDialog;
import io.elteren.liana.views.DrawerArrowDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatFragment extends Fragment implements Callback<Message[]> {
    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.btnLocation)
    ImageView mBtnLocation;
    @InjectView(R.id.newMsg)
    EditText mNewMsg;
    @InjectView(android.R.id.list)
    ChatListView mList;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.progressBar)
    ProgressBar mProgressBar;
    private Bundle bundle;
    private ArrayList<Message> messagesList;
    private ChatAdapter mAdapter;
    private String userID;
    private Profile profile;
    /**
     * Coordinates used by the most recent send. Each send resets them to null and sets them only
     * when location is on.
     */
    private String lat;
    private String lng;
    /**
     * Id of the first message in the latest reply, sent as the cursor for the next request. It is
     * "0" for the first request and after any empty reply.
     */
    private String lastMessageId = "0";
    /**
     * Per-user flag, keyed by user id, saying whether sent messages carry the sender's
     * coordinates. onCreateView replaces it with the map from Profile, and location writes it back
     * on each toggle.
     */
    private HashMap<String, Boolean> chatLocationStatus = new HashMap<>();
    private DrawerArrowDrawable drawerArrowDrawable;
    private boolean firstTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.activity_chat, container, false);
        ButterKnife.inject(this, v);

        // Arguments must be set: every user-specific lookup below reads this bundle.
        bundle = getArguments();
        mTitle.setText(bundle.getString("display_name"));

        profile = Profile.getInstance(getActivity());
        // An existing entry for this user keeps its saved state, and a user seen for the first
        // time defaults to sharing location. When Profile has no map yet, a new one is created and
        // stored straight away. In the branch with an existing map, the map is handed back to
        // Profile only from location.
        chatLocationStatus = Profile.getInstance(getActivity()).getChatLocationStatuses();
        if (chatLocationStatus != null) {
            if (chatLocationStatus.containsKey(bundle.getString("user_id"))) {
                Boolean locationStatus = chatLocationStatus.get(bundle.getString("user_id"));
                mBtnLocation.setActivated(locationStatus);
            } else {
                chatLocationStatus.put(bundle.getString("user_id"), true);
                mBtnLocation.setActivated(true);
            }
        } else {
            chatLocationStatus = new HashMap<String, Boolean>();
            chatLocationStatus.put(bundle.getString("user_id"), true);
            mBtnLocation.setActivated(true);
            profile.setChatLocationStatus(chatLocationStatus);
        }

        // The introductory dialog goes through the platform fragment manager, not the support one.
        // setCancelable(false) stops back or an outside touch from dismissing it.
        if (profile.isFirstTime()) {
            ChatShowCaseDialog chatShowCaseDialogFragment = ChatShowCaseDialog.newInstance();
            chatShowCaseDialogFragment.setCancelable(false);
            chatShowCaseDialogFragment.show(getActivity().getFragmentManager(), "done_dialog");
        }

        // The back arrow appears only when the argument "back" is the string "true"; otherwise the
        // button takes no space in the layout.
        if (bundle.getString("back") != null && bundle.getString("back").equals("true")) {
            mBtnBack.setVisibility(View.VISIBLE);
            setBackArrow();
        } else {
            mBtnBack.setVisibility(View.GONE);
        }

        userID = bundle.getString("user_id");
        mProgressBar.setVisibility(View.GONE);

        // Stored messages for this user fill the list at once while the server request below is in
        // flight. A null result from the database becomes an empty list.
        messagesList = DatabaseUtils.getInstance().getMessagesForUser(userID);

        if (messagesList == null) {
            messagesList = new ArrayList<Message>();
        }

        mAdapter = new ChatAdapter(getActivity(), messagesList, bundle.getString("avatar_url"));
        // Paging stays off until the first server reply shows a full page.
        mList.setHasMoreItems(false);
        mList.setPagingableListener(new ChatListView.Pagingable() {

            @Override
            public void onLoadMoreItems() {
                // Requests the page before lastMessageId. An empty reply, or one starting with the
                // same id as the cursor, means there is nothing older, so paging stops. Otherwise
                // the cursor moves to the reply's first id, the page goes to the list, and the
                // selection is set to the new page size minus the previous one before messagesList
                // is replaced. For example, a 20-message page after a 15-message one selects
                // position 5. A failed request changes nothing.
                LianaApp.apiClient.getMessagesWithUser(bundle.getString("user_id"), lastMessageId, new Callback<Message[]>() {
                    @Override
                    public void success(Message[] messages, Response response) {
                        ArrayList<Message> newMessagesList = new ArrayList<Message>(Arrays.asList(messages));
                        if (newMessagesList.size() > 0) {
                            if (lastMessageId.equals(newMessagesList.get(0).get_id())) {
                                mList.setHasMoreItems(false);
                            } else {
                                lastMessageId = newMessagesList.get(0).get_id();
                                mList.onFinishLoading(true, newMessagesList);
                                mList.setSelection(newMessagesList.size() - messagesList.size());
                                messagesList = newMessagesList;
                            }
                        } else {
                            mList.setHasMoreItems(false);
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        });

        mList.setAdapter(mAdapter);

        // The fragment itself is the callback, so the reply lands in success or failure below.
        LianaApp.apiClient.getMessagesWithUser(bundle.getString("user_id"), lastMessageId, this);

        return v;
    }

    void setBackArrow() {
        Resources resources = this.getResources();

        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));

        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

    @Override
    public void success(Message[] messages, Response response) {
        try {
            ArrayList<Message> newMessagesList = new ArrayList<Message>(Arrays.asList(messages));
            mProgressBar.setVisibility(View.GONE);

            messagesList = new ArrayList<Message>(newMessagesList);
            mAdapter = new ChatAdapter(getActivity(), messagesList, bundle.getString("avatar_url"));
            mList.setAdapter(null);
            // The cursor becomes the first message id, so a reply [a, b, c] gives "a"; an empty
            // reply resets it to "0".
            if (messages.length < 1) {
                lastMessageId = "0";
            } else {
                lastMessageId = messagesList.get(0).get_id();
            }

            // A reply of fewer than 15 messages is taken as the whole conversation, so paging is
            // turned off; 15 or more allows loading older ones.
            if (messagesList.size() < 15) {
                mList.setHasMoreItems(false);
            } else {
                mList.setHasMoreItems(true);
            }
            mList.setAdapter(mAdapter);
            // The local conversation is deleted first, outside the transaction. The reply is then
            // saved inside one transaction, which endTransaction in finally always closes. The
            // inserts are committed only if setTransactionSuccessful was reached.
            DatabaseUtils.getInstance().deleteConversation(bundle.getString("user_id"));
            ActiveAndroid.beginTransaction();
            try {
                for (Message newMessage : newMessagesList) {
                    // Each saved message takes its avatar from the arguments.
                    newMessage.getWith().setAvatarUrl(bundle.getString("avatar_url"));
                    DatabaseUtils.getInstance().saveMessage(newMessage);
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            // On tablets, the id of the adapter's last message is posted as read on the bus.
            // Nothing is posted for an empty conversation.
            if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                if (mAdapter.getCount() > 0) {
                    BusProvider.getInstance().post(new MessageReadEvent(mAdapter.getItem(mAdapter.getCount() - 1).get_id(), true));
                }
            }
        } catch (Exception ex) {
            // Any exception in this method, including one from a fragment no longer attached to
            // its activity, is printed and goes no further.
            ex.printStackTrace();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // No view when the chat was left before the reply.
        if (mProgressBar == null) return;
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means gotMessage runs only while
        // this chat is in the foreground. The undelivered count sets the launcher badge, and the
        // activity check drops a reply that arrives after the fragment has left its activity.
        BusProvider.getInstance().register(this);
        LianaApp.apiClient.getUndeliveredCount(new Callback<Longpoll>() {
            @Override
            public void success(Longpoll longpoll, Response response) {
                if (getActivity() == null) return;
                ShortcutBadger.with(getActivity()).count(longpoll.getUndeliveredCount());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void gotMessage(Longpoll longpoll) {
        try {
            boolean shouldUpdate = false;
            if (longpoll.getMessages() != null) {
                for (final Message m : longpoll.getMessages()) {
                    if (m.getWith().get_id().equals(bundle.getString("user_id"))) {

                        MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.liana_chat_02);
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mp.start();
                        mp.setOnCompletionListener(Utils.RELEASE_PLAYER);

                        // On the server's confirmation the message is marked read locally and a
                        // badge refresh is posted. The MessageReadEvent is posted only while the
                        // fragment is attached and the list frame holds a MessagesFragment.
                        LianaApp.apiClient.updateMessageAsRead(m.get_id(), new Callback<General>() {
                            @Override
                            public void success(General general, Response response) {
                                DatabaseUtils.getInstance().setMessageReadStatus(m.get_id());
                                BusProvider.getInstance().post(new RefreshBadgeEvent(true));
                                if (getActivity() == null) return;
                                Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.listFrame);
                                if (f instanceof MessagesFragment) {
                                    BusProvider.getInstance().post(new MessageReadEvent(m.get_id(), true));
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });

                        mAdapter.addNewMessage(m);
                    } else {
                        MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.liana_alert_android);
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mp.start();
                        mp.setOnCompletionListener(Utils.RELEASE_PLAYER);
                    }
                }
            }
            // The first loop only checks whether any receipt id is shown, so items are touched
            // only when at least one matches. For example, receipts [x, y] with only y shown mark
            // just y.
            if (longpoll.getDeliveredMessages() != null) {
                for (String s : longpoll.getDeliveredMessages()) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        if (s.equals(mAdapter.getItem(i).get_id())) {
                            shouldUpdate = true;
                        }
                    }
                }
                if (shouldUpdate) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        // Only the messages the receipt names are marked.
                        if (Arrays.asList(longpoll.getDeliveredMessages()).contains(mAdapter.getItem(i).get_id())) {
                            mAdapter.getItem(i).setDelivered(true);
                            DatabaseUtils.getInstance().setMessageDeliveredStatus(mAdapter.getItem(i).get_id());
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            if (longpoll.getReadMessages() != null) {
                // The flag is cleared here so a match in the delivery pass does not force the read
                // pass.
                shouldUpdate = false;
                for (String s : longpoll.getReadMessages()) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        if (s.equals(mAdapter.getItem(i).get_id())) {
                            shouldUpdate = true;
                        }
                    }
                }
                if (shouldUpdate) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        if (Arrays.asList(longpoll.getReadMessages()).contains(mAdapter.getItem(i).get_id())) {
                            mAdapter.getItem(i).setRead(true);
                            DatabaseUtils.getInstance().setMessageReadStatus(mAdapter.getItem(i).get_id());
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            // This final refresh covers newly appended messages even when no receipt matched.
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnLocation)
    void location() {
        if (mBtnLocation.isActivated()) {
            chatLocationStatus.put(bundle.getString("user_id"), false);
            mBtnLocation.setActivated(false);
        } else {
            chatLocationStatus.put(bundle.getString("user_id"), true);
            mBtnLocation.setActivated(true);
        }
        profile.setChatLocationStatus(chatLocationStatus);
    }

    @OnClick(R.id.btnBack)
    void back() {
        hideKeyboard();
        new Analytics().sendEvent("Chat back", "Chat", getActivity());
        getActivity().getSupportFragmentManager().popBackStack("chat", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @OnClick(R.id.btnSend)
    void send() {
        new Analytics().sendEvent("Send message", "Chat", getActivity());
        // Whitespace-only input is ignored, but the text sent keeps its original spacing, since
        // msg is taken untrimmed.
        if (!TextUtils.isEmpty(mNewMsg.getText().toString().trim())) {
            final String msg = mNewMsg.getText().toString();
            mNewMsg.setText("");
            // The local message is built from the arguments. Latitude and longitude default to 0
            // when absent, and setDate stamps the device time.
            final Message m = new Message();
            m.setText(msg);
            m.setFromMe(true);
            m.setWith(new Message.With(bundle.getString("user_id")));
            m.getWith().setDisplayName(bundle.getString("display_name"));
            m.getWith().setAvatarUrl(bundle.getString("avatar_url"));
            Message.With.Coordinate coordinate = new Message.With.Coordinate(bundle.getDouble("latitude", 0), bundle.getDouble("longitude", 0));
            Message.With.LastCoordinate lastCoordinate = new Message.With.LastCoordinate();
            lastCoordinate.setCoordinate(coordinate);
            m.getWith().setLastCoordinate(lastCoordinate);
            m.getWith().setSecondsAgo(0);
            m.setSelected(true);
            m.setDate(new Date());
            lat = null;
            lng = null;
            // With location on, the sender's coordinates from Profile go into both the local
            // message and the request; otherwise the plain send below is used.
            if (mBtnLocation.isActivated()) {
                long mID = 0;
                lat = profile.getLatitude();
                lng = profile.getLongitude();
                m.setCoordinate(new Coordinate(lat, lng));
                try {
                    // The message is shown and saved before the server answers. saveMessage
                    // returns the row id that later receives the server id; it stays 0 if saving
                    // throws.
                    mAdapter.addNewMessage(m);

                    mID = DatabaseUtils.getInstance().saveMessage(m);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A final copy is needed so the anonymous callback can read the row id.
                final long finalMID = mID;

                LianaApp.apiClient.sendMessageWithLocation(bundle.getString("user_id"), msg, lat, lng, new Callback<MessageWithLocation>() {

                    @Override
                    public void success(MessageWithLocation general, Response response) {
                        try {

                            MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.liana_chat_02);
                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mp.start();
                            mp.setOnCompletionListener(Utils.RELEASE_PLAYER);

                            m.set_id(general.get_id());
                            DatabaseUtils.getInstance().setSentMessageID(finalMID, general.get_id());
                            mAdapter.updateMessage(m);
                            mList.smoothScrollToPosition(mList.getBottom());
                            BusProvider.getInstance().post(new MessageEvent(true, m));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.chat_not_sent, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // Same order as the location branch: show and save first, then send without
                // coordinates.
                long mID = 0;
                try {
                    mAdapter.addNewMessage(m);
                    mID = DatabaseUtils.getInstance().saveMessage(m);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final long finalMID = mID;
                LianaApp.apiClient.sendMessage(bundle.getString("user_id"), msg, new Callback<Message>() {

                    @Override
                    public void success(Message general, Response response) {
                        try {

                            MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.liana_chat_02);
                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mp.start();
                            mp.setOnCompletionListener(Utils.RELEASE_PLAYER);

                            m.set_id(general.get_id());
                            DatabaseUtils.getInstance().setSentMessageID(finalMID, general.get_id());
                            mAdapter.updateMessage(m);
                            mList.smoothScrollToPosition(mList.getBottom());
                            BusProvider.getInstance().post(new MessageEvent(true, m));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.chat_not_sent, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

}
