package com.caldefen.android;

/**
 * Threat report serialized into JSON.
 */
public final class ThreatReport {
    /**
     * The annotation strings set the JSON keys, so renaming fields leaves output keys unchanged.
     */
    @e.e.d.x.c_2("remark")
    public int remark;
    @e.e.d.x.c_2("status")
    public boolean status;
    @e.e.d.x.c_2("threatPackage")
    public String threatPackage;
    @e.e.d.x.c_2("threatInfo")
    public String threatInfo;
    @e.e.d.x.c_2("threatName")
    public String threatName;
    @e.e.d.x.c_2("threatClass")
    public String threatClass;

    /**
     * A null record leaves the defaults: remark 0, status false and all strings null. status is
     * copied from isActive.
     */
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
