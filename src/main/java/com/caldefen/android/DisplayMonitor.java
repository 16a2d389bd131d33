/*
 * Watches the device's displays and broadcasts the names of those that pass a filter.
 * startMonitoring registers a DisplayWatcher on the main looper at most once per instance, then
 * reads the current displays and runs processDisplays. processDisplays drops two fixed names, logs
 * and de-duplicates the rest, adds decoded entries for the extra flag and for a matching enabled
 * accessibility service, and sends the list through LocalBroadcastManager. notifyDisplays is the
 * static route back into processDisplays. All names, keys and actions come from decodeString over
 * STRING_DATA.
 */
package com.caldefen.android;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.accessibility.AccessibilityManager;

import com.caldefen.android.vguard.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class DisplayMonitor {

    /**
     * Lazily created by getInstance, which is synchronized so two threads cannot build separate
     * monitors.
     */
    public static DisplayMonitor instance;
    /**
     * Null until the first startMonitoring call; kept so later calls reuse it instead of
     * registering a second listener.
     */
    public DisplayWatcher displayListener;

    public static final short[] STRING_DATA = new short[] { 19, 94, -47, 98, -1379, -1381, -1379, -1367, -1381, -1391, -1388, -1374, -1378, -1384, -1370, -1376, -1286, -1371, -1413, -1363, -1383,
            -1363, -1384, -1394, -1424, -1407, -1369, -1383, -1444, -1312, -1399, -1368, -1391, -1435, -1313, -1394, -1373, -1379, -1376, -1396, -1367, -1379, -1386, -1381, -1382, -1378, -1379,
            -1400, -1378, -1381, -1370, -1382, -1379, -1390, -1368, -1402, -1362, -1396, -1355, -1393, -1392, -1388, -1364, -1394, -1355, -1393, -1397, -1366, -1394, -1381, -1372, -1368, -1391,
            -1367, -1384, -1387, -1386, -1435, -1323, -1388, -1364, -1395, -1362, -1403, -1364, -1394, -1436, -1327, -1376, -1371, -1384, -1385, -1392, -1357, -1456, -1328, -1383, -1362, -1396,
            -1379, -1373, -1378, -1374, -1456, -1347, -1379, -1394, -1367, -1395, -1372, -1375, -1400, -1362, -1392, -1375, -1382, -1365, -1366, -1394, -1381, -1372, -1459, -1298, -1392, -1388,
            -1364, -1394, -1382, -1449, -1315, -1358, -1444, -1407, -1330, -1393, -1378, -1373, -1452, -1321, -1376, -1459, -1330, -1365, -1366, -1394, -1381, -1372, -1392, -1387, -1361, -1456,
            -1330, -1368, -1391, -1367, -1384, -1387, -1386, -1435, -1309, -1396, -1367, -1401, -1364, -1395, -1435, -1341, -1396, -1367, -1401, -1364, -1395, -1354, -1393, -1397, -1366, -1394,
            -1381, -1372, -1364, -1393, -1392, -1388, -1364, -1390, -1376, -1388, -1357, -1408, -1376, -1371, -1384, -1385, -1392, -1357, -1375, -1398, -1394, -1369, -1389, -1367, -1392, -1387,
            -1361, -1456, -1330, -1368, -1391, -1367, -1384, -1387, -1386, -1435, -1309, -1396, -1367, -1401, -1364, -1395, -1435, -1341, -1396, -1367, -1401, -1364, -1395, -1354, -1393, -1397,
            -1366, -1394, -1381, -1372, -1364, -1393, -1392, -1388, -1364, -1390, -1376, -1388, -1357, -1408, -1380, -1366, -1396, -1383, -1364, -1396, -1382, -1369, -1383, -1444, -1312, -1399,
            -1368, -1391, -1435, -1313, -1394, -1373, -1379, -1376, -1396, -1367, -1379, -1386, -1381, -1382, -1378, -1379, -1400, -1378, -1381, -1370, -1382, -1445, -1344, -1355, -1393, -1364,
            -1379, -1414, -1363, -1368, -1377, -1394, -1387, -1379, 10372, -10372, -863, -1341, -1372, -1427, -1335, -1384, -1387, -1386, -1376, -1371, -1384, -1385, -1392, -1357 };
    /**
     * Mutable and used in several decodeString arguments, so changing it changes the strings those
     * calls produce.
     */
    public static int seed = 90;

    public static synchronized DisplayMonitor getInstance() {
        if (instance == null) {
            instance = new DisplayMonitor();
        }

        return instance;
    }

    private void processDisplays(Display[] displays, Context context, boolean addExtraEntry) {
        ArrayList filterDisplayNames = filterDisplayNames(displays);
        // Set by whoever calls notifyDisplays; startMonitoring always passes false.
        if (addExtraEntry) {
            filterDisplayNames.add(decodeString(70, -STRING_DATA[2], seed & 0x34));
        }

        if (hasAccessibilityService(context)) {
            filterDisplayNames.add(decodeString(55, 4 | 0x11F, 4));
        }

        // Nothing is broadcast when no display survives the filter and neither extra entry
        // applies.
        if (!filterDisplayNames.isEmpty()) {
            broadcastDisplays(filterDisplayNames, context);
        }
    }

    public final void startMonitoring(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(decodeString(seed, 294, 3));
        if (this.displayListener == null) {
            this.displayListener = new DisplayWatcher(this, displayManager, context);
            // Display callbacks run on the main looper whatever thread called startMonitoring.
            displayManager.registerDisplayListener(this.displayListener, new Handler(Looper.getMainLooper()));
        }

        // With seed 90 the call becomes decodeString(87, 66, 42), since 87 & 0x1EA = 66, and
        // yields a 46-char category for getDisplays.
        int category = seed - 3;
        Display[] displays = displayManager.getDisplays(decodeString(category, category & 0x1EA, 42));
        processDisplays(displays, context, false);
    }

    public static ArrayList filterDisplayNames(Display[] displays) {
        // A HashSet collapses repeated display names into one entry, and the returned list has no
        // defined order.
        Set hashSet = new HashSet();
        for (Display display : displays) {
            if(!display.getName().equals(decodeString(56, 128, 11))
                    && !display.getName().equals(decodeString(seed | 0x5121, 284, 0))) {
                // Bit 2 of the flags is Display.FLAG_SECURE; the result is only written to the log
                // with a false flag, not used for filtering.
                boolean isSecure = (display.getFlags() & 2) != 0;
                SdkState.database.addLog(SdkState.lastScanId, decodeString(73, 111, 14) + display.getName() + decodeString(0, 11, 7) + isSecure, false);
                hashSet.add(display.getName());
            }
        }

        return new ArrayList(hashSet);
    }

    public static void broadcastDisplays(ArrayList names, Context context) {
        // The names travel as an ArrayList extra under a decoded key on a decoded action, through
        // the app-local LocalBroadcastManager.
        Intent intent = new Intent(decodeString(108, 196, 46));
        intent.putExtra(decodeString(108, 142, 51), names);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static boolean hasAccessibilityService(Context context) {
        // Passing -1 asks for enabled services of every feedback type.
        for (AccessibilityServiceInfo accessibilityServiceInfo : ((AccessibilityManager) context.getSystemService(decodeString(seed - 3, -1, 9))).getEnabledAccessibilityServiceList(-1)) {
            ResolveInfo resolveInfo = accessibilityServiceInfo.getResolveInfo();
            // A service matches only when its class name, process name and package name all equal
            // the decoded values; process and package are checked against the same string, and
            // entries with null serviceInfo are skipped.
            if (resolveInfo.serviceInfo != null && resolveInfo.serviceInfo.name.equals(decodeString(seed - 1, 245, 36)) && resolveInfo.serviceInfo.processName.equals(decodeString(seed - 1, 21, 23)) && resolveInfo.serviceInfo.packageName.equals(decodeString(seed - 1, 21, 23)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Static bridge into the private processDisplays for code holding a monitor.
     */
    public static void notifyDisplays(DisplayMonitor monitor, Display[] displays, Context context, boolean addExtraEntry)
    {
        monitor.processDisplays(displays, context, addExtraEntry);

    }

    // Decodes an obfuscated string from STRING_DATA.
    public static String decodeString(int start, int offset, int lengthBase) {
        // Builds lengthBase + 4 chars: the first is start + 10, and each later one adds
        // data[index] + 1381, reading upward from offset + 5. The cast to char wraps the sum to 16
        // bits; lengthBase 3 gives seven chars.
        short[] data = STRING_DATA;
        int index = offset + 4;
        int value = start + 10;
        int length = lengthBase + 4;
        char[] out = new char[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            index++;
            out[pos] = (char) value;
            if (pos == last) {
                return new String(out).intern();
            }
            pos++;
            value = value + data[index] + 1381;
        }
    }
}
