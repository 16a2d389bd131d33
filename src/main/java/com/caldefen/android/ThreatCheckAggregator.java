package com.caldefen.android;

import android.content.Context;
import android.os.Build;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;
import com.caldefen.android.internal.vguard.engine.checks.FuncPtrCheck;
import com.caldefen.android.internal.vguard.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 정리된 설명:
 * SDK의 여러 탐지 모듈(Threat checker)을 모아 순차적으로 실행하고
 * 진행 상태를 SdkState.database에 기록해 최종 List로 반환하는 집합 객체. 🔎
 */
public final class ThreatCheckAggregator implements ThreatCheck {

    public ListeningPortChecker listeningPortChecker;
    public FuncPtrCheck funcPtrCheck;
    public SuidBinaryChecker suidBinaryChecker;
    public DeviceAdminScanner deviceAdminScanner;
    public ApkDuplicateScanner apkDuplicateScanner;
    public AppIntegrityChecker appIntegrityChecker;

    public static int mask = 10;
    public static final byte[] ENCODED = {
        108, 59, 105, -43, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5, 28, -38, -31,
        7, 2, 1, -7, 44, -31, -15, 15, 8, 0, 38, -33, -7, 6, -3, 45, -35, 5, 4, -6, 77, -66, -9, 3, 11, 18, 4, -11,
        54, 28, -81, 1, 21, -15, 0, 17, 3, 70, -74, 9, -15, 19, -5, 78, -17, 21, -65, -3, 5, 4, -6, 18, 4, -11, 80,
        -74, 9, -15, 19, -5, 78, -17, -5, 28, -49, 0, 20, -35, 5, 4, -6, 77, -66, -9, 3, 11, 18, 4, -11, 80, -74, 9,
        -15, 19, -5, 78, -17, -5, 28, -32, -40, -7, 18, 5, -11, -7, 45, -18, -16, 1, 17, -11, 41, -24, -18, 54, -49,
        10, 6, -1, 8, -9, 51, -35, 5, 4, -6, 77, -66, -9, 3, 11, -23, -15, 19, -5, 78, -17, 21, -66, -15, 5, 19,
        -17, 13, -4, 3, 53, 29, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5, 28, -36, -45, 9, 13, 21, -34, 4,
        49, -35, 5, 4, -6, 77, -66, -9, 3, 11, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5, 28, -31, -45, 2,
        35, -19, 1, -17, 55, -35, 5, 4, -6, 77, -66, -9, 3, 11, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5,
        28, -46, -29, -1, 0, 3, 50, -35, 5, 4, -6, 77, -66, -9, 3, 11
    };

    /**
     * ThreatCheckAggregator 생성자
     * @param context Android Context
     * @param checker NativeThreatsChecker (네이티브 탐지 모듈과의 연동용)
     */
    public ThreatCheckAggregator(Context context, NativeThreatsChecker checker) {
        // 각 탐지 모듈 인스턴스 생성
        this.suidBinaryChecker = new SuidBinaryChecker(checker);
        this.funcPtrCheck = new FuncPtrCheck();
        this.listeningPortChecker = new ListeningPortChecker(context, checker);
        this.deviceAdminScanner = new DeviceAdminScanner(context);
        this.apkDuplicateScanner = new ApkDuplicateScanner(context);
        this.appIntegrityChecker = new AppIntegrityChecker(context, checker);
    }

    public static String decodeString(int indexOffset, int lengthOffset, int valueOffset) {
        int length = lengthOffset + 18;
        byte[] table = ThreatCheckAggregator.ENCODED;
        // The first byte is 115 - valueOffset * 39, and the string has lengthOffset + 18 bytes.
        // Each step subtracts table[index] and adds 2, with reading starting at 218 - indexOffset.
        // So valueOffset 0 starts at 115.
        int value = 115 - valueOffset * 39;
        int index = 218 - indexOffset;
        byte[] bytes = new byte[length];
        int pos = 0;

        while(true) {
            bytes[pos] = (byte)value;
            // The loop returns right after writing the last byte, so it reads exactly length - 1
            // entries. A length of 0 or less throws.
            if (pos == length - 1) {
                return (new String(bytes, 0)).intern();
            }

            ++pos;
            value = value + (-table[index]) + 2;
            ++index;
        }
    }

    /**
     * 정리된 다국어 설명:
     * 등록된 여러 위협 검사기를 순차적으로 실행하고 그 사이마다 SdkState.database에 진행 상태를 기록한 뒤,
     * 모든 탐지기의 결과를 하나의 List로 합쳐 반환합니다. 🔄
     *
     * @return 통합된 위협 목록 📋
     */
    @Override
    public final List scan() {
        // 진행 상태 기록
        SdkState.database.addLog(
            SdkState.lastScanId,
            decodeString(
                mask | 164,     // 시작 인덱스 계산용 값
                ENCODED[9],     // 길이 계산용 값
                ENCODED[28]     // 시작 값 계산용 값
            ),
            true
        );

        List list = new ArrayList();
        // SUID 검사 실행 및 결과 합치기
        list.addAll(suidBinaryChecker.scan());

        // 진행 상태 기록 및 Function Pointer 검사 실행
        SdkState.database.addLog(
            SdkState.lastScanId,
            decodeString(148, ENCODED[27], ENCODED[28]),
            true
        );
        // The first two flags are written before their scans. From the device-admin stage on, each
        // flag comes after its scan.
        list.addAll(funcPtrCheck.scan());

        // 포트 청취 검사 (SDK level 22 미만만 실행)
        SdkState.database.addLog(
            SdkState.lastScanId,
            decodeString(ENCODED[1] + 1, ENCODED[153], ENCODED[28]),
            true
        );
        // The listening-port scan and its flag run only below API 22. On newer devices that flag
        // is never written.
        if (Build.VERSION.SDK_INT < 22) {
            list.addAll(listeningPortChecker.scan());
            SdkState.database.addLog(
                SdkState.lastScanId,
                decodeString(ENCODED[28], ENCODED[43], ENCODED[28]),
                true
            );
        }

        // 장치 관리자 검사
        list.addAll(deviceAdminScanner.scan());
        SdkState.database.addLog(
            SdkState.lastScanId,
            decodeString(214, -ENCODED[141], ENCODED[28]),
            true
        );

        // APK 중복 스캔 후 진행 상태 기록
        list.addAll(apkDuplicateScanner.scan());
        // mask is mutable. At 10, mask | 113 is 123, mask | 164 is 174 and mask | 20 is 30, so
        // reassigning mask shifts every start index built from it.
        SdkState.database.addLog(
            SdkState.lastScanId,
            decodeString(mask | 113, ENCODED[157], ENCODED[28]),
            true
        );

        // 시스템 속성 값에 따라 앱 무결성 검사 여부 결정
        byte[] utilityTable = Utility.encodedTable;
        // The property must exist and be non-empty. The integrity scan runs when the first
        // character's numeric value is below 2, which includes -1 for characters with no numeric
        // value. A letter maps to 10 or more, so it skips the scan.
        if (!(Character.getNumericValue(System.getProperty(Utility.decodeString(utilityTable[6], -utilityTable[10], utilityTable[70])).charAt(0)) >= 2)) {
            list.addAll(appIntegrityChecker.scan());
            SdkState.database.addLog(
                SdkState.lastScanId,
                decodeString(mask | 20, ENCODED[153], ENCODED[28]),
                true
            );
        }

        // 결과를 사용하지 않는 디코딩 호출
        decodeString(ENCODED[39], ENCODED[28], ENCODED[21]);
        return list;
    }
}
