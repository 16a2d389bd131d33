/*
 * Turns a ThreatRecord into a Gson-serializable entry. active becomes 1 or 0, and the name and
 * type ID are copied. info comes from threatInfo when the record's package equals, ignoring case,
 * a three-character string decoded at run time; otherwise it comes from the package.
 */
package com.caldefen.android;

import com.google.gson.annotations.SerializedName;

public final class ThreatEntry {
    public static final byte[] EMPTY_BYTES = new byte[]{};
    @SerializedName("active")
    public int active;
    @SerializedName("info")
    public String info;
    @SerializedName("name")
    public String name;
    @SerializedName("threat_type_id")
    public String threatTypeId;

    // Decodes a three-character string from the key table; the arguments are not used.
    public static String decodeString(final int ignoredFirst, final int ignoredSecond, final int ignoredThird) {
        // Starts at 78; each of the two following bytes is the previous one minus the next table
        // entry, from index 4 onward, and minus a further 6.
        final byte[] byteArray = new byte[3];
        int value = 78;
        int index = 4;
        for (int i = 0;;) {
            byteArray[i] = Byte.valueOf((byte)value).byteValue();
            if (i == 2) {
                break;
            }
            i++;
            value = value - ThreatEntry.EMPTY_BYTES[index] - 6;
            index++;
        }
        String result = new String(byteArray, 0);
        return result;
    }

    public ThreatEntry(final ThreatRecord threatRecord) {
        // A null record leaves the defaults: active 0 and all strings null.
        if (threatRecord != null) {
            this.active = (threatRecord.isActive ? 1 : 0);
            String threatPackage;
            if (threatRecord.threatPackage.equalsIgnoreCase(decodeString(0, 0, 0).intern())) {
                threatPackage = threatRecord.threatInfo;
            }
            else {
                threatPackage = threatRecord.threatPackage;
            }
            this.info = threatPackage;
            this.name = threatRecord.threatName;
            this.threatTypeId = threatRecord.threatClass;
        }
    }
}
