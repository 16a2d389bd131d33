package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class AppInfo {
    // App's signatory hash
    @SerializedName("app_signatory_hash")
    public String signatoryHash;
    // TA PKI lib version
    @SerializedName("ta_pki_ver")
    public String pkiVersion;
    // TA OTP lib version
    @SerializedName("ta_otp_ver")
    public String otpVersion;
    @SerializedName("")
    public String extra;
    // VOS processor version
    @SerializedName("vos_processor_ver")
    public String processorVersion;
    // VTAP version
    @SerializedName("vtap_ver")
    public String vtapVersion;
    // VG lib version
    @SerializedName("vg_ver")
    public String vgVersion;
    // App's bundle identifier
    @SerializedName("app_bundle_id")
    public String bundleId;
}
