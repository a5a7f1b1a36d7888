/*
 * Binds a list of users to rows of a WearableListView, showing each user's name, picture, optional
 * flag and a relative last-seen time. ItemViewHolder looks up a row's views once when the row is
 * inflated, and onBindViewHolder fills them from the user at the given position. The adapter keeps
 * the caller's list itself, so changes to its users appear after the caller triggers a rebind.
 */
package io.elteren.liana.wear.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.elteren.liana.R;
import io.elteren.liana.wear.beans.User;
import io.elteren.liana.wear.service.Utils;

import java.util.ArrayList;
import java.util.Date;

public class UsersListAdapter extends WearableListView.Adapter {
    private final LayoutInflater mInflater;
    private final Context mContext;
    private ArrayList<User> userArrayList;


    // Provide a suitable constructor (depends on the kind of dataset)
    public UsersListAdapter(Context context, ArrayList<User> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        userArrayList = data;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ItemViewHolder extends WearableListView.ViewHolder {
        private TextView textView;
        private ImageView image;
        private ImageView flag;
        private ImageView flagBg;
        private TextView lastSeen;
        private final ImageView mPin;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.name);
            image = (ImageView) itemView.findViewById(R.id.image);
            flag = (ImageView) itemView.findViewById(R.id.flag);
            flagBg = (ImageView) itemView.findViewById(R.id.flagBg);
            lastSeen = (TextView) itemView.findViewById(R.id.lastSeen);
            mPin = (ImageView) itemView.findViewById(R.id.pin);
        }
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        // create a new view holder
        return new ItemViewHolder(mInflater.inflate(R.layout.list_item, null));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder,
                                 int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        TextView name = itemHolder.textView;
        TextView lastSeen = itemHolder.lastSeen;
        ImageView image = itemHolder.image;
        ImageView flag = itemHolder.flag;
        ImageView flagBg = itemHolder.flagBg;
        ImageView pin = itemHolder.mPin;

        User user = userArrayList.get(position);
        // The first row's views are animated back to full scale and opacity; views in other
        // positions are left as they are.
        if (position == 0) {
            image.animate().scaleX(1f).scaleY(1f).alpha(1);
            flag.animate().scaleX(1f).scaleY(1f).alpha(1);
            flagBg.animate().scaleX(1f).scaleY(1f).alpha(1);
            name.animate().scaleX(1f).scaleY(1f).alpha(1);
            pin.animate().scaleX(1f).scaleY(1f).alpha(1);
        }


        // Builds a date secondsAgo before now, which formatDate measures against now again, so the
        // label reflects about secondsAgo; 7200 seconds gives the hours-ago string with 2.
        lastSeen.setText("Last seen " + new Utils().formatDate(new Date(new Date().getTime() - (long) (user.getSecondsAgo() * 1000)), false, mContext));
        name.setText(user.getName());
        image.setImageBitmap(user.getImage());
        // The flag and its background are shown or hidden together; GONE also frees their space
        // when a recycled row had a flag before.
        if(user.getFlag() != null) {
            flag.setVisibility(View.VISIBLE);
            flagBg.setVisibility(View.VISIBLE);
            flag.setImageBitmap(user.getFlag());
        } else {
            flag.setVisibility(View.GONE);
            flagBg.setVisibility(View.GONE);
        }
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return userArrayList.size();
    }

}
