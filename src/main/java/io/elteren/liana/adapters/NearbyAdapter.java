/*
 * Feeds a sticky-header list of nearby users, grouping rows under distance headers. getValue maps
 * each user's distance to the smallest bucket above it, and getHeaderId turns that bucket into a
 * group id. getView compares the group id of a row with that of the next row to style the divider
 * at group ends. getHeaderView labels each group in miles or kilometres, chosen from the default
 * locale at construction. currentSelected holds the id of the user whose profile is shown, and on
 * tablets that row is marked selected. Tapping a row opens the profile in a fragment on tablets,
 * or otherwise in ProfileActivity for a result.
 */
package io.elteren.liana.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.elteren.liana.R;
import io.elteren.liana.Utils;
import io.elteren.liana.activities.ProfileActivity;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.tablet.MainActivity;
import io.elteren.liana.tablet.ProfileFragment;
import io.elteren.liana.views.RoundedTransformNearby;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NearbyAdapter extends ArrayAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private List<UsersList> usersLists;
    private Context context;
    /**
     * True when the default locale's ISO3 country equals that of Locale.US; it selects mile
     * headers over kilometre headers.
     */
    private boolean usLocale = false;
    /**
     * Id of the user whose row is marked selected on tablets; getView compares it with
     * UsersList.getId.
     */
    private String currentSelected = "";
    /**
     * Request code passed to startActivityForResult when opening ProfileActivity.
     */
    private int REQUEST_USER_PROFILE = 100;
    private final Geocoder geocoder;

    public NearbyAdapter(Context context, List<UsersList> items, String currentSelected) {
        super(context, R.layout.item_user_nearby, items);
        inflater = LayoutInflater.from(context);
        this.usersLists = items;
        this.currentSelected = currentSelected;
        Locale locale = Locale.getDefault();
        String country = locale.getISO3Country();
        String usCountry = Locale.US.getISO3Country();
        if (country.equalsIgnoreCase(usCountry)) {
            usLocale = true;
        }
        this.context = context;
        geocoder = new Geocoder(context);
    }

    /**
     * Replaces the list reference that getCount and getItem read, then redraws the rows and
     * headers.
     */
    public void addNew(List<UsersList> items) {
        this.usersLists = items;
        notifyDataSetChanged();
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
        return position;
    }

    public String getCurrentSelected() {
        return currentSelected;
    }

    /**
     * Redrawing after the change lets every visible row re-check its selection against the new id.
     */
    public void setCurrentSelected(String id) {
        this.currentSelected = id;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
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

        holder.text.setText(getItem(position).getDisplayName());

        final DisplayMetrics dm = convertView.getResources().getDisplayMetrics();
        // Different header ids for this row and the next mean this row ends its group, so the
        // divider is hidden and pushed 40dp down; otherwise it is shown 10dp down. Both cases use
        // a height of 1px and a 16dp right margin. For the last row, getValue(position + 1) runs
        // past the list and yields 0.5, which is id 500.
        if (getHeaderId(position) != getHeaderId(position + 1)) {
            holder.line.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1);

            lp.setMargins(0, convertDpToPx(40, dm), convertDpToPx(16, dm), 0);
            holder.line.setLayoutParams(lp);
        } else {
            holder.line.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1);

            lp.setMargins(0, convertDpToPx(10, dm), convertDpToPx(16, dm), 0);
            holder.line.setLayoutParams(lp);

        }

        Picasso.with(context).load(getItem(position).getAvatarUrl()).centerCrop().transform(new RoundedTransformNearby(48, 0)).resize(100, 100).into(holder.image, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                Picasso.with(context).load(R.drawable.default_avatar)
                        .centerCrop()
                        .error(R.drawable.default_avatar).transform(new RoundedTransformNearby(48, 0))
                        .resize(100, 100)
                        .into(holder.image);
            }
        });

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


        final long millisAgo = (long) getItem(position).getLastCoordinate().getSecondsAgo() * 1000L;
        final Date date = new Date(now.getTime() - millisAgo);
        holder.lastSeen.setText(context.getString(R.string.nearby_last_seen) + utils.formatDate(date, false, context));

        // Cleared first because a recycled row may still be selected from another user.
        convertView.setSelected(false);
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            if (getItem(position).getId().equals(currentSelected)) {
                convertView.setSelected(true);
            }
        }
        final View finalConvertView = convertView;
        // A new listener is set on each bind and captures this row's position and its resolved
        // flag id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (context.getResources().getBoolean(R.bool.isTablet)) {

                    // The row is marked at once; notifyDataSetChanged then rebinds all rows, so
                    // only the row matching the new currentSelected stays selected.
                    finalConvertView.setSelected(true);
                    currentSelected = getItem(position).getId();
                    notifyDataSetChanged();
                    // The profile fragment gets the user's fields as arguments and is added into
                    // detailsFrame on the back stack under "profile"; the context must be a
                    // MainActivity for the cast below to succeed.
                    final Fragment fragment = new ProfileFragment();
                    final Bundle args = new Bundle();
                    args.putString("name", getItem(position).getDisplayName());
                    args.putString("image", getItem(position).getAvatarUrl());
                    args.putString("country", getItem(position).getCountry());
                    args.putDouble("latitude", getItem(position).getLastCoordinate().getCoordinate().getLat());
                    args.putDouble("longitude", getItem(position).getLastCoordinate().getCoordinate().getLng());
                    args.putDouble("seconds_ago", getItem(position).getLastCoordinate().getSecondsAgo());
                    args.putString("user_id", getItem(position).getId());
                    args.putString("about_me", getItem(position).getAboutMe());
                    args.putBoolean("block",getItem(position).isBlocked());
                    args.putBoolean("flag", getItem(position).isFlagged());
                    args.putInt("position", position);
                    args.putStringArray("interests", getItem(position).getInterests());
                    args.putInt("country_flag", flag);
                    fragment.setArguments(args);
                    ((MainActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.detailsFrame, fragment).addToBackStack("profile").commit();
                    hideKeyboard(finalConvertView);
                } else {
                    // On phones the same fields go as Intent extras, and the profile opens for a
                    // result with REQUEST_USER_PROFILE; the context must be an Activity.
                    Intent i = new Intent(context, ProfileActivity.class);
                    i.putExtra("name", getItem(position).getDisplayName());
                    i.putExtra("image", getItem(position).getAvatarUrl());
                    i.putExtra("country", getItem(position).getCountry());
                    i.putExtra("latitude", getItem(position).getLastCoordinate().getCoordinate().getLat());
                    i.putExtra("longitude", getItem(position).getLastCoordinate().getCoordinate().getLng());
                    i.putExtra("seconds_ago", getItem(position).getLastCoordinate().getSecondsAgo());
                    i.putExtra("user_id", getItem(position).getId());
                    i.putExtra("about_me", getItem(position).getAboutMe());
                    i.putExtra("block", getItem(position).isBlocked());
                    i.putExtra("flag", getItem(position).isFlagged());
                    i.putExtra("position", position);
                    i.putExtra("interests", getItem(position).getInterests());
                    i.putExtra("country_flag", flag);
                    ((Activity) context).startActivityForResult(i, REQUEST_USER_PROFILE);
                }
            }
        });
        return convertView;
    }

    private void hideKeyboard(View view) {
        // HIDE_NOT_ALWAYS asks to hide the soft keyboard attached to this view's window unless the
        // user opened it explicitly.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Header rows are recycled like item rows, with the TextView cached in a HeaderViewHolder
        // set as the tag.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // In miles, the 0.5 bucket uses its own string; any other bucket is cast to int and
        // followed by header_miles_away, so 20.0 gives "20 " plus that string.
        if (usLocale) {
            if (getValue(position) == 0.5) {
                holder.text.setText(R.string.header_05_miles_away);
            } else {
                holder.text.setText(( (int) getValue(position) == 0 ? "0.5" : (int) getValue(position)) + " " + context.getString(R.string.header_miles_away));
            }
        } else {
            if (getValue(position) == 0.5) {
                holder.text.setText(R.string.header_05_km_away);
            } else if (getValue(position) == 1.0) {
                holder.text.setText(( (int) getValue(position) == 0 ? "0.5" : (int) getValue(position)) + " " + context.getString(R.string.header_kilometer_away));
            } else {
                holder.text.setText(( (int) getValue(position) == 0 ? "0.5" : (int) getValue(position)) + " " + context.getString(R.string.header_kilometers_away));
            }
        }


        return convertView;
    }

    // Distance buckets 0.5, 1, 2, 5, 10, 20, 50, ...; the last, 10000, when nothing matches
    double getValue(int position) {
        // Bucket i is 10^(i/3) * 2^(i%3) / 2, with i/3 done in integer arithmetic: i=0 gives 0.5,
        // i=4 gives 10*2/2=10, and i=12 gives 10000/2=5000. The first bucket strictly above the
        // user's distance is returned, so a distance of exactly 2 falls in the 5 bucket.
        double dist = 0.5;
        for (int i = 0; i < 14; i++) {
            dist = (Math.pow(10, i / 3) * Math.pow(2, i % 3)) / 2;
            try {
                if (getItem(position).getDistance() < dist) {
                    return dist;
                }
            } catch (IndexOutOfBoundsException e) {
                // A position past the end, such as the position + 1 that getView asks for on the
                // last row, throws on the first pass of the loop and so returns 0.5.
                return dist;
            }

        }
        return dist;
    }

    @Override
    public long getHeaderId(int position) {
        // Scaling by 1000 before the cast keeps the 0.5 bucket distinct from 0, giving ids 500,
        // 1000, 2000 and so on.
        return (long) (getValue(position) * 1000);
    }

    /**
     * Converts dp to whole pixels using the screen density; at density 2.0, 40dp becomes 80px.
     */
    private int convertDpToPx(int dp, DisplayMetrics displayMetrics) {
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                displayMetrics);
        return Math.round(px);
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

    class HeaderViewHolder {
        TextView text;
    }
}
