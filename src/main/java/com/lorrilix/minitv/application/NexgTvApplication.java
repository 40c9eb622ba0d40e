/*
 * Holds process-wide state for the app's screens: a singleton reference set at startup, the list
 * of screen names that getAllScreenVisit joins into one path, and one image loader built on
 * ApiCall's request queue. Visit events go out through VizuryHelper.
 */
package com.lorrilix.minitv.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.minitv.utils.ApiCall;
import com.vizury.mobile.VizuryHelper;

import java.util.ArrayList;

/**
 * The application: the stack of screen names that visits are reported under, and the image
 * loader.
 */
public class NexgTvApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application is created.
     */
    private static NexgTvApplication instance;
    /** The screen names from the tab down to the page shown. */
    public ArrayList<String> screensStrings = new ArrayList<>();
    private final ArrayList<String> childScreens = new ArrayList<>();
    private ImageLoader imageLoader;

    public static NexgTvApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void startNewGAStack(String screenName) {
        // Clearing first makes the new name the root of the path.
        screensStrings.clear();
        screensStrings.add(screenName);
    }

    public void addScreenNameToExistingGAStack(String screenName) {
        screensStrings.add(screenName);
    }

    public void addChildScreenNameToExistingGAStack(String screenName) {
        childScreens.add(screenName);
    }

    public void clearChildList() {
        childScreens.clear();
    }

    public String getAllScreenVisit() {
        // Example: ["Home", "Movies"] gives "Home > Movies"; an empty list gives an empty string.
        return TextUtils.join(" > ", screensStrings);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // LruCache counts entries by default, so at most 20 bitmaps are kept and the least
            // recently used is evicted first.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            // Built once on first use and reused afterwards, sharing ApiCall's request queue.
            imageLoader = new ImageLoader(ApiCall.getInstance().getRequestQueue(this), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public void sendVisitEventToVizury(Activity activity, String screenName, String action) {
        VizuryHelper.getInstance(activity).logEvent(screenName, action);
    }
}
