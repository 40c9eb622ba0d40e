/*
 * Jackson reads a language filter reply into this: an error code and message plus a list of
 * languages, each an id and a name.
 */
package com.lorrilix.minitv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/** The reply to a language filter request. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LanguageResponseModel {
    public int error_code;
    public String error_message;
    public List<Language> result;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Language {
        public String _id;
        public String name;
    }
}
