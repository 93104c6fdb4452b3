/*
 * Plain Gson-bound link read from the JSON keys Rel and Uri; Product keeps a list of these, and
 * both values are only read through getters.
 */
package com.altario.scan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageLink {

    @SerializedName("Rel")
    @Expose
    private String rel;
    @SerializedName("Uri")
    @Expose
    private String uri;

    public String getRel() {
        return rel;
    }

    public String getUri() {
        return uri;
    }
}
