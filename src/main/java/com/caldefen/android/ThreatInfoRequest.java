/*
 * Request body for threat info, written by Gson. SerializedName gives each field its JSON key,
 * Expose marks it for Gson's exposed-only mode, and threatInfo nests a ThreatList.
 */
package com.caldefen.android;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ThreatInfoRequest {
    @SerializedName("c_hash")
    @Expose
    public String cHash;
    @SerializedName("p_hash")
    @Expose
    public String pHash;
    @SerializedName("device_id")
    @Expose
    public String deviceId;
    @SerializedName("full_list")
    @Expose
    public int fullList;
    @SerializedName("threat_info")
    @Expose
    public ThreatList threatInfo;
    @SerializedName("customer_id")
    @Expose
    public int customerId;
}
