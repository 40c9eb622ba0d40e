package com.lorrilix.minitv.utils;

public class AppConstants {

    /** The catalogue sent with every list request. */
    public static final String catlogue = "minitv";
}
