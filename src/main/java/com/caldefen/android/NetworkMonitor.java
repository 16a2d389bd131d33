/*
 * Keeps app-private copies of bundled asset files in step with the assets of the same name, and
 * deletes those copies on request. checkFileAndWait runs checkFile through UpdateTask on a
 * BackgroundExecutor and blocks until it finishes. checkFile compares a stored copy with its asset
 * in one of three ways: by parsed ResponsePacket labels and digests, by a four-part version read
 * from a Base64 header, or by Utility.isUpdateRequired. It then hands the name to AssetCopyTask to
 * recopy it, or to FileLoadTask to load it. The names and log texts it compares and writes are
 * rebuilt at run time by decodeString from the shared static keyTable and seed. Low-storage
 * failures surface as VGException, and other failures are logged to SdkState.database.
 */
package com.caldefen.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public final class NetworkMonitor
{

    /**
     * 10485760 bytes is 10 MiB (10 × 1024 × 1024); hasEnoughSpace reports false below it.
     */
    private static final long PIN_STORE_AVAILABLE_SPACE = 10485760L;
    /**
     * decodeString reads this table as successive deltas. Single entries are also read directly
     * all through the class to form decodeString arguments, so changing any entry changes both the
     * decoded strings and the offsets and lengths chosen.
     */
    public static final byte[] keyTable = {96, 82, -123, 50, -9, -1, 8, -12, 20, 2, -2, -12, -54, 73, -10, 15, 41, -10, 4, 0,
            -67, 71, 4, 10, -4, 11, -21, 18, -12, -68, 87, -16, 14, 2, -9, 7, 0, -51, -25, 71, 4, 4, -6, -54, -13, 38,
            52, -20, 3, 12, 5, -10, 7, 0, -51, -25, -18, 12, 0, -60, 73, -6, 5, 4, -13, 4, -67, 71, 4, 10, -4, 11, -21,
            18, -12, -68, 70, 14, 1, -2, 4, -81, 68, -1, 21, -1, -13, 0, -67, 9, 4, -13, 4, -67, 84, -9, -1, 8, -12, 20,
            2, -2, -12, -68, 70, 14, 1, -2, 4, -81, 55, -14, -1, 52, -20, 3, 12, 5, -10, 7, 0, -77, 9, -18, 12, 0, -11,
            2, 0, 2, 2, 1, 52, -20, 3, 12, 5, -10, 7, 0, -77, 85, -11, 11, -2, 9, -8, -77, 88, -14, 2, 4, -6, -68, 85,
            -1, 8, -15, 6, -6, -70, 85, -4, -78, 68, 10, -6, -3, 14, -77, 55, -40, 35, 5, -36, -13, 38, 52, -20, 3, 12,
            5, -10, 7, 0, -51, -25, -25, 3, -2, -8, 4, 4, -6, 23, -1, 8, -8, 14, -45, 30, 20, -18, 19, 2, -4, 4, -12,
            69, 12, -9, 15, -82, 79, 2, 6, -83, 70, 20, -14, 11, 2, -71, -11, 84, -17, 22, -12, 6, -6, -70, 70, 9, -10,
            4, 0, -67, 85, -4, -78, 69, 2, 18, -12, -5, 3, -9, -1, 8, -12, 20, 2, -2, -12, 34, 18, -12, -5, 3, -68, 71,
            4, 10, -4, 11, -21, 18, -12, -68, 87, -16, 14, 2, -9, 7, 0, -51, -25, -6, 5, -19, -43, 7, 46, -2, 54, -20,
            9, 4, -10, 2, 11, -6, -68, 42, 38, 7, -14, 14, -3, -12, 12, -75, 46, 25, 9, 3, 4, 8, -88, 52, 23, 18, -20,
            -42, -25, -45, 43, -82, 66, 16, 1, -79, 86, -4, -8, 12, -16, 4, 2, -56, -11, 77, -6, 16, -76, 77, -82, 83,
            -12, 12, -3, -10, 3, 3, -68, 81, 3, -2, -8, 4, 4, -6, -68, 88, -13, 12, -11, -71, 70, 9, -10, 4, 0, -67, 87,
            -16, 14, 2, -9, 7, 0, 41, -10, 4, 0, -67, 84, -9, -1, 8, -12, 20, 2, -2, -12, -68, 87, -16, 14, 2, -9, 7, 0,
            -51, -25, 4, -13, 4, -67, 84, -9, -1, 8, -12, 20, 2, -2, -12, -68, 70, 14, 1, -2, 4, -81, 70, 20, -20, 3,
            12, 5, -10, 7, 0, -77, 9, -14, 0, 36, 4, -6, 15, -37, 21, 14, -12, 7, -1, 14, 52, -20, 3, 12, 5, -10, 7, 0,
            -77, 85, -11, 11, -2, 9, -8, -77, 88, -14, 2, 4, -6, -68, 85, -1, 8, -15, 6, -6, -70, 85, -4, -78, 68, 10,
            -6, -3, 14, 8, -4, -79, 4, 10, -4, 11, -21, 18, -12, 34, 18, -12, -5, 3, -68, 84, -9, -1, 8, -12, 20, 2, -2,
            -12, -68, 87, -16, 14, 2, -9, 7, 0, -51, -25, 34, 8, -6, 16, -14, 0, -67, 22, 20, -14, 14, -81, 84, -9, -1,
            8, -12, 20, 2, -2, -12, -68, 87, -16, 14, 2, -9, 7, 0, -51, -25, -11, -1, 4, -1, 2, -69, 73, -6, 5, 10, 2,
            5, -2, -12, -34, 9, 39, 34, -78, 84, -2, -14, 3, 3, -68, 77, -6, 2, 15, -83, 80, 0, -77, 69, 2, 18, -12, -5,
            3, -59, -1, 4, -1, 2, -69, 62, -5, 21};
    /**
     * Public and mutable, and OR-ed or shifted into many decodeString arguments, so reassigning it
     * changes every string built that way.
     */
    public static int seed = 18;
    /**
     * fileInfo and assetInfo are set only by checkFile's first branch, and they keep the last
     * packets parsed from the stored copy and from the asset.
     */
    public ResponsePacket fileInfo;
    public ResponsePacket assetInfo;
    /**
     * Set by every path that starts an AssetCopyTask and never cleared in this class, so after one
     * update no later checkFile on this monitor starts a FileLoadTask.
     */
    public boolean updateTriggered = false;
    /**
     * Supplies the files directory, openFileInput and the asset manager, and is passed on to every
     * task started here.
     */
    public Context context;

    public NetworkMonitor(Context context)
    {
        this.context = context;
    }

    // Decodes an obfuscated string stored in keyTable.
    public static String decodeString(int offset, int lengthKey, int start)
    {
        // The output length is 56 minus lengthKey, so lengthKey must stay below 56; lengthKey 53,
        // for example, gives a three-byte result.
        int length = 56 - lengthKey;
        // The first byte is 118 minus start. Each later byte is the previous value plus
        // table[index] minus 1, and index starts at offset + 5 because it is incremented before
        // each use. The byte cast keeps values modulo 256.
        int value = 118 - start;
        byte[] table = keyTable;
        int index = offset + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int i = 0;
        while (true)
        {
            index++;
            out[i] = (byte) value;
            if (i == last)
            {
                // String(byte[], int hibyte) with hibyte 0 maps each byte to the char of its low
                // eight bits, and interning makes repeated decodes share one instance.
                return new String(out, 0).intern();
            }
            i++;
            value = value + table[index] - 1;
        }
    }

    // Returns the higher of two version strings.
    public static String maxVersion(String versionA, String versionB)
    {
        // Both inputs are split on the same decoded separator. Every part must parse as an int, or
        // Integer.parseInt throws NumberFormatException, which checkFile's catch blocks absorb.
        String[] longer = versionA.split(decodeString(seed | 0x125, keyTable[285], seed | 8));
        String[] shorter = versionB.split(decodeString(seed | 0x125, keyTable[285], seed | 8));
        // After this swap, longer holds at least as many parts as shorter; when the counts are
        // equal it holds versionB's parts.
        if (longer.length <= shorter.length)
        {
            String[] swap = shorter;
            shorter = longer;
            longer = swap;
        }
        String result = null;
        int i = 0;
        // Parts compare numerically in order, and the first unequal pair decides. When all shared
        // parts match, the longer list wins if the counts differ. For example, [1,2] against
        // [1,2,3] is equal at index 0, then at the last shared index picks the longer list, so the
        // result is formatted [1,2,3]. An input made only of separators splits to no parts and
        // leaves result null.
        while (i < shorter.length)
        {
            int left = Integer.parseInt(shorter[i]);
            int right = Integer.parseInt(longer[i]);
            if (left > right)
            {
                result = formatVersion(shorter);
                break;
            }
            if (left == right)
            {
                if (i == shorter.length - 1 && longer.length != shorter.length)
                {
                    result = formatVersion(longer);
                } else
                {
                    result = formatVersion(shorter);
                }
                i++;
                continue;
            }
            result = formatVersion(longer);
            break;
        }
        return result;
    }

    private static String formatVersion(String[] parts)
    {
        // Arrays.toString gives bracketed, comma-separated text. The replace swaps one decoded
        // string for the joiner that toVersionString puts between parts, and replaceAll removes
        // whatever the decoded regex matches.
        return Arrays.toString(parts)
                .replace(decodeString(seed | 0x208, keyTable[285], keyTable[13] + 1), decodeString(189, keyTable[110], seed << 2))
                .replaceAll(decodeString(seed | 0x68, keyTable[3], seed | 9), "");
    }

    public static String toVersionString(byte[] header)
    {
        // The header is Base64-decoded, and its first four bytes are each read unsigned (0 to 255)
        // and joined by the decoded joiner; byte order has no effect on single-byte reads. If
        // fewer than four bytes decode, get throws BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.wrap(CipherHelper.decodeBase64(header));
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return (buffer.get() & 0xff) + decodeString(189, keyTable[110], seed << 2) + (buffer.get() & 0xff) + decodeString(189, keyTable[110], seed << 2)
                + (buffer.get() & 0xff) + decodeString(189, keyTable[110], seed << 2) + (buffer.get() & 0xff);
    }

    /**
     * Compares the copy in the files directory with the bundled asset of the same name; a missing
     * copy always goes to AssetCopyTask.
     */
    public static void checkFile(NetworkMonitor monitor, String name, FileTaskCallback callback) throws VGException
    {
        // Stored copies live directly in the app files directory under the asset's own name.
        if (new File(monitor.context.getFilesDir() + File.separator + name).exists())
        {
            // For these two names, both whole files are parsed into ResponsePacket. An update runs
            // when the asset's label is not below the newer label in String order and the digests
            // differ. For example, a file label of [1,2] and an asset label of [1,3] make the
            // asset's label the newest, so compareTo gives 0 and differing digests start a copy.
            if (decodeString(241, keyTable[283] + 1, keyTable[48]).equals(name)
                    || decodeString(keyTable[5], keyTable[317], keyTable[48]).equals(name))
            {
                try
                {
                    monitor.fileInfo = monitor.readFileInfo(name);
                    monitor.assetInfo = monitor.readAssetInfo(name);
                    String fileVersion = monitor.fileInfo.label;
                    decodeLogTag();
                    new StringBuilder().append(decodeString(482, keyTable[200], keyTable[3])).append(fileVersion);
                    String assetVersion = monitor.assetInfo.label;
                    decodeLogTag();
                    new StringBuilder().append(decodeString(367, seed | 0xd, keyTable[3] - 1)).append(assetVersion);
                    String newest = maxVersion(fileVersion, assetVersion);
                    decodeLogTag();
                    new StringBuilder().append(decodeString(514, seed | 0xd, keyTable[294])).append(newest);
                    if (assetVersion.compareTo(newest) >= 0 && !Arrays.equals(monitor.fileInfo.digest, monitor.assetInfo.digest))
                    {
                        monitor.updateTriggered = true;
                        new AssetCopyTask(monitor.context, callback).execute(new String[]{name});
                    }
                } catch (VGException e)
                {
                    decodeLogTag();
                    e.getMessage();
                    SdkState.database.addLog(null, decodeString(keyTable[141], keyTable[226], keyTable[23]) + e.getMessage()
                            + decodeString(189, keyTable[110], keyTable[332]), false);
                } catch (Exception e)
                {
                    decodeLogTag();
                    e.getMessage();
                    // A failure with no message becomes a VGException only when free space is
                    // under the limit; any other failure is only logged.
                    if (e.getMessage() == null && !hasEnoughSpace())
                    {
                        throw new VGException(e);
                    }
                    SdkState.database.addLog(null, decodeString(391, keyTable[304] - 1, keyTable[23]) + e.getMessage()
                            + decodeString(189, keyTable[110], keyTable[332]), false);
                }
            }
            // For this name, only the version header of each file is compared, not the whole
            // content.
            if (decodeString(seed | 0x1c9, 48, keyTable[320]).equals(name))
            {
                try
                {
                    String fileVersion = monitor.readFileVersion(name);
                    decodeLogTag();
                    new StringBuilder().append(decodeString(249, seed | 0xd, keyTable[3])).append(fileVersion);
                    String assetVersion = monitor.readAssetVersion(name);
                    decodeLogTag();
                    new StringBuilder().append(decodeString(keyTable[25], 32, 49)).append(assetVersion);
                    // Parts compare as numbers (maxVersion). An unreadable file header gives "",
                    // which any non-empty asset version exceeds; an unreadable asset gives "" and
                    // never updates.
                    if (!assetVersion.equals(fileVersion) && (fileVersion.isEmpty() || assetVersion.equals(maxVersion(fileVersion, assetVersion))))
                    {
                        monitor.updateTriggered = true;
                        new AssetCopyTask(monitor.context, callback).execute(new String[]{name});
                    }
                } catch (Exception e)
                {
                    if (e.getMessage() == null && !hasEnoughSpace())
                    {
                        throw new VGException(e);
                    }
                    SdkState.database.addLog(null, decodeString(seed | 0x28, 28, keyTable[23]) + e.getMessage()
                            + decodeString(189, keyTable[110], keyTable[332]), false);
                }
            }
            // For this name, the copy is redone whenever Utility.isUpdateRequired returns true,
            // without comparing any contents.
            int key = seed | 0xa5;
            if (decodeString(key, key & 0x79, keyTable[158]).equals(name) && Utility.isUpdateRequired(monitor.context))
            {
                decodeLogTag();
                decodeString(312, keyTable[19], -keyTable[199]);
                monitor.updateTriggered = true;
                new AssetCopyTask(monitor.context, callback).execute(new String[]{name});
            }
            // FileLoadTask runs only when neither this call nor an earlier one on this monitor
            // started an update.
            if (!monitor.updateTriggered)
            {
                new FileLoadTask(monitor.context, callback).execute(new String[]{name});
                return;
            }
        } else
        {
            decodeLogTag();
            new StringBuilder().append(name).append(decodeString(203, -keyTable[225], keyTable[323]));
            int key = seed | 0xa5;
            if (name.equals(decodeString(key, key & 0x79, keyTable[158])))
            {
                Utility.isUpdateRequired(monitor.context);
            }
            // A missing stored copy is always sent to AssetCopyTask, whatever the name.
            new AssetCopyTask(monitor.context, callback).execute(new String[]{name});
        }
    }

    public static boolean hasEnoughSpace()
    {
        // Free space is the data partition's block size times its available blocks. For example,
        // 4096 × 2000 = 8,192,000 is under 10,485,760, so the method returns false.
        StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        long availableBlocks;
        // API 18 added the long getters; older releases fall back to the int ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            blockSize = statfs.getBlockSizeLong();
            availableBlocks = statfs.getAvailableBlocksLong();
        } else
        {
            blockSize = statfs.getBlockSize();
            availableBlocks = statfs.getAvailableBlocks();
        }
        long available = blockSize * availableBlocks;
        // The free byte count is logged on every call, and a second entry is added when the limit
        // is not met.
        SdkState.database.addLog(null, decodeString(280, 24, keyTable[285] - 1) + available, false);
        if (available < PIN_STORE_AVAILABLE_SPACE)
        {
            SdkState.database.addLog(null, decodeString(547, keyTable[304] - 1, keyTable[3] - 1), false);
            return false;
        }
        return true;
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks and returns everything read, or an empty
     * array for an empty stream. The stream is left open for the caller to close.
     */
    public static byte[] readStream(InputStream inputstream) throws IOException
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true)
        {
            int read = inputstream.read(buffer, 0, 1024);
            if (read == -1)
            {
                break;
            }
            bytearrayoutputstream.write(buffer, 0, read);
        }
        bytearrayoutputstream.flush();
        return bytearrayoutputstream.toByteArray();
    }

    private String readFileVersion(String name)
    {
        InputStream stream = null;
        try
        {
            stream = context.openFileInput(name);
            byte[] header = new byte[12];
            // A single read fills at most 12 bytes and may return fewer, leaving trailing zeros in
            // header.
            stream.read(header);
            return toVersionString(header);
        } catch (FileNotFoundException e)
        {
            decodeLogTag();
            decodeLogTag();
            // A missing or unreadable stored file gives "", which checkFile treats as having no
            // stored version.
            return "";
        } catch (IOException e)
        {
            decodeLogTag();
            decodeLogTag();
            return "";
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException e)
                {
                    decodeLogTag();
                    decodeLogTag();
                }
            }
        }
    }

    private String readAssetVersion(String name)
    {
        InputStream stream = null;
        try
        {
            // Opens the asset with the same name and reads its header the same way; a failure
            // gives "", and a failure while closing is swallowed.
            stream = context.getAssets().open(name);
            byte[] header = new byte[12];
            stream.read(header);
            return toVersionString(header);
        } catch (FileNotFoundException e)
        {
            decodeLogTag();
            decodeLogTag();
            return "";
        } catch (IOException e)
        {
            decodeLogTag();
            decodeLogTag();
            return "";
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException e)
                {
                    decodeLogTag();
                    decodeLogTag();
                }
            }
        }
    }

    private ResponsePacket readFileInfo(String name) throws VGException
    {
        // Reads the whole stored file into a ResponsePacket. Any IOException, including a missing
        // file, is wrapped into a VGException.
        try (InputStream stream = context.openFileInput(name))
        {
            byte[] data = readStream(stream);
            ResponsePacket info = new ResponsePacket(data);
            return info;
        } catch (IOException e)
        {
            throw new VGException(e);
        }
    }

    private ResponsePacket readAssetInfo(String name) throws VGException
    {
        AssetManager assets = context.getAssets();
        // Does the same for the bundled asset, so both packets come from identical parsing.
        try (InputStream stream = assets.open(name))
        {
            byte[] data = readStream(stream);
            ResponsePacket info = new ResponsePacket(data);
            return info;
        } catch (IOException e)
        {
            throw new VGException(e);
        }
    }

    // Runs checkFile on the executor and waits for it; a failure is rethrown to the caller.
    public final void checkFileAndWait(String name, VGuardImpl callback)
    {
        try
        {
            // A single-slot array shared with UpdateTask, which stores its failure there for this
            // thread to read once the latch opens.
            VGException[] errors = {null};
            BackgroundExecutor executor = new BackgroundExecutor();
            executor.execute(new UpdateTask(this, name, callback, executor, errors));
            CountDownLatch ready = executor.ready;
            if (ready != null)
            {
                try
                {
                    // Blocks until UpdateTask counts the latch down, on success or on failure. An
                    // interrupt only prints the stack trace, and the error slot is checked anyway.
                    ready.await();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            if (errors[0] != null)
            {
                throw errors[0];
            }
        } catch (Throwable thrown)
        {
            // sneakyThrow lets the checked VGException leave this method, which declares none; it
            // never returns, so the throw keyword is never reached.
            throw sneakyThrow(thrown);
        }
    }

    public final boolean deleteFile(String name)
    {
        // Returns true only when the file existed and delete succeeded. An absent file gives false
        // and no log line, and a SecurityException is logged and gives false.
        File file = new File(context.getFilesDir() + File.separator + name);
        boolean deleted = false;
        try
        {
            if (file.exists())
            {
                deleted = file.delete();
                int key = seed | 0x1e9;
                SdkState.database.addLog(null, decodeString(key, key & 0x34, keyTable[3]) + name
                        + decodeString(seed | 0xa4, keyTable[285], -keyTable[59]) + deleted, false);
            }
        } catch (SecurityException e)
        {
            String prefix = decodeString(seed | 0x1a1, keyTable[15], keyTable[3] - 1);
            SdkState.database.addLog(null, prefix + name + decodeString(keyTable[254], keyTable[45], keyTable[323]) + e.toString(), false);
        }
        return deleted;
    }

    public final boolean deleteCachedFiles()
    {
        String absolutePath = context.getFilesDir().getAbsolutePath();
        // Deletes files in the files directory whose names match any of five decoded names
        // (ignoring case) or start with a decoded prefix (case-sensitive). It returns true only if
        // every attempted deletion succeeded, so a directory with no matches gives true.
        File[] files = new File(absolutePath + File.separator).listFiles();
        boolean deleted = true;
        for (File file : files)
        {
            String fileName = file.getName();
            int first = -keyTable[37];
            boolean matches = fileName.equalsIgnoreCase(decodeString(seed | 0x209, keyTable[283] + 1, keyTable[9]))
                    || fileName.equalsIgnoreCase(decodeString(578, keyTable[283] + 1, keyTable[9]))
                    || fileName.startsWith(decodeString(seed | 0x64, -keyTable[37], keyTable[9]))
                    || fileName.equalsIgnoreCase(decodeString(first, first - 3, keyTable[9]))
                    || fileName.equalsIgnoreCase(decodeString(273, 48, keyTable[19]))
                    || fileName.equalsIgnoreCase(decodeString(189, keyTable[16], keyTable[172]));
            if (!matches)
            {
                continue;
            }
            try
            {
                if (file.exists())
                {
                    // The &= keeps one failed deletion from being masked by later successes.
                    deleted &= file.delete();
                }
            } catch (SecurityException e)
            {
                byte key = keyTable[19];
                SdkState.database.addLog(null, decodeString(seed | 0x6d, key, key | 0x31) + e.toString(), false);
                deleted = false;
            }
        }
        return deleted;
    }

    private static void decodeLogTag()
    {
        byte key = keyTable[294];
        decodeString(422, key, key & 0xf0);
    }

    /**
     * T is inferred at the call site, and the cast is erased at run time, so any Throwable,
     * checked or not, is thrown unchanged. The RuntimeException return type lets callers write
     * throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
