/*
 * Static helpers for Base64 text, email checks, dp and pixel conversion and randomizing a location
 * within a radius, plus two instance methods that turn a Date into a relative time string.
 * formatDate computes elapsed years, months, days, hours and minutes from one millisecond
 * difference and picks a localized string resource from the first branch that matches.
 * getLocationWithDeviation moves a Location to a random point inside a circle of a given radius in
 * meters.
 */
package io.elteren.liana;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class Utils {

    /** Releases a sound's player once it has played; each sound gets its own player. */
    public static final MediaPlayer.OnCompletionListener RELEASE_PLAYER = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // After release the player cannot be started again, so each sound needs a new
            // MediaPlayer.
            mp.release();
        }
    };

    public static String getBase64String(String string) throws UnsupportedEncodingException {
        // NO_WRAP keeps the encoded text on a single line, without the line breaks that
        // Base64.DEFAULT adds every 76 characters.
        return Base64.encodeToString(string.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    // Checks whether email address entered in view is valid or not
    public static final boolean isValidEmail(CharSequence target) {

        // Null and empty input return false before the pattern is tried.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    // convert dp to pixel
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density; at 480 dpi the factor is 3, so 10 dp gives 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    // convert pixel to dp
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
        return px / (metrics.densityDpi / 160f);
    }

    // format date
    public String formatDate(Date date, boolean flag, Context context) {

        Date now = null;

        now = new Date();

        // A date in the future makes msDiff negative, which leads to negative counts below.
        long msDiff = now.getTime() - date.getTime();

        // A year is taken as 365 days and a month as 30 days; each value is a total, truncated
        // toward zero, and not a remainder.
        long years = (long) (msDiff / (1000f * 60 * 60 * 24 * 365));
        long months = (long) (msDiff / (1000f * 60 * 60 * 24 * 30));
        long days = (long) (msDiff / (1000f * 60 * 60 * 24));
        long hours = (long) (msDiff / (1000f * 60 * 60));
        long minutes = (long) (msDiff / (1000f * 60));
        // minutes becomes the remainder within the hour: 2 h 30 min gives hours 2 and minutes 150
        // - 120 = 30.
        minutes -= hours * 60;
        long seconds = (long) (msDiff / (1000f));

        // last day
        Calendar calYesterday = Calendar.getInstance();
        calYesterday.add(Calendar.DAY_OF_YEAR, -1);

        // last updated
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);

        // Covers 1 to 23 full hours; when flag is set, the "1 day ago" string is returned in place
        // of the hour count.
        if (hours > 0 && hours < 24 && days <= 0 && months <= 0 && years <= 0) {
            if (flag) {
                return String.format(context.getString(R.string.timestamp_day_ago), 1);
            } else {
                // last updated < 24 hours
                return hours == 1 ? String.format(context.getString(R.string.timestamp_hour_ago), hours) : String.format(context.getString(R.string.timestamp_hours_ago),
                        hours);
            }
        } else if (hours <= 0 && days <= 0 && months <= 0 && years <= 0) {

            // last updated less than an hour ago
            if (minutes < 1) {
                // Under one minute the elapsed seconds are shown, for example 42 for a 42-second
                // difference.
                return String.format(context.getString(R.string.timestamp_seconds_ago), seconds);
            } else if (flag) {
                // flag takes precedence over the minute count, so any age from 1 to 59 minutes
                // also reads as one day ago.
                return String.format(context.getString(R.string.timestamp_day_ago), 1);
            } else if (minutes == 1) {
                return String.format(context.getString(R.string.timestamp_minute_ago), 1);
            } else {
                return String.format(context.getString(R.string.timestamp_minutes_ago), minutes);
            }

        } else if (days == 1) {
            // yesterday
            return String.format(context.getString(R.string.timestamp_day_ago), 1);

        } else if (days > 1 && days < 30) {

            // last updated 2-29 days ago
            return String.format(context.getString(R.string.timestamp_days_ago), days);

        } else if (months == 1) {

            // last updated about a month ago
            return String.format(context.getString(R.string.timestamp_month_ago), months);

        } else if (months > 1 && months < 12) {

            // last updated 2-11 months ago
            return String.format(context.getString(R.string.timestamp_months_ago), months);
        } else if (years == 1) {

            // last updated about a year ago
            return String.format(context.getString(R.string.timestamp_year_ago), years);

        } else if (years > 1) {

            // last updated more than a year ago
            return String.format(context.getString(R.string.timestamp_years_ago), years);
        }

        // Reached when no branch matches, for example 362 days, which gives months 12 and years 0;
        // the date is then shown in the locale's default format.
        return DateFormat.getDateInstance().format(date);

    }

    public String getTimeFromDate(Context c, Date uploadedTime) {

        // Dates less than a week old get a relative string at minute resolution, and older ones
        // get an absolute date; flags 0 applies no extra formatting options.
        return DateUtils.getRelativeDateTimeString(c, uploadedTime.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString();

    }







    /**
     * Picks a point spread evenly over a disk: sqrt(u) keeps points from bunching near the center,
     * and t is a random angle. One degree of latitude is taken as 111000 m, so a deviation of 250
     * gives a radius of about 0.00225 degrees.
     */
    public static Location getLocationWithDeviation(Location location, int deviation) {
        Random random = new Random();

// Convert radius from meters to degrees

        double radiusInDegrees = deviation / 111000f;

        double u = random.nextDouble();
        double v = random.nextDouble();
        double w = radiusInDegrees * Math.sqrt(u);
        double t = 2 * Math.PI * v;
        double x = w * Math.cos(t);
        double y = w * Math.sin(t);

// Adjust the east-west offset for the shrinking of the east-west distances
        double new_y = y / Math.cos(Math.toRadians(location.getLatitude()));

        double foundLatitude = x + location.getLatitude();
        double foundLongitude = new_y + location.getLongitude();
        // The Location passed in is changed in place, and the same object is returned.
        location.setLatitude(foundLatitude);
        location.setLongitude(foundLongitude);

        return location;
    }
}
