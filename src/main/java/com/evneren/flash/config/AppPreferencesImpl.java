/*
 * Each value sits under its own k_ key in one private preferences file. String getters return null
 * for a key never written, while the numeric BI settings fall back to built-in defaults. Writes
 * use apply: the in-memory copy changes at once, and the disk write happens later without
 * blocking. Several getters are aliases that read another getter's key, so one setter changes them
 * all. Version code and install time are read from the package manager, not from the preferences.
 */
package com.evneren.flash.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.Locale;

/**
 * App-wide values kept in SharedPreferences: channel, install token (device id, the guest_id of
 * api/app/install), hosts from config.php, BI settings and the feedback-dialog record.
 * Also known as AppPreferences; AppSettingsImpl adds the config.AppSettings interface to it. Java, so Kotlin callers
 * may use both property and getter/setter syntax.
 */
public class AppPreferencesImpl {
  private final Context context;
  private final SharedPreferences prefs;

  public AppPreferencesImpl(Context context) {
    // Keeping the application context means this object never holds on to an activity that was
    // passed in.
    this.context = context.getApplicationContext();
    this.prefs = this.context.getSharedPreferences("chuman_flash_app", Context.MODE_PRIVATE);
  }

  private String getString(String key) {
    // A null default leaves it to callers to handle values that have not been set yet.
    return prefs.getString(key, null);
  }

  private void putString(String key, String value) {
    // Each write is its own editor and apply, so a caller setting several hosts makes several
    // separate edits.
    prefs.edit().putString(key, value).apply();
  }

  // channel (also read as userToken/userToken2/channel2)
  public String getChannel() { return getString("k_channel"); }
  /**
   * This one key also backs getUserToken, getUserToken2 and getChannel2.
   */
  public void setChannel(String value) { putString("k_channel", value); }
  public String getUserToken() { return getChannel(); }
  public String getUserToken2() { return getChannel(); }
  public String getChannel2() { return getChannel(); }

  // install token = device id = guest_id returned by api/app/install; sent as X-Token
  public String getDeviceId() { return getString("k_device_id"); }
  /**
   * The same key is returned by getInstallToken.
   */
  public void setDeviceId(String value) { putString("k_device_id", value); }
  public String getInstallToken() { return getDeviceId(); }
  // the OAID the MSA SDK gave, kept so that BiInitializer asks for it only once
  public String getOaid() { return getString("k_oaid"); }
  /**
   * Once stored, the value is returned by every later getOaid until it is overwritten.
   */
  public void setOaid(String value) { putString("k_oaid", value); }

  public String getNickname() { return getString("k_nickname"); }
  public void setNickname(String value) { putString("k_nickname", value); }
  public String getAvatarUrl() { return getString("k_avatar_url"); }
  public void setAvatarUrl(String value) { putString("k_avatar_url", value); }

  /**
   * Returns 0 when the package lookup fails.
   */
  public int getVersionCode() {
    PackageInfo info = packageInfo();
    return info == null ? 0 : info.versionCode;
  }

  /**
   * Returns 0L when the package lookup fails.
   */
  public long getInstallTime() {
    PackageInfo info = packageInfo();
    return info == null ? 0L : info.firstInstallTime;
  }

  /**
   * Any lookup exception becomes null, which both callers turn into 0.
   */
  private PackageInfo packageInfo() {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * This reads the k_api_host key, so setApiHost changes the server URL too.
   */
  public String getServerUrl() { return getApiHost(); }
  /**
   * The language is not stored; each call reads the current default locale, for example "zh" under
   * a Chinese locale.
   */
  public String getLanguage() { return Locale.getDefault().getLanguage(); }

  // hosts from config.php
  public String getApiHost() { return getString("k_api_host"); }
  public void setApiHost(String value) { putString("k_api_host", value); }
  public String getCmQNPublicHost() { return getString("k_cm_qn_public"); }
  public void setCmQNPublicHost(String value) { putString("k_cm_qn_public", value); }
  public String getCmQNServerHost() { return getString("k_cm_qn_server"); }
  public void setCmQNServerHost(String value) { putString("k_cm_qn_server", value); }
  public String getCmQNNormalVideoHost() { return getString("k_cm_qn_normal_video"); }
  public void setCmQNNormalVideoHost(String value) { putString("k_cm_qn_normal_video", value); }
  public String getCmQNSecretVideoHost() { return getString("k_cm_qn_secret_video"); }
  public void setCmQNSecretVideoHost(String value) { putString("k_cm_qn_secret_video", value); }
  public String getLemonPicHost() { return getString("k_lemon_pic"); }
  public void setLemonPicHost(String value) { putString("k_lemon_pic", value); }
  public String getLemonVideoHost() { return getString("k_lemon_video"); }
  public void setLemonVideoHost(String value) { putString("k_lemon_video", value); }
  public String getLemonPublicHost() { return getString("k_lemon_public"); }
  public void setLemonPublicHost(String value) { putString("k_lemon_public", value); }
  public String getDownloadQrCode() { return getString("k_download_qrcode"); }
  public void setDownloadQrCode(String value) { putString("k_download_qrcode", value); }
  public String getAppShareIcon() { return getString("k_share_icon"); }
  public void setAppShareIcon(String value) { putString("k_share_icon", value); }
  public String getAppShareUrl() { return getString("k_share_url"); }
  public void setAppShareUrl(String value) { putString("k_share_url", value); }

  // BI
  public String getBiAppKey() { return getString("k_bi_app_key"); }
  /** The app_key of config.php, sent with the recommend lists. */
  public String getAppKey() { return getBiAppKey(); }
  /**
   * getAppKey reads this same key.
   */
  public void setBiAppKey(String value) { putString("k_bi_app_key", value); }
  public String getBiUrl() { return getString("k_bi_url"); }
  public void setBiUrl(String value) { putString("k_bi_url", value); }
  public String getBiTimeUrl() { return getString("k_bi_time_url"); }
  public void setBiTimeUrl(String value) { putString("k_bi_time_url", value); }
  /**
   * Until a value is set, the defaults are 1 for the report size, 30000 for the window, 10000 for
   * the heartbeat interval, 10 for sync retries and 10000 for the retry delay.
   */
  public int getBiMaxReportSize() { return prefs.getInt("k_bi_max_report_size", 1); }
  public void setBiMaxReportSize(int value) { prefs.edit().putInt("k_bi_max_report_size", value).apply(); }
  public long getBiReportTimeWindow() { return prefs.getLong("k_bi_report_time_window", 30000L); }
  public void setBiReportTimeWindow(long value) { prefs.edit().putLong("k_bi_report_time_window", value).apply(); }
  public long getBiBeatHeatInterval() { return prefs.getLong("k_bi_heartbeat_interval", 10000L); }
  public void setBiBeatHeatInterval(long value) { prefs.edit().putLong("k_bi_heartbeat_interval", value).apply(); }
  public int getBiTsSyncRetryCount() { return prefs.getInt("k_bi_ts_sync_retry_count", 10); }
  public void setBiTsSyncRetryCount(int value) { prefs.edit().putInt("k_bi_ts_sync_retry_count", value).apply(); }
  public long getBiTsSyncRetryDelay() { return prefs.getLong("k_bi_ts_sync_retry_delay", 10000L); }
  public void setBiTsSyncRetryDelay(long value) { prefs.edit().putLong("k_bi_ts_sync_retry_delay", value).apply(); }

  // comma-separated actions after which the feedback dialog may show ("like", "comment", "share")
  public String getShouldShowFeedbackDialog() { return getString("k_feedback_dialog"); }
  /**
   * The whole list is stored as one string, so each write replaces the full record;
   * getShouldShowFeedbackDialog2 reads the same key.
   */
  public void setShouldShowFeedbackDialog(String value) { putString("k_feedback_dialog", value); }
  public String getShouldShowFeedbackDialog2() { return getShouldShowFeedbackDialog(); }
}
