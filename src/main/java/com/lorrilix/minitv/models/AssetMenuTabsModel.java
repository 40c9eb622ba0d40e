package com.lorrilix.minitv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/** The reply to a menu tabs request. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetMenuTabsModel {
    public int error_code;
    public String error_message;
    public List<MenuTabModel> result;
}
