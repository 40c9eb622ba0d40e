package com.lorrilix.minitv.utils;

/**
 * Where the backend lives and the paths of its calls.
 */
public class ApiConstants {

    /**
     * The backend's base URL, ending in "/". A setting: the launcher and the tests point it at the
     * stand-in backend they start.
     */
    public static String BASE_URL = "http://localhost:8080/";

    public enum API_ADDRESS {
        LIVE_TV_TABS("menu_tabs"),
        URL("content"),
        GETVIDEOURL("video_url"),
        UPDATE_PROFILE("update_profile"),
        LANGUAGE_FILTER("languages");

        public final String path;

        API_ADDRESS(String path) {
            this.path = path;
        }
    }
}
