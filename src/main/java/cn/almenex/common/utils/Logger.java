/*
 * Writes each log line to Android logcat first. Once init has set up an xLog file printer, it also
 * writes the line to files in one directory. A shared static flag gates the file path: calls made
 * before a successful init reach only logcat. Failures inside file logging are caught, so logging
 * calls do not throw into callers, except through errorHandler. zipLogFile packs the log directory
 * into an archive for export.
 */
package cn.almenex.common.utils;

import cn.almenex.common.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

/**
 日志记录器。
 debug：与调试环境相关。应该用来描述与开发相关的细节。不开放给用户。
 info：有用的信息。与用户相关的信息。应该用来展现大部分描写一般事件相关的细节。开发阶段仍然需要信息，所以在非关键路径上很有用。
 warn：不太有用的信息。有事情发生了，那是个警告，或者是任何不好的东西。意味着如果没有人观察到，或许一些事情会失败。
 error：真的有用的信息。意味着某些事情突然跪了，否则就无法继续。立刻处理的，开发的问题。
 */
public final class Logger {

  /**
   * Called by errorWithThrowable, and so also by reportError and error(Throwable), before the
   * initialized check. It runs on the caller's thread, and anything it throws is not caught here.
   */
  public static ErrorHandler errorHandler;

  public interface ErrorHandler {
    void handle (Throwable t);
  }

  /**
   * Set only after xLog has been initialised, so a failed init leaves it false and a later init
   * call can retry.
   */
  private static boolean initialized;
  /**
   * Assigned false by init. While it is false, debug and debugWithThrowable write only to logcat.
   */
  private static boolean debugEnabled;
  /**
   * Kept even when printer setup fails, so zipLogFile can still package the directory.
   */
  private static String logPath;

  /**
   * 初始化并启用日志文件。
   */
  public static void init( final String loggerPath ) {
    if ( initialized ) {
      return;
    }

    debugEnabled = false;

    logPath = loggerPath;

    File file = new File(loggerPath);
    if (!file.exists()) {
      // Creates the whole directory chain when it is missing; the boolean result is not checked.
      file.mkdirs();
    }

    try {
      com.elvishew.xlog.printer.file.FilePrinter.Builder builder = new com.elvishew.xlog.printer.file.FilePrinter.Builder(logPath);
      // Files are named by date, backup and cleanup are disabled, and each line is formatted as
      // date, level, then message.
      builder.fileNameGenerator(new com.elvishew.xlog.printer.file.naming.DateFileNameGenerator());
      builder.backupStrategy(new com.elvishew.xlog.printer.file.backup.NeverBackupStrategy());
      builder.cleanStrategy(new com.elvishew.xlog.printer.file.clean.NeverCleanStrategy());
      builder.flattener(new com.elvishew.xlog.flattener.PatternFlattener("{d} {l}/{m}"));

      com.elvishew.xlog.XLog.init(builder.build());
      initialized = true;
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Runs even when setup failed; in that case the line goes only to logcat.
    Logger.info("Lg", "Logger initialized--------------------------------------");
  }

  public static void debug(final String tag, final String string) {
    android.util.Log.d(tag, string);
    if (!debugEnabled || !initialized) {
      return;
    }
    try {
      com.elvishew.xlog.XLog.d("%s: %s", tag, string);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public static void debugWithThrowable(final String tag, final String string, final Throwable t){
    android.util.Log.d(tag,string,t);
    if (!debugEnabled || !initialized) {
      return;
    }
    try {
      // In the file entry the stack trace follows the message after a newline, while logcat
      // receives the throwable as a separate argument.
      com.elvishew.xlog.XLog.d("%s: %s\n%s", tag, string, com.elvishew.xlog.internal.util.StackTraceUtil.getStackTraceString(t));
    } catch (Throwable $t) {
      $t.printStackTrace();
    }
  }

  public static void info(final String tag, final String string) {
    android.util.Log.i(tag, string);
    if (!initialized) {
      return ;
    }

    try {
      com.elvishew.xlog.XLog.i("%s :%s", tag, string);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public static void infoWithThrowable(final String tag, final String string, final Throwable t) {
    android.util.Log.i(tag, string, t);
    if (!initialized) {
      return ;
    }

    try {
      // A failure here is dropped without being printed.
      com.elvishew.xlog.XLog.i("%s: %s\n%s", tag, string, com.elvishew.xlog.internal.util.StackTraceUtil.getStackTraceString(t));
    } catch ( Throwable $t) {

    }
  }

  public static void warn(final String tag, final String string) {
    android.util.Log.w(tag, string);
    if (!initialized) {
      return;
    }
    try {
      com.elvishew.xlog.XLog.w("%s: %s",tag,string);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public static void error(final String tag, final String string) {
    android.util.Log.e(tag, string);
    if (!initialized) {
      return;
    }
    try {
      com.elvishew.xlog.XLog.e("%s: %s",tag, string);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
  public static void errorWithThrowable(final String tag, final String string, final Throwable t) {
    android.util.Log.e(tag, string, t);
    // The handler sees every throwable passed here, even before init and whether or not file
    // logging succeeds.
    if (errorHandler != null ) {
      errorHandler.handle(t);
    }
    if (!initialized) {
      return;
    }
    try {
      com.elvishew.xlog.XLog.e("%s: %s\n%s", tag, string, com.elvishew.xlog.internal.util.StackTraceUtil.getStackTraceString(t));
    } catch (Throwable $t) {
      $t.printStackTrace();
    }
  }

  public static void reportError(final String tag, final String msg, final Throwable t){
    errorWithThrowable(tag,msg,t);
  }

  public static void warnWithThrowable(final String tag, final String string, final Throwable t){
    android.util.Log.w(tag,string,t);
    if (!initialized) {
      return;
    }
    try {
      com.elvishew.xlog.XLog.w("%s: %s\n%s", tag, string, com.elvishew.xlog.internal.util.StackTraceUtil.getStackTraceString(t));
    } catch (Throwable $t) {
      $t.printStackTrace();
    }

  }

  // Short names some callers use (the Logger/LogUtils aliases of dups.md).
  public static void d(final String tag, final String string) {
    debug(tag, string);
  }

  public static void w(final String tag, final String string) {
    warn(tag, string);
  }

  public static void e(final String tag, final String string) {
    error(tag, string);
  }

  public static void debug(final String string) {
    debug("Log", string);
  }

  public static void logI(final String tag, final String string) {
    info(tag, string);
  }

  public static void log(final String string) {
    debug("Log", string);
  }

  public static void error(final String string) {
    error("Log", string);
  }

  /**
   * The message is the throwable's toString. A null throwable gives the text null and is still
   * passed to errorHandler.
   */
  public static void error(final Throwable t) {
    errorWithThrowable("Log", String.valueOf(t), t);
  }

  /**
   * Writes the archive next to the log directory, at logPath plus .zip, by passing IoUtils the
   * parent path with a trailing separator and the directory's name. Returns null when init never
   * ran, or when anything fails, after deleting the partial file. The stream is closed before the
   * file is returned.
   */
  public static File zipLogFile() {
    if (logPath == null) {
      return null;
    }
    File out = new File(logPath + ".zip");
    try {
      File log = new File(logPath);

      try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(out))) {
        IoUtils.zip(log.getParent() + File.separator, log.getName(), zipOut);
        zipOut.finish();
      }
    }catch (Throwable t){
      t.printStackTrace();
      out.delete();
      return null;
    }
    return out;
  }
}
