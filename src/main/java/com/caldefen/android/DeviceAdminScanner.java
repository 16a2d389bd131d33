/*
 * Finds active device admins whose component does not answer the admin broadcast intent, and
 * reports each as a threat. scan logs a start entry, gets the DevicePolicyManager through a
 * decoded service name and lists the active admins. It then compares them against the components
 * returned by getBroadcastReceivers. Each admin missing from that list yields its own ThreatInfo,
 * whose hash holds the admin's package name. decode builds interned strings from the static
 * STRING_DATA table.
 */
package com.caldefen.android;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public final class DeviceAdminScanner implements ThreatCheck {

  public static final byte[] STRING_DATA = {};
  public static int keySeed = 18;

  public final Context context;

  public DeviceAdminScanner(Context context) {
    this.context = context;
  }

  /**
   * An active admin that is not among the admin broadcast receivers is reported as a threat.
   */
  @Override
  public List<ThreatInfo> scan() {
    SdkState.database.addLog(SdkState.lastScanId, decode(153, STRING_DATA[17], STRING_DATA[18]), true);

    List<ThreatInfo> threats = new ArrayList<>();

    // The service name comes from decode, and the cast needs it to name the device policy service.
    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(
        decode(keySeed | 0x64, -STRING_DATA[35], STRING_DATA[71]));

    // getActiveAdmins returns null when no admin is active, which is why the loop below is
    // guarded.
    List<ComponentName> activeAdminComponentNameList = devicePolicyManager.getActiveAdmins();

    // Built once before the loop, so every admin is checked against the same snapshot of
    // receivers.
    List<ComponentName> componentNameList = getBroadcastReceivers(context);

    decode(STRING_DATA[17], STRING_DATA[144], STRING_DATA[144] >>> 1);
    new StringBuilder().append(decode(39, STRING_DATA[18], STRING_DATA[4]))
        .append(activeAdminComponentNameList);

    decode(STRING_DATA[17], STRING_DATA[144], STRING_DATA[144] >>> 1);
    new StringBuilder().append(decode(263, STRING_DATA[18], STRING_DATA[17]))
        .append(componentNameList);

    if (activeAdminComponentNameList != null) {
      for (ComponentName activeAdminComponentName : activeAdminComponentNameList) {

        // check if the current admin is a broadcast-type admin
        // otherwise it might means, it was previously uninstalled but still holding the active admin status
        if (!componentNameList.contains(activeAdminComponentName)) {

          decode(STRING_DATA[17], STRING_DATA[144], STRING_DATA[144] >>> 1);

          new StringBuilder().append(decode(106, STRING_DATA[42], STRING_DATA[42]))
              .append(activeAdminComponentName.getPackageName());

          decode(STRING_DATA[17], STRING_DATA[144], STRING_DATA[144] >>> 1);

          decode(keySeed | 0xa5, STRING_DATA[144], STRING_DATA[102]);

          // A new ThreatInfo is parsed for each stale admin, so two stale admins produce two
          // separate entries.
          ThreatInfo threatInfo = ThreatInfo.parse(
              decode(STRING_DATA[17], STRING_DATA[144], STRING_DATA[144] >>> 1));

          // The package name goes into hash, which tells the entries for different admins apart.
          threatInfo.hash = activeAdminComponentName.getPackageName();
          threats.add(threatInfo);
        }
      }
    }

    decode(STRING_DATA[217], 39, STRING_DATA[25]);

    return threats;
  }

  /**
   * Lists the broadcast receivers that answer the admin intent.
   */
  public static ArrayList<ComponentName> getBroadcastReceivers(Context context) {
    // Order follows queryBroadcastReceivers, and duplicates are not removed.
    ArrayList<ComponentName> componentNameList = new ArrayList<>();

    Intent adminIntent = new Intent(decode(221, keySeed, STRING_DATA[31]), null);

    for (ResolveInfo resolveInfo : context.getPackageManager().queryBroadcastReceivers(adminIntent, 0)) {
      ActivityInfo activityInfo = resolveInfo.activityInfo;
      // The component is built from the package name and the receiver class name. This is the same
      // form in which admins are listed, so ComponentName.equals can match the two in scan.
      componentNameList.add(
          new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
    }

    return componentNameList;
  }

  /**
   * String decode method
   */
  public static String decode(int offsetSeed, int valueSeed, int lengthSeed) {
    byte[] data = STRING_DATA;
    // index is incremented before each read, so the first byte subtracted is STRING_DATA[267 -
    // offsetSeed].
    int value = 115 - valueSeed;
    int index = 266 - offsetSeed;
    // lengthSeed must be below 43, because a length of 0 fails on the first write. For example,
    // decode(260, 15, 40) gives three bytes: 100, 100 - STRING_DATA[7], then that minus
    // STRING_DATA[8].
    int length = 43 - lengthSeed;
    byte[] bytes = new byte[length];
    int pos = 0;
    while (true) {
      index++;
      bytes[pos] = (byte) value;
      if (++pos == length) {
        return new String(bytes, 0).intern();
      }
      value -= data[index];
    }
  }

}
