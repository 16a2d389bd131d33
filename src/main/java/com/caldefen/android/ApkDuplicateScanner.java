/*
 * Reports a threat when the app's own installed package archive holds two zip entries with the
 * same name. scan logs a start entry, opens the file at the context's package resource path and
 * walks its entries until a name repeats. On a repeat it builds one ThreatInfo from a decoded
 * template and appends the archive's file name to its className. decode turns positions in the
 * static STRING_DATA table into interned strings.
 */
package com.caldefen.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ApkDuplicateScanner implements ThreatCheck {

  public static final byte[] STRING_DATA = {};
  public static int keySeed = 161;

  /**
   * Set once in the constructor; scan uses it only to find the path of the package archive.
   */
  public final Context context;


  public ApkDuplicateScanner(Context context) {
    this.context = context;
  }

  @Override
  public List<ThreatInfo> scan() {
    byte first = STRING_DATA[111];
    // The log entry is keyed by SdkState.lastScanId, so SdkState.database must be set before scan
    // is called.
    SdkState.database.addLog(SdkState.lastScanId, decode(first, first | 0x28, STRING_DATA[113]), true);
    decode(STRING_DATA[112] - 1, STRING_DATA[113], STRING_DATA[222]);
    decode(STRING_DATA[38], STRING_DATA[16] - 1, 143);

    List<ThreatInfo> threats = new ArrayList<>();

    String path = context.getPackageResourcePath();

    // Try-with-resources closes both streams even when reading fails; an IOException skips the
    // check and an empty list is returned.
    try (FileInputStream fis = new FileInputStream(path);
        ZipInputStream zipInputStream = new ZipInputStream(fis)) {
      // Look for entries inside the apk that share the same name

      Set<String> fileNameSet = new HashSet<>();
      boolean hasDuplicate = false;

      ZipEntry ze;
      while ((ze = zipInputStream.getNextEntry()) != null) {
        // HashSet.add returns false when the name is already present, so the first repeat ends the
        // loop and at most one threat is reported per scan.
        if (!fileNameSet.add(ze.getName())) {
          hasDuplicate = true;
          break;
        }
      }

      byte second = STRING_DATA[222];
      decode(second, second | 0x21, 110);
      if (hasDuplicate) {
        decode(STRING_DATA[112] - 1, STRING_DATA[113], STRING_DATA[222]);
        new StringBuilder().append(decode(STRING_DATA[112] - 1, keySeed >>> 2, keySeed | 0x14))
            .append(path);

        File file = new File(path);

        ThreatInfo threatInfo = ThreatInfo.parse(
            decode(STRING_DATA[112] - 1, STRING_DATA[113], STRING_DATA[222]));
        // ThreatInfo.parse may give null, in which case nothing is added and the list stays empty.
        if (threatInfo != null) {
          // File.getName keeps only the last path segment, so a path ending in /base.apk adds just
          // base.apk after the decoded separator.
          threatInfo.className +=
              decode(-STRING_DATA[155], STRING_DATA[222], STRING_DATA[222] | 0x6e) + file.getName();
          threats.add(threatInfo);
        }
      }

      zipInputStream.closeEntry();

    } catch (IOException e) {
      decode(STRING_DATA[112] - 1, STRING_DATA[113], STRING_DATA[222]);
      decode(STRING_DATA[112] - 1, STRING_DATA[113], STRING_DATA[222]);
    }

    decode(keySeed >>> 2, -STRING_DATA[4], STRING_DATA[216]);

    return threats;
  }

  /**
   * String decode method
   */
  public static String decode(int seed, int lastIndex, int offset) {
    // The first byte is 116 - seed, and each later byte subtracts the next table entry from the
    // one before, starting at offset + 4. For example, decode(16, 2, 0) builds three bytes: 100,
    // then 100 - STRING_DATA[4], then that minus STRING_DATA[5].
    int value = 116 - seed;
    byte[] data = STRING_DATA;
    int length = lastIndex + 1;
    int index = offset + 4;
    byte[] bytes = new byte[length];
    int last = length - 1;
    int pos = 0;
    while (true) {
      bytes[pos] = (byte) value;
      int next = pos + 1;
      // The result has lastIndex + 1 characters, so lastIndex must be at least 0. String(bytes, 0)
      // maps each byte to a char from 0 to 255.
      if (pos == last) {
        return new String(bytes, 0).intern();
      }
      value -= data[index];
      index++;
      pos = next;
    }
  }

}
