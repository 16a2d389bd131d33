/*
 * Gson payload holding a misc_info string tagged with the device and customer identifiers it
 * belongs to.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class MiscInfo {
    @SerializedName("misc_info")
    public String miscInfo;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("customer_id")
    public String customerId;
}
