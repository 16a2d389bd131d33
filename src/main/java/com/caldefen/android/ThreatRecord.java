/*
 * A plain record of one detected threat, mapped to JSON through Gson's SerializedName keys. Its
 * initial values stay in place for keys missing from parsed JSON, because Gson builds the object
 * with the implicit no-arg constructor.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class ThreatRecord {
    @SerializedName("synchronised")
    public boolean isSynchronised = false;
    @SerializedName("remark")
    public int remark = 1;
    @SerializedName("isActive")
    public boolean isActive = true;
    @SerializedName("threatPackage")
    public String threatPackage = "";
    @SerializedName("threatInfo")
    public String threatInfo = "";
    @SerializedName("threatName")
    public String threatName = "";
    @SerializedName("threatClass")
    public String threatClass = "";
    @SerializedName("threatHash")
    public String threatHash = "";
    @SerializedName("index")
    public int index = 0;
}
