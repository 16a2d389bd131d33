/*
 * Finds installed apps that match a configured signature set and returns them as threat records,
 * together with the results of two other sources. The constructor parses the signature JSON into
 * presetApps (whole packages), trustedApps (signatures with name lists) and allowedPackages (the
 * union of the signatures' package names). scan first reports preset packages that are installed
 * and not accepted by isFromStore, then appends the InputMethodChecker and CustomAppSource
 * results. It then matches the services and receivers of installed packages found in
 * allowedPackages against each signature's warning and error names. JSON keys, log text and
 * comparison values are rebuilt from TABLE by decode.
 */
package com.caldefen.android;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * scan only reads the collections filled in the constructor. Results that come from signatures are
 * copies, so repeated scans start from the same configuration.
 */
public final class PackageScanner implements ThreatCheck {

    // Delta-encoded string table read by decode()
    public static final byte[] TABLE = {104, 18, -31, -10, 3, -20, 15, -4, 18, -20, -12, 12, -13, 8, 2, -6, -5, 4, -8, -72,
            67, 0, -1, 10, -12, 12, -83, 64, 12, -14, 10, 12, -7, -11, 9, -70, -1, -1, 4, -4, -3, 7, -3, 4, -8, -72, 83,
            -3, -4, -6, -10, 12, 4, -3, -4, -6, -10, 12, -79, 82, 2, -20, -68, 69, 8, 5, -8, -11, -13, 9, -14, -5, 18,
            -22, 3, 8, -12, 17, -1, -6, -5, 11, 4, -4, -3, 7, -3, 4, -8, -72, 82, -4, 8, -3, -23, 16, -14, 3, -20, 2,
            -20, 15, 19, 10, 10, -23, 16, -14, -35, 36, -4, -3, 7, 11, -3, -64, 50, 12, -11, 13, -4, -7, -6, -55, 71,
            -18, 8, -11, 4, 4, -8, -3, -4, -6, -10, 12, -4, 8, -3, -23, 16, -14, -44, -27, 1, -3, -4, -12, -3, 16, -16,
            -2, -69, 83, -3, -4, -6, -10, 12, -79, 79, -16, 1, 7, -11, 5, -3, -44, -27, -17, -3, 12, -79, 75, -8, 16,
            -18, 6, -77, 16, 8, -27, 44, 19, 10, 10, -23, 16, -14, -35, 36, -4, -3, 7, -14, 11, -9, -28, -18, 44, 19,
            10, 10, -23, 16, -14, -70, 66, 4, -4, -3, 7, -76, 67, 16, -4, -18, 18, -12, 5, -2, -52, -28, -3, -4, -6,
            -10, 12, 4, -11, -3, 6, -14, 18, 0, -4, -14, -3, -4, -6, -10, 12, -79, 81, 3, -20, -68, 69, 8, 5, -8, -11,
            -13, 9, -14, -5, 18, -22, 9, 4, -9, 8, -4, 8, -3, -23, 16, -14, 17, -1, -5, -13, 5, -9, 18, -16, -2, -69,
            83, -3, -4, -6, -10, 12, -53, -27, -16, 1, 7, -11, 5, -3, -70, 64, 17, -1, -5, -13, 5, -9, 18, -16, -2, -69,
            86, -15, 10, -13, -73, 83, -3, -4, -6, -10, 12, -78, -2, 49, 34, -8, -79, 72, 4, -66, 54, 0, 10, 3, -13,
            -73, 83, -16, 13, 0, -2, -83, -3, -4, -6, -10, 12, 4, -58, -27, 2, -20, 50, -22, 1, 10, 3, -12, 5, -2, -13,
            9, -14, -5, 18, -22, 14, -14, 11, -9, -3, 14, -44, 36, 4, 0, -20, 10, -1, -8, 12, -35, 16, 1, 7, -11, 5, -3,
            -24, 18, 11, -9, -70, 70, 7, 4, -85, 68, 12, -1, -4, 2, -83, -13, 9, -14, -5, 18, -22, 16, -16, 1, 7, -11,
            5, -3};
    /**
     * Mixed into several decode offsets in loadConfig and isInstalled. Because it is public and
     * mutable, changing it moves the TABLE positions those strings are read from.
     */
    public static int seed = 74;

    /**
     * Holds ExtendedThreatInfo objects, and scan casts each element to that type.
     */
    public ArrayList presetApps;
    /**
     * Holds PackageSignature templates. collectComponents copies them before it sets packageName,
     * so these entries are never handed out or changed by a scan.
     */
    public ArrayList trustedApps;
    /**
     * Lets scan skip any installed package that no signature names, before the heavier
     * getPackageInfo call.
     */
    public HashSet allowedPackages;
    public PackageManager packageManager;
    /**
     * Holds the same PackageManager as packageManager but is read only by isFromStore.
     */
    public PackageManager installerManager;
    public InputMethodChecker builtinSource;
    public CustomAppSource customSource;


    public PackageScanner(android.content.Context context, JSONObject signatures) {
        super();
        this.packageManager = context.getPackageManager();
        this.installerManager = context.getPackageManager();
        // Parsing runs inside the constructor and swallows JSON errors, so a bad configuration is
        // not reported to the caller. scan then works with whatever was filled.
        this.loadConfig(signatures);
        this.builtinSource = new com.caldefen.android.InputMethodChecker(context);
        this.customSource = new com.caldefen.android.CustomAppSource(context);
    }

    /**
     * Returns the configured reports whose threatNames list this package and that match at least
     * one of its components. The returned objects are copies of those held in trustedApps, each
     * naming this package.
     */
    private ArrayList collectComponents(String packageName, android.content.pm.ServiceInfo[] services, android.content.pm.ActivityInfo[] receivers) {
        ArrayList results = new ArrayList();

        com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
        StringBuilder sb = new StringBuilder();
        sb.append(com.caldefen.android.PackageScanner.decode(TABLE[243] - 1, 281, TABLE[41])).append(packageName);
        byte base = TABLE[21];
        sb.append(com.caldefen.android.PackageScanner.decode(base, base | 0x120, TABLE[182] - 1));

        // Each copy gets new lists, so writing packageName on a result below does not touch the
        // shared entry in trustedApps.
        ArrayList childMatches = new ArrayList();
        for (int i = 0; i < this.trustedApps.size(); i++) {
            PackageSignature ts = (PackageSignature) this.trustedApps.get(i);
            // Exact string equality: a signature listing "com.a.b" does not select "com.a.bc".
            if (ts.threatNames.contains(packageName)) {
                childMatches.add(new PackageSignature(ts.packageName, ts.info, ts.className, ts.name, new ArrayList(ts.threatNames), new ArrayList(ts.warningNames), new ArrayList(ts.errorNames)));
            }
        }

        Iterator iterator = childMatches.iterator();
        while (iterator.hasNext()) {
            PackageSignature r = (PackageSignature) iterator.next();
            com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
            sb = new StringBuilder();
            sb.append(com.caldefen.android.PackageScanner.decode(TABLE[207] - 1, 263, TABLE[1])).append(r.name);
            // With no component arrays the copy counts as a match without any name check.
            if (services == null && receivers == null) {
                r.packageName = packageName;
                results.add(r);
                continue;
            }
            // Both matchers always run. The entry is kept when a service name contains one of its
            // warningNames or a receiver name contains one of its errorNames.
            boolean serviceMatch = com.caldefen.android.PackageScanner.matchesServices(services, r);
            boolean activityMatch = com.caldefen.android.PackageScanner.matchesActivities(receivers, r);
            if (!serviceMatch && !activityMatch) continue;
            // The copy now names the scanned package, so one signature listing several packages
            // yields one record per matching package.
            r.packageName = packageName;
            results.add(r);
        }

        return results;
    }

    /**
     * Fills trustedApps, allowedPackages and presetApps from the signatures JSON. Any missing key,
     * wrong type or non-object array element throws JSONException. That stops all later steps, so
     * the lists stay partly filled and allowedPackages stays empty.
     */
    private void loadConfig(JSONObject signatures) {
        int i;
        // New collections on every call, so calling loadConfig again drops what an earlier call
        // loaded.
        this.trustedApps = new ArrayList();
        this.presetApps = new ArrayList();
        this.allowedPackages = new HashSet();

        try {
            // The configuration sits two object levels deep, and both lookups throw if either
            // level is missing.
            JSONObject section = signatures.getJSONObject(com.caldefen.android.PackageScanner.decode(TABLE[46], 224, TABLE[13]))
                    .getJSONObject(com.caldefen.android.PackageScanner.decode(TABLE[391], TABLE[14], TABLE[4]));

            JSONArray suspiciousApps = section.getJSONArray(com.caldefen.android.PackageScanner.decode(TABLE[46] + 1, seed | 0x90, TABLE[177]));
            for (i = 0; i < suspiciousApps.length(); i++) {
                JSONObject app = suspiciousApps.getJSONObject(i);
                // Each suspicious entry needs four string fields and three arrays. One missing
                // field aborts the whole load from this entry onward.
                String name = app.getString(com.caldefen.android.PackageScanner.decode(TABLE[46] + 1, TABLE[27] - 1, TABLE[81]));
                int base = TABLE[46] + 1;
                String id = app.getString(com.caldefen.android.PackageScanner.decode(base, base | 0x109, TABLE[23]));
                String type = app.getString(com.caldefen.android.PackageScanner.decode(base, base | 0xa3, TABLE[23]));
                String layer = app.getString(com.caldefen.android.PackageScanner.decode(base, base | 0x2a, TABLE[65]));

                // The three name arrays use parseStringArray, so each element must be an object
                // holding a string, not a bare string.
                ArrayList threatNames = com.caldefen.android.PackageScanner.parseStringArray(app.getJSONArray(com.caldefen.android.PackageScanner.decode(TABLE[243] - 1, seed, TABLE[4])));
                ArrayList errorNames = com.caldefen.android.PackageScanner.parseStringArray(app.getJSONArray(com.caldefen.android.PackageScanner.decode(TABLE[46], seed | 0x14, TABLE[4])));
                ArrayList warningNames = com.caldefen.android.PackageScanner.parseStringArray(app.getJSONArray(com.caldefen.android.PackageScanner.decode(TABLE[59], TABLE[22], TABLE[4])));

                // The argument order here is the same one collectComponents uses when it copies an
                // entry.
                PackageSignature ts = new PackageSignature(name, id, type, layer, threatNames, warningNames, errorNames);
                this.trustedApps.add(ts);
            }

            // allowedPackages is built only after every suspicious entry has parsed. It is the
            // union of all threatNames and drives the prefilter in scan.
            for (i = 0; i < this.trustedApps.size(); i++) {
                PackageSignature r = (PackageSignature) this.trustedApps.get(i);
                this.allowedPackages.addAll(r.threatNames);
            }

            // Presets are read after allowedPackages is built. An error from here on leaves
            // trustedApps and allowedPackages complete and presetApps partly filled.
            JSONArray presetApps = section.getJSONArray(com.caldefen.android.PackageScanner.decode(TABLE[46], 257, TABLE[177]));
            for (i = 0; i < presetApps.length(); i++) {
                JSONObject preset = presetApps.getJSONObject(i);
                String package_name = preset.getString(com.caldefen.android.PackageScanner.decode(TABLE[46] + 1, TABLE[27] - 1, TABLE[81]));
                int base = TABLE[46] + 1;
                // A preset's fourth field is read with a key of its own, unlike the layer field of
                // suspicious entries.
                ExtendedThreatInfo info = new ExtendedThreatInfo(
                        package_name,
                        preset.getString(com.caldefen.android.PackageScanner.decode(base, base | 0x109, TABLE[23])),
                        preset.getString(com.caldefen.android.PackageScanner.decode(base, base | 0xa3, TABLE[23])),
                        preset.getString(com.caldefen.android.PackageScanner.decode(TABLE[46] + 1, 392, TABLE[119])));
                this.presetApps.add(info);
            }

            com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
            StringBuilder sb = new StringBuilder();
            sb.append(com.caldefen.android.PackageScanner.decode(TABLE[46] + 1, seed | 0x101, TABLE[13]));
            sb.append(this.trustedApps.size());

            com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
            sb = new StringBuilder();
            sb.append(com.caldefen.android.PackageScanner.decode(TABLE[46], 131, TABLE[13]));
            sb.append(this.presetApps.size());
        } catch (org.json.JSONException e) {
            com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
            com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            // Flags of 0 ask for no extra details. Only the lookup's success matters.
            this.packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
            com.caldefen.android.PackageScanner.decode(seed >>> 1, 341, TABLE[13]);
            return false;
        }
    }

    /**
     * Returns true only when SdkState.tokenPrefix equals one decoded value and the installer name
     * equals another. In every other case, including a null prefix, a null installer or a lookup
     * error, the package counts as not from the store.
     */
    private boolean isFromStore(String packageName) {
        String storeSource = null;
        if (SdkState.tokenPrefix != null && SdkState.tokenPrefix.equals(com.caldefen.android.PackageScanner.decode(TABLE[77], 164, TABLE[21]))) {
            android.content.pm.PackageManager pm = this.installerManager;
            if (pm != null) {
                try {
                    // From API 30 the initiating package of the install source is used. Older
                    // releases fall back to getInstallerPackageName.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        storeSource = pm.getInstallSourceInfo(packageName).getInitiatingPackageName();
                    } else {
                        storeSource = pm.getInstallerPackageName(packageName);
                    }
                } catch (Exception e) {
                    byte base = TABLE[124];
                    int offset = base | 0x120;
                    SdkState.database.addLog(SdkState.lastScanId, com.caldefen.android.PackageScanner.decode(base, offset, offset & 0xb9) + e.getMessage(), false);
                }
            }
        }

        // Calling equals on storeSource only after the null check keeps a package with no
        // installer from throwing.
        return storeSource != null && storeSource.equals(com.caldefen.android.PackageScanner.decode(TABLE[20], 108, TABLE[1]));
    }

    @Override
    public final List scan() {
        // Opens the scan log entry for SdkState.lastScanId before any checks run.
        SdkState.database.addLog(SdkState.lastScanId, com.caldefen.android.PackageScanner.decode(TABLE[46], 164, 25), true);

        com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
        com.caldefen.android.PackageScanner.decode(TABLE[20], -TABLE[178], TABLE[6]);

        ArrayList threatsInstalled = new ArrayList();
        // Each preset is reported when its package is installed and isFromStore rejects it. A
        // missing package is skipped without a record.
        for (int i = 0; i < this.presetApps.size(); i++) {
            ThreatInfo ti = (ThreatInfo) this.presetApps.get(i);
            ExtendedThreatInfo pi = (ExtendedThreatInfo) ti;
            String packageName = pi.packageName;

            if (this.isInstalled(packageName)) {
                if (this.isFromStore(packageName)) {
                    continue;
                }
                threatsInstalled.add(ti);
            }
        }

        // The other sources are appended after the presets. The final order is presets, builtin
        // results, custom results, then signature matches.
        threatsInstalled.addAll(this.builtinSource.scan());
        threatsInstalled.addAll(this.customSource.scan());

        com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
        byte base = TABLE[20];
        com.caldefen.android.PackageScanner.decode(base, base >>> 1, TABLE[6]);

        ArrayList apps = new ArrayList();
        // Lists only the packages this app can see. Anything the platform hides from it is never
        // matched.
        java.util.List packages = this.packageManager.getInstalledPackages(0);
        Iterator iterator = packages.iterator();
        while (iterator.hasNext()) {
            android.content.pm.PackageInfo packageInfo = (android.content.pm.PackageInfo) iterator.next();
            // A package must pass both filters: it is not accepted by isFromStore, and it is named
            // by at least one signature.
            if (this.isFromStore(packageInfo.packageName)) {
                continue;
            }

            if (!this.allowedPackages.contains(packageInfo.packageName)) {
                continue;
            }

            com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
            StringBuilder sb = new StringBuilder();
            sb.append(com.caldefen.android.PackageScanner.decode(TABLE[46], 139, 25));
            sb.append(packageInfo.packageName);
            com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
            com.caldefen.android.PackageScanner.decode(TABLE[243] - 1, TABLE[65], -TABLE[197]);

            android.content.pm.PackageInfo fullPackageInfo = null;
            try {
                // 6 = GET_RECEIVERS | GET_SERVICES
                fullPackageInfo = this.packageManager.getPackageInfo(packageInfo.packageName, 6);

                android.content.pm.ServiceInfo[] services = fullPackageInfo.services;
                android.content.pm.ActivityInfo[] receivers = fullPackageInfo.receivers;
                // A package with neither services nor receivers adds nothing here. The both-null
                // branch in collectComponents is therefore never reached from this call.
                if (services != null || receivers != null) {
                    ArrayList scannedComponent = this.collectComponents(packageInfo.packageName, services, receivers);
                    apps.addAll(scannedComponent);
                }
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
                com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
            }
        }

        // Duplicates are not removed. A package can appear once per matching signature, and again
        // if it is also a preset.
        ArrayList combinedList = new ArrayList();
        combinedList.addAll(threatsInstalled);
        combinedList.addAll(apps);

        com.caldefen.android.PackageScanner.decode(TABLE[182], 192, 26);
        return combinedList;
    }

    /**
     * Returns true as soon as any receiver's class name contains any of the signature's
     * errorNames. Null receivers or an empty errorNames list give false.
     */
    public static boolean matchesActivities(android.content.pm.ActivityInfo[] receivers, PackageSignature ts) {
        boolean hasMatch = false;
        if (receivers != null) {
            com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
            com.caldefen.android.PackageScanner.decode(TABLE[59], 92, TABLE[14]);
            for (int j = 0; j < receivers.length; j++) {
                com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
                String receiverName = receivers[j].name;
                boolean containsError = false;
                Iterator errorIter = ts.errorNames.iterator();
                while (true) {
                    if (!errorIter.hasNext()) break;
                    String errorName = (String) errorIter.next();
                    int first = PackageSignature.encodedBytes[53] - 1;
                    PackageSignature.decodeString(first, first, PackageSignature.encodedBytes[15]);
                    StringBuilder sb = new StringBuilder();
                    int start = -PackageSignature.encodedBytes[18];
                    int offset = start - 5;
                    sb.append(PackageSignature.decodeString(start, offset, offset | 0x69)).append(errorName);
                    // Substring test: an errorName "Sms" matches a receiver named
                    // "com.a.SmsReceiver".
                    if (receiverName.contains(errorName)) {
                        containsError = true;
                        break;
                    }
                }

                // The first matching receiver ends the search, since one hit is enough for the
                // signature.
                if (containsError) {
                    hasMatch = true;
                    com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
                    com.caldefen.android.PackageScanner.decode(TABLE[46] + 1, 232, TABLE[6]);
                    break;
                }
            }
        }
        return hasMatch;
    }

    /**
     * Same scheme as matchesActivities, but it tests service class names against warningNames.
     * Null services or an empty warningNames list give false.
     */
    public static boolean matchesServices(android.content.pm.ServiceInfo[] services, PackageSignature ts) {
        boolean hasMatch = false;
        if (services != null) {
            com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
            byte base = TABLE[46];
            com.caldefen.android.PackageScanner.decode(base, base | 0x100, TABLE[14]);
            for (int j = 0; j < services.length; j++) {
                com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
                String serviceName = services[j].name;
                boolean containsWarning = false;
                Iterator warningIter = ts.warningNames.iterator();
                while (true) {
                    if (!warningIter.hasNext()) break;
                    String warningName = (String) warningIter.next();
                    int first = PackageSignature.encodedBytes[53] - 1;
                    PackageSignature.decodeString(first, first, PackageSignature.encodedBytes[15]);
                    StringBuilder sb = new StringBuilder();
                    int offset = PackageSignature.encodedBytes[53] - 1;
                    sb.append(PackageSignature.decodeString(60, offset, offset | 0x6a)).append(warningName);
                    // Substring test: a warningName "Sync" matches a service named
                    // "com.a.SyncService".
                    if (serviceName.contains(warningName)) {
                        containsWarning = true;
                        break;
                    }
                }

                // The first matching service ends the search.
                if (containsWarning) {
                    hasMatch = true;
                    com.caldefen.android.PackageScanner.decode(TABLE[182] + 1, 97, TABLE[81]);
                    com.caldefen.android.PackageScanner.decode(TABLE[46] + 1, TABLE[317] - 1, TABLE[6]);
                    break;
                }
            }
        }
        return hasMatch;
    }

    /**
     * Each element must be an object with a string under one decoded key, otherwise JSONException
     * is thrown. An empty array gives an empty list.
     */
    public static ArrayList parseStringArray(org.json.JSONArray jsonArray) throws org.json.JSONException {
        ArrayList result = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            // Interning lets equal names from different entries share one instance.
            String val = item.getString(com.caldefen.android.PackageScanner.decode(-TABLE[315], 209 - 20, TABLE[4])).intern();
            result.add(val);
        }
        return result;
    }

    // Rebuilds a string from TABLE: each next char adds the table delta plus one
    public static String decode(int first, int offset, int lastIndex) {
        byte[] table = TABLE;
        int position = offset + 4;
        // The first character comes from first alone, with no table read.
        int value = first + 32;
        int size = lastIndex + 1;
        // A lastIndex of -1 makes an empty array and the first store throws. A value below -1
        // throws NegativeArraySizeException. Offsets past the table end throw
        // ArrayIndexOutOfBoundsException.
        byte[] strBytes = new byte[size];
        int last = size - 1;
        int i = 0;
        while (true) {
            position++;
            strBytes[i] = (byte) value;
            // The last character is stored before the check, so the final position increment never
            // reads the table.
            if (i == last) {
                // The high-byte String constructor maps each byte to a char from 0 to 255, so a
                // negative byte becomes a char from 128 to 255, not a replacement character.
                return new String(strBytes, 0).intern();
            }
            i++;
            // The sum is an int and wraps to a byte on the next store, so deltas act modulo 256.
            value = value + table[position] + 1;
        }
    }
}
