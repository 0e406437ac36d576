/*
 * Plain stand-in for the Tencent QQ SDK's request listener (the callbacks the app's BaseApiListener overrides).
 */
package com.tencent.tauth;

import com.tencent.open.utils.HttpUtils;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public interface IRequestListener {

    void onComplete(JSONObject response);

    void onIOException(IOException e);

    void onMalformedURLException(MalformedURLException e);

    void onSocketTimeoutException(SocketTimeoutException e);

    void onConnectTimeoutException(ConnectTimeoutException e);

    void onJSONException(JSONException e);

    void onHttpStatusException(HttpUtils.HttpStatusException e);

    void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e);

    void onUnknowException(Exception e);
}
