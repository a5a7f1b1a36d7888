/*
 * Shows a conversation as a list of chat bubbles, one Message per row, in a ListView-style
 * adapter. getView inflates or reuses the row layout and binds it through a fresh ViewHolder. It
 * marks incoming unread messages as read on the server, in the local database and on the badge. It
 * then decides whether to show a relative-time header by comparing the message's calendar fields
 * with those of the row above, and fills either the right bubble for own messages or the left
 * bubble for incoming ones. The messages field is the only data source for getItem, getCount and
 * getView, and addNextPage, addNewMessage, updateMessage and the delete callbacks all mutate it.
 */
package io.elteren.liana.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.LianaApp;
import io.elteren.liana.R;
import io.elteren.liana.activities.ChatLocationActivity;
import io.elteren.liana.beans.General;
import io.elteren.liana.beans.MessageEvent;
import io.elteren.liana.beans.RefreshBadgeEvent;
import io.elteren.liana.beans.response.Longpoll;
import io.elteren.liana.beans.response.Message;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.tablet.ChatLocationFragment;
import io.elteren.liana.tablet.MainActivity;
import io.elteren.liana.views.RoundedTransform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatAdapter extends ArrayAdapter<Message> {

    private Context context;
    /**
     * URL of the other participant's avatar, drawn on every incoming row and passed on when that
     * row's location is opened.
     */
    private String avatarUrl;

    /**
     * Backing list read by getItem, getCount and getView; the constructor shares it with the
     * superclass, but addNextPage later replaces it with a different list.
     */
    private ArrayList<Message> messages = new ArrayList();

    public ChatAdapter(Context context, ArrayList<Message> messages, String avatarUrl) {
        super(context, R.layout.item_bubble, messages);
        this.messages = messages;
        this.context = context;
        this.avatarUrl = avatarUrl;
    }

    /**
     * Prepends a page: the current rows are appended to the argument, and the argument becomes the
     * new backing list, so it is mutated and kept. Example: current [c, d] and page [a, b] give
     * [a, b, c, d], with the page rows in front.
     */
    public void addNextPage(ArrayList<Message> messages) {
        messages.addAll(this.messages);
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Only the id is copied, onto the row holding this message; the other fields of the argument
     * are ignored. Throws IndexOutOfBoundsException if the message is not in the list.
     */
    public void updateMessage(Message message) {
        getItem(messages.indexOf(message)).set_id(message.get_id());

        notifyDataSetChanged();
    }

    /**
     * Appends at the end, the opposite side from addNextPage; a new own message shows as sending
     * until updateMessage gives it an id.
     */
    public void addNewMessage(Message message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    /**
     * Overridden to read the messages field rather than the superclass's storage, which stops
     * tracking the data once addNextPage swaps the list.
     */
    @Override
    public Message getItem(int position) {

        return messages.get(position);


    }


    /**
     * Counts the messages field for the same reason, so positions stay aligned with getItem after
     * addNextPage.
     */
    @Override
    public int getCount() {

        return messages.size();

    }


    /**
     * Builds one row. The steps are: mark an incoming message read, choose the time header, then
     * fill exactly one of the two bubbles and hide the other.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row keeps the visibility, text and listeners of the message it last showed,
        // which is why each branch below resets both states of every view it touches.
        if (convertView == null) {

            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_bubble, parent, false);

        }


        // A new holder is bound on every call, including for recycled rows, because none is stored
        // on the view.
        ViewHolder holder = new ViewHolder(convertView);


        final Message mMessageItem = getItem(position);

        // Only incoming unread messages are handled here; own messages are never marked read by
        // this adapter.
        if (!mMessageItem.isRead() && !mMessageItem.isFromMe()) {

            // The flag is set locally first, so the redraw requested next sees the message as read
            // and does not start the server call again.
            mMessageItem.setRead(true);

            notifyDataSetChanged();


            // On success the local database copy is marked read too; on failure nothing is undone,
            // so the row stays read locally.
            LianaApp.apiClient.updateMessageAsRead(mMessageItem.get_id(), new Callback<General>() {
                @Override
                public void success(General general, Response response) {

                    DatabaseUtils.getInstance().setMessageReadStatus(mMessageItem.get_id());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });

            // On tablets the context must be a MainActivity, since it is cast without a check, and
            // the badge is refreshed through it and a bus event.
            if (this.context.getResources().getBoolean(R.bool.isTablet)) {

                ((MainActivity) context).setBadge();

                BusProvider.getInstance().post(new RefreshBadgeEvent(true));

            } else {

                // On phones the launcher icon badge is set to the server's undelivered count once
                // that reply arrives.
                LianaApp.apiClient.getUndeliveredCount(new Callback<Longpoll>() {
                    @Override
                    public void success(Longpoll longpoll, Response response) {
                        ShortcutBadger.with(context).count(longpoll.getUndeliveredCount()); // number counts as an unread count

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        }

        // timeSent is now minus secondsAgo, so difference comes out at about secondsAgo × 1000 ms;
        // each unit below is a whole-number truncation of it.
        Date timeSent = getDateFromSecondsAgo(mMessageItem.getSecondsAgo());

        Date now = new Date();

        long difference = now.getTime() - timeSent.getTime();

        long seconds = (long) (difference / 1000f);

        // Example: secondsAgo 5400 gives difference 5,400,000 ms, so hours = 1, total minutes = 90
        // and leftover minutes = 30.
        long hours = (long) (difference / 3.6e+6f);

        // minutes left over after the full hours
        long minutes = (long) (difference / 60000f);
        minutes = minutes - 60 * hours;

        // Months use a fixed 30-day length (2.592e9 ms) and years a fixed 365-day length
        // (3.1536e10 ms). Example: 45 days ago gives days = 45, months = 1 and years = 0.
        long days = (long) (difference / 8.64e+7f);
        long months = (long) (difference / 2.592e+9f);
        long years = (long) (difference / 3.1536e+10f);

        // Calendar fields of the send time in the device's default time zone; a header is shown
        // only when the field at the chosen level differs from the row above.
        long currentMinute = getMinute(mMessageItem.getSecondsAgo());
        long currentHour = getHour(mMessageItem.getSecondsAgo());
        long currentDay = getDay(mMessageItem.getSecondsAgo());
        long currentMonth = getMonth(mMessageItem.getSecondsAgo());
        long currentYear = getYear(mMessageItem.getSecondsAgo());

        long previousMinute;
        long previousHour;
        long previousDay;
        long previousMonth;
        long previousYear;

        // For the first row, every previous value is 0, so its header shows unless its own field
        // at that level is also 0.
        if (position != 0) {

            previousMinute = getMinute(getItem(position - 1).getSecondsAgo());
            previousHour = getHour(getItem(position - 1).getSecondsAgo());
            previousDay = getDay(getItem(position - 1).getSecondsAgo());
            previousMonth = getMonth(getItem(position - 1).getSecondsAgo());
            previousYear = getYear(getItem(position - 1).getSecondsAgo());

        } else {

            previousMinute = 0;
            previousHour = 0;
            previousDay = 0;
            previousMonth = 0;
            previousYear = 0;

        }

        // Made visible up front because a recycled row may have been hidden; every branch below
        // either sets the text or hides it again.
        holder.mDaySection.setVisibility(View.VISIBLE);

        // Picks the coarsest non-zero unit, in the order years, months, days, hours, minutes,
        // seconds. Example: 3 hours ago at 14:10 with the previous row at 13:50 gives hours = 3
        // and a different currentHour, so "3 hours ago" style text is shown.
        if (years == 0) {

            if (months == 0) {


                if (days == 0) {

                    if (hours == 0) {

                        if (minutes == 0) {

                            // A negative secondsAgo gives negative seconds and hides the header.
                            if (seconds >= 0 && seconds < 60 && currentMinute != previousMinute) {


                                holder.mDaySection.setText(String.format(this.context.getString(R.string.timestamp_seconds_ago), seconds));
                            } else {

                                holder.mDaySection.setVisibility(View.GONE);
                            }


                        } else if (minutes > 1 && minutes < 60 && currentMinute != previousMinute) {

                            holder.mDaySection.setText(String.format(this.context.getString(R.string.timestamp_minutes_ago), minutes));
                        } else if (minutes == 1 && currentMinute != previousMinute) {

                            holder.mDaySection.setText(String.format(this.context.getString(R.string.timestamp_minute_ago), 1));

                        } else {

                            holder.mDaySection.setVisibility(View.GONE);

                        }

                    } else if (hours > 1 && hours < 24 && currentHour != previousHour) {

                        holder.mDaySection.setText(String.format(this.context.getString(R.string.timestamp_hours_ago), hours));

                    } else if (hours == 1 && currentHour != previousHour) {

                        holder.mDaySection.setText(String.format(this.context.getString(R.string.timestamp_hour_ago), 1));
                    } else {

                        holder.mDaySection.setVisibility(View.GONE);

                    }

                } else if (days == 1 && currentDay != previousDay) {
                    holder.mDaySection.setText(String.format(this.context.getString(R.string.timestamp_day_ago), 1));
                } else if (days > 1 && days < 30 && currentDay != previousDay) {

                    holder.mDaySection.setText(String.format(this.context.getString(R.string.timestamp_days_ago), days));
                } else {

                    holder.mDaySection.setVisibility(View.GONE);

                }

            } else if (months == 1 && currentMonth != previousMonth) {

                holder.mDaySection.setText(String.format(this.context.getString(R.string.timestamp_month_ago), months));
            } else if (months > 1 && months < 12 && currentMonth != previousMonth) {

                holder.mDaySection.setText(String.format(this.context.getString(R.string.timestamp_months_ago), months));
            } else {

                holder.mDaySection.setVisibility(View.GONE);

            }


        } else if (years == 1 && currentYear != previousYear) {

            holder.mDaySection.setText(String.format(this.context.getString(R.string.timestamp_year_ago), years));
        } else if (years > 1 && currentYear != previousYear) {

            holder.mDaySection.setText(String.format(this.context.getString(R.string.timestamp_years_ago), years));
        } else {

            holder.mDaySection.setVisibility(View.GONE);

        }


        // Own messages use the right bubble; incoming ones, in the else branch, use the left
        // bubble and show the avatar.
        if (mMessageItem.isFromMe()) {

            holder.mRightBubble.setVisibility(View.VISIBLE);

            // A long press asks for confirmation, then deletes on the server. Only on success is
            // the message removed from the database and this list, the view redrawn, and a
            // MessageEvent with false posted on the bus. A failure leaves the row in place.
            holder.mRightBubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {


                    AlertDialog alert = new AlertDialog.Builder(context)
                            .setMessage(R.string.chat_delete_message)
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    LianaApp.apiClient.deleteMessage(mMessageItem.get_id(), new Callback<General>() {
                                        @Override
                                        public void success(General general, Response response) {

                                            DatabaseUtils.getInstance().deleteMessageFromDatabase(mMessageItem);

                                            messages.remove(mMessageItem);

                                            notifyDataSetChanged();


                                            BusProvider.getInstance().post(new MessageEvent(false, mMessageItem));

                                        }

                                        @Override
                                        public void failure(RetrofitError error) {

                                        }
                                    });

                                }
                            }).setNegativeButton(R.string.Cancel, null).create();

                    alert.show();

                    return true;
                }
            });


            holder.mMessageTo.setText(mMessageItem.getText());
            holder.mDeliveryStatus.setText(mMessageItem.isDelivered() ? context.getString(R.string.chat_delivered) : context.getString(R.string.chat_sent));


            // A message with a coordinate shows a pin, and tapping the bubble opens its location.
            // On tablets a ChatLocationFragment is added to detailsFrame on the back stack; on
            // phones ChatLocationActivity is started. The lat, lng and name values are the same in
            // both cases.
            if (mMessageItem.getCoordinate() != null) {

                holder.mMyPin.setVisibility(View.VISIBLE);

                holder.mRightBubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ChatAdapter.this.context.getResources().getBoolean(R.bool.isTablet)) {

                            Bundle bundle = new Bundle();

                            bundle.putString("lat", mMessageItem.getCoordinate().getLat());
                            bundle.putString("lng", mMessageItem.getCoordinate().getLng());
                            bundle.putString("name", "Me");

                            FragmentTransaction ft = ((MainActivity) ChatAdapter.this.context).getSupportFragmentManager().beginTransaction();
                            ChatLocationFragment chatLocationFragment = new ChatLocationFragment();
                            chatLocationFragment.setArguments(bundle);

                            ft.add(R.id.detailsFrame, chatLocationFragment, "chatLocation");
                            ft.addToBackStack("chatLocation");
                            ft.commit();

                        } else {

                            Intent i = new Intent(ChatAdapter.this.context, ChatLocationActivity.class);

                            i.putExtra("lat", mMessageItem.getCoordinate().getLat());
                            i.putExtra("lng", mMessageItem.getCoordinate().getLng());
                            i.putExtra("name", "Me");

                            ChatAdapter.this.context.startActivity(i);

                        }
                    }
                });


            } else {

                // An empty listener replaces any location click left over from a recycled row, so
                // a plain message cannot open another message's location.
                holder.mRightBubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                holder.mMyPin.setVisibility(View.GONE);

            }

            if (mMessageItem.isRead()) {

                // The checkmark icon follows the read flag alone; the text below follows the read,
                // delivered, id and sending states.
                holder.mDeliveryStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkmark_seen), null, null, null);
            } else {

                holder.mDeliveryStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkmark_sent), null, null, null);

            }

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

            // Time of sending, formatted as HH:mm, from now minus secondsAgo.
            String sentTime = sdf.format(new Date(new Date().getTime() - (mMessageItem.getSecondsAgo() * 1000L)));

            // Priority is read, then delivered, then sent (which needs a server id), and otherwise
            // sending. A message added by addNewMessage without an id shows sending until
            // updateMessage copies its id in.
            holder.mDeliveryStatus.setText(mMessageItem.isRead() ? context.getString(R.string.chat_read) + sentTime : mMessageItem.isDelivered() ? context.getString(R.string.chat_delivered) + sentTime : (mMessageItem.get_id() != null ? context.getString(R.string.chat_sent_) + sentTime : context.getString(R.string.chat_sending)));

            // The incoming bubble is hidden in case this view last showed an incoming message.
            holder.mLeftBubble.setVisibility(View.GONE);

        } else {

            holder.mLeftBubble.setVisibility(View.VISIBLE);

            holder.mLeftBubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {


                    AlertDialog alert = new AlertDialog.Builder(context)
                            .setMessage(R.string.chat_delete_message)
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    LianaApp.apiClient.deleteMessage(mMessageItem.get_id(), new Callback<General>() {
                                        @Override
                                        public void success(General general, Response response) {

                                            DatabaseUtils.getInstance().deleteMessageFromDatabase(mMessageItem);

                                            messages.remove(mMessageItem);

                                            notifyDataSetChanged();


                                            BusProvider.getInstance().post(new MessageEvent(false, mMessageItem));

                                        }

                                        @Override
                                        public void failure(RetrofitError error) {

                                        }
                                    });

                                }
                            }).setNegativeButton(R.string.Cancel, null).create();

                    alert.show();

                    return true;
                }
            });


            // The avatar is reloaded for each incoming row, center-cropped, passed through
            // RoundedTransform and resized to 100×100.
            Picasso.with(context).load(avatarUrl).centerCrop().transform(new RoundedTransform(50, 0)).resize(100, 100).into(holder.mImage);
            holder.mMessageFrom.setText(mMessageItem.getText());

            holder.mRightBubble.setVisibility(View.GONE);

            // Same location behaviour as for own messages. The name is the other participant's
            // first and last name, and the avatar URL is passed along in addition.
            if (mMessageItem.getCoordinate() != null) {

                holder.mLeftBubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ChatAdapter.this.context.getResources().getBoolean(R.bool.isTablet)) {

                            Bundle bundle = new Bundle();

                            bundle.putString("lat", mMessageItem.getCoordinate().getLat());
                            bundle.putString("lng", mMessageItem.getCoordinate().getLng());
                            bundle.putString("name", mMessageItem.getWith().getFirstname() + " " + mMessageItem.getWith().getLastname());
                            bundle.putString("avatar", ChatAdapter.this.avatarUrl);


                            FragmentTransaction ft = ((MainActivity) ChatAdapter.this.context).getSupportFragmentManager().beginTransaction();
                            ChatLocationFragment chatLocationFragment = new ChatLocationFragment();
                            chatLocationFragment.setArguments(bundle);

                            ft.add(R.id.detailsFrame, chatLocationFragment, "chatLocation");
                            ft.addToBackStack("chatLocation");
                            ft.commit();

                        } else {


                            Intent i = new Intent(ChatAdapter.this.context, ChatLocationActivity.class);

                            i.putExtra("lat", mMessageItem.getCoordinate().getLat());
                            i.putExtra("lng", mMessageItem.getCoordinate().getLng());
                            i.putExtra("name", mMessageItem.getWith().getFirstname() + " " + mMessageItem.getWith().getLastname());
                            i.putExtra("avatar", ChatAdapter.this.avatarUrl);


                            ChatAdapter.this.context.startActivity(i);

                        }
                    }
                });

                holder.mUserPin.setVisibility(View.VISIBLE);

            } else {

                // Clears a location listener carried over from a recycled row.
                holder.mLeftBubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                holder.mUserPin.setVisibility(View.GONE);

            }


            // Incoming rows show only the HH:mm send time, and only when the message is read.
            if (mMessageItem.isRead()) {

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

                String sentTime = sdf.format(new Date(new Date().getTime() - (mMessageItem.getSecondsAgo() * 1000L)));
                holder.mDeliveryStatusLeft.setText(sentTime);
            } else {

                holder.mDeliveryStatusLeft.setVisibility(View.GONE);
            }

        }

        return convertView;


    }

    /**
     * Holds the ten views of one row; the ViewInjector binds each field to the view with the
     * matching id.
     */
    static class ViewHolder {

        @InjectView(R.id.messageTo)
        TextView mMessageTo;
        @InjectView(R.id.deliveryStatus)
        TextView mDeliveryStatus;
        @InjectView(R.id.rightBubble)
        LinearLayout mRightBubble;
        @InjectView(R.id.image)
        ImageView mImage;
        @InjectView(R.id.messageFrom)
        TextView mMessageFrom;
        @InjectView(R.id.deliveryStatusLeft)
        TextView mDeliveryStatusLeft;
        @InjectView(R.id.leftBubble)
        LinearLayout mLeftBubble;
        @InjectView(R.id.daySection)
        TextView mDaySection;

        @InjectView(R.id.pin_my)
        ImageView mMyPin;

        @InjectView(R.id.pin_user)
        ImageView mUserPin;

        /**
         * Every id annotated above must exist in the inflated view, or the injection fails.
         */
        ViewHolder(View view) {

            ButterKnife.inject(this, view);
        }
    }


    /**
     * Each helper below rebuilds the send time as now minus secondsAgo × 1000 ms and reads a
     * single Calendar field in the default time zone. Each call samples the clock separately.
     * Example: secondsAgo 90 at 10:01:00 gives 09:59:30, so the minute is 59 and the hour is 9.
     */
    private long getSeconds(long secondsAgo) {

        Date date = new Date(new Date().getTime() - (secondsAgo * 1000L));
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        return c.get(Calendar.SECOND);


    }

    private long getMinute(long secondsAgo) {

        Date date = new Date(new Date().getTime() - (secondsAgo * 1000L));
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        return c.get(Calendar.MINUTE);


    }

    private long getHour(long secondsAgo) {

        Date date = new Date(new Date().getTime() - (secondsAgo * 1000L));
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        return c.get(Calendar.HOUR_OF_DAY);


    }

    /**
     * DAY_OF_YEAR runs from 1 to 366, so the same date in two different years gives the same
     * value.
     */
    private long getDay(long secondsAgo) {

        Date date = new Date(new Date().getTime() - (secondsAgo * 1000L));
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        return c.get(Calendar.DAY_OF_YEAR);


    }

    /**
     * Calendar.MONTH is zero-based, so January is 0.
     */
    private long getMonth(long secondsAgo) {

        Date date = new Date(new Date().getTime() - (secondsAgo * 1000L));
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        return c.get(Calendar.MONTH);


    }

    private long getYear(long secondsAgo) {

        Date date = new Date(new Date().getTime() - (secondsAgo * 1000L));
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        return c.get(Calendar.YEAR);


    }


    /**
     * Same now-minus-seconds conversion as the helpers above; getView uses it to measure the
     * elapsed difference.
     */
    private Date getDateFromSecondsAgo(long secondAgo) {

        return new Date(new Date().getTime() - (secondAgo * 1000L));
    }


}
