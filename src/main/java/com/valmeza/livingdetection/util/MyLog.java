/*
 * A logging helper. Error lines go to Logcat with a timestamp prefix, and a set of file methods
 * read, clear or upload a single log file in the logPath directory. getFileString and clearLog
 * both depend on logPath: while it is null, the read returns a marker string and the clear does
 * nothing. uploadLogFile sends whatever getFileString returns.
 */
package com.valmeza.livingdetection.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * @describe 日志记录
 */

public class MyLog {
  private static final  String          logTag        = "eSandLivingdetection";
  /**
   * The directory that holds the log file; each file method resolves the file name against it.
   */
  private static        String          logPath       = null;

  public static void init(Context context) {
  }

  public static void debug(String msg) {
  }

  public static void info(String msg) {
  }

  public static void warn(String msg) {
  }

  public static void error(String msg) {
    Log.e(logTag, "[" + TimeFormatter.now() + "]---> " + msg);
  }

  /**
   * Uses internal app storage when external storage is removable, and the app's external files
   * directory otherwise. Returns null if the chosen directory is unavailable.
   */
  private static String getFilePath(Context context) {
    String path = null;
    File cacheDir;
    if (Environment.isExternalStorageRemovable()) {
      cacheDir = context.getFilesDir();
    } else {
      cacheDir = context.getExternalFilesDir(null);
    }
    if (cacheDir != null) {
      path = cacheDir.getPath();
    }
    return path;
  }

  private static void write2File(final String msg) {
  }

  /**
   * Returns the marker null when logPath is unset, and null debug when its folder is missing. An
   * IOException during the read is logged, and the text read up to that point is returned.
   */
  public static String getFileString() {
    if (logPath == null) {
      return "null";
    }

    String filePath = logPath + "/valmeZa.log";
    File folder = new File(logPath);
    if (!folder.exists()) {
      return "null debug";
    }

    StringBuilder out = new StringBuilder();
    FileInputStream fis = null;
    BufferedReader br = null;

    try {
      fis = new FileInputStream(filePath);
      br = new BufferedReader(new InputStreamReader(fis));
      char[] buff = new char[1024];
      int len;
      while ((len = br.read(buff)) != -1) {
        out.append(buff, 0, len);
      }
    }
    catch (IOException e) {
      MyLog.error("MyLog write2File error:" + e.getMessage());
    }
    finally {
      try {
        if (fis != null) {
          fis.close();
        }
        if (br != null) {
          br.close();
        }
      }
      catch (IOException e) {
        MyLog.error("MyLog write2File error:" + e.getMessage());
      }
    }
    return out.toString();
  }

  /**
   * A blocking upload with a 10 s connect timeout and a 20 s read timeout. It posts the file text
   * and a random UUID as logId in a JSON body. It returns that id whenever the call completes,
   * whatever the HTTP status, and returns null only when the call throws.
   */
  public static String uploadLogFile() {
    //log 2 server
    OkHttpClient client = new OkHttpClient.Builder()
      .retryOnConnectionFailure(true)
      .connectTimeout(10, TimeUnit.SECONDS)
      .readTimeout(20, TimeUnit.SECONDS)
      .build();//创建OkHttpClient对象
    Request.Builder builder = null;
    String fileString = MyLog.getFileString();
    String uuid = UUID.randomUUID().toString();
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("log", fileString);
      jsonObject.put("logId", uuid);
      RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toJSONString());

      String url = "https://log-upload.example/livingdetection/uploadLog";
      builder = new Request.Builder().url(url);
      builder.post(formBody);
      Request request = builder.build();
      // Closing the response at once releases the connection; its body is never read.
      client.newCall(request).execute().close();

    }
    catch (IOException e) {
      return null;
    }
    return uuid;
  }

  public static void clearLog() {
    if (logPath == null) {
      return;
    }

    // The folder is created first so the open cannot fail on a missing directory. Opening with
    // append set to false truncates the file, so writing an empty string leaves it empty.
    String filePath = logPath + "/valmeZa.log";
    File folder = new File(logPath);
    if (!folder.exists()) {
      folder.mkdirs();
    }

    FileOutputStream fos = null;
    BufferedWriter bw = null;

    try {

      fos = new FileOutputStream(filePath, false);
      bw = new BufferedWriter(new OutputStreamWriter(fos));
      bw.write("");
    }
    catch (IOException e) {
      MyLog.error("MyLog write2File error:" + e.getMessage());
    }
    finally {
      try {
        if (bw != null) {
          bw.close();

        }
        if (fos != null) {
          fos.close();
        }
      }
      catch (IOException e) {
        MyLog.error("MyLog write2File error:" + e.getMessage());
      }
    }
  }
}
