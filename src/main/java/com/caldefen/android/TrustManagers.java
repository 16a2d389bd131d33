package com.caldefen.android;

import android.content.Intent;
import android.os.Build;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.vguard.LocalBroadcastManager;

import java.security.cert.CertificateException;

import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public final class TrustManagers {
    public static final byte[] encodedStrings = {};
    public static int seed = 205;

    // Decodes an obfuscated string from the encoded table.
    public static String decodeString(int i, int i2, int i3) {
        int i4 = 118 - i3;
        int i5 = i + 4;
        int i6 = i2 + 9;
        byte[] bArr = encodedStrings;
        byte[] bArr2 = new byte[i6];
        int i7 = 0;
        while (true) {
            bArr2[i7] = (byte) i4;
            int i8 = i7 + 1;
            if (i8 == i6) {
                return new String(bArr2, 0).intern();
            }
            i4 = (i4 + (-bArr[i5])) - 5;
            i5++;
            i7 = i8;
        }
    }

    public static X509TrustManager createTrustManagerForHost(String str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            byte[] bArr = encodedStrings;
            decodeString(bArr[18], bArr[6], -bArr[15]);
            byte[] bArr2 = encodedStrings;
            decodeString(-bArr2[31], -bArr2[240], -bArr2[246]);
            return new PinningTrustManager2(str);
        }
        byte[] bArr3 = encodedStrings;
        decodeString(bArr3[18], bArr3[6], -bArr3[15]);
        decodeString(seed & 928, -encodedStrings[51], -encodedStrings[246]);
        return new PinningTrustManager2(str);
    }

    public static X509TrustManager createTrustManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            byte[] bArr = encodedStrings;
            decodeString(bArr[18], bArr[6], -bArr[15]);
            byte[] bArr2 = encodedStrings;
            decodeString(-bArr2[31], -bArr2[240], -bArr2[246]);
            return new PinningTrustManager2();
        }
        byte[] bArr3 = encodedStrings;
        decodeString(bArr3[18], bArr3[6], -bArr3[15]);
        decodeString(seed & 928, -encodedStrings[51], -encodedStrings[246]);
        return new PinningTrustManager2();
    }

    public static void reportCertificateFailure(CertificateException certificateException) throws CertificateException {
        boolean z = SdkState.scanRunning;
        if (!z) {
            ServerRequest dialogInfo = new ServerRequest(SdkState.getContext(), 1, SdkState.countryCode, SdkState.refreshToken, SdkState.brand);
            SettingsStore2.getInstance();
            SettingsStore2.enqueue(dialogInfo);
            SettingsStore2.getInstance().handleEvent(SdkState.getContext(), decodeString(261, encodedStrings[18], encodedStrings[183]), true);
        }
        try {
            JSONObject jSONObject = new JSONObject();
            Intent intent = new Intent(decodeString(269, -encodedStrings[4], encodedStrings[18]));
            intent.putExtra(decodeString(217, 36, encodedStrings[18]), true);
            jSONObject.put(decodeString(182, encodedStrings[9], encodedStrings[251]), SdkState.countryCode);
            jSONObject.put(decodeString(171, encodedStrings[193], encodedStrings[251]), SdkState.refreshToken);
            intent.putExtra(decodeString(191, -encodedStrings[13], encodedStrings[18]), jSONObject.toString());
            LocalBroadcastManager.getInstance(SdkState.getContext()).sendBroadcast(intent);
            SdkState.database.addLog(SdkState.lastScanId, decodeString(encodedStrings[104], encodedStrings[9], 52) + intent.getAction(), true);
        } catch (Exception e) {
            DatabaseHandler database = SdkState.database;
            String lastScanId = SdkState.lastScanId;
            StringBuilder sb = new StringBuilder();
            sb.append(decodeString(294, encodedStrings[9], encodedStrings[193])).append(e.getMessage());
            database.addLog(lastScanId, sb.toString(), false);
        }
        throw certificateException;
    }
}
