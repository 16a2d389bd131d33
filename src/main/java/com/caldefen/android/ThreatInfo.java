/*
 * Describes a detected threat by package name, info text, class name and hash. An instance comes
 * either from a JSON entry in SdkState.responseJson or straight from a constructor, and converts
 * to a BasicThreatInfo. Every string constant comes from decode, which rebuilds it from
 * encodedTable at run time: JSON field names, the default hash, the toString labels and the keyMap
 * entries. The static initializer fills keyMap once at class load, after which lookup only reads
 * it. Equality and hashing use the package, info and class name but not the hash.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.engine.BasicThreatInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreatInfo {

    /**
     * decode reads consecutive entries as differences between neighbouring output bytes; some
     * entries also serve as numeric arguments to decode calls.
     */
    public static final byte[] encodedTable = {107, -12, -118, -38, 3, 0, 0, -20, -10, 13, 4, -19, 49, -41, 11, -18, 0, 57, 26, 12,
            -10, 13, 4, -19, 21, -4, -9, 11, -18, 0, -29, 7, -16, 17, -17, 9, 4, -14, 83, -84, 19, -12, -3, 11, -13, 9,
            -5, 7, -19, -8, -2, -5, 15, 69, -33, -35, -9, 4, -5, 5, -10, -1, 2, 17, -19, 11, -6, 1, 78, -52, -27, 0, 3,
            -7, -75, -20, -10, 13, 4, -19, 38, -19, -12, 8, 43, 26, 6, 0, 0, 2, 0, 0, -47, 0, 4, 3, 6, 2, -19, 11, -6,
            1, 78, -84, 19, -12, -3, 11, -13, 9, -5, 7, -35, 7, -6, 11, -4, 8, 69, -84, 19, -12, -3, 11, -13, 9, -5, 7,
            -75, -20, -10, 13, 4, -19, 43, -37, 8, -9, 53, 26, 31, -18, 5, 0, 0, 1, 0, 0, 12, -10, 13, 4, -19, 21, -10,
            -5, 8, -9, -29, 0, -5, 69, -27, -23, -8, -3, 10, -16, 13, 4, -10, -20, -11, -11, 22, -17, 13, 4, 0, 0, 12,
            -10, 13, 4, -19, 21, -15, 13, -12, 8, -20, -10, 13, 4, -19, -71, -17, -2, -8, 10, -6, 2, 23, -19, -12, 8,
            43, 26};

    /**
     * ANDed with constants to form decode arguments; for example 223 & 0x38 is 24. Because the
     * field is public and mutable, a later change alters what parse and the three-argument
     * constructor decode.
     */
    public static int mask = 223;

    /**
     * The predefined key map used by {@link #lookup(String)}.
     */
    public static HashMap keyMap;

    public String packageName;
    public String info;
    public String className;
    /**
     * Both constructors set hash to a non-null string; toBasicThreatInfo picks its overload by
     * whether hash is null.
     */
    public String hash;

    static {
        // All six keys share the same length argument, so they are strings of equal length. A
        // later put with an equal key would replace the earlier value.
        keyMap = new HashMap();
        keyMap.put(
                decode(encodedTable[67], 40, mask & 0x3ac),
                decode(encodedTable[14], mask & 0x169, mask & 0x3b9));
        keyMap.put(
                decode(encodedTable[67], -encodedTable[13],
                        -encodedTable[39]),
                decode(mask & 0x38, mask & 0x169,
                        encodedTable[84]));
        keyMap.put(
                decode(encodedTable[67], encodedTable[84] - 1,
                        encodedTable[61]),
                decode(-encodedTable[15], encodedTable[17] - 1,
                        mask & 0x177));
        keyMap.put(
                decode(encodedTable[67], encodedTable[84],
                        encodedTable[84] << 2),
                decode(-encodedTable[37], mask & 0x169,
                        encodedTable[0]));
        keyMap.put(decode(encodedTable[67], encodedTable[84] + 1, mask & 0x3a9),
                decode(-encodedTable[32], mask & 0x163, mask & 0x39));
        keyMap.put(decode(encodedTable[67], encodedTable[67] | 0x2c, mask & 0x171),
                decode(encodedTable[10], encodedTable[10] | 0x40, 166));
    }

    // Decodes an obfuscated string from encodedTable
    public static String decode(int lengthOffset, int start, int offset) {
        // Output length is lengthOffset + 3 and the first byte is start + 9. index is advanced
        // before each store, so byte k after the first is byte k-1 minus encodedTable[offset + 4 +
        // k]. For example, decode(2, s, o) gives five bytes: s + 9, then minus entry o + 5, then
        // minus o + 6, and so on. A length below 1 or a range past the table end throws. new
        // String(bytes, 0) maps each byte to its unsigned value as a char.
        int current = start + 9;
        int index = offset + 4;
        int length = lengthOffset + 3;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position = 0;
        while (true) {
            index++;
            bytes[position] = (byte) current;
            if (position == last) {
                return (new String(bytes, 0)).intern();
            }
            position++;
            current -= encodedTable[index];
        }
    }

    public static ThreatInfo parse(String info) {
        // Returns null for a null name, when SdkState.responseJson is unset, or when the entry
        // or any of its three fields is missing.
        if (info == null) {
            return null;
        }
        JSONObject responseJson = SdkState.responseJson;
        if (responseJson == null) {
            return null;
        } else {
            try {
                // The threat name is the key of a nested object, and the three decoded names
                // select its fields. The first two fields become packageName and info, the third
                // the class name.
                JSONObject jsonObj = responseJson.getJSONObject(info);
                String packageName = jsonObj.getString((decode(encodedTable[35], encodedTable[0], -encodedTable[37])));
                String positiveInfo = jsonObj.getString(decode(encodedTable[83], encodedTable[0], 42 + 133));
                String p = jsonObj.getString(decode(encodedTable[83], encodedTable[0], mask & 0x3af));
                return new ThreatInfo(packageName, positiveInfo, p);
            } catch (JSONException jsonexception) {
                decode(encodedTable[4], -encodedTable[74], 185);
                decode(encodedTable[4], -encodedTable[74], 185);
                return null;
            }
        }
    }

    /**
     * Method to lookup a local value from a predefined map.
     * It returns null When passed key is not found in the map.
     */
    public static final String lookup(String info) {
        // The cast always succeeds because every value put into keyMap is a String returned by
        // decode.
        return (String) ThreatInfo.keyMap.get(info);
    }

    /**
     * Constructor used when parsing the SDK response.
     */
    public ThreatInfo(String packageName, String info, String className) {
        // intern on a null argument throws NullPointerException. hash gets a default decoded at
        // construction, using mask's current value.
        this.packageName = packageName.intern();
        this.info = info.intern();
        this.className = className.intern();
        this.hash = decode(encodedTable[5], encodedTable[53], mask & 0x3a7);
    }

    /**
     * A null hash throws here too, so the null branch of toBasicThreatInfo is reached only if the
     * public field is later set to null.
     */
    public ThreatInfo(String packageName, String info, String className,
                String hash) {
        this.packageName = packageName.intern();
        this.info = info.intern();
        this.className = className.intern();
        this.hash = hash.intern();
    }

    public final BasicThreatInfo toBasicThreatInfo() {
        if (hash == null) {
            return new BasicThreatInfo(packageName, info, className);
        } else {
            return new BasicThreatInfo(packageName, info, className, hash);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null.
        if(!(obj instanceof ThreatInfo)){
            return false;
        }

        final ThreatInfo otherThreatInfo = (ThreatInfo) obj;
        if (this == otherThreatInfo){
            return true;
        }
        // Two entries that differ only in hash are equal; hashCode sums the same three fields'
        // hashes, so it stays consistent with equals.
        return (this.packageName.equals(otherThreatInfo.packageName) && this.info.equals(otherThreatInfo.info)
                && this.className.equals(otherThreatInfo.className));
    }

    @Override
    public int hashCode() {
        return this.packageName.hashCode() + this.info.hashCode()
                + this.className.hashCode();
    }

    @Override
    public String toString() {
        // Interleaves four decoded labels with the package, info, class name and hash, in that
        // order, and interns the result. A null hash prints as "null".
        return (decode(encodedTable[166], -encodedTable[74],
                encodedTable[62])
                + packageName
                + (decode(encodedTable[166], encodedTable[5],
                encodedTable[53]))
                + info
                + (decode(encodedTable[166], encodedTable[5],
                encodedTable[5] | 0x7b))
                + className
                + decode(encodedTable[14], encodedTable[5],
                encodedTable[5] | 0xbe) + hash).intern();
    }
}
