/*
 * Wraps TelephonyManager so other code reads phone, SIM and network details through one object.
 * The constructor stores the manager in a static field, so every instance, including ones made
 * earlier, uses the manager from the latest construction. Each instance getter forwards to that
 * manager and returns its answer unchanged. An instance must therefore be created before any
 * instance getter runs.
 */
package com.ixsara.util;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class PhoneUtil {
    /**
     * Shared by all instances and null until the first constructor call.
     */
    private static TelephonyManager mPhoneM;

    public PhoneUtil(Context context) {
        // Replaces the manager set by any earlier instance.
        mPhoneM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // 获取UA
    public static String getUA() {
        // Static and needs no instance, since it reads Build.MODEL rather than the manager.
        return Build.MODEL;
    }

    /**
     * Returns the same value as getDeviceId.
     */
    public String getIMEI() {
        return getDeviceId();
    }

    // 呼叫状态 CALL_STATE_IDLE = 0 ⋅CALL_STATE_RINGING = 1 ⋅CALL_STATE_OFFHOOK = 2
    public int getCallState() {
        return mPhoneM.getCallState();
    }

    // 基站位置
    public CellLocation getCellLocation() {
        return mPhoneM.getCellLocation();
    }

    public void requestLocationUpdate(CellLocation mCellLocation) {
        CellLocation.requestLocationUpdate();
    }

    // DATA_ACTIVITY_IN = 1 ⋅DATA_ACTIVITY_INOUT = 3 ⋅DATA_ACTIVITY_NONE = 0
    // ⋅DATA_ACTIVITY_OUT = 2
    public int getDataActivity() {
        return mPhoneM.getDataActivity();
    }

    // DATA_DISCONNECTED = 0 ⋅DATA_CONNECTING = 1 ⋅DATA_CONNECTED = 2
    // ⋅DATA_SUSPENDED = 3
    public int getDataState() {
        return mPhoneM.getDataState();
    }

    // 获取IMEI码
    public String getDeviceId() {
        return mPhoneM.getDeviceId();
    }

    // 获取软件版本
    public String getDeviceSoftwareVersion() {
        return mPhoneM.getDeviceSoftwareVersion();
    }

    public String getLine1Number() {
        return mPhoneM.getLine1Number();
    }

    // 取得相邻基站信息
    public List<NeighboringCellInfo> getNeighboringCellInfo() {
        // The manager may return null; the check guards the loop, and the list is returned as is,
        // possibly null.
        List<NeighboringCellInfo> mListNeighboringCell = mPhoneM.getNeighboringCellInfo();
        if (mListNeighboringCell != null)
        for (NeighboringCellInfo cell : mListNeighboringCell) {
            cell.getCid();
            cell.getLac();
            cell.getNetworkType();
            cell.getPsc();
            cell.getRssi();
        }
        return mListNeighboringCell;
    }

    public String getNetworkCountryIso() {
        return mPhoneM.getNetworkCountryIso();
    }

    public String getNetworkOperator() {
        return mPhoneM.getNetworkOperator();
    }

    public String getNetworkOperatorName() {
        return mPhoneM.getNetworkOperatorName();
    }

    // NETWORK_TYPE_1xRTT = 7 ⋅NETWORK_TYPE_CDMA = 4
    // ⋅NETWORK_TYPE_EDGE = 2 ⋅NETWORK_TYPE_EVDO_0 = 5
    // NETWORK_TYPE_EVDO_A = 6 ⋅NETWORK_TYPE_GPRS = 1
    // NETWORK_TYPE_HSDPA = 8 ⋅NETWORK_TYPE_HSPA = 10
    // NETWORK_TYPE_HSUPA = 9 ⋅NETWORK_TYPE_UMTS = 3
    public int getNetworkType() {
        return mPhoneM.getNetworkType();
    }

    // PHONE_TYPE_CDMA = 2 ⋅PHONE_TYPE_GSM = 1 ⋅PHONE_TYPE_NONE = 0
    public int getPhoneType() {
        return mPhoneM.getPhoneType();
    }

    public String getSimCountryIso() {
        return mPhoneM.getSimCountryIso();
    }

    public String getSimOperator() {
        return mPhoneM.getSimOperator();
    }

    public String getSimOperatorName() {
        return mPhoneM.getSimOperatorName();
    }

    // SIM卡序列号
    public String getSimSerialNumber() {
        return mPhoneM.getSimSerialNumber();
    }

    // SIM状态：SIM_STATE_ABSENT = 1 ⋅SIM_STATE_NETWORK_LOCKED = 4
    // SIM_STATE_PIN_REQUIRED = 2 ⋅SIM_STATE_PUK_REQUIRED = 3
    // SIM_STATE_READY = 5 ⋅SIM_STATE_UNKNOWN = 0
    public int getSimState() {
        return mPhoneM.getSimState();
    }

    public String getSubscriberId() {
        // Subscriber id, device id, SIM serial and line number reads need the phone-state
        // permission at run time; without it the manager throws SecurityException.
        return mPhoneM.getSubscriberId();
    }

    public String getVoiceMailAlphaTag() {
        return mPhoneM.getVoiceMailAlphaTag();
    }

    public String getVoiceMailNumber() {
        return mPhoneM.getVoiceMailNumber();
    }

    public boolean hasIccCard() {
        return mPhoneM.hasIccCard();
    }

    // 是否使用漫游
    public boolean isNetworkRoaming() {
        return mPhoneM.isNetworkRoaming();
    }
}
