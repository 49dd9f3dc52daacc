/*
 * Sends URL-encoded form posts to the cloud service and returns the response body as text. Both
 * methods build a new OkHttp client for each call and block on a synchronous execute, so callers
 * must stay off the Android main thread. They share only the mutable serverAddress, so changing it
 * redirects every later request.
 */
package com.valmeza.livingdetection.util;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HTTPClient {
  // 云服务地址
  public static String serverAddress = "https://cloud-service.example";

  /**
   * The whole payload travels in one form field named req.
   */
  public static String post(String req) {

    RequestBody body = new FormBody.Builder().add("req", req).build();
    String url = serverAddress + "/clc/push";
    OkHttpClient client =
      new OkHttpClient.Builder().retryOnConnectionFailure(true).build();

    Request.Builder builder = new Request.Builder().url(url);
    builder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    Request request = builder.post(body).build();
    String responseDataString = null;
    try {
      Response response = client.newCall(request).execute();
      responseDataString = response.body().string();
      MyLog.info(responseDataString);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Null when the request or body read throws; an HTTP error status still returns its body text.
    return responseDataString;
  }

  public static String postVerifyMsg(String token, String verifyMsg) {

    RequestBody body =
      new FormBody.Builder().add("token", token).add("verifyMsg", verifyMsg).build();
    String url =
      serverAddress + "/livingdetection/rpverifyh5/public/uploadVerifyMsg";
    OkHttpClient client =
      new OkHttpClient.Builder().retryOnConnectionFailure(true).build();

    Request.Builder builder = new Request.Builder().url(url);
    builder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    Request request = builder.post(body).build();
    String responseDataString = null;
    try {
      Response response = client.newCall(request).execute();
      responseDataString = response.body().string();
      MyLog.info(responseDataString);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return responseDataString;
  }
}
