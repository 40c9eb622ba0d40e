package com.lorrilix.minitv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.Calendar;

public class AppUtils {

    /** The image host's folder of this app's pictures, to which a public id is appended. */
    private static final String CLOUDINARY_URL = "https://res.cloudinary.com/minitv/image/upload/";

    public static boolean isInternetOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The URL of a picture cut to width x height pixels, or "" when there is no public id.
     */
    public static String makeCloudinaryImageUrl(int width, int height, String publicId) {
        if (publicId == null || publicId.trim().isEmpty()) {
            return "";
        }
        return CLOUDINARY_URL + "w_" + width + ",h_" + height + ",c_fill/" + publicId;
    }

    /**
     * Whole years from a date of birth to today. dob starts with the four-digit year; a month and
     * a day after it, with any separators ("1990 4 2", "1990-04-02"), count too.
     */
    public static int ageInYears(String dob) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - Integer.parseInt(dob.substring(0, 4).trim());
        String[] parts = dob.trim().split("\\D+");
        // The birthday of this year is still to come.
        if (parts.length > 2 && (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH)
                < Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2])) {
            age--;
        }
        return age;
    }

    public static int getShowPassedDurationInMilliSeconds(int hours, int min, int sec) {
        return ((hours * 60 + min) * 60 + sec) * 1000;
    }
}
