/*
 * Gson model with three device hash strings plus device and customer identifiers, each written
 * under its annotated key.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class DeviceHashes {
    @SerializedName("td_hash")
    public String tdHash;
    @SerializedName("ad_hash")
    public String adHash;
    @SerializedName("dd_hash")
    public String ddHash;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("customer_id")
    public String customerId;
}
