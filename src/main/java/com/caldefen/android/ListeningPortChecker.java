/*
 * Checks listening network ports reported by the native checker and turns matching port entries
 * into ThreatInfo objects. The constructor reads appId and baseUrl from a nested object in
 * SdkState.responseJson. scan first records whether the Wi-Fi hotspot is on, then splits the
 * native port listing into entries, splits each entry into three fields and classifies it by its
 * second field. The hotspot flag is stored in tetheringActive and read later in the same scan, so
 * isHotspotEnabled must run first.
 */
package com.caldefen.android;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ListeningPortChecker implements ThreatCheck {
    public static final byte[] stringData = {};
    /**
     * Mutable shared key mixed into several decodePortString calls in scan; changing it changes
     * which strings those calls produce.
     */
    public static int textOffset = 46;
    public final NativeThreatsChecker checker;
    public final Context context;
    public String appId;
    public String baseUrl;
    public boolean tetheringActive;

    /**
     * Decodes an obfuscated string from the byte table.
     */
    public static String decodePortString(int start, int length, int offset) {
        byte[] data = stringData;
        int index = offset + 4;
        int current = 119 - start;
        // The result has length + 1 bytes, so length 0 still gives one byte; the first byte is 119
        // - start and each next one adds the table byte starting at offset + 4, with no extra
        // constant, unlike the decoders in the other checkers.
        byte[] chars = new byte[length + 1];
        int last = chars.length - 1;
        int position = 0;
        while (true) {
            chars[position] = (byte) current;
            int next = position + 1;
            if (position == last) {
                return (new String(chars, 0)).intern();
            }
            current += data[index];
            ++index;
            position = next;
        }
    }

    public ListeningPortChecker(Context context, NativeThreatsChecker checker) {
        this.checker = checker;
        this.context = context;

        try {
            // If a lookup throws JSONException, any of appId and baseUrl not yet assigned stays
            // null.
            JSONObject config = SdkState.responseJson.getJSONObject(decodePortString(39, stringData[97], 181));
            appId = config.getString(decodePortString(stringData[19], stringData[89], stringData[89] | 192));
            baseUrl = config.getString(decodePortString(stringData[19], stringData[89], -stringData[117]));
        } catch (JSONException e) {
            decodePortString(39, stringData[97], 181);
            decodePortString(39, stringData[97], 181);
        }
    }

    /**
     * Reads the Wi-Fi access point state through reflection; 13 means the hotspot is enabled.
     */
    private boolean isHotspotEnabled() {
        int localIpAddressesCount;
        try {
            WifiManager wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(decodePortString(stringData[27], stringData[19], stringData[19] | 36));
            // getDeclaredMethod only finds methods declared on that exact runtime class, not
            // inherited ones, and setAccessible allows a non-public one to be invoked.
            Method declaredMethod = wifiManager.getClass().getDeclaredMethod(decodePortString(-stringData[4], stringData[6], 94));
            declaredMethod.setAccessible(true);
            localIpAddressesCount = (Integer) declaredMethod.invoke(wifiManager, null);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException |
                 InvocationTargetException e) {
            decodePortString(39, stringData[97], 181);
            decodePortString(39, stringData[97], 181);
            // Any of the four caught reflection failures counts as hotspot off, so the hotspot
            // exemption in scan does not apply.
            return false;
        }
        return localIpAddressesCount == 13;
    }

    @Override
    public final List scan() {
        ThreatInfo threatInfo2;
        this.tetheringActive = isHotspotEnabled();
        SdkState.database.addLog(SdkState.lastScanId, decodePortString(stringData[49], -stringData[145], stringData[27]), true);
        ArrayList arrayList = new ArrayList();
        String listPortUsing = this.checker.listPortUsing(this.context);
        // A null listing from the native checker means nothing to report, and the scan returns an
        // empty list before any parsing.
        if (listPortUsing == null) {
            return arrayList;
        }
        StringBuilder sb = new StringBuilder();
        decodePortString(39, stringData[97], 181);
        sb.append(decodePortString(stringData[12], stringData[84], -stringData[16])).append(listPortUsing);
        // The listing is split on a decoded separator into entries; each entry is trimmed and
        // skipped when empty.
        String[] split = listPortUsing.split(decodePortString(55, stringData[27], -stringData[86]));
        StringBuilder countBuilder = new StringBuilder();
        decodePortString(39, stringData[97], 181);
        countBuilder.append(decodePortString(stringData[97], stringData[214], stringData[214] | 178)).append(split.length);
        for (String entry : split) {
            decodePortString(39, stringData[97], 181);
            String trim = entry.trim();
            if (trim.length() > 0) {
                String[] fields = trim.split(decodePortString(61, stringData[27], stringData[27] | 45));
                // Only entries with exactly three fields are classified; the others are dropped
                // without a threat.
                if (fields.length != 3) {
                    threatInfo2 = null;
                } else if (decodePortString(textOffset | 17, stringData[19], textOffset & 240).equals(fields[1]) || decodePortString(textOffset | 17, stringData[19], stringData[19] | 32).equals(fields[1]) || decodePortString(textOffset | 17, stringData[19], -stringData[145]).equals(fields[1]) || decodePortString(textOffset | 17, stringData[19], 214).equals(fields[1]) || decodePortString(textOffset | 16, stringData[19], -stringData[34]).equals(fields[1]) || decodePortString(stringData[72] - 1, stringData[19], textOffset - 1).equals(fields[1]) || decodePortString(stringData[72] - 1, stringData[19], stringData[17]).equals(fields[1]) || decodePortString(stringData[72] - 1, stringData[19], 217).equals(fields[1]) || decodePortString(stringData[72] - 1, stringData[19], 220).equals(fields[1])) {
                    // The description is baseUrl + fields[1] + s1 + fields[0] + s2 + fields[2] +
                    // s3 with decoded separators, so for fields {a, b, c} the order is b, a, c.
                    threatInfo2 = new ThreatInfo(decodePortString(stringData[72] - 1, stringData[19], 54), this.appId, this.baseUrl + fields[1] + decodePortString(stringData[132], stringData[27], -stringData[125]) + fields[0] + decodePortString(-stringData[77], stringData[27], stringData[27] | 45) + fields[2] + decodePortString(-stringData[7], stringData[27], -stringData[125]));
                } else if (decodePortString(stringData[118], stringData[28], -stringData[86]).equals(fields[1]) || decodePortString(stringData[118], stringData[28], 52).equals(fields[1])) {
                    threatInfo2 = new ThreatInfo(decodePortString(stringData[118], stringData[19], -stringData[125]), this.appId, this.baseUrl + fields[1] + decodePortString(stringData[132], stringData[27], -stringData[125]) + fields[0] + decodePortString(-stringData[77], stringData[27], stringData[27] | 45) + fields[2] + decodePortString(-stringData[7], stringData[27], -stringData[125]));
                } else {
                    String threatName = decodePortString(stringData[118], stringData[19], -stringData[125]);
                    // Some ports are expected while the hotspot is running and are not reported then
                    if ((decodePortString(stringData[168], stringData[28], stringData[28] | 52).equals(fields[1]) || decodePortString(stringData[72] - 1, stringData[28], textOffset & 247).equals(fields[1]) || decodePortString(stringData[72] - 1, stringData[20], 212).equals(fields[1])) && this.tetheringActive) {
                        decodePortString(39, stringData[97], 181);
                        decodePortString(stringData[99], stringData[146] + 1, stringData[146] + 1 | 33);
                        threatInfo2 = null;
                    } else {
                        threatInfo2 = new ThreatInfo(threatName, this.appId, this.baseUrl + fields[1] + decodePortString(stringData[132], stringData[27], -stringData[125]) + fields[0] + decodePortString(-stringData[77], stringData[27], stringData[27] | 45) + fields[2] + decodePortString(-stringData[7], stringData[27], -stringData[125]));
                    }
                }
            } else {
                threatInfo2 = null;
            }
            if (threatInfo2 != null) {
                arrayList.add(threatInfo2);
            }
        }
        decodePortString(textOffset - 3, 24, 60);
        return arrayList;
    }
}
