/*
 * Carries the server's result code for a threat-information post across a Parcel. The constructor
 * reads exactly the one string that writeToParcel writes, so the two must keep the same order if a
 * field is added.
 */
package com.caldefen.android.secure.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldefen.android.SendThreatInfoRespondModelCreator;

/**
 * The server's answer to a threat-information post: its result code.
 */
public class SendThreatInfoRespondModel implements Parcelable {
    public String code;

    public SendThreatInfoRespondModel(Parcel in) {
        code = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
    }

    public static final Creator CREATOR = new SendThreatInfoRespondModelCreator();
}
