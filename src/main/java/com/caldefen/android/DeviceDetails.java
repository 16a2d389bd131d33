/*
 * Gson model of the device description. Each field maps to the snake_case key in its annotation,
 * and null fields are left out under Gson's default settings.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class DeviceDetails {
    @SerializedName("os_ver")
    public String osVersion;
    @SerializedName("os")
    public String os;
    @SerializedName("model")
    public String model;
    @SerializedName("type")
    public String type;
    @SerializedName("architecture")
    public String architecture;
    @SerializedName("device_location")
    public String deviceLocation;
    @SerializedName("device_id")
    public String deviceId;
}
