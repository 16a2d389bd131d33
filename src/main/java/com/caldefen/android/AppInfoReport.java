/*
 * Gson model of an app-info report. Each field is written under the snake_case key in its
 * annotation, and the nested AppInfo is serialized in turn.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class AppInfoReport {
    @SerializedName("ad_hash")
    public String adHash;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("app_info")
    public AppInfo appInfo;
    @SerializedName("customer_id")
    public String customerId;

}
