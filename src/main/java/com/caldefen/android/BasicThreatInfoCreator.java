/*
 * Parcelable creator that rebuilds BasicThreatInfo objects through its Parcel constructor. It also
 * allocates typed arrays, so Android can unparcel arrays of these objects.
 */
package com.caldefen.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldefen.android.internal.vguard.engine.BasicThreatInfo;

public final class BasicThreatInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new BasicThreatInfo(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BasicThreatInfo[size];
    }
}
