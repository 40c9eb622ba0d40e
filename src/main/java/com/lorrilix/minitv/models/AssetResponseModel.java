package com.lorrilix.minitv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** The reply to a video URL request: the stream and its asset. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetResponseModel {
    public int error_code;
    public String error_message;
    public String url;
    public AssetModel assetData;
}
