/*
 * Binds a list of UsersList entries into rows of the item_user_nearby layout. Each row shows a
 * name, a rounded avatar, a country flag and a "Last seen" time. getCount and getItem read the
 * usersLists field rather than the adapter's own storage, so updateList can swap the whole list
 * and notifyDataSetChanged then redraws from it. getView reuses recycled rows through a ViewHolder
 * kept as the row tag, and on tablets it shades the row of the item marked selected. Picasso loads
 * the avatar and flag images into the holder's views.
 */
package io.elteren.liana.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.elteren.liana.R;
import io.elteren.liana.Utils;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.views.RoundedTransformNearby;

import java.util.ArrayList;
import java.util.Date;

public class FavoritesAdapter extends ArrayAdapter<UsersList> {

    private LayoutInflater inflater;
    /**
     * Same list object that the constructor hands to the superclass; updateList replaces this
     * reference without copying.
     */
    private ArrayList<UsersList> usersLists;
    private Context context;

    public FavoritesAdapter(Context context, ArrayList<UsersList> items) {
        super(context, R.layout.item_user_nearby, items);
        inflater = LayoutInflater.from(context);
        this.usersLists = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return usersLists.size();
    }

    @Override
    public UsersList getItem(int position) {
        return usersLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // removed.
        return position;
    }

    /**
     * Removes the entry from usersLists, calls ArrayAdapter.remove, then redraws; the row
     * disappears because getCount and getItem read usersLists.
     */
    public void removeFromList(UsersList usersList){
        usersLists.remove(usersList);
        this.remove(usersList);
        this.notifyDataSetChanged();
    }

    public void updateList(ArrayList<UsersList> items){
        this.usersLists = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder set as the tag, letting later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_user_nearby, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.name);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.lastSeen = (TextView) convertView.findViewById(R.id.lastSeen);
            holder.flag = (ImageView) convertView.findViewById(R.id.flag);
            holder.flagBg = (ImageView) convertView.findViewById(R.id.flagBg);
            holder.line = (ImageView) convertView.findViewById(R.id.line);
            holder.lastSeenLayout = (LinearLayout) convertView.findViewById(R.id.lastSeenLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The background is set in both branches because a recycled row may still carry the gray
        // of a previously selected item.
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            if (getItem(position).isSelected()) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.selcted_gray));
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
        }

        holder.text.setText(getItem(position).getDisplayName());
        Picasso.with(context).load(getItem(position).getAvatarUrl()).centerCrop().transform(new RoundedTransformNearby(48, 0)).resize(100, 100).into(holder.image, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                // When the avatar fails to load, the bundled default avatar is loaded instead with
                // the same crop, rounding and 100x100 size.
                Picasso.with(context).load(R.drawable.default_avatar)
                        .centerCrop()
                        .error(R.drawable.default_avatar).transform(new RoundedTransformNearby(48, 0))
                        .resize(100, 100)
                        .into(holder.image);
            }
        });

        // The country string is used as a drawable resource name; getIdentifier returns 0 when no
        // such drawable exists, which takes the branch that hides the flag and its background.
        int flag = context.getResources().getIdentifier(getItem(position).getCountry(), "drawable", context.getPackageName());

        if (flag != 0) {
            // 0 is reserved
            holder.flag.setVisibility(View.VISIBLE);
            holder.flagBg.setVisibility(View.VISIBLE);
            Picasso.with(context).load(flag).into(holder.flag);
        } else {
            holder.flag.setVisibility(View.GONE);
            holder.flagBg.setVisibility(View.GONE);
        }
        Date now = new Date();
        Utils utils = new Utils();

        // Seconds ago times 1000 gives the milliseconds to subtract from now; for example, 90
        // seconds gives a date 90,000 ms before now, which Utils.formatDate renders after the
        // "Last seen " prefix.
        final long millisAgo = (long) getItem(position).getLastCoordinate().getSecondsAgo() * 1000L;
        final Date date = new Date(now.getTime() - millisAgo);
        holder.lastSeen.setText("Last seen " + utils.formatDate(date,false,context));
        return convertView;
    }

    class ViewHolder {
        TextView text;
        ImageView image;
        TextView lastSeen;
        ImageView flagBg;
        ImageView flag;
        ImageView line;
        LinearLayout lastSeenLayout;
    }
}
