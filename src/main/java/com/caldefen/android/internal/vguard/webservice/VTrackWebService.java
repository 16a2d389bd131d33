/*
 * Sends the library's reports to its server endpoints and passes server replies to callbacks. Each
 * upload goes one of three ways: synchronously on the calling thread through
 * SecureHttpUrlConnection, on a new background thread that runs a task object, or as an
 * HttpRequest row stored in SdkState.database and handed to ProcessHttpRequestIntentService.
 * Almost every method does nothing unless SdkState.pollCount is 1; postThreatInfoSynchronous and
 * the offline branch of getOTAUpdate skip that check. The methods share one SecurePreferences key
 * that holds a failure time in milliseconds or "-1" after success, and postDataSyncCheck reads it
 * to decide whether to post. Most steps are also logged to the database under SdkState.lastScanId
 * and through VosLogger.
 */
package com.caldefen.android.internal.vguard.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.caldefen.android.ErrorReport;
import com.caldefen.android.SdkState;
import com.caldefen.android.VGuardImpl;
import com.caldefen.android.JsonUtil;
import com.caldefen.android.ResponseCallback;
import com.caldefen.android.OtaUpdateTask;
import com.caldefen.android.CrashReportHandler;
import com.caldefen.android.StacktraceUploadTask;
import com.caldefen.android.TiRequestTask;
import com.caldefen.android.ResponsePostTask;
import com.caldefen.android.TrackUploadTask;
import com.caldefen.android.CrashReporter;
import com.caldefen.android.FirmwareFetchTask;
import com.caldefen.android.ForwardingCrashHandler;
import com.caldefen.android.ProfileRequestTask;
import com.caldefen.android.SignatureRequestTask;
import com.caldefen.android.VTrackExceptionHandler;
import com.caldefen.android.ApplicationRequestTask;
import com.caldefen.android.AppInfo;
import com.caldefen.android.AppInfoReport;
import com.caldefen.android.StatusListener;
import com.caldefen.android.ThreatInfoRequest;
import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.cache.HttpRequest;
import com.caldefen.android.internal.vguard.cache.ProcessHttpRequestIntentService;
import com.caldefen.android.internal.vguard.secure.preference.SecurePreferences;
import com.caldefen.android.internal.vguard.util.SHAMode;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.ThreatRecord;
import com.caldefen.android.VosLogger;
import com.caldefen.android.secure.net.DataSyncCheckRespond;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.secure.net.SendThreatInfoRespondModel;
import com.caldefen.android.vguard.OTAUpdateCheck;
import com.caldefen.android.vguard.VGException;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class VTrackWebService {
    /**
     * Byte deltas that decodeString walks; every label, endpoint and preference key in this class
     * is built from it at call time.
     */
    public static final byte[] stringTable = {};
    /**
     * Mixed into some decodeString arguments with a bit mask, so changing it changes which strings
     * those calls produce.
     */
    public static int seed = 189;
    /**
     * Starts at 2; setMaximumNetworkRetryTime replaces it and turns any negative request back into
     * 2.
     */
    public static int maxRetriesTime = 2;
    /**
     * One Gson instance shared by every method here that turns threat reports into JSON and parses
     * data-sync and threat-info replies.
     */
    public static final Gson jsonParser = new Gson();

    // Builds a string of (i + 1) chars from running deltas stored in the string table.
    public static String decodeString(int lengthKey, int valueKey, int indexKey) {
        byte[] table = stringTable;
        // Output length is lengthKey + 1 and the first byte is 116 - valueKey. Each further byte
        // is the previous value plus table[index] + 1, with index starting at indexKey + 4 and
        // rising by one per byte. For lengthKey 2 the loop writes three bytes and reads two table
        // entries. Each value is cast to a signed byte, and new String(bytes, 0) turns each byte
        // into a char with a zero high byte. intern() means equal results share one String
        // instance.
        int length = lengthKey + 1;
        int value = 116 - valueKey;
        int index = indexKey + 4;
        byte[] bytes = new byte[length];
        int pos = 0;
        while (true) {
            int next = pos + 1;
            bytes[pos] = (byte) value;
            if (next == length) {
                return new String(bytes, 0).intern();
            }
            value = value + table[index] + 1;
            index++;
            pos = next;
        }
    }

    /**
     * Static bridge that ignores the service argument and hands the reply straight to
     * dispatchOtaResponse.
     */
    public static void dispatchResponse(VTrackWebService vTrackWebService, OTAUpdateCheck uc, VTrackResponseHandler resHandler, String response) {
        dispatchOtaResponse(uc, resHandler, response);
    }

    /**
     * Handles a crash on one of the service's worker threads. The error report goes through
     * saveStacktrace, so it is queued only when pollCount is 1 and stack traces are enabled. The
     * exception message is then logged to the database and VosLogger in every case, even when it
     * is null.
     */
    public static void handleUncaughtException(VTrackWebService vTrackWebService, Thread t, Throwable e, Context context) {
        decodeString(stringTable[706], stringTable[16], 2502);
        decodeString(stringTable[245], stringTable[16], 2259);
        decodeString(stringTable[706], stringTable[16], 2502);
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(stringTable[109], stringTable[509], stringTable[509] | 0x99f)).append(t.getName());
        // The report is queued as a database row, not posted, so it survives even if this thread
        // is about to die.
        vTrackWebService.saveStacktrace(ErrorReport.buildErrorReport(e).toString(), context);
        decodeString(stringTable[706], stringTable[16], 2502);
        decodeString(stringTable[245], stringTable[113], 1872);
        SdkState.database.addLog(SdkState.lastScanId, e.getMessage(), true);
        VosLogger.logError(decodeString(stringTable[74], -stringTable[816], 356), decodeString(stringTable[706], stringTable[16], 2502), e.getMessage(), true);
    }

    /**
     * Sends a reply to the handler method that matches the update kind; a null reply, as on the
     * offline path, is passed through unchanged.
     */
    public static void dispatchOtaResponse(OTAUpdateCheck uc, VTrackResponseHandler resHandler, String response) {
        try {
            switch (uc) {
                case FIRMWARE:
                    resHandler.onFirmwareResponse(response);
                    return;
                case SIGNATURE:
                    resHandler.onSignatureResponse(response);
                    return;
                case PROFILE:
                    resHandler.onProfileResponse(response);
                    break;
                // Any other OTAUpdateCheck value is dropped without calling the handler.
                default:
                    break;
            }
        } catch (Exception e) {
            // A handler that throws does not crash the caller: the kind and message are logged to
            // the database, and the exception is neither rethrown nor passed on.
            SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[329], stringTable[37], 796) + String.valueOf(uc) + decodeString(stringTable[361], stringTable[245], 2972) + e.getMessage(), true);
            decodeString(stringTable[706], stringTable[16], 2502);
            Log.getStackTraceString(e);
        }
    }

    /**
     * Public entry point that only forwards to validateChecksum.
     */
    public static boolean isChecksumValid(String data) {
        return validateChecksum(data);
    }

    // Strips one of two known two-char suffixes before validating.
    public static boolean validateChecksum(String data) {
        // Null, empty and all-whitespace input count as invalid and return false without any
        // checksum work.
        if (data != null && data.trim().length() > 0) {
            String suffix = "";
            try {
                // Input shorter than two chars makes substring throw; suffix then stays empty, so
                // the whole string is checked at the end.
                suffix = data.substring(data.length() - 2);
            } catch (IndexOutOfBoundsException ignored) {
            }
            // When the last two chars match either known suffix, they are dropped before the
            // check. For example, "abcdXY" with a matching "XY" is checked as "abcd"; any other
            // ending is checked whole.
            if (suffix.length() == 2) {
                if (!suffix.equals(decodeString(stringTable[137], stringTable[345], 1112))) {
                    if (!suffix.equals(decodeString(stringTable[137], stringTable[345], 809))) {
                        return Utility.hasValidChecksum(data);
                    }
                }
                // Length is at least two here, so this substring always succeeds and the fallback
                // below is reached only on the short-input path.
                try {
                    return Utility.hasValidChecksum(data.substring(0, data.length() - 2));
                } catch (IndexOutOfBoundsException ignored) {
                }
            }
            return Utility.hasValidChecksum(data);
        }
        return false;
    }

    /** Takes the session token the library's later reports are sent under. */
    public void handle(String token, VGuardImpl vGuard) {
        // Stored in shared static state, so the newest call wins for every thread in the process.
        SdkState.sessionToken = token;
    }

    public static void setMaximumNetworkRetryTime(int retryTime) {
        // Negative values fall back to 2 and zero is kept, so -5 stores 2 and 0 stores 0. The
        // result is then logged to the database.
        maxRetriesTime = retryTime < 0 ? 2 : retryTime;
        SdkState.database.addLog(SdkState.lastScanId, decodeString(-stringTable[3], stringTable[137], stringTable[137] | 0x6a8) + maxRetriesTime, false);
    }

    @Deprecated
    public void getFirmware(List appInfo, VTrackResponseHandler resHandler, Context context) {
        // Only starts the fetch when pollCount is 1; otherwise the handler is never called. The
        // thread gets a name and a crash handler bound to this service.
        if (SdkState.pollCount == 1) {
            Thread thread = new Thread(new FirmwareFetchTask(this, appInfo, context, resHandler));
            thread.setName(decodeString(stringTable[124], stringTable[54], 1156));
            thread.setUncaughtExceptionHandler(new ForwardingCrashHandler(this, context));
            thread.start();
        }
    }

    /**
     * Routes one update kind through dispatchOtaResponse. With no network the handler is called at
     * once on the calling thread with a null reply, and this branch ignores pollCount.
     */
    public void getOTAUpdate(OTAUpdateCheck uc, List listOfAppInfo, VTrackResponseHandler resHandler, Context context) {
        if (!Utility.isNetworkAvailable(context)) {
            SdkState.database.addLog(SdkState.lastScanId, String.valueOf(uc) + decodeString(stringTable[137], stringTable[695], 808) + decodeString(stringTable[157], -stringTable[816], 2725), false);
            // Handlers must accept null here; this is the only way an offline caller hears back.
            dispatchOtaResponse(uc, resHandler, null);
            return;
        }
        // With network but pollCount not 1, nothing runs and the handler is never called.
        if (SdkState.pollCount == 1) {
            Thread fetchOta = new Thread(new OtaUpdateTask(this, uc, listOfAppInfo, context, resHandler));
            // The thread name ends with the update kind, so each kind's worker can be told apart.
            fetchOta.setName(decodeString(stringTable[110], stringTable[54], 810) + uc);
            fetchOta.setUncaughtExceptionHandler(new CrashReporter(this, context));
            fetchOta.start();
        }
    }

    @Deprecated
    public void getProfile(List appInfo, VTrackResponseHandler resHandler, Context context) {
        if (SdkState.pollCount == 1) {
            Thread thread = new Thread(new ProfileRequestTask(this, appInfo, context, resHandler));
            // Same start-thread pattern as getFirmware, with a VTrackExceptionHandler that gets
            // this service and the context.
            thread.setName(decodeString(stringTable[706], stringTable[54], 1172));
            thread.setUncaughtExceptionHandler(new VTrackExceptionHandler(this, context));
            thread.start();
        }
    }

    @Deprecated
    public void getSignature(List appInfo, VTrackResponseHandler resHandler, Context context) {
        if (SdkState.pollCount == 1) {
            Thread thread = new Thread(new SignatureRequestTask(this, appInfo, context, resHandler));
            // Same pattern as getProfile, running a SignatureRequestTask instead.
            thread.setName(decodeString(stringTable[314], stringTable[54], 608));
            thread.setUncaughtExceptionHandler(new VTrackExceptionHandler(this, context));
            thread.start();
        }
    }

    public void postActivationThreatReportSynchronous(String reporting, VTrackResponseHandler resHandler, Context context) throws VGException {
        if (SdkState.pollCount == 1) {
            SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[382], stringTable[124], stringTable[124] | 0x222), true);
            // Blocks the caller until the post returns, signed with SdkState.cacheKey; any
            // VGException from the connection goes straight to the caller.
            Response response = SecureHttpUrlConnection.post_urlconnection(SdkState.cacheKey,
                    decodeString(stringTable[16], stringTable[31], stringTable[31] | 0x3e8),
                    decodeString(stringTable[706], stringTable[31], 680), reporting, context, null);
            int responseCode = response.responseCode;
            SdkState.database.addLog(SdkState.lastScanId, decodeString(-stringTable[212], stringTable[1005], 489) + responseCode, true);
            // Only 200 and 204 reach the handler, with the body read as UTF-8; any other status is
            // logged and otherwise dropped.
            if (responseCode == 200 || responseCode == 204) {
                resHandler.onThreatReportResponse(new String(response.response, StandardCharsets.UTF_8));
            }
        }
    }

    public void postAppInfoSynchronous(AppInfo inAppInfo, Context context, boolean ignoreNetworkLevel_fromClient) throws VGException {
        try {
            // The SHA-256 of the app-info JSON is the change marker. A stored copy of the last
            // accepted hash lets unchanged data skip the network.
            String hash = Utility.hash(JsonUtil.toJson(inAppInfo), SHAMode.SHA256);
            AppInfoReport report = new AppInfoReport();
            report.adHash = hash;
            report.appInfo = inAppInfo;
            report.deviceId = String.valueOf(SdkState.instanceId);
            report.customerId = SdkState.lastScanId;
            String payload = JsonUtil.toJson(report);
            decodeString(stringTable[706], stringTable[16], 2502);
            decodeString(stringTable[360], stringTable[1005], 2087);
            // Preferences come from SdkState's context, not the context argument; the passed
            // context is used only for the connection.
            SecurePreferences instance = SecurePreferences.getInstance(SdkState.getContext());
            String storedHash = instance.get(decodeString(stringTable[1049], stringTable[314], 1938));
            SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[355], stringTable[1005], 2577) + storedHash, true);
            VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                    decodeString(stringTable[706], stringTable[16], 2502),
                    decodeString(stringTable[355], stringTable[1005], 2577) + storedHash, true);
            SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[355], stringTable[1005], 362) + hash, true);
            VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                    decodeString(stringTable[706], stringTable[16], 2502),
                    decodeString(stringTable[355], stringTable[1005], 362) + hash, true);
            // Post only when the app info changed or the caller forces it
            if (storedHash == null || !storedHash.equals(hash) || ignoreNetworkLevel_fromClient) {
                // Runs when no hash is stored, the hash differs, or the caller forces it; the post
                // is signed with SdkState.hashSeed.
                Response response = SecureHttpUrlConnection.post_urlconnection(SdkState.hashSeed,
                        decodeString(stringTable[509], stringTable[18], stringTable[18] | 0x772),
                        decodeString(stringTable[706], stringTable[31], 680), payload, context, null);
                decodeString(stringTable[706], stringTable[16], 2502);
                decodeString(stringTable[483], stringTable[1005], 2538);
                int responseCode = response.responseCode;
                SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[115], stringTable[1005], 1982) + responseCode, true);
                VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                        decodeString(stringTable[706], stringTable[16], 2502),
                        decodeString(stringTable[115], stringTable[1005], 1982) + responseCode, true);
                // Only exactly 200 counts as accepted here; 204 and other 2xx codes take the
                // failure path below.
                if (response.responseCode == 200) {
                    SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[317], stringTable[1005], 1228) + hash, true);
                    VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                            decodeString(stringTable[706], stringTable[16], 2502),
                            decodeString(stringTable[317], stringTable[1005], 1228) + hash, true);
                    // The hash is saved only after the server accepts it, so a failed upload is
                    // retried on the next call even if the data stays the same.
                    instance.put(decodeString(stringTable[1049], stringTable[314], 1938), hash);
                    // "-1" in the shared timestamp key means the last sync worked, which keeps
                    // postDataSyncCheck from posting.
                    instance.put(decodeString(-stringTable[97], stringTable[314], stringTable[314] | 0x8e4), "-1");
                    return;
                }
                // Any non-200 reply stores the current time in milliseconds, which lets
                // postDataSyncCheck retry once its interval has passed.
                long currentTimeMillis = System.currentTimeMillis();
                SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[1812], stringTable[7], 2745) + currentTimeMillis, true);
                VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                        decodeString(stringTable[706], stringTable[16], 2502),
                        decodeString(stringTable[1812], stringTable[7], 2745) + currentTimeMillis, true);
                instance.put(decodeString(-stringTable[97], stringTable[314], stringTable[314] | 0x8e4), String.valueOf(currentTimeMillis));
            }
        } catch (NoSuchAlgorithmException e) {
            // A NoSuchAlgorithmException from anywhere in the try ends the method after the trace
            // is printed, with no post and no preference change.
            e.printStackTrace();
        }
    }

    public void postApplication(String stringApp, VTrackResponseHandler resHandler, Context context) {
        if (SdkState.pollCount == 1) {
            // Same start-thread pattern as the getters, with a CrashReportHandler on the thread.
            Thread thread = new Thread(new ApplicationRequestTask(this, stringApp, context, resHandler));
            thread.setName(decodeString(stringTable[157], stringTable[7], 1345));
            thread.setUncaughtExceptionHandler(new CrashReportHandler(this, context));
            thread.start();
        }
    }

    public void postApplicationSynchronous(String stringApp, VTrackResponseHandler resHandler, Context context) throws VGException {
        if (SdkState.pollCount == 1) {
            decodeString(stringTable[706], stringTable[16], 2502);
            decodeString(-stringTable[227], stringTable[124], stringTable[124] | 0x425);
            // Signed with SdkState.cacheKey, like the activation report and the stack traces.
            Response response = SecureHttpUrlConnection.post_urlconnection(SdkState.cacheKey,
                    decodeString(stringTable[615], stringTable[31], 2951),
                    decodeString(stringTable[706], stringTable[31], 680), stringApp, context, null);
            String responseCode = "" + response.responseCode;
            // The status is turned into text and tested against a string prefix, so a whole group
            // of codes passes, not a single exact code.
            if (responseCode.startsWith(decodeString(stringTable[18], stringTable[488], 1112))) {
                resHandler.onApplicationResponse(new String(response.response, StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Posts the payload only when a failure time is stored, at least one interval has passed since
     * then, and pollCount is 1. The reply's status fields then drive statusListener.
     */
    public void postDataSyncCheck(final String payload, Context context, StatusListener statusListener) throws VGException {
        SecurePreferences instance = SecurePreferences.getInstance(SdkState.getContext());
        // The key holds "-1", a millisecond time or nothing; this method only reads it, so a 200
        // here does not reset it.
        String lastFailedSync = instance.get(decodeString(-stringTable[97], stringTable[314], stringTable[314] | 0x8e4));
        SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[704], stringTable[7], stringTable[7] | 0x331) + lastFailedSync, true);
        VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                decodeString(stringTable[706], stringTable[16], 2502),
                decodeString(stringTable[704], stringTable[7], stringTable[7] | 0x331) + lastFailedSync, true);
        long lastFailedTime;
        // A missing or empty value is treated like "-1", so the gate below stays closed.
        if (TextUtils.isEmpty(lastFailedSync)) {
            lastFailedTime = -1L;
        } else {
            lastFailedTime = Long.parseLong(lastFailedSync);
        }
        long currentTimeMillis = System.currentTimeMillis();
        // 86400 seconds is one day, used when no interval is set or it cannot be parsed.
        int intervalSeconds = 86400;
        String intervalMinutes = SdkState.dataSyncIntervalMinutes;
        if (intervalMinutes != null && intervalMinutes.length() > 0) {
            try {
                // The setting is in minutes, so "30" gives 1800 seconds.
                intervalSeconds = Integer.parseInt(intervalMinutes) * 60;
                SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[15], stringTable[7], 881) + intervalSeconds, true);
                VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                        decodeString(stringTable[706], stringTable[16], 2502),
                        decodeString(stringTable[15], stringTable[7], 881) + intervalSeconds, true);
            } catch (Exception e) {
                // A bad setting keeps the one-day default and is logged as an error, not thrown.
                SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[1812], stringTable[7], 947) + intervalSeconds, true);
                VosLogger.logError(decodeString(stringTable[74], -stringTable[816], 356),
                        decodeString(stringTable[706], stringTable[16], 2502),
                        decodeString(stringTable[1812], stringTable[7], 947) + intervalSeconds, true);
            }
        }
        decodeString(stringTable[706], stringTable[16], 2502);
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(stringTable[615], stringTable[7], stringTable[7] | 0x9d1)).append(currentTimeMillis);
        // Whole seconds since the stored failure. For example, a failure at 1,000,000 ms and now
        // 87,400,000 ms gives 86,400, which just meets the default.
        long elapsedSeconds = (currentTimeMillis - lastFailedTime) / 1000L;
        decodeString(stringTable[706], stringTable[16], 2502);
        StringBuilder builder2 = new StringBuilder();
        builder2.append(decodeString(-stringTable[816], stringTable[7], 291)).append(elapsedSeconds);
        // lastFailedTime > -1 excludes both the "-1" success marker and a missing value, so only a
        // recorded failure can trigger this post.
        if (SdkState.pollCount == 1 && lastFailedTime > -1L && elapsedSeconds >= intervalSeconds) {
            decodeString(stringTable[706], stringTable[16], 2502);
            decodeString(stringTable[314], stringTable[1005], stringTable[1005] + 5);
            Response response = SecureHttpUrlConnection.post_urlconnection(SdkState.hashSeed,
                    decodeString(stringTable[704], stringTable[18], stringTable[18] | 0x149),
                    decodeString(stringTable[706], stringTable[31], 680), payload, context, null);
            decodeString(stringTable[706], stringTable[16], 2502);
            decodeString(stringTable[60], stringTable[1005], 1677);
            int responseCode = response.responseCode;
            SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[2134], stringTable[1005], 625) + responseCode, true);
            VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                    decodeString(stringTable[706], stringTable[16], 2502),
                    decodeString(stringTable[2134], stringTable[1005], 625) + responseCode, true);
            // Replies other than 200 are logged and leave the listener untouched.
            if (response.responseCode == 200) {
                String body = new String(response.response);
                SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[1049], stringTable[1005], 2043) + body, true);
                VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                        decodeString(stringTable[706], stringTable[16], 2502),
                        decodeString(stringTable[1049], stringTable[1005], 2043) + body, true);
                // The body is read with the platform default charset, which is UTF-8 on Android.
                DataSyncCheckRespond respond = jsonParser.fromJson(body, DataSyncCheckRespond.class);
                // The flags are checked separately, so a reply with both deviceStatus and
                // appStatus at 0 calls start() and then stop().
                if (respond.deviceStatus == 0) {
                    statusListener.start();
                }
                if (respond.appStatus == 0) {
                    statusListener.stop();
                }
                // setLevel is always called on a 200 reply: level 1 when syncStatus is 0, level 0
                // otherwise.
                if (respond.syncStatus == 0) {
                    statusListener.setLevel(1);
                    return;
                }
                statusListener.setLevel(0);
            }
        }
    }

    /**
     * Returns true only when pollCount is 1 and the server answers with any 2xx status; every
     * other path returns false.
     */
    public boolean postDeviceInfoSynchronous(String initDevice, Context context) throws VGException {
        SecurePreferences instance = SecurePreferences.getInstance(SdkState.getContext());
        // Preferences are opened before the gate, but nothing is read or written unless pollCount
        // is 1.
        if (SdkState.pollCount == 1) {
            decodeString(stringTable[706], stringTable[16], 2502);
            decodeString(stringTable[1295], stringTable[1005], 2630);
            SdkState.database.addLog(SdkState.lastScanId, decodeString(-stringTable[80], stringTable[137], stringTable[137] | 0xb4e) + initDevice, true);
            VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                    decodeString(stringTable[706], stringTable[16], 2502),
                    decodeString(-stringTable[80], stringTable[137], stringTable[137] | 0xb4e) + initDevice, true);
            Response response = SecureHttpUrlConnection.post_urlconnection(SdkState.hashSeed,
                    decodeString(stringTable[60], stringTable[18], stringTable[18] | 0x419),
                    decodeString(stringTable[706], stringTable[31], 680), initDevice, context, null);
            decodeString(stringTable[706], stringTable[16], 2502);
            decodeString(stringTable[37], stringTable[1005], stringTable[1005] | 0xa0b);
            int responseCode = response.responseCode;
            SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[869], stringTable[1005], 2342) + responseCode, true);
            VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                    decodeString(stringTable[706], stringTable[16], 2502),
                    decodeString(stringTable[869], stringTable[1005], 2342) + responseCode, true);
            int status = response.responseCode;
            // Unlike postAppInfoSynchronous, any status from 200 to 299 counts as success here.
            if (status >= 200 && status < 300) {
                // Writes the same marker value that postMicsInfoSynchronous compares against, but
                // under a different key.
                instance.put(decodeString(stringTable[1116], stringTable[314], stringTable[0]), decodeString(stringTable[74], stringTable[483], 2571));
                // Resets the shared timestamp key so no data-sync retry is pending.
                instance.put(decodeString(-stringTable[97], stringTable[314], stringTable[314] | 0x8e4), "-1");
                return true;
            }
            // A non-2xx reply records the failure time for postDataSyncCheck and falls through to
            // return false.
            long currentTimeMillis = System.currentTimeMillis();
            SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[1812], stringTable[7], 2745) + currentTimeMillis, true);
            VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                    decodeString(stringTable[706], stringTable[16], 2502),
                    decodeString(stringTable[1812], stringTable[7], 2745) + currentTimeMillis, true);
            instance.put(decodeString(-stringTable[97], stringTable[314], stringTable[314] | 0x8e4), String.valueOf(currentTimeMillis));
        }
        return false;
    }

    /**
     * Starts an unnamed thread with no uncaught-exception handler; the result goes only to
     * responseCallback.
     */
    public void postDownloadCucKooFilterSignature(String downloadSignature, ResponseCallback responseCallback, Context context) {
        if (SdkState.pollCount != 1) {
            return;
        }
        new Thread(new TiRequestTask(this, downloadSignature, context, responseCallback)).start();
    }

    /**
     * Same unnamed-thread pattern as postDownloadCucKooFilterSignature, running a
     * ResponsePostTask.
     */
    public void postDownloadCustomerExceptionList(String downloadExceptionList, ResponseCallback responseCallback, Context context) {
        if (SdkState.pollCount != 1) {
            return;
        }
        new Thread(new ResponsePostTask(this, downloadExceptionList, context, responseCallback)).start();
    }

    public void postHeartBeatSynchronous(String hbReport, VTrackResponseHandler resHandler, Context context) throws VGException {
        if (SdkState.pollCount == 1) {
            decodeString(stringTable[706], stringTable[16], 2502);
            decodeString(-stringTable[785], stringTable[7], 232);
            // Uses the TI variant of the connection, signed with SdkState.hashSeed; the same
            // endpoint value is queued by saveHeartBeat.
            Response response = SecureHttpUrlConnection.postUrlConnectionForTI(SdkState.hashSeed,
                    decodeString(-stringTable[1725], stringTable[18], stringTable[18] | 0xb35),
                    decodeString(stringTable[706], stringTable[31], 680), hbReport, context, null);
            decodeString(stringTable[706], stringTable[16], 2502);
            decodeString(stringTable[245], stringTable[7], stringTable[7] | 0x961);
            int responseCode = response.responseCode;
            SdkState.database.addLog(SdkState.lastScanId, decodeString(seed & 0x7e, stringTable[1005], 1499) + responseCode, true);
            // Only 200 and 204 are passed on, and they reach the handler's threat-report callback,
            // not a heartbeat-specific one.
            if (responseCode == 200 || responseCode == 204) {
                resHandler.onThreatReportResponse(new String(response.response, StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Sends the data at most once: after a 200 a marker is stored, and later calls return before
     * posting.
     */
    public void postMicsInfoSynchronous(String micsData, Context context) throws VGException {
        SecurePreferences instance = SecurePreferences.getInstance(SdkState.getContext());
        // Read and logged even when pollCount is not 1.
        String micsState = instance.get(decodeString(-stringTable[3], stringTable[314], stringTable[314] | 0x500));
        SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[37], stringTable[7], stringTable[7] | 0x728) + micsState, true);
        VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                decodeString(stringTable[706], stringTable[16], 2502),
                decodeString(stringTable[37], stringTable[7], stringTable[7] | 0x728) + micsState, true);
        if (SdkState.pollCount == 1) {
            // The stored state equal to the marker value means an earlier post succeeded, so
            // nothing is sent again.
            if (micsState != null && micsState.equals(decodeString(stringTable[74], stringTable[483], 2571))) {
                return;
            }
            decodeString(stringTable[706], stringTable[16], 2502);
            decodeString(-stringTable[785], stringTable[1005], 695);
            SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[345], stringTable[1005], 2817) + micsData, true);
            VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                    decodeString(stringTable[706], stringTable[16], 2502),
                    decodeString(stringTable[345], stringTable[1005], 2817) + micsData, true);
            // Signed with SdkState.hashSeed; no callback gets the reply body.
            Response response = SecureHttpUrlConnection.post_urlconnection(SdkState.hashSeed,
                    decodeString(stringTable[483], stringTable[18], stringTable[18] | 0x350),
                    decodeString(stringTable[706], stringTable[31], 680), micsData, context, null);
            SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[245], stringTable[1005], 1122), true);
            VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                    decodeString(stringTable[706], stringTable[16], 2502),
                    decodeString(stringTable[245], stringTable[1005], 1122), true);
            int responseCode = response.responseCode;
            SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[115], stringTable[1005], 2198) + responseCode, true);
            // Only exactly 200 sets the marker; any other status leaves the key unchanged, so the
            // next call posts again.
            if (response.responseCode == 200) {
                instance.put(decodeString(-stringTable[3], stringTable[314], stringTable[314] | 0x500), decodeString(stringTable[74], stringTable[483], 2571));
            }
        }
    }

    public void postStacktrace(String stacktrace, VTrackResponseHandler resHandler, Context context) {
        if (SdkState.pollCount == 1 && SdkState.stacktraceEnabled) {
            // Unlike the other workers, this thread gets no uncaught-exception handler.
            Thread thread = new Thread(new StacktraceUploadTask(this, stacktrace, context, resHandler));
            thread.setName(decodeString(stringTable[31], stringTable[7], 928));
            thread.start();
        }
    }

    public void postStacktraceSynchronous(String stacktrace, VTrackResponseHandler resHandler, Context context) throws VGException {
        if (SdkState.pollCount == 1 && SdkState.stacktraceEnabled) {
            decodeString(stringTable[706], stringTable[16], 2502);
            decodeString(stringTable[245], stringTable[124], 2691);
            // Signed with SdkState.cacheKey; saveStacktrace queues the same endpoint value.
            Response response = SecureHttpUrlConnection.post_urlconnection(SdkState.cacheKey,
                    decodeString(stringTable[8], stringTable[137], stringTable[137] | 0x458),
                    decodeString(stringTable[706], stringTable[31], 680), stacktrace, context, null);
            // Same text-prefix status test as postApplicationSynchronous.
            if ((response.responseCode + "").startsWith(decodeString(stringTable[18], stringTable[488], 1112))) {
                resHandler.onStacktraceResponse(new String(response.response, StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Posts the threat report and, unless the server code is 7011, posts threatModel to the same
     * endpoint. A 7011 code marks every stored threat record as synchronised. This method never
     * checks pollCount.
     */
    public void postThreatInfoSynchronous(ThreatInfoRequest threatReport, ThreatInfoRequest threatModel, Context context) throws VGException {
        // Only threatReport is sent first; threatModel is turned into JSON only if the first reply
        // is 200 with a code other than 7011.
        String threatInfo = jsonParser.toJson(threatReport);
        SdkState.database.addLog(SdkState.lastScanId, decodeString(-stringTable[80], stringTable[137], stringTable[137] | 0x986) + threatInfo, true);
        VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                decodeString(stringTable[706], stringTable[16], 2502),
                decodeString(-stringTable[80], stringTable[137], stringTable[137] | 0x986) + threatInfo, true);
        decodeString(stringTable[706], stringTable[16], 2502);
        decodeString(stringTable[37], stringTable[137], stringTable[137] | 0xfe);
        SecurePreferences securePreferences = SecurePreferences.getInstance(SdkState.getContext());
        // Signed with SdkState.hashSeed through the TI connection; the second post below uses the
        // same endpoint value.
        Response response = SecureHttpUrlConnection.postUrlConnectionForTI(SdkState.hashSeed,
                decodeString(stringTable[1741], stringTable[18], stringTable[18] | 0x3c),
                decodeString(stringTable[706], stringTable[31], 680), threatInfo, context, null);
        decodeString(stringTable[706], stringTable[16], 2502);
        decodeString(stringTable[15], stringTable[137], 2986);
        int responseCode = response.responseCode;
        SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[488], stringTable[137], stringTable[137] | 0x598) + responseCode, true);
        VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                decodeString(stringTable[706], stringTable[16], 2502),
                decodeString(stringTable[488], stringTable[137], stringTable[137] | 0x598) + responseCode, true);
        // Any status other than 200 stores the failure time, so postDataSyncCheck may retry later,
        // and the method ends.
        if (responseCode != 200) {
            long epoch = System.currentTimeMillis();
            SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[127], stringTable[137], stringTable[137] | 0x554) + epoch, true);
            VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                    decodeString(stringTable[706], stringTable[16], 2502),
                    decodeString(stringTable[127], stringTable[137], stringTable[137] | 0x554) + epoch, true);
            securePreferences.put(decodeString(-stringTable[97], stringTable[314], stringTable[314] | 0x8e4), String.valueOf(epoch));
            return;
        }
        // The key is reset before the body is parsed, so a parse failure after this still leaves
        // "-1" in place.
        securePreferences.put(decodeString(-stringTable[97], stringTable[314], stringTable[314] | 0x8e4), "-1");
        String streamResponseBytes = new String(response.response);
        SdkState.database.addLog(SdkState.lastScanId, decodeString(seed & 0x7e, stringTable[137], stringTable[18]) + streamResponseBytes, true);
        VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                decodeString(stringTable[706], stringTable[16], 2502),
                decodeString(seed & 0x7e, stringTable[137], stringTable[18]) + streamResponseBytes, true);
        // The body is read with the platform default charset and parsed with the shared Gson
        // instance.
        SendThreatInfoRespondModel responseModel = jsonParser.fromJson(streamResponseBytes, SendThreatInfoRespondModel.class);
        SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[488], stringTable[137], stringTable[137] | 0x616) + responseModel.code, true);
        VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                decodeString(stringTable[706], stringTable[16], 2502),
                decodeString(stringTable[488], stringTable[137], stringTable[137] | 0x616) + responseModel.code, true);
        // The code arrives as a string; non-numeric text throws NumberFormatException out of this
        // method, which declares only VGException.
        int responseModelCode = Integer.parseInt(responseModel.code);
        SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[810], stringTable[137], 718) + responseModelCode, true);
        VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                decodeString(stringTable[706], stringTable[16], 2502),
                decodeString(stringTable[810], stringTable[137], 718) + responseModelCode, true);
        // For 7011, each record from getThreatRecords is flagged, logged and written back one at a
        // time, then the method returns without sending threatModel.
        if (responseModelCode == 7011) {
            DatabaseHandler database = SdkState.database;
            for (ThreatRecord record : database.getThreatRecords()) {
                record.isSynchronised = true;
                SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[846], stringTable[137], stringTable[137] | 0x6d8) + jsonParser.toJson(record), true);
                VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                        decodeString(stringTable[706], stringTable[16], 2502),
                        decodeString(stringTable[846], stringTable[137], stringTable[137] | 0x6d8) + jsonParser.toJson(record), true);
                database.updateThreatRecord(record);
            }
            // Writes "-1" again, although it was already set after the 200 above.
            securePreferences.put(decodeString(-stringTable[97], stringTable[314], stringTable[314] | 0x8e4), "-1");
            return;
        }
        // Any other server code leads to a second post carrying threatModel.
        String threatModelInfo = jsonParser.toJson(threatModel);
        SdkState.database.addLog(SdkState.lastScanId, decodeString(stringTable[345], stringTable[137], stringTable[137] | 0x658) + threatModelInfo, true);
        VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                decodeString(stringTable[706], stringTable[16], 2502),
                decodeString(stringTable[345], stringTable[137], stringTable[137] | 0x658) + threatModelInfo, true);
        // A non-200 reply to this second post stores no failure time, so the key stays "-1" and
        // postDataSyncCheck will not retry it.
        Response stacktraceThreatReportResponse = SecureHttpUrlConnection.postUrlConnectionForTI(SdkState.hashSeed,
                decodeString(stringTable[1741], stringTable[18], stringTable[18] | 0x3c),
                decodeString(stringTable[706], stringTable[31], 680), threatModelInfo, context, null);
        int threatReportResponseCode = stacktraceThreatReportResponse.responseCode;
        SdkState.database.addLog(SdkState.lastScanId, decodeString(-stringTable[118], stringTable[137], seed & 0x3de) + threatReportResponseCode, true);
        VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                decodeString(stringTable[706], stringTable[16], 2502),
                decodeString(-stringTable[118], stringTable[137], seed & 0x3de) + threatReportResponseCode, true);
        // Only a 200 is parsed; its code is converted the same way, so non-numeric text throws
        // here too.
        if (threatReportResponseCode == 200) {
            String stacktraceThreatReportBody = new String(stacktraceThreatReportResponse.response);
            SendThreatInfoRespondModel stacktraceThreatReportResponseModel = jsonParser.fromJson(stacktraceThreatReportBody, SendThreatInfoRespondModel.class);
            SdkState.database.addLog(SdkState.lastScanId, decodeString(-stringTable[21], stringTable[137], stringTable[137] | 0xbd8) + stacktraceThreatReportBody, true);
            VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                    decodeString(stringTable[706], stringTable[16], 2502),
                    decodeString(-stringTable[21], stringTable[137], stringTable[137] | 0xbd8) + stacktraceThreatReportBody, true);
            SdkState.database.addLog(SdkState.lastScanId, decodeString(-stringTable[21], stringTable[137], stringTable[137] | 0x19e) + stacktraceThreatReportResponseModel.code, true);
            VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                    decodeString(stringTable[706], stringTable[16], 2502),
                    decodeString(-stringTable[21], stringTable[137], stringTable[137] | 0x19e) + stacktraceThreatReportResponseModel.code, true);
            // Same record-marking loop as the first 7011 branch, run only when the second reply
            // returns 7011.
            if (Integer.parseInt(stacktraceThreatReportResponseModel.code) == 7011) {
                DatabaseHandler database = SdkState.database;
                for (ThreatRecord stacktraceThreatReportRecord : database.getThreatRecords()) {
                    stacktraceThreatReportRecord.isSynchronised = true;
                    SdkState.database.addLog(SdkState.lastScanId, decodeString(89, stringTable[137], stringTable[137] | 0x83c) + jsonParser.toJson(stacktraceThreatReportRecord), true);
                    VosLogger.logInfo(decodeString(stringTable[74], -stringTable[816], 356),
                            decodeString(stringTable[706], stringTable[16], 2502),
                            decodeString(89, stringTable[137], stringTable[137] | 0x83c) + jsonParser.toJson(stacktraceThreatReportRecord), true);
                    database.updateThreatRecord(stacktraceThreatReportRecord);
                }
                securePreferences.put(decodeString(-stringTable[97], stringTable[314], stringTable[314] | 0x8e4), "-1");
            }
        }
    }

    /**
     * Same unnamed-thread pattern as the download methods, running a TrackUploadTask with the
     * given URL.
     */
    public void postUpdateCheckCFSExceptionList(final String url, ResponseCallback resCallback, Context context) {
        if (SdkState.pollCount != 1) {
            return;
        }
        new Thread(new TrackUploadTask(this, url, context, resCallback)).start();
    }

    /**
     * Queues the report for later delivery instead of posting it. The endpoint value matches
     * postActivationThreatReportSynchronous.
     */
    public void saveActivationThreatReport(String threatReport, final Context context) {
        if (SdkState.pollCount == 1) {
            // The row is written before the service is woken, so the queue already holds the
            // request when the service runs.
            SdkState.database.addHttpRequest(new HttpRequest(decodeString(stringTable[16], stringTable[31], stringTable[31] | 0x3e8), threatReport,
                    HttpRequest.HttpMethod.POST.getIndex()));
            // enqueueWork only schedules the service; this method returns without waiting for the
            // upload.
            ProcessHttpRequestIntentService.enqueueWork(context);
        }
    }

    /**
     * Deferred form of postApplicationSynchronous: same endpoint value, stored as a POST row and
     * then handed to the service.
     */
    public void saveApplication(String stringApp, final Context context) {
        if (SdkState.pollCount == 1) {
            SdkState.database.addHttpRequest(new HttpRequest(decodeString(stringTable[615], stringTable[31], 2951), stringApp,
                    HttpRequest.HttpMethod.POST.getIndex()));
            ProcessHttpRequestIntentService.enqueueWork(context);
        }
    }

    public void saveHeartBeat(String hbReport, Context context) {
        // pollCount is logged before the gate, so a skipped heartbeat still leaves a log entry.
        SdkState.database.addLog(SdkState.lastScanId, decodeString(-stringTable[1048], stringTable[37], 1187) + SdkState.pollCount, true);
        if (SdkState.pollCount == 1) {
            // Same endpoint value as postHeartBeatSynchronous, queued instead of sent directly.
            SdkState.database.addHttpRequest(new HttpRequest(decodeString(-stringTable[1725], stringTable[18], stringTable[18] | 0xb35), hbReport,
                    HttpRequest.HttpMethod.POST.getIndex()));
            ProcessHttpRequestIntentService.enqueueWork(context);
        }
    }

    /**
     * Queues only when pollCount is 1 and stack traces are enabled, the same gate as the direct
     * upload; handleUncaughtException depends on this method.
     */
    public void saveStacktrace(String stacktrace, final Context context) {
        if (SdkState.pollCount == 1 && SdkState.stacktraceEnabled) {
            SdkState.database.addHttpRequest(new HttpRequest(decodeString(stringTable[8], stringTable[137], stringTable[137] | 0x458), stacktrace,
                    HttpRequest.HttpMethod.POST.getIndex()));
            ProcessHttpRequestIntentService.enqueueWork(context);
        }
    }
}
