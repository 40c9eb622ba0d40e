package com.lorrilix.minitv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** One menu tab: a Home row entry, or a tab of a pager screen. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuTabModel {
    public String _id;
    public String menu_name;
    /** "Browse Category" for a tab that browses categories. */
    public String menu_fix_flag;
    public String image_public_id_active;
    public String content_type;
}
