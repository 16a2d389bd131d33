/*
 * Holds four strings that describe a threat. They carry Gson names for JSON and can be written to
 * an Android Parcel to pass between components. The Parcel constructor and writeToParcel both use
 * the order class, info, name, package, and the two must stay matched. The constructors intern
 * their arguments, the setters store them as given, and toString joins the fields with decoded
 * separators.
 */
package com.caldefen.android.internal.vguard.engine;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.caldefen.android.BasicThreatInfoCreator;

public class BasicThreatInfo implements Parcelable {

  /**
   * SerializedName sets the JSON key. Expose matters only when Gson is built to exclude fields
   * without it.
   */
  @Expose
  @SerializedName("mThreatClass")
  public String threatClass;
  @Expose
  @SerializedName("mThreatInfo")
  public String threatInfo;
  @Expose
  @SerializedName("mThreatName")
  public String threatName;
  @Expose
  @SerializedName("mThreatPackageID")
  public String threatPackage;

  /**
   * The read order must mirror writeToParcel; swapping two reads would put values into the wrong
   * fields.
   */
  public BasicThreatInfo(Parcel parcel) {
    threatClass = parcel.readString();
    threatInfo = parcel.readString();
    threatName = parcel.readString();
    threatPackage = parcel.readString();
  }

  public BasicThreatInfo(String threatClass, String threatName, String threatInfo,
      String threatPackage) {
    // threatPackage is interned too, so a null package throws NullPointerException just like the
    // other three arguments.
    this(threatClass, threatName, threatInfo);
    this.threatPackage = threatPackage.intern();
  }

  public BasicThreatInfo(String threatClass, String threatName, String threatInfo) {
    this.threatClass = threatClass.intern();
    this.threatName = threatName.intern();
    this.threatInfo = threatInfo.intern();
  }

  public String getThreatClass() {
    return threatClass;
  }

  public void setThreatClass(String threatClass) {
    this.threatClass = threatClass;
  }

  public String getThreatName() {
    return threatName;
  }

  public void setThreatName(String threatName) {
    this.threatName = threatName;
  }

  public String getThreatInfo() {
    return threatInfo;
  }

  public void setThreatInfo(String threatInfo) {
    this.threatInfo = threatInfo;
  }

  public String getThreatPackage() {
    return threatPackage;
  }

  public void setThreatPackage(String threatPackage) {
    this.threatPackage = threatPackage;
  }

  @Override
  public String toString() {
    // A field that is null appears as the text null in the result.
    String string = decode(STRING_DATA[24], STRING_DATA[5], STRING_DATA[5]).intern() + threatClass
        + decode(keySeed & 7, STRING_DATA[37], STRING_DATA[5]).intern()
        + threatName + decode(STRING_DATA[5], STRING_DATA[37], STRING_DATA[5]).intern() + threatInfo
        + decode(STRING_DATA[37], STRING_DATA[37], STRING_DATA[37]).intern() + threatPackage;
    return string.intern();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.threatClass);
    dest.writeString(this.threatInfo);
    dest.writeString(this.threatName);
    dest.writeString(this.threatPackage);
  }

  public static final byte[] STRING_DATA = {};
  public static int keySeed = 250;
  /**
   * Android looks up this static field by name to rebuild instances from a Parcel.
   */
  public static final Creator CREATOR = new BasicThreatInfoCreator();

  /**
   * String decode method
   */
  public static String decode(int offsetSeed, int valueSeed, int lengthSeed) {
    byte[] data = STRING_DATA;
    // lengthSeed must be at most 3, since larger values give a negative length. The table is read
    // from 40 - 12 * offsetSeed, the first byte is 75 * valueSeed + 9, and each next byte adds the
    // next entry plus 9. For example, decode(3, 0, 3) gives 9, then 18 + STRING_DATA[4], then that
    // plus STRING_DATA[5] + 9.
    int length = 18 - lengthSeed * 5;
    int index = 40 - offsetSeed * 12;
    int value = valueSeed * 75 + 9;
    byte[] bytes = new byte[length];
    int last = length - 1;
    int pos = 0;
    while (true) {
      bytes[pos] = (byte) value;
      if (pos == last) {
        // Unlike the other decode methods, the result is not interned here; toString interns it
        // instead.
        return new String(bytes, 0);
      }
      pos++;
      byte step = data[index];
      index++;
      value = value + step + 9;
    }
  }

}
