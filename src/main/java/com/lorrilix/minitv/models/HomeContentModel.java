package com.lorrilix.minitv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/** A page of playable items; count is the total of all pages. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeContentModel {
    public int error_code;
    public String error_message;
    public int count;
    public List<HomeModel> result = new ArrayList<>();

    public int getError_code() {
        return error_code;
    }

    public List<HomeModel> getResult() {
        return result;
    }

    public void addDataToList(List<HomeModel> items) {
        result.addAll(items);
    }
}
