/*
 * A ThreatInfo that adds a name and three name sets, for threats, warnings and errors, copied from
 * the lists given to the constructor. toString appends the name and each set's size to the
 * parent's text, each part preceded by a label decoded from encodedBytes.
 */
package com.caldefen.android;

import java.util.HashSet;
import java.util.List;

public final class PackageSignature extends ThreatInfo {
public String name;
public HashSet errorNames;
public HashSet threatNames;
public HashSet warningNames;
public static final byte[] encodedBytes = {};
public static int seed = 165;

public PackageSignature(
        String sessionId,
        String appPackageName,
        String requestor,
        String name,
        List threatNames,
        List warningNames,
        List errorNames) {
    super(sessionId, appPackageName, requestor);
    this.name = name;
    // Copying into sets removes duplicates, so toString counts distinct names. For example, a
    // threat list of a, a and b gives size 2. A null list makes the constructor throw.
    HashSet<String> threats = new HashSet<>(threatNames.size());
    threats.addAll(threatNames);
    this.threatNames = threats;

    HashSet<String> warnings = new HashSet<>(warningNames.size());
    warnings.addAll(warningNames);
    this.warningNames = warnings;

    HashSet<String> errors = new HashSet<>(errorNames.size());
    errors.addAll(errorNames);
    this.errorNames = errors;
}

@Override
public final String toString() {
    byte b = encodedBytes[87];
    String namePrefix = decodeString(55, b, b - 3);
    String threatPrefix = decodeString(47, -encodedBytes[35], encodedBytes[53] - 1);
    String warningPrefix = decodeString(-encodedBytes[27], -encodedBytes[35], encodedBytes[53] - 1);
    // seed >>> 1 is 82 when seed is 165.
    String errorPrefix = decodeString(seed >>> 1, -encodedBytes[54], encodedBytes[53] - 1);
    return (super.toString() + namePrefix + this.name + threatPrefix + this.threatNames.size() + warningPrefix + this.warningNames.size() + errorPrefix + this.errorNames.size()).intern();
}

// Rebuilds an obfuscated string from encodedBytes
public static String decodeString(int offset, int length, int value) {
    int current = 9 + value;
    int size = 6 + length;
    byte[] data = encodedBytes;
    int index = 85 - offset;
    byte[] out = new byte[size];
    int position = 0;
    while (true) {
        int next = position + 1;
        out[position] = (byte) current;
        ++index;
        if (next == size) {
            return new String(out, 0).intern();
        }
        current = current + data[index] + 7;
        position = next;
    }
}
}
