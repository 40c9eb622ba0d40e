package com.lorrilix.minitv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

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

    public static int getShowPassedDurationInMilliSeconds(int hours, int min, int sec) {
        return ((hours * 60 + min) * 60 + sec) * 1000;
    }
}
