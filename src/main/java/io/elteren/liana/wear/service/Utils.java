/*
 * Static helpers for Base64 text, email checks and dp/pixel conversion, plus an instance method
 * that turns a past date into a localized relative-time label and a static one that shifts a
 * location by a random offset. formatDate measures the gap to now and picks the first matching
 * unit: hours, then minutes and seconds, then days, months and years.
 */
package io.elteren.liana.wear.service;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;

import io.elteren.liana.R;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class Utils {
    /**
     * @param str
     * @return Returns str as a base64 encoded string.
     * @throws UnsupportedEncodingException
     */
    public static String getBase64String(String str)
            throws UnsupportedEncodingException {
        // The UTF-8 bytes are encoded with NO_WRAP, so the result is a single line without line
        // breaks.
        return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    public static final boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected before the pattern match.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density where one dp equals one pixel; at 320 dpi, 10 dp gives
        // 20 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    public String formatDate(Date date, boolean userProfilePage, Context mContext) {
        Date currentDate = new Date();
        long diffInMs = currentDate.getTime() - date.getTime();
        // Each unit is the whole count of elapsed time, truncated toward zero; months count as 30
        // days and years as 365. For example, 90 minutes gives hour 1 and min 90.
        long sec = (long)(diffInMs / 1000f);
        long min = (long)(diffInMs / 60000f);
        long hour = (long)(diffInMs / 3600000f);
        long day = (long)(diffInMs / 86400000f);
        long month = (long)(diffInMs / (86400000f*30));
        long year = (long)(diffInMs / (86400000f*365));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        Calendar serverDate = Calendar.getInstance();
        serverDate.setTime(date);

        // min becomes the minutes past the whole hour: 90 minutes leaves 30.
        min = min -  (hour*60);

        // Under a day, the profile page shows the one-day label and other callers get hour or
        // hours; 90 minutes gives the hour-ago string with 1.
        if ((hour > 0 && hour < 24) && day <= 0 && month <= 0 && year <= 0) {
            if (userProfilePage) {
                return String.format(mContext.getString(R.string.timestamp_day_ago), 1);
            } else if(hour == 1) {
                return String.format(mContext.getString(R.string.timestamp_hour_ago), hour);
            } else {
                return String.format(mContext.getString(R.string.timestamp_hours_ago), hour);
            }
        } else if(hour <= 0 && day <= 0 && month <= 0 && year <= 0){
            // Under an hour, anything below one minute shows the seconds count, such as 45
            // seconds; a future date also lands here with a negative count.
            if (min < 1) {
                return String.format(mContext.getString(R.string.timestamp_seconds_ago), sec);
            } else if (userProfilePage) {
                return String.format(mContext.getString(R.string.timestamp_day_ago), 1);
            } else if (min == 1) {
                return String.format(mContext.getString(R.string.timestamp_minute_ago), 1);
            } else {
                return String.format(mContext.getString(R.string.timestamp_minutes_ago), min);
            }
        } else if (day == 1) {
            return String.format(mContext.getString(R.string.timestamp_day_ago), 1);
        } else if (day > 1 && day < 30) {
            return String.format(mContext.getString(R.string.timestamp_days_ago), day);
        } else if (month == 1) {
            return String.format(mContext.getString(R.string.timestamp_month_ago), month);
        } else if (month > 1 && month < 12) {
            return String.format(mContext.getString(R.string.timestamp_months_ago), month);
        } else if (year == 1) {
            return String.format(mContext.getString(R.string.timestamp_year_ago), year);
        } else if (year > 1) {
            return String.format(mContext.getString(R.string.timestamp_years_ago), year);
        } else {
            // Reached when day is 30 or more, month is already 12 and year is still 0, that is 360
            // to 364 days, which shows the plain date instead of a relative label.
            return DateFormat.getDateInstance().format(date);
        }
    }

    public String getTimeFromDate(Context c, Date uploadedTime) {
        return DateUtils.getRelativeDateTimeString(c, uploadedTime.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString();
    }

    /**
     * Moves the given location to a random point within about `deviation` meters and returns that
     * same, modified object. 111000 is roughly the number of meters per degree, and sqrt(u)
     * spreads the points evenly over the disc instead of bunching them at the centre.
     */
    public static Location getLocationWithDeviation(Location location, int deviation) {
        Random rand = new Random();
        // Converts meters to degrees; 111 meters becomes a radius of 0.001 degrees.
        double radiusInDegrees = deviation / 111000f;

        double u = rand.nextDouble();
        double v = rand.nextDouble();
        double w = radiusInDegrees * Math.sqrt(u);
        double t = 2 * Math.PI * v;
        double x = w * Math.cos(t);
        double y = w * Math.sin(t);


        // Degrees of longitude shrink with latitude by cos(latitude), so the east-west offset is
        // widened to keep the same distance in meters; at latitude 60 it doubles.
        double new_y = y / Math.cos(Math.toRadians(location.getLatitude()));

        double foundLatitude = x + location.getLatitude();
        double foundLongitude = new_y + location.getLongitude();

        location.setLatitude(foundLatitude);
        location.setLongitude(foundLongitude);
        return location;
    }
}
