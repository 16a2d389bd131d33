/*
 * Copies a ThreatRecord into a Gson-serializable form with fixed JSON names, where isActive is
 * emitted as status. A null record leaves the defaults: 0, false and null strings.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

/**
 * Threat report serialized into JSON.
 */
public final class ThreatReport {
    @SerializedName("remark")
    public int remark;
    @SerializedName("status")
    public boolean status;
    @SerializedName("threatPackage")
    public String threatPackage;
    @SerializedName("threatInfo")
    public String threatInfo;
    @SerializedName("threatName")
    public String threatName;
    @SerializedName("threatClass")
    public String threatClass;

    public ThreatReport(ThreatRecord threatRecord) {
        if (threatRecord != null) {
            this.remark = threatRecord.remark;
            this.status = threatRecord.isActive;
            this.threatPackage = threatRecord.threatPackage;
            this.threatInfo = threatRecord.threatInfo;
            this.threatName = threatRecord.threatName;
            this.threatClass = threatRecord.threatClass;
        }
    }
}
