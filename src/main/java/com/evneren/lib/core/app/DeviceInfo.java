/*
 * Derives, caches and persists identifiers for the device. getDeviceId2, also reached as
 * getUniqueId, keeps a stored value, else takes the first non-empty of IMEI, Android ID, SIM
 * serial and a random UUID. getLocalDeviceId keeps its stored value, else takes an id held in an
 * encrypted file on external storage and mirrored in settings, else a freshly hashed id. Each id
 * lives in a static field filled under the class lock.
 */
package com.evneren.lib.core.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.almenex.common.utils.IoUtils;
import cn.almenex.common.utils.Logger;
import com.evneren.lib.core.crypto.Crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Device info
 */
public class DeviceInfo {

    /**
     * Caches for the three public id getters; an empty value counts as not yet computed, so a
     * failed lookup is retried on the next call.
     */
    private static String deviceId;
    private static String localDeviceId;
    private static String dreampixDeviceId;

    private static final String model = Build.MODEL;
    private static final String brand = Build.BRAND;
    private static final int sdkInt = Build.VERSION.SDK_INT;
    private static final String abis;
    static {
        // Joins ABI names with ';', from SUPPORTED_ABIS on Lollipop and later, otherwise CPU_ABI
        // then CPU_ABI2 with empty ones skipped, e.g. "arm64-v8a;armeabi-v7a"; the string also
        // feeds generateDeviceId.
        StringBuilder sb = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if (sb.length() > 0) {
                    sb.append(";");
                }
                sb.append(abi);
            }
        }else {
            if (!TextUtils.isEmpty(Build.CPU_ABI)) {
                sb.append(Build.CPU_ABI);
            }
            if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                if (sb.length() > 0) {
                    sb.append(";");
                }
                sb.append(Build.CPU_ABI2);
            }
        }
        abis = sb.toString();
    }

    private DeviceInfo() {
        /*private constructor*/
    }

    public static String getAbis() {
        return abis;
    }

    /**
     * The device id under the name some callers use.
     */
    public static String getUniqueId() {
        return getDeviceId2();
    }

    /**
     * Uses double-checked locking on the class so concurrent first callers compute one id. Once
     * KEY_UNIQUE_ID holds a value it is returned as is, so later changes to IMEI or Android ID do
     * not change the id.
     */
    public static String getDeviceId2() {
        if (TextUtils.isEmpty(deviceId)) {
            synchronized (DeviceInfo.class) {
                if (TextUtils.isEmpty(deviceId)) {
                    String uid = AppSettings.getString("KEY_UNIQUE_ID");
                    if (TextUtils.isEmpty(uid)) {
                        uid = getImei();
                    }
                    if (TextUtils.isEmpty(uid)) {
                        uid = getAndroidId();
                    }
                    if (TextUtils.isEmpty(uid)) {
                        uid = getSimSerial();
                    }
                    if (TextUtils.isEmpty(uid)) {
                        // The random fallback makes the chain end with a non-empty id even when
                        // every device lookup is refused.
                        uid = UUID.randomUUID().toString();
                    }
                    if (!TextUtils.isEmpty(uid)) {
                        AppSettings.putString("KEY_UNIQUE_ID", uid);
                    }
                    deviceId = uid;
                }
            }
        }
        return deviceId;
    }

    /**
     * Returns the subscriber id, or an empty string when it is empty, the service is absent or the
     * call throws, such as a SecurityException without phone-state permission.
     */
    private static String getSubscriberId2() {
        try {
            final TelephonyManager tm = (TelephonyManager) AppContext.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String subscriberId2 = tm.getSubscriberId();
            if(!TextUtils.isEmpty(subscriberId2)) {
                return subscriberId2;
            }
        } catch (Exception ignored) {}
        return "";
    }

    private static String getImei() {
        try {
            final TelephonyManager tm = (TelephonyManager) AppContext.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                // Keeps the value only if it parses as a positive long: zero is dropped, and
                // non-digit characters or more digits than a long holds throw
                // NumberFormatException, caught below, giving an empty string.
                if (Long.parseLong(imei) > 0) {
                    return imei;
                }
            }
        } catch (Exception ignored) {}
        return "";
    }

    private static String getSimSerial() {
        try {
            final TelephonyManager tm = (TelephonyManager) AppContext.getApplication()
                    .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String simSerial = tm.getSimSerialNumber();
            if (!TextUtils.isEmpty(simSerial)) {
                return simSerial;
            }
        } catch (Exception ignored) {}
        return "";
    }

    private static String getAndroidId() {
        try {
            String androidId = Settings.Secure.getString(
                    AppContext.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Rejects empty values and the one fixed value written here; only SecurityException is
            // caught, so other failures reach the caller.
            if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                return androidId;
            }
        } catch (SecurityException ignored) {}
        return "";
    }

    /**
     * Order: stored KEY_APP_LOCAL_DEVICE_ID, then the external-file id (saved under the local key
     * when found), then a generated id that is always saved. On a first run both keys are empty,
     * so the nested call, which re-enters the same class lock, generates an id and stores it; this
     * method then saves that same value under its own key.
     */
    public static String getLocalDeviceId() {
        if (TextUtils.isEmpty(localDeviceId)) {
            synchronized (DeviceInfo.class) {
                if (TextUtils.isEmpty(localDeviceId)) {
                    localDeviceId = AppSettings.getString("KEY_APP_LOCAL_DEVICE_ID");
                    if (TextUtils.isEmpty(localDeviceId)) {
                        localDeviceId = getDreampixDeviceId();
                        if (!TextUtils.isEmpty(localDeviceId)) {
                            AppSettings.putString("KEY_APP_LOCAL_DEVICE_ID", localDeviceId);
                        }
                    }

                    if (TextUtils.isEmpty(localDeviceId)) {
                        localDeviceId = generateDeviceId();
                        AppSettings.putString("KEY_APP_LOCAL_DEVICE_ID", localDeviceId);
                    }
                }
            }
        }
        return localDeviceId;
    }

    /**
     * Resolves an id shared through a hidden file on external storage, reading and writing the
     * file only when WRITE_EXTERNAL_STORAGE is granted; otherwise only the settings copy is
     * consulted, so the result can be empty.
     */
    public static String getDreampixDeviceId() {
        if (TextUtils.isEmpty(dreampixDeviceId)) {
            synchronized (DeviceInfo.class) {
                if (TextUtils.isEmpty(dreampixDeviceId)) {
                    final boolean permissionGranted = PackageManager.PERMISSION_GRANTED ==
                            AppContext.getApplication().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid());
                    if (permissionGranted) {
                        File deviceIdFile = null;
                        // The file is only located when external storage is mounted; otherwise
                        // deviceIdFile stays null and both read and write are skipped, leaving
                        // settings as the sole copy.
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            File sdCard = Environment.getExternalStorageDirectory();
                            deviceIdFile = new File(sdCard, ".Dreampix/.DreampixDevice");
                        }

                        if (deviceIdFile != null && deviceIdFile.canRead()) {
                            dreampixDeviceId = readDeviceIdFile(deviceIdFile);
                        }


                        // A file value wins and is mirrored into settings; with no file value the
                        // settings copy is used and written back, so a deleted file is recreated.
                        // Writing an empty id does nothing.
                        if (TextUtils.isEmpty(dreampixDeviceId)) {
                            dreampixDeviceId = AppSettings.getString("KEY_DREAMPIX_DEVICE_ID");
                            writeDeviceIdFile(deviceIdFile, dreampixDeviceId, "DREAMPIX_");
                        }else {
                            AppSettings.putString("KEY_DREAMPIX_DEVICE_ID", dreampixDeviceId);
                        }

                        // Still empty: reuse the local id if one is stored, else generate one,
                        // then save to settings and the file so both copies agree.
                        if (TextUtils.isEmpty(dreampixDeviceId)) {
                            dreampixDeviceId = AppSettings.getString("KEY_APP_LOCAL_DEVICE_ID");
                            if (TextUtils.isEmpty(dreampixDeviceId)) {
                                dreampixDeviceId = generateDeviceId();
                            }
                            AppSettings.putString("KEY_DREAMPIX_DEVICE_ID", dreampixDeviceId);
                            writeDeviceIdFile(deviceIdFile, dreampixDeviceId, "DREAMPIX_");
                        }
                    }else {
                        Logger.error("init AppDeviceId, but not WRITE_EXTERNAL_STORAGE permission");
                        // Empty results are not cached, so once permission is granted a later call
                        // can still reach the file.
                        if (TextUtils.isEmpty(dreampixDeviceId)) {
                            dreampixDeviceId = AppSettings.getString("KEY_DREAMPIX_DEVICE_ID");
                        }
                    }
                }
            }
        }

        return dreampixDeviceId;
    }

    /**
     * Joins brand, model, SDK level, ABIs, the telephony and Android ids, a random UUID and two
     * clock readings with ':' and hashes them, then hashes again keyed by a fresh UUID. The inputs
     * differ on every call, so the id cannot be reproduced and stays stable only through storage;
     * the "V1_" prefix keeps it non-empty.
     */
    private static String generateDeviceId() {
        String imei = getImei();
        String imes = getSimSerial();
        String subscriberId = getSubscriberId2();

        String androidId = getAndroidId();
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(brand)
                .append(":")
                .append(model)
                .append(":")
                .append(sdkInt)
                .append(":")
                .append(abis)
                .append(":")
                .append(imei)
                .append(":")
                .append(imes)
                .append(":")
                .append(subscriberId)
                .append(":")
                .append(androidId)
                .append(":")
                .append(UUID.randomUUID().toString())
                .append(":")
                .append(System.currentTimeMillis())
                .append(":")
                .append(System.nanoTime());

        String key = keyBuilder.toString();
        final byte[] keyBytes = key.getBytes();
        String deviceId = Crypto.hash(keyBytes);

        Logger.debug("new app deviceId first:\nsrc:" + key + "\ndeviceId:" + deviceId);

        key = UUID.randomUUID().toString();
        String maskData = deviceId + ":" + UUID.randomUUID().toString() + ":" + System.currentTimeMillis() + ":" + System.nanoTime();
        deviceId = Crypto.hashWithKey(key, maskData);

        Logger.debug("new app deviceId second:\nkey:" + key + "\nmask:" + maskData + "\ndeviceId:" + deviceId);

        return "V1_" + deviceId;
    }

    /**
     * Encrypts prefix plus id with Crypto.encrypt under a fixed key string and writes it as UTF-8,
     * replacing earlier content. Nothing is written for an empty id, a null file, or a parent
     * directory that neither exists nor can be created.
     */
    private static void writeDeviceIdFile(File deviceIdFile, String deviceId, String prefix) {
        OutputStreamWriter writer = null;
        FileOutputStream out = null;
        try {
            String encryptDeviceId = null;
            if (!TextUtils.isEmpty(deviceId)) {
                encryptDeviceId = Crypto.encrypt("neiockwseimkcijfiwelsdkfms", prefix + deviceId);
                Logger.debug("write:" + encryptDeviceId);
            }

            if (deviceIdFile != null && !TextUtils.isEmpty(encryptDeviceId)) {
                File parent = deviceIdFile.getParentFile();
                if (parent.exists() || parent.mkdirs()) {
                    out = new FileOutputStream(deviceIdFile);
                    Charset charset = Charset.forName("UTF-8");
                    writer = new OutputStreamWriter(out, charset);
                    writer.append(encryptDeviceId);
                    // Closing the writer flushes the encoded text; the finally block still closes
                    // the raw stream if an exception came before this point.
                    writer.close();
                }
            }
        } catch (Exception ignored) {
            Logger.error(ignored);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    private static String readDeviceIdFile(File deviceIdFile) {
        String deviceId = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(deviceIdFile);
            byte[] bytes = new byte[in.available()];
            if (in.read(bytes) != -1) {
                Charset charset = Charset.forName("UTF-8");
                String encryptDeviceId = new String(bytes, charset);
                Logger.debug("read:" + encryptDeviceId);
                String decryptDeviceId = Crypto.decrypt("neiockwseimkcijfiwelsdkfms", encryptDeviceId);
                if (decryptDeviceId != null) {
                    // Two prefixes are accepted and only the first occurrence is removed; other
                    // plaintext or a null decryption leaves the result null, sending the caller to
                    // the settings copy.
                    if (decryptDeviceId.startsWith("CHUMAN_")) {
                        deviceId = decryptDeviceId.replaceFirst("CHUMAN_", "");
                    }else if (decryptDeviceId.startsWith("DREAMPIX_")) {
                        deviceId = decryptDeviceId.replaceFirst("DREAMPIX_", "");
                    }
                }
            }
        } catch (Exception ignored) {
            Logger.error(ignored);
        } finally {
            IoUtils.closeQuietly(in);
        }

        return deviceId;
    }
}
