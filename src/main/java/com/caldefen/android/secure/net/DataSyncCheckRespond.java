package com.caldefen.android.secure.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldefen.android.DataSyncCheckRespondCreator;

/**
 * The server's answer to the data-sync check: 0 in a status asks for that part to be sent again.
 */
public class DataSyncCheckRespond implements Parcelable {
    public int deviceStatus;
    public int appStatus;
    public int syncStatus;

    public DataSyncCheckRespond(Parcel in) {
        deviceStatus = in.readInt();
        appStatus = in.readInt();
        syncStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceStatus);
        dest.writeInt(appStatus);
        dest.writeInt(syncStatus);
    }

    public static final Creator CREATOR = new DataSyncCheckRespondCreator();
}
