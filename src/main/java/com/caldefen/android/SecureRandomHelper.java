/*
 * On older Android releases, installs a SecureRandom provider whose engine reads random bytes from
 * a file and writes seeds back to it. verifySecureRandom runs in two steps. First, on API 16 to
 * 18, it seeds and checks the native generator through two methods found by reflection. Then, on
 * API 18 and below, it puts SecureRandomProvider first and checks that both new SecureRandom() and
 * getInstance use it, throwing SecurityException otherwise. Seeds mix the clocks, process ids and
 * build strings.
 */
package com.caldefen.android;

import android.os.Build;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

public final class SecureRandomHelper {
   public static final byte[] lookupTable = new byte[0];
   /**
    * This is built once at class load from Build.FINGERPRINT and one more Build field read by
    * reflection. A null value is skipped, so the array may be empty.
    */
   public static final byte[] seedMaterial;

   // Device-specific bytes mixed into every generated seed.
   static {
      StringBuilder builder = new StringBuilder();
      String value = Build.FINGERPRINT;
      if (value != null) {
         builder.append(value);
      }

      value = readBuildField();
      if (value != null) {
         builder.append(value);
      }

      seedMaterial = builder.toString().getBytes(StandardCharsets.UTF_8);
   }

   // Decodes an obfuscated string from the lookup table.
   public static String decodeString(int offset, int start, int length) {
      // This produces length + 6 bytes starting at start + 47, and each next byte adds the table
      // entry minus one. The first read is at offset + 5, because offset is raised by four and
      // then once more before the first read.
      int size = length + 6;
      int value = start + 47;
      offset += 4;
      byte[] table = lookupTable;
      byte[] out = new byte[size];
      int index = 0;
      int last = size - 1;
      int current = value;

      while(true) {
         ++offset;
         out[index] = (byte)current;
         if (index == last) {
            return (new String(out, 0)).intern();
         }

         ++index;
         current = current + table[offset] - 1;
      }
   }

   public static byte[] buildSeed() {
      byte[] seed;
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // Layout is 8 bytes of wall time, 8 of nanoTime, 4 of pid and 4 of uid, then
         // seedMaterial. Each seed is 24 bytes plus the device bytes and differs per call through
         // the two clocks.
         out.writeLong(System.currentTimeMillis());
         out.writeLong(System.nanoTime());
         out.writeInt(Process.myPid());
         out.writeInt(Process.myUid());
         out.write(seedMaterial);
         out.close();
         seed = bytes.toByteArray();
      } catch (IOException e) {
         int start = lookupTable[51] - 1;
         throw new SecurityException(decodeString(113, start, start & 0x79), e);
      }

      return seed;
   }

   public static String readBuildField() {
      String value;
      try {
         // A missing field, an access failure or a non-String value all return null, which the
         // static initializer treats as absent.
         value = (String)Build.class.getField(decodeString(258, -lookupTable[173], lookupTable[44])).get(null);
      } catch (Exception e) {
         return null;
      }

      return value;
   }

   public static byte[] newSeed() {
      return buildSeed();
   }

   public static void verifySecureRandom() {
      int sdkInt = Build.VERSION.SDK_INT;
      if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN && sdkInt <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
         try {
            Method seedMethod = Class.forName(decodeString(64, 64, lookupTable[251] - 1)).getMethod(decodeString(316, lookupTable[60], lookupTable[8]), byte[].class);
            Object[] args = new Object[1];
            args[0] = buildSeed();
            seedMethod.invoke(null, args);
            Method verifyMethod = Class.forName(decodeString(64, 64, lookupTable[251] - 1)).getMethod(decodeString(197, lookupTable[60], lookupTable[62]), String.class, Long.TYPE);
            args = new Object[2];
            String argument = decodeString(324, lookupTable[44], lookupTable[14]);
            args[0] = argument;
            args[1] = 1024L;
            int result = (Integer)verifyMethod.invoke(null, args);
            // The check must report back the 1024 passed in. Any other count becomes an
            // IOException, which the catch below rewraps as a SecurityException, and so does any
            // reflection failure.
            if (result != 1024) {
               StringBuilder message = new StringBuilder();
               message.append(decodeString(210, lookupTable[156], -lookupTable[316]));
               message.append(result);
               throw new IOException(message.toString());
            }
         } catch (Exception e) {
            throw new SecurityException(decodeString(290, lookupTable[51] - 1, lookupTable[325]), e);
         }
      }

      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
         Provider[] providers = Security.getProviders(decodeString(263, -lookupTable[173], lookupTable[239]));
         // A null or empty array means no provider offers the queried service. Inserting at
         // position 1 makes this provider the most preferred, and the step is skipped when the
         // first provider is already this class, so repeated calls do not stack copies.
         if (providers == null || providers.length <= 0 || !SecureRandomProvider.class.equals(providers[0].getClass())) {
            Security.insertProviderAt(new SecureRandomProvider(), 1);
         }

         // Both the no-argument constructor and getInstance by name are checked, because each
         // picks its provider on its own.
         SecureRandom random = new SecureRandom();
         if (!SecureRandomProvider.class.equals(random.getProvider().getClass())) {
            byte first = lookupTable[107];
            int start = first | 0x2b;
            StringBuilder message = new StringBuilder();
            message.append(decodeString(first, start, start & 0xe7));
            message.append(random.getProvider().getClass());
            throw new SecurityException(message.toString());
         }

         SecureRandom instance;
         try {
            instance = SecureRandom.getInstance(decodeString(283, -lookupTable[173], lookupTable[13]));
         } catch (NoSuchAlgorithmException e) {
            throw new SecurityException(decodeString(lookupTable[30], -lookupTable[173], lookupTable[35]), e);
         }

         if (!SecureRandomProvider.class.equals(instance.getProvider().getClass())) {
            StringBuilder message = new StringBuilder();
            message.append(decodeString(135, -lookupTable[173], lookupTable[152] - 1));
            message.append(instance.getProvider().getClass());
            throw new SecurityException(message.toString());
         }
      }

   }

   /**
    * SecureRandomSpi whose input and output streams on seedFile are opened once, on first use,
    * shared by all instances under lock, and never closed. Each instance writes a fresh seed from
    * newSeed before its first read.
    */
   public static class FileSeedRandomSpi extends SecureRandomSpi {
      public static final byte[] lookupTable = new byte[0];
      public static final Object lock;
      public static final File seedFile;
      public static DataInputStream sin;
      public static FileOutputStream sout;
      /**
       * This is per instance, so each new engine writes one seed of its own before it reads.
       */
      public boolean seeded = false;

      static {
         lock = new Object();
         byte length = lookupTable[55];
         seedFile = new File(decodeString(lookupTable[77], length, length));
      }

      public static DataInputStream getInputStream() {
         DataInputStream stream;
         synchronized(lock) {
            // A failed open is not cached: sin stays null, so the next call tries to open the file
            // again.
            if (sin == null) {
               try {
                  sin = new DataInputStream(new FileInputStream(seedFile));
               } catch (IOException e) {
                  StringBuilder message = new StringBuilder();
                  message.append(decodeString(38, -lookupTable[53], lookupTable[11]));
                  message.append(seedFile);
                  byte first = lookupTable[55];
                  message.append(decodeString(first, first | 0x2c, lookupTable[55]));
                  throw new SecurityException(message.toString(), e);
               }
            }

            stream = sin;
         }

         return stream;
      }

      // Decodes an obfuscated string from this class's lookup table.
      public static String decodeString(int start, int offset, int length) {
         // This produces length + 12 bytes from start + 32. Each next byte subtracts the table
         // entry plus two, reading from index 71 - offset.
         int index = 71 - offset;
         int current = start + 32;
         byte[] table = lookupTable;
         int size = length + 12;
         byte[] out = new byte[size];
         int last = size - 1;
         int position = 0;

         while(true) {
            out[position] = (byte)current;
            if (position == last) {
               return (new String(out, 0)).intern();
            }

            current = current - table[index] - 2;
            ++index;
            ++position;
         }
      }

      public static OutputStream getOutputStream() throws FileNotFoundException {
         FileOutputStream stream;
         synchronized(lock) {
            if (sout == null) {
               // The file is opened without append mode, and the stream is then kept in sout for
               // every later seed write.
               sout = new FileOutputStream(seedFile);
            }

            stream = sout;
         }

         return stream;
      }

      @Override
      public byte[] engineGenerateSeed(int length) {
         // Seed bytes are just the next bytes of the shared stream. A length of zero still seeds
         // the instance if needed and then returns an empty array.
         byte[] seed = new byte[length];
         this.engineNextBytes(seed);
         return seed;
      }

      @Override
      public void engineNextBytes(byte[] bytes) {
         if (!this.seeded) {
            this.engineSetSeed(SecureRandomHelper.newSeed());
         }

         try {
            DataInputStream stream;
            synchronized(lock) {
               stream = getInputStream();
            }

            // Locking on the stream keeps concurrent engines from interleaving reads. readFully
            // throws EOFException, an IOException, if the file ends before the array is filled.
            synchronized(stream) {
               stream.readFully(bytes);
            }
         } catch (IOException e) {
            StringBuilder message = new StringBuilder();
            message.append(decodeString(38, 33, lookupTable[79]));
            message.append(seedFile);
            throw new SecurityException(message.toString(), e);
         }
      }

      @Override
      public void engineSetSeed(byte[] seed) {
         try {
            OutputStream stream;
            synchronized(lock) {
               stream = getOutputStream();
            }

            stream.write(seed);
            stream.flush();
         } catch (IOException e) {
            // A failed seed write is tolerated; the message is built but not reported.
            new StringBuilder().append(decodeString(38, lookupTable[9] + 1, lookupTable[18])).append(seedFile);
         } finally {
            // This runs in finally, so a failed write still marks the engine as seeded and the
            // seed is never retried.
            this.seeded = true;
         }
      }
   }

   /**
    * Provider that registers FileSeedRandomSpi by class name under one key and adds a second
    * string property. Its name, its version of 1.0 and its info all come from decodeString.
    */
   public static class SecureRandomProvider extends Provider {
      public static final byte[] lookupTable = new byte[0];

      public SecureRandomProvider() {
         super(decodeString(lookupTable[109], lookupTable[25], -lookupTable[123]), 1.0D, decodeString(lookupTable[88] + 1, lookupTable[43] - 1, lookupTable[43] - 1));
         this.put(decodeString(48, -lookupTable[12], -lookupTable[33]), FileSeedRandomSpi.class.getName());
         this.put(decodeString(lookupTable[11], -lookupTable[12], lookupTable[44]), decodeString(-lookupTable[33], -lookupTable[12], -lookupTable[12] | 0x24));
      }

      // Decodes an obfuscated string from this class's lookup table.
      public static String decodeString(int offset, int start, int length) {
         // The output holds 62 - length bytes, so length must be below 62. Bytes start at start +
         // 65, and each next one subtracts the table entry read from offset + 5 onward.
         int size = 62 - length;
         int value = start + 65;
         offset += 4;
         byte[] table = lookupTable;
         byte[] out = new byte[size];
         int index = -1;
         int last = size - 1;
         int current = value;

         while(true) {
            ++index;
            out[index] = (byte)current;
            ++offset;
            if (index == last) {
               return (new String(out, 0)).intern();
            }

            current -= table[offset];
         }
      }
   }
}
