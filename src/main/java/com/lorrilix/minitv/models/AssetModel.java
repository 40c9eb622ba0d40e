package com.lorrilix.minitv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A playable asset with what its info and resume views show. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetModel {
    public String _id;
    public String code;
    public String name;
    public String title;
    public String image;
    public String release_date;
    public String synopsis;
    public String languages;
    /** The duration. */
    public int hours;
    public int min;
    public int sec;
}
