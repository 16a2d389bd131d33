package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class DeviceReport2 {
    @SerializedName("ad_hash")
    public String hash;
    @SerializedName("device_id")
    public String lastScanId;
    @SerializedName("app_info")
    public AppInfo appInfo;
    @SerializedName("customer_id")
    public String instanceId;

}
