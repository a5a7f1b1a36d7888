/*
 * Turns Message objects into chat-history rows showing the partner's name and avatar, the trimmed
 * text, an unread marker, and a time with an optional place. getCount and getItem read the
 * messages field, which updateList replaces wholesale; removeMessages deletes one entry before
 * redrawing. getView binds each row through a ViewHolder that ButterKnife fills from the row's
 * views. It also writes a freshly computed seconds-ago value back into the Message before
 * formatting it. On tablets the row of a selected message gets a gray background.
 */
package io.elteren.liana.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.elteren.liana.R;
import io.elteren.liana.Utils;
import io.elteren.liana.beans.response.Message;
import io.elteren.liana.views.RoundedTransformNearby;

import java.util.ArrayList;
import java.util.Date;

public class MessagesAdapter extends ArrayAdapter<Message> {

    private ArrayList<Message> messages;
    private Context context;

    public MessagesAdapter(Context context, ArrayList<Message> items) {
        // The superclass receives item_bubble, but getView inflates item_message itself, and the
        // rows use that layout.
        super(context, R.layout.item_bubble, items);
        this.messages = items;
        this.context = context;
    }


    public void removeMessages(Message message) {
        this.messages.remove(message);
        this.remove(message);
        this.notifyDataSetChanged();
    }

    public void updateList(ArrayList<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_message, parent, false);
        }

        // A holder is built and injected on every bind, because the row's tag is not used to cache
        // it.
        final ViewHolder holder = new ViewHolder(v);

        holder.mName.setText(getItem(position).getWith().getDisplayName());
        holder.mMessage.setText(getItem(position).getText().trim());

        // The unread marker shows only for incoming messages that are not yet read; messages sent
        // by the user never show it.
        if (!getItem(position).isRead() && !getItem(position).isFromMe()) {
           holder.mReadFlag.setVisibility(View.VISIBLE);
        } else {
            holder.mReadFlag.setVisibility(View.GONE);
        }


        Picasso.with(context).load(getItem(position).getWith().getAvatarUrl())
                .centerCrop().transform(new RoundedTransformNearby(48, 0))
                .resize(100, 100).into(holder.mImage, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                Picasso.with(context).load(R.drawable.default_avatar)
                        .centerCrop().error(R.drawable.default_avatar)
                        .transform(new RoundedTransformNearby(48, 0))
                        .resize(100, 100).into(holder.mImage);

            }
        });

        // Message rows never show a country flag, so both flag views are hidden on every bind.
        holder.mFlag.setVisibility(View.GONE);
        holder.mFlagBg.setVisibility(View.GONE);

        try {
            final Date now = new Date();
            // Stores the time elapsed since the message date, in whole seconds; if this throws,
            // for example when getDate returns null, the earlier secondsAgo value is kept.
            final long millisAgo = now.getTime() - getItem(position).getDate().getTime();
            getItem(position).setSecondsAgo(millisAgo / 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Utils utils = new Utils();


        // Rebuilding the date from whole seconds drops the sub-second part: a message 125,400 ms
        // old gives secondsAgo 125 and a shown time 125,000 ms ago.
        final Date date = new Date(new Date().getTime() - getItem(position).getSecondsAgo() * 1000L);
        // When the locality is non-empty, it is appended after the chat_history_seen string and a
        // space; an empty or null locality adds nothing.
        holder.mLastSeen.setText(utils.formatDate(date, false, context) +
                (TextUtils.isEmpty(getItem(position).getLocality()) ? "" : context.getString(R.string.chat_history_seen) + " " + getItem(position).getLocality()));

        if (context.getResources().getBoolean(R.bool.isTablet)) {
            if (getItem(position).isSelected()) {
                v.setBackgroundColor(context.getResources().getColor(R.color.selcted_gray));
            } else {
                v.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
        }
        return v;
    }

    public static class ViewHolder {

        @InjectView(R.id.name)
        TextView mName;
        @InjectView(R.id.message)
        TextView mMessage;
        @InjectView(R.id.image)
        ImageView mImage;
        @InjectView(R.id.lastSeen)
        TextView mLastSeen;
        @InjectView(R.id.flagBg)
        ImageView mFlagBg;
        @InjectView(R.id.flag)
        ImageView mFlag;
        @InjectView(R.id.readFlag)
        ImageView mReadFlag;

        public ViewHolder(final View v) {
            ButterKnife.inject(this, v);
        }
    }

}
