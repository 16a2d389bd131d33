package com.caldefen.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public final class DeviceInfo {
    /**
     * Set by getInstance on its first call and reused afterwards, so the Context passed on later
     * calls is never read.
     */
    public static DeviceInfo instance;

    // Table from which decodeText builds the strings used by this class
    public static final byte[] encodedTable = {37, -66, 11, -84, 50, -20, -4, 13, -36, 17, -6, 9, -27, 20, 15, -23, 78, 6, 7, 1,
            51, 5, -10, -13, 1, 11, -37, 21, -31, 35, 3, -1, -21, 9, -2, -9, -3, -37, 45, -2, 1, 43, -13, 11, -12, 12,
            -5, -8, -7, -56, 57, 3, 4, -17, 7, 4, -72, 51, -4, 17, -17, 0, 6, 1, 5, -77, 28, -13, 18, -9, -13, 3, -5,
            11, -33, 16, 0, 15, -13, 11, -15, 9, 3, 11, -12, 12, -5, -8, -7, 32, 53, -7, -17, 12, -4, 0, -2, 11, -12,
            12, -5, -8, -7, -56, 57, 3, 4, -17, 7, 4, -72, 49, 0, 15, -13, 4, -3, -66, 29, -14, 6, 3, 41, -11, 37, -7,
            -16, 3, -12, 9, 6};

    /**
     * getScreenDiagonal passes seed >>> 1 (216 >>> 1 = 108) as the tableOffset for its format
     * pattern.
     */
    public static int seed = 216;

    @SerializedName("deviceArchitecture")
    public String architecture;

    @SerializedName("frequencyOfAppUsage")
    public String appUsageFrequency;

    @SerializedName("deviceExternalStorageAvailableSpace")
    public String externalAvailableSpace;

    @SerializedName("deviceExternalStorageTotalSpace")
    public String externalTotalSpace;

    @SerializedName("deviceExternalStorageUsedSpace")
    public String externalUsedSpace;

    @SerializedName("deviceInternalStorageAvailableSpace")
    public String internalAvailableSpace;

    @SerializedName("deviceInternalStorageTotalSpace")
    public String internalTotalSpace;

    @SerializedName("deviceInternalStorageUsedSpace")
    public String internalUsedSpace;

    @SerializedName("numberOfInstalledApps")
    public int installedAppCount;

    @SerializedName("deviceModel")
    public String model = Build.MODEL;

    @SerializedName("deviceProcessor")
    public String processor;

    @SerializedName("deviceRAM")
    public String ram;

    @SerializedName("deviceScreenResolution")
    public String[] screenResolution;

    @SerializedName("deviceScreenSize")
    public String screenSize;

    @SerializedName("deviceType")
    public String type;

    /**
     * Fills every field in sequence. The same decodeText(encodedTable[38] + 1, encodedTable[90] -
     * 1, encodedTable[61]) string is the fallback wherever a value is not available.
     */
    public DeviceInfo(Context applicationContext) {
        String format;
        this.type = decodeText(65, encodedTable[41], encodedTable[52]);
        this.architecture = Build.CPU_ABI;
        this.processor = decodeText(encodedTable[38] + 1, encodedTable[90] - 1, encodedTable[61]);
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(decodeText(65, encodedTable[4], encodedTable[21]));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Without an ActivityManager, memoryInfo keeps totalMem 0, and formatSize(0) returns the
        // fallback string.
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        this.ram = formatSize(memoryInfo.totalMem);
        File dataDirectory = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDirectory.getPath());
        // Total bytes are block size times block count. For example, 4096 × 1,000,000 =
        // 4,096,000,000 bytes, which is about 3.81 gigabytes, so formatSize uses its gigabyte
        // branch.
        format = formatSize(statFs.getBlockSizeLong() * statFs.getBlockCountLong());
        this.internalTotalSpace = format;
        File dataDirectory2 = Environment.getDataDirectory();
        StatFs statFs2 = new StatFs(dataDirectory2.getPath());
        // Used space is the total blocks minus the available blocks, times the block size.
        String formatSize = formatSize(statFs2.getBlockSizeLong() * (statFs2.getBlockCountLong() - statFs2.getAvailableBlocksLong()));
        this.internalUsedSpace = formatSize;
        File dataDirectory3 = Environment.getDataDirectory();
        StatFs statFs3 = new StatFs(dataDirectory3.getPath());
        this.internalAvailableSpace = formatSize(statFs3.getBlockSizeLong() * statFs3.getAvailableBlocksLong());
        String[] externalStorageSizes = getExternalStorageSizes(applicationContext);
        // getExternalStorageSizes returns total, available, used in that order, which is why
        // indices 1 and 2 go to available and used.
        if (externalStorageSizes.length == 3) {
            this.externalTotalSpace = externalStorageSizes[0];
            this.externalAvailableSpace = externalStorageSizes[1];
            this.externalUsedSpace = externalStorageSizes[2];
        } else {
            this.externalTotalSpace = decodeText(encodedTable[38] + 1, encodedTable[90] - 1, encodedTable[61]);
            this.externalUsedSpace = decodeText(encodedTable[38] + 1, encodedTable[90] - 1, encodedTable[61]);
            this.externalAvailableSpace = decodeText(encodedTable[38] + 1, encodedTable[90] - 1, encodedTable[61]);
        }
        this.screenSize = getScreenDiagonal(applicationContext);
        String[] resolution = new String[2];
        WindowManager windowManager = (WindowManager) applicationContext.getSystemService(decodeText(87, encodedTable[61], encodedTable[30]));
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            Point point = new Point();
            // getRealSize, on API 19 and up, reports the full panel including system bars, while
            // getSize reports only the area the app can use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                defaultDisplay.getRealSize(point);
            } else {
                defaultDisplay.getSize(point);
            }
            // For example, a portrait 1080×2340 screen gives y=2340 and x=1080. The swap below
            // then stores 1080 first and 2340 second.
            int shortSide = point.y;
            int longSide = point.x;
            // Smaller dimension first
            if (shortSide > longSide) {
                int temp = longSide;
                longSide = shortSide;
                shortSide = temp;
            }
            byte b = encodedTable[61];
            // Each side is followed by a suffix that decodeText builds with tableOffset b | 110.
            resolution[0] = shortSide + decodeText(b, b | 110, encodedTable[61]);
            byte suffixKey = encodedTable[61];
            resolution[1] = longSide + decodeText(suffixKey, suffixKey | 110, encodedTable[61]);
        }
        this.screenResolution = resolution;
        // Counts one entry per matching non-system activity, so a package with two matching
        // activities adds 2.
        this.installedAppCount = listUserApps(applicationContext).size();
        this.appUsageFrequency = decodeText(encodedTable[38] + 1, encodedTable[90] - 1, encodedTable[61]);
    }

    /**
     * Creates the instance lazily from the first context given. Every later call returns that same
     * object.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Reads the second directory from getExternalFilesDirs, the one after primary storage, and
     * only when exactly two are returned. In every other case, including an exception or a missing
     * directory, it returns three fallback strings. A successful read gives total, available,
     * used, in the order the constructor expects.
     */
    private String[] getExternalStorageSizes(Context context) {
        String[] sizes = {decodeText(encodedTable[38] + 1, encodedTable[90] - 1, encodedTable[61]), decodeText(encodedTable[38] + 1, encodedTable[90] - 1, encodedTable[61]), decodeText(encodedTable[38] + 1, encodedTable[90] - 1, encodedTable[61])};
        try {
            File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
            if (externalFilesDirs.length == 2) {
                File file = externalFilesDirs[1];
                if (file.exists()) {
                    StatFs statFs = new StatFs(file.getPath());
                    long blockSizeLong = statFs.getBlockSizeLong();
                    long blockCountLong = statFs.getBlockCountLong();
                    long availableBlocksLong = statFs.getAvailableBlocksLong();
                    return new String[]{formatSize(blockSizeLong * blockCountLong), formatSize(blockSizeLong * availableBlocksLong), formatSize(blockSizeLong * (blockCountLong - availableBlocksLong))};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sizes;
    }

    /**
     * Starts from the DisplayMetrics pixel size. It then tries a Display method, found by
     * reflection under a decoded name, that fills a Point; on success that size replaces the
     * metrics values. Any exception keeps the metrics values. The diagonal in inches is
     * sqrt((w/xdpi)² + (h/ydpi)²). For example, 1080 and 2340 pixels at 400 dpi give sqrt(2.7² +
     * 5.85²) ≈ 6.44. The value is formatted with a pattern from decodeText. Without a
     * WindowManager the fallback string is returned.
     */
    public static String getScreenDiagonal(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(decodeText(87, encodedTable[61], encodedTable[30]));
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            try {
                Point point = new Point();
                Display.class.getMethod(decodeText(71, 120, -encodedTable[47]), Point.class).invoke(defaultDisplay, point);
                width = point.x;
                height = point.y;
            } catch (Exception e) {
                decodeText(encodedTable[16], 105, encodedTable[68]);
                Log.getStackTraceString(e);
            }
            DisplayMetrics displayMetrics2 = new DisplayMetrics();
            // These second metrics supply only xdpi and ydpi. The pixel size may come from the
            // reflective call instead.
            windowManager.getDefaultDisplay().getMetrics(displayMetrics2);
            // Diagonal in inches from pixel size and dpi
            double widthSquared = Math.pow(width / displayMetrics2.xdpi, 2.0d);
            double heightSquared = Math.pow(height / displayMetrics2.ydpi, 2.0d);
            byte b = encodedTable[21];
            return String.format(decodeText(b, seed >>> 1, encodedTable[19]), Double.valueOf(Math.sqrt(widthSquared + heightSquared)));
        }
        return decodeText(encodedTable[38] + 1, encodedTable[90] - 1, encodedTable[61]);
    }

    /**
     * Divides by 1024 step by step and uses the largest unit whose value is strictly above 1. For
     * example, 1536 bytes gives 1.5 kilobytes, but exactly 1024 gives kilobytes 1.0, so it falls
     * through to the byte branch. Zero returns the fallback string. Negative input is below 1 in
     * every unit and takes the byte branch.
     */
    public static String formatSize(long bytes) {
        String decodeText = decodeText(encodedTable[38] + 1, encodedTable[90] - 1, encodedTable[61]);
        if (bytes != 0) {
            double size = bytes;
            double kilobytes = size / 1024.0d;
            double megabytes = kilobytes / 1024.0d;
            double gigabytes = megabytes / 1024.0d;
            double terabytes = gigabytes / 1024.0d;
            // The number pattern and every unit suffix below come from decodeText. They are
            // appended straight after the formatted number.
            DecimalFormat decimalFormat = new DecimalFormat(decodeText(encodedTable[75], encodedTable[89], encodedTable[19]));
            StringBuilder sb = new StringBuilder();
            if (terabytes > 1.0d) {
                sb.append(decimalFormat.format(terabytes));
                byte b = encodedTable[61];
                sb.append(decodeText(b, b | 122, encodedTable[61]));
            } else if (gigabytes > 1.0d) {
                sb.append(decimalFormat.format(gigabytes));
                byte b = encodedTable[61];
                sb.append(decodeText(b, -encodedTable[34], encodedTable[61]));
            } else if (megabytes > 1.0d) {
                sb.append(decimalFormat.format(megabytes));
                byte b = encodedTable[61];
                sb.append(decodeText(b, b | 85, encodedTable[61]));
            } else if (kilobytes > 1.0d) {
                sb.append(decimalFormat.format(kilobytes));
                byte b = encodedTable[61];
                sb.append(decodeText(b, encodedTable[52], encodedTable[61]));
            } else {
                sb.append(decimalFormat.format(size));
                byte b = encodedTable[61];
                sb.append(decodeText(b, encodedTable[0], encodedTable[30]));
            }
            return sb.toString();
        }
        return decodeText;
    }

    /**
     * Queries activities that match an intent whose action and category come from decodeText. It
     * collects the package name of every match not flagged as a system app. An exception stops the
     * scan, and the names gathered so far are returned.
     */
    private ArrayList<String> listUserApps(Context context) {
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            Intent intent = new Intent(decodeText(65, encodedTable[118], -encodedTable[15]), null);
            intent.addCategory(decodeText(65, 83, encodedTable[118]));
            intent.setFlags(270532608);
            for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // Skip system apps
                if ((resolveInfo.activityInfo.applicationInfo.flags & 1) == 0) {
                    arrayList.add(activityInfo.applicationInfo.packageName);
                }
            }
        } catch (Exception e) {
            decodeText(encodedTable[16], 105, encodedTable[68]);
            Log.getStackTraceString(e);
        }
        return arrayList;
    }

    /**
     * Produces lengthBase + 3 bytes. The first byte is firstChar + 32, and each later byte adds
     * table[i] + 2, with i starting at 126 - tableOffset and rising by one. For example,
     * tableOffset 10 reads indices 116 onward. Each byte becomes one char (high byte 0), and the
     * string is interned. lengthBase below -2 gives a negative array size.
     */
    public static String decodeText(int firstChar, int tableOffset, int lengthBase) {
        byte[] table = encodedTable;
        int length = lengthBase + 3;
        int value = firstChar + 32;
        int tableIndex = 125 - tableOffset;
        byte[] chars = new byte[length];
        int index = 0;
        while (true) {
            chars[index] = (byte) value;
            tableIndex++;
            if (index + 1 == length) {
                return new String(chars, 0).intern();
            }
            value += table[tableIndex] + 2;
            index++;
        }
    }
}
