/*
 * Builds four checkers and runs them in one fixed order, merging their findings into one list. The
 * constructor first loads a DetectionConfig from SdkState.responseJson and gives it to
 * RootPathChecker and RootDetector, while PackageScanner gets the JSON object passed in. During
 * scan, SdkState.database receives a progress log, tagged with SdkState.lastScanId, before each
 * checker and once after the last. All keys and log texts come from decodeString over the class's
 * byte table.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThreatAggregator implements ThreatCheck {
    public static final byte[] ENCODED = {76, 81, -121, -81, 0, -7, -13, 11, -21, 20, -4, -16, 11, -21, 0, 13, -7, -14, 15,
            -17, 17, -14, 9, 0, -24, 1, 5, 3, -17, 15, -17, 17, -14, 9, -18, -4, 11, -80, 74, -9, 15, -19, 5, -78, 15,
            7, -28, 49, 32, -7, -13, 11, -33, 0, -20, 35, -5, -4, 6, -77, 66, 9, -3, -11, -5, -2, 3, -23, 2, 7, 1, -16,
            8, -4, 3, -9, -10, 0, 13, -2, 1, 23, 15, -19, 5, -31, 29, -11, -36, 35, -5, -4, 6, -18, -4, 11, -54, -28,
            81, -1, -21, 15, 0, -17, -3, -70, 74, -9, 15, -19, 5, -78, 15, -19, 65, 3, -5, -4, 6, 0, -24, 7, -1, -7, -1,
            -8, 15, -17, 17, -14, 9, -18, -4, 11, -80, 74, -9, 15, -19, 5, -78, 15, 7, -28, 48, 27, -2, 3, -17, -3, -23,
            2, -19, 49, -14, 1, -10, -35, 35, -5, -4, 6, -77, 66, 9, -3, -11, 0, -24, 0, 13, -2, 1, -4, 13, -50, 27, 17,
            -21, -29, 42, -5, -4, -37, 39, -6, -3, -47, 47, -2, -19, 22, -65, 0, -24, 0, 13, -7, -14, 15, -17, 17, -14,
            9, -18, -4, 11, -80, 74, -9, 15, -19, 5, -78, 15, 7, -28, 49, 32, -7, -13, 11, -31, 28, -16, 11, -49, 35,
            -5, -4, 6, -77, 66, 9, -3, -11, 27, -2, 3, -50, 31, 13, -17, -4, 15, -13, 4, -3, -4, 13, -36, 27, -2, 3,
            -50, 31, 13, -17, -4, 15, -13, 4, -3, -44, 27, 17, -21, -41, 23, 15, -19, 5, -78, 15, -19, 66, 15, -5, -19,
            17, -13, 4, -3, -53, -29, -18, -4, 11, -80, 74, -9, 15, -19, 5, -78, 15, 7, -28, 43, 18, 9, 9, -24, 15, -15,
            -36, 35, -5, -4, 6, -77, 66, 9, -3, -11};
    public PackageScanner packageScanner;
    public BuildTagsChecker buildTagsChecker;
    public RootPathChecker rootPathChecker;
    public RootDetector rootDetector;

    /**
     * The config is loaded before any checker is built so both consumers get the same instance,
     * which is null when there is no response or a read fails.
     */
    public ThreatAggregator(Context context, NativeThreatsChecker nativeThreatsChecker, JSONObject jsonObject) {
        DetectionConfig detectionConfig = loadDetectionConfig();
        this.packageScanner = new PackageScanner(context, jsonObject);
        this.buildTagsChecker = new BuildTagsChecker();
        this.rootPathChecker = new RootPathChecker(context, detectionConfig);
        this.rootDetector = new RootDetector(context, detectionConfig, nativeThreatsChecker);
    }

    /**
     * The first byte is 115 - valueOffset; each later byte is the previous one plus table[index] +
     * 2, reading from index 285 - indexOffset onward, so lengthOffset 0 yields 7 bytes from six
     * table reads. Offsets that push the index past either end of the table throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String decodeString(int valueOffset, int indexOffset, int lengthOffset) {
        byte[] table = ENCODED;
        int length = lengthOffset + 7;
        int index = 285 - indexOffset;
        int value = 115 - valueOffset;
        byte[] bytes = new byte[length];
        int pos = 0;
        do {
            bytes[pos] = (byte)value;
            if (++pos == length) {
                // Each byte b becomes the char (b & 0xff) through the hibyte-0 String constructor,
                // then the result is interned.
                return new String(bytes, 0).intern();
            }
            value = value + table[index] + 2;
            ++index;
        } while (true);
    }

    /**
     * A null or empty array gives null, not an empty array, so callers must handle null.
     */
    public static String[] toStringArray(JSONArray array) {
        if (array != null && array.length() > 0) {
            String[] result = new String[array.length()];
            for (int i = 0; i < array.length(); ++i) {
                try {
                    // An element that getString cannot read leaves null at index i, and the loop
                    // goes on with the remaining elements.
                    result[i] = array.getString(i);
                } catch (JSONException exception) {
                    StringBuilder stringBuilder = new StringBuilder();
                    byte[] table = ENCODED;
                    ThreatAggregator.decodeString(table[184], 204, table[58]);
                    String message = decodeString(ThreatAggregator.ENCODED[15] - 1, 112, -table[17]);
                    stringBuilder.append(message);
                    stringBuilder.append(exception.getMessage());
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Returns null unless SdkState.responseJson is set and the nested object holds all six arrays;
     * getJSONArray throws on a missing key, and the catch below then leaves detectionConfig null.
     */
    private DetectionConfig loadDetectionConfig() {
        JSONObject response = SdkState.responseJson;
        DetectionConfig detectionConfig = null;
        if (response != null) {
            try {
                JSONObject config = response.getJSONObject(ThreatAggregator.decodeString(-ENCODED[52], ENCODED[47], ENCODED[58]));
                if (config != null) {
                    byte[] table = ENCODED;
                    JSONArray firstArray = config.getJSONArray(ThreatAggregator.decodeString(table[4], ENCODED[4] | 118, ENCODED[4]));
                    JSONArray secondArray = config.getJSONArray(ThreatAggregator.decodeString(table[4], ENCODED[4] | 92, table[26]));
                    JSONArray thirdArray = config.getJSONArray(ThreatAggregator.decodeString(table[4], ENCODED[4] | 262, table[26]));
                    JSONArray fourthArray = config.getJSONArray(ThreatAggregator.decodeString(table[4], ENCODED[4] | 166, table[58]));
                    JSONArray fifthArray = config.getJSONArray(ThreatAggregator.decodeString(table[4], ENCODED[4] | 281, table[15]));
                    JSONArray sixthArray = config.getJSONArray(ThreatAggregator.decodeString(table[25], ENCODED[25] | 220, table[7]));
                    // The DetectionConfig is built only after all six arrays have been read, so a
                    // partly filled config is never returned.
                    DetectionConfig created = new DetectionConfig();
                    // Each array fills one list in order, and any of them may be null when its
                    // JSON array is empty.
                    created.rootAppPackages = ThreatAggregator.toStringArray(firstArray);
                    created.rootFilePaths = ThreatAggregator.toStringArray(secondArray);
                    created.suFilePaths = ThreatAggregator.toStringArray(thirdArray);
                    created.rootDirectories = ThreatAggregator.toStringArray(fourthArray);
                    created.paths = ThreatAggregator.toStringArray(fifthArray);
                    created.extraPaths = ThreatAggregator.toStringArray(sixthArray);
                    detectionConfig = created;
                }
            } catch (JSONException exception) {
                StringBuilder stringBuilder = new StringBuilder();
                byte[] table = ENCODED;
                ThreatAggregator.decodeString(table[184], 204, table[58]);
                String message = decodeString(ThreatAggregator.ENCODED[15] - 1, -ThreatAggregator.ENCODED[183], -table[17]);
                stringBuilder.append(message);
                stringBuilder.append(exception.getMessage());
            }
        }
        return detectionConfig;
    }

    @Override // com.caldefen.android.ThreatCheck
    public final List scan() {
        // Each log call passes true with the current scan id; the logs bracket the checkers, so
        // the number of log entries shows how far a scan got.
        SdkState.database.addLog(SdkState.lastScanId, decodeString(ENCODED[4], ENCODED[4] | 192, ENCODED[9]), true);
        ArrayList arrayList = new ArrayList();
        // The order of findings in the result follows the calls: build tags, root paths,
        // RootDetector, then packages.
        arrayList.addAll(this.buildTagsChecker.scan());
        SdkState.database.addLog(SdkState.lastScanId, decodeString(ENCODED[4], ENCODED[4] | 154, ENCODED[240] - 1), true);
        arrayList.addAll(this.rootPathChecker.scan());
        SdkState.database.addLog(SdkState.lastScanId, decodeString(ENCODED[4], ENCODED[1], ENCODED[145] - 1), true);
        arrayList.addAll(this.rootDetector.scan());
        SdkState.database.addLog(SdkState.lastScanId, decodeString(ENCODED[4], ENCODED[4] | 251, -ENCODED[24]), true);
        arrayList.addAll(this.packageScanner.scan());
        // Logged after the last checker, marking that all four finished.
        SdkState.database.addLog(SdkState.lastScanId, decodeString(ENCODED[4], ENCODED[4], -ENCODED[24]), true);
        decodeString(ENCODED[184], ENCODED[20], ENCODED[7]);
        return arrayList;
    }
}
