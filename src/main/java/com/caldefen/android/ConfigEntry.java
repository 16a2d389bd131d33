/*
 * Holds a snapshot of six settings copied from a CipherHelper and compares snapshots field by
 * field; a static byte table and decodeString rebuild strings from running sums over that table.
 */
package com.caldefen.android;

import android.content.Context;

public final class ConfigEntry {
   public static int mask = 148;
   public static final byte[] ENCODED;
   public final boolean enabled;
   public String name;
   public final int majorVersion;
   public final int minorVersion;
   public final String packageName;
   public final Context context;

   /**
    * Copies the helper's fields once; every field except name is final, so only name can change
    * after construction.
    */
   public ConfigEntry(CipherHelper helper) {
      this.majorVersion = helper.retryCount;
      this.minorVersion = helper.retryDelay;
      this.enabled = helper.enabled;
      this.name = helper.tag;
      this.packageName = helper.path;
      this.context = helper.context;
   }

   // The byte argument is not used.
   public ConfigEntry(CipherHelper helper, byte unused) {
      this(helper);
   }

   @Override
   public final boolean equals(Object object) {
      ConfigEntry other = (ConfigEntry)object;
      // Whitespace at either end of name and packageName is ignored, so " a" equals "a"; context
      // is not compared, and a null name or packageName on either side throws
      // NullPointerException.
      return other != null && other.enabled == this.enabled && other.name.trim().equals(this.name.trim()) && other.majorVersion == this.majorVersion && other.minorVersion == this.minorVersion && other.packageName.trim().equals(this.packageName.trim());
   }

   static {
      byte[] table = new byte[]{63, 45, -69, 64, 29, 19, -15, -17, 21, 4, -8, -25, 29, 4, -4, 11, -1, -11, 4, -8, -69, 76, -3, 4, -4, 11, -1, -83, 66, 3, 2, 2, 5, -52, -26, 11, 2, 50, -42, -10, 0, 87, -22, 9, -10, -5, 21, -11, 4, -8, 24, -3, 19, -15, -6, 21, -11, 4, -8, -6, 6, 19, -8, -7, 9, -13, -1, 15, 0, -80, 69, 19, -8, -7, 9, 7, -89, 68, -3, 19, -15, -43, -26, -3, 19, -15, -6, 21, -11, 4, -8, -6, 21, -11, 4, -8, -6, 27, -11, -1, -9, -11, 4, -8, -69, 76, -3, 4, -4, 11, -1, -83, 69, 9, -10, -42, -26, 15, 0, -80, 73, 10, -83, 87, -14, 11, -12, 1, 5, -78, 84, -11, 4, -8, -69, 76, -3, 4, -4, 11, 4, 0, -8, -1, 5, -8, 19, -15, 0, 0, 0, -76, 32, 0, -32, 55, 0, -68, 40, 0, -14, 51, 0, -51, 57, 0, 87, -22, 19, -8, -7, 9, 7, -26, 5, -3, 19, -15, 24, 87, -8, 1, -19, 17, 2, -21, 21, -11, 4, -8, 24, 15, 0, -80, 73, 10, -83, 78, 1, 5, -84, 87, -14, 11, -12, 1, 5, -78, 84, -11, 4, -8, -69, 76, -3, 4, -4, 11, -11, 4, -8, -69, 90, -11, -1, -9, -69, 68, 5, 10, -3, -4, -11, 24, -63, -26};
      ENCODED = table;
   }

   // Restores a string from the encoded table.
   public static String decodeString(int indexOffset, int valueOffset, int lengthOffset) {
      // The first byte is 121 - valueOffset, and each later byte adds the next table entry,
      // starting at index indexOffset + 4; lengthOffset 25 gives 3 bytes from two table reads, and
      // lengthOffset 28 or more throws because no byte can be stored.
      int length = 28 - lengthOffset;
      byte[] table = ConfigEntry.ENCODED;
      int value = 121 - valueOffset;
      int index = indexOffset + 4;
      byte[] bytes = new byte[length];
      int pos = 0;
      do {
         int next = pos + 1;
         bytes[pos] = (byte)value;
         if (next == length) {
            // The hibyte-0 String constructor maps each byte to the char (b & 0xff), and intern
            // returns the shared pooled instance.
            return new String(bytes, 0).intern();
         }
         value += table[index];
         ++index;
         pos = next;
      } while (true);
   }
}
