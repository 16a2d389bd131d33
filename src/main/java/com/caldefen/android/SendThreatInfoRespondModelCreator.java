/*
 * Parcelable factory that rebuilds a SendThreatInfoRespondModel from a Parcel and allocates typed
 * arrays of it for Android's parcelling framework.
 */
package com.caldefen.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldefen.android.secure.net.SendThreatInfoRespondModel;

public final class SendThreatInfoRespondModelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new SendThreatInfoRespondModel(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SendThreatInfoRespondModel[size];
    }
}
