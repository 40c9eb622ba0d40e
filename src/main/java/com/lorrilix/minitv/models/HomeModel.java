package com.lorrilix.minitv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/** One playable item of a list. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeModel {
    public String _id;
    /** The charge code that the video URL is asked for with. */
    public String code;
    public String name;
    public String image;
    /** "yes" for an item behind the age and PIN gate. */
    public String is_adult;
    public List<String> packs;

    public List<String> getPacks() {
        return packs;
    }
}
