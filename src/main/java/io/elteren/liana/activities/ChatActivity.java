/*
 * Shows a one-to-one chat with the user named by the launching intent's "user_id" extra. loadChat
 * first fills the list from the local database, then asks the API for the newest page, and success
 * replaces the list and rewrites the stored conversation. Older pages are fetched through the
 * list's paging listener, using lastMessageId as the cursor. While resumed, the activity is
 * registered on the event bus, so gotMessage gets long-poll results (new messages, delivery and
 * read receipts) and networkUp refetches. send shows and stores an outgoing message at once, then
 * posts it with or without coordinates depending on the location toggle, and stores the server id
 * on success.
 */
package io.elteren.liana.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import io.elteren.liana.beans.response.Coordinate;
import io.elteren.liana.beans.response.Longpoll;
import io.elteren.liana.beans.response.Message;
import io.elteren.liana.beans.response.MessageWithLocation;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.LongpollService;
import io.elteren.liana.views.ChatListView;
import io.elteren.liana.views.ChatShowCaseDialog;
import io.elteren.liana.views.DrawerArrowDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is itself the Retrofit callback for every newest-page request, from loadChat and
 * from networkUp.
 */
public class ChatActivity extends ListActivity implements Callback<Message[]> {

	@InjectView(R.id.btnBack)
	ImageView mBtnBack;

	@InjectView(R.id.title)
	TextView mTitle;

	@InjectView(R.id.actionBar)
	RelativeLayout mActionBar;

	@InjectView(R.id.newMsg)
	EditText mNewMsg;

	@InjectView(R.id.btnLocation)
	ImageView mBtnLocation;

	@InjectView(R.id.textLayout)
	RelativeLayout mTextLayout;

	@InjectView(R.id.btnSend)
	ImageButton mBtnSend;

	@InjectView(R.id.bottom)
	RelativeLayout mBottom;

	@InjectView(R.id.progressBar)
	ProgressBar mProgressBar;


	@InjectView(android.R.id.list)
	ChatListView mList;

	private Profile profile;

	/**
	 * Paging cursor: "0" asks for the newest page, and it is set to the id of element 0 of each
	 * fetched page. It is reset to "0" in onNewIntent and networkUp.
	 */
	private String lastMessageId = "0";

	private Intent serviceIntent;

	private String lat;

	private String lng;

	private String userID;

	private ArrayList<Message> messagesList = new ArrayList<Message>();

	private ChatAdapter mAdapter;

	private DrawerArrowDrawable drawerArrowDrawable;

	/**
	 * Location toggle per chat partner id, persisted as a whole map through the profile.
	 */
	private HashMap<String, Boolean> chatLocationStatus = new HashMap<String, Boolean>();


	/**
	 * Lets onResume skip the database reload on the first resume, since onCreate has just loaded
	 * the chat.
	 */
	private boolean firstTime = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set content view
		setContentView(R.layout.activity_chat);

		// ButterKnife
		ButterKnife.inject(this);

		// Add screen to analytics
		Analytics analytics = new Analytics();
		analytics.sendTracking("Chat screen", this);

		// Back arrow color
		setBackArrow();

		// Fetch users profile
		profile = Profile.getInstance(this);

		loadChat();

	}

	/**
	 * Called from onCreate and onNewIntent, so every read of the partner's details goes through
	 * getIntent() rather than a stored copy.
	 */
	private void loadChat() {


		mTitle.setText(getIntent().getStringExtra("display_name"));
		// Location Status for each Chat
		chatLocationStatus = Profile.getInstance(this).getChatLocationStatuses();
		// A missing entry defaults to location on. Only the branch with no stored map writes back
		// to the profile; a new key added to an existing map is saved only when the location
		// button is later pressed.
		if (chatLocationStatus != null) {
			if (chatLocationStatus.containsKey(getIntent().getStringExtra("user_id"))) {
				Boolean locationStatus = chatLocationStatus.get(getIntent().getStringExtra("user_id"));
				mBtnLocation.setActivated(locationStatus);
			} else {
				chatLocationStatus.put(getIntent().getStringExtra("user_id"), true);
				mBtnLocation.setActivated(true);
			}
		} else {
			chatLocationStatus = new HashMap<String, Boolean>();
			chatLocationStatus.put(getIntent().getStringExtra("user_id"), true);
			mBtnLocation.setActivated(true);
			profile.setChatLocationStatus(chatLocationStatus);
		}


		// Show "ChatShowCase" to the user only the first time
		if (profile.isFirstTime()) {
			ChatShowCaseDialog newFragment = new ChatShowCaseDialog();
			newFragment = ChatShowCaseDialog.newInstance();
			newFragment.setCancelable(false);
			newFragment.show(getFragmentManager(), "done_dialog");
		}


		userID = getIntent().getStringExtra("user_id");
		// Cached messages are shown straight away. A null result from the database becomes an
		// empty list, so the adapter never gets null.
		mProgressBar.setVisibility(View.GONE);
		messagesList = DatabaseUtils.getInstance().getMessagesForUser(userID);
		if (messagesList == null) {
			messagesList = new ArrayList<Message>();
		}
		mAdapter = new ChatAdapter(ChatActivity.this, messagesList, getIntent().getStringExtra("avatar_url"));

		// Paging
		mList.setHasMoreItems(false);
		mList.setPagingableListener(new ChatListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// Asks for the page before the current cursor; the callback decides whether any
				// older messages remain.
				LianaApp.apiClient.getMessagesWithUser(getIntent().getStringExtra("user_id"), lastMessageId, new Callback<Message[]>() {
					@Override
					public void success(Message[] messages, Response response) {

						ArrayList<Message> newMessagesList = new ArrayList<Message>(Arrays.asList(messages));

						if (newMessagesList.size() > 0) {
							// A returned page whose first id equals the cursor means nothing older
							// came back, so paging stops. Otherwise the cursor moves to that id.
							if (lastMessageId.equals(newMessagesList.get(0).get_id())) {
								mList.setHasMoreItems(false);
							} else {
								lastMessageId = newMessagesList.get(0).get_id();
								mList.onFinishLoading(true, newMessagesList);
								// Keeps the view near the rows that were on screen. For example,
								// 30 returned messages against 15 held gives selection 30 - 15 + 1
								// = 16.
								mList.setSelection(newMessagesList.size() - messagesList.size() + 1);
								messagesList = newMessagesList;


							}

						} else {
							mList.setHasMoreItems(false);
						}
					}

					// A failed page request is ignored, and the paging state stays as it was.
					@Override
					public void failure(RetrofitError error) {


					}
				});

			}
		});

		setListAdapter(mAdapter);

		// The result goes to this activity's success or failure.
		LianaApp.apiClient.getMessagesWithUser(getIntent().getStringExtra("user_id"), lastMessageId, this);
	}

	/**
	 * Replaces the shown list with the server page and sets the cursor from its first element, or
	 * "0" when the page is empty. Paging is enabled only for pages of 15 or more: 14 messages
	 * disable it, and 15 enable it.
	 */
	@Override
	public void success(Message[] messages, Response response) {

		ArrayList<Message> newMessagesList = new ArrayList<Message>(Arrays.asList(messages));

		mProgressBar.setVisibility(View.GONE);
		messagesList = new ArrayList<Message>(newMessagesList);
		mAdapter = new ChatAdapter(ChatActivity.this, messagesList, getIntent().getStringExtra("avatar_url"));
		mList.setAdapter(null);

		if (messages.length < 1) {
			lastMessageId = "0";
		} else {
			lastMessageId = messagesList.get(0).get_id();
		}

		if (messagesList.size() < 15) {
			mList.setHasMoreItems(false);
		} else {
			mList.setHasMoreItems(true);
		}


		setListAdapter(mAdapter);

		// The cached conversation is deleted first, outside the transaction. Every message is then
		// saved in one ActiveAndroid transaction, which commits only if setTransactionSuccessful
		// is reached before endTransaction in the finally block.
		DatabaseUtils.getInstance().deleteConversation(getIntent().getStringExtra("user_id"));

		ActiveAndroid.beginTransaction();
		try {
			for (Message message : newMessagesList) {
				// The intent's avatar URL is copied onto each message's partner before saving.
				message.getWith().setAvatarUrl(getIntent().getStringExtra("avatar_url"));
				DatabaseUtils.getInstance().saveMessage(message);

			}

			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * setIntent is required so that the getIntent() calls in loadChat read the new partner's
	 * extras. The cursor and list are reset before reloading.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		lastMessageId = "0";
		messagesList.clear();
		loadChat();
	}

	/**
	 * On failure only the progress bar changes, so the cached messages stay on screen.
	 */
	@Override
	public void failure(RetrofitError error) {
		mProgressBar.setVisibility(View.GONE);
	}


	/**
	 * Starts LongpollService on every resume and registers on the bus. Each resume after the first
	 * reloads the list from the database.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Start Service
		serviceIntent = new Intent(this, LongpollService.class);
		startService(serviceIntent);

		// Register to our bus
		BusProvider.getInstance().register(this);

		// Fetch messages
		if (!firstTime) {
			messagesList = DatabaseUtils.getInstance().getMessagesForUser(userID);
			mAdapter = new ChatAdapter(ChatActivity.this, messagesList, getIntent().getStringExtra("avatar_url"));
			setListAdapter(mAdapter);
		}
		firstTime = false;

	}

	@Override
	public void onPause() {
		// Unregistering stops bus deliveries to gotMessage and networkUp while paused.
		super.onPause();

		// Unregister from our bus
		BusProvider.getInstance().unregister(this);

	}

	/**
	 * Handles one long-poll result. Each new message from this chat's partner plays the chat
	 * sound, is marked read on the server, is added to the adapter and scrolls the list. A message
	 * from anyone else only plays the alert sound. Delivery and read receipts are then applied to
	 * the adapter.
	 */
	@Subscribe
	public void gotMessage(Longpoll longpoll) {

		try {

			if (longpoll.getMessages() != null) {
				for (final Message m : longpoll.getMessages()) {

					if (m.getWith().get_id().equals(getIntent().getStringExtra("user_id"))) {

						MediaPlayer mp = MediaPlayer.create(ChatActivity.this, R.raw.liana_chat_02);
						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mp.setOnCompletionListener(Utils.RELEASE_PLAYER);
						mp.start();

						// Read marking is asynchronous. The message is added to the adapter below
						// without waiting, and the local read flag is set only when the server
						// confirms.
						LianaApp.apiClient.updateMessageAsRead(m.get_id(), new Callback<General>() {
							@Override
							public void success(General general, Response response) {

								DatabaseUtils.getInstance().setMessageReadStatus(m.get_id());

								mAdapter.notifyDataSetChanged();
							}

							@Override
							public void failure(RetrofitError error) {

							}
						});

						mAdapter.addNewMessage(m);
						mList.smoothScrollToPosition(mList.getBottom());


					} else {
						MediaPlayer mp = MediaPlayer.create(ChatActivity.this, R.raw.liana_alert_android);
						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mp.setOnCompletionListener(Utils.RELEASE_PLAYER);
						mp.start();
					}

				}
			}

			// First checks whether any receipt id is among the shown messages, then marks only
			// matching items in memory and in the database. Example: receipt ["a","c"] with
			// adapter ids a and b sets shouldUpdate, and only a is marked.
			boolean shouldUpdate = false;
			if (longpoll.getDeliveredMessages() != null) {

				// Update if needed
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

			// Same two passes for read receipts, with the flag cleared first.
			if (longpoll.getReadMessages() != null) {

				// Update if needed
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

			mAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			// Any exception is printed and swallowed, which also skips the rest of that poll's
			// handling.
			e.printStackTrace();
		}

	}

	/**
	 * Flips the toggle for the current partner and persists the whole map.
	 */
	@OnClick(R.id.btnLocation)
	void location() {

		if (mBtnLocation.isActivated()) {
			chatLocationStatus.put(getIntent().getStringExtra("user_id"), false);
			mBtnLocation.setActivated(false);

		} else {
			chatLocationStatus.put(getIntent().getStringExtra("user_id"), true);
			mBtnLocation.setActivated(true);
		}

		profile.setChatLocationStatus(chatLocationStatus);

	}

	@OnClick(R.id.btnBack)
	void back() {
		hideKeyboard();
		Analytics analytics = new Analytics();
		analytics.sendEvent("Chat back", "Chat", this);
		finish();
	}

	private void hideKeyboard() {
		// Does nothing when no view has focus.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	void setBackArrow() {
		final Resources resources = getResources();
		drawerArrowDrawable = new DrawerArrowDrawable(resources);
		drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
		mBtnBack.setImageDrawable(drawerArrowDrawable);
		drawerArrowDrawable.setParameter(1f);
	}

	@OnClick(R.id.btnSend)
	void send() {

		// Blank or whitespace-only input sends nothing. Non-blank text is sent untrimmed.
		if (TextUtils.isEmpty(mNewMsg.getText().toString().trim())) {
			return;
		}

		Analytics analytics = new Analytics();
		analytics.sendEvent("Send message", "Chat", this);

		final String msg = mNewMsg.getText().toString();
		mNewMsg.setText("");
		final Message m = new Message();
		m.setText(msg);
		m.setFromMe(true);
		// The partner data and its coordinate come from intent extras, with latitude and longitude
		// defaulting to 0.0.
		Message.With with = new Message.With(getIntent().getStringExtra("user_id"));
		with.setDisplayName(getIntent().getStringExtra("display_name"));
		with.setAvatarUrl(getIntent().getStringExtra("avatar_url"));

		// Location
		Message.With.Coordinate coordinate = new Message.With.Coordinate(getIntent().getDoubleExtra("latitude", 0.0), getIntent().getDoubleExtra("longitude", 0.0));
		Message.With.LastCoordinate lastCoordinate = new Message.With.LastCoordinate();
		lastCoordinate.setCoordinate(coordinate);
		lastCoordinate.setSecondsAgo(0.0);
		with.setLastCoordinate(lastCoordinate);

		with.setSecondsAgo(0.0F);
		m.setWith(with);
		m.setDate(new Date());

		// mID stays 0 if saving the message throws, and that 0 is then passed to setSentMessageID.
		lat = null;
		lng = null;
		long mID = 0;

		// With location on, the profile's current coordinates are attached to the message and sent
		// with it.
		if (mBtnLocation.isActivated()) {
			lat = profile.getLatitude();
			lng = profile.getLongitude();
			m.setCoordinate(new Coordinate(lat, lng));

			try {
				mAdapter.addNewMessage(m);
				mID = DatabaseUtils.getInstance().saveMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Effectively-final copy so the anonymous callback can capture the row id.
			final long finalMID = mID;

			LianaApp.apiClient.sendMessageWithLocation(getIntent().getStringExtra("user_id"), msg, lat, lng, new Callback<MessageWithLocation>() {
				@Override
				public void success(MessageWithLocation general, Response response) {


					try {
						// Links the local row to the server id, then updates the shown message and
						// posts a MessageEvent for other bus subscribers.
						DatabaseUtils.getInstance().setSentMessageID(finalMID, general.get_id());
						MediaPlayer mp = MediaPlayer.create(ChatActivity.this, R.raw.liana_chat_02);
						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mp.setOnCompletionListener(Utils.RELEASE_PLAYER);
						mp.start();
						m.set_id(general.get_id());
						mAdapter.updateMessage(m);
						mList.smoothScrollToPosition(mList.getBottom());

						BusProvider.getInstance().post(new MessageEvent(true, m));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// On failure only a toast is shown. The message stays in the adapter and
					// database without a server id.
					Toast.makeText(ChatActivity.this, R.string.chat_not_sent, Toast.LENGTH_LONG).show();
				}
			});

		} else {

			// Without location, the message is stored and shown the same way and sent without
			// coordinates.
			try {
				mAdapter.addNewMessage(m);
				mID = DatabaseUtils.getInstance().saveMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
			}

			final long finalMID = mID;

			LianaApp.apiClient.sendMessage(getIntent().getStringExtra("user_id"), msg, new Callback<Message>() {
				@Override
				public void success(Message general, Response response) {


					try {
						DatabaseUtils.getInstance().setSentMessageID(finalMID, general.get_id());
						MediaPlayer mp = MediaPlayer.create(ChatActivity.this, R.raw.liana_chat_02);
						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mp.setOnCompletionListener(Utils.RELEASE_PLAYER);
						mp.start();
						m.set_id(general.get_id());
						mAdapter.updateMessage(m);
						mList.smoothScrollToPosition(mList.getBottom());

						BusProvider.getInstance().post(new MessageEvent(true, m));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					Toast.makeText(ChatActivity.this, R.string.chat_not_sent, Toast.LENGTH_LONG).show();
				}
			});

		}


	}


	@Subscribe
	public void networkUp(Boolean up) {
		// When true is posted on the bus, the chat is fetched again from the newest page, as in
		// onNewIntent.
		if (up) {
			// The reply goes to success, which replaces the list and rewrites the cached
			// conversation.
			lastMessageId = "0";
			LianaApp.apiClient.getMessagesWithUser(getIntent().getStringExtra("user_id"), lastMessageId,
					this);
		}
	}
}
