/*
 * Implements the Tencent SDK's request listener with empty bodies, so a subclass overrides only
 * the callbacks it needs. Every error callback does nothing by default. The two-argument
 * onComplete drops its state object and calls the one-argument form, which is also empty.
 */
package com.dorbelio.feizhu.tencent;

import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装响应响应后的第一步处理方法
 */
class BaseApiListener implements IRequestListener {

    /**
     * Not marked as an override; it drops state and forwards, so a subclass overriding only the
     * one-argument form receives both kinds of call.
     */
    public void onComplete(final JSONObject response, final Object state) {
        onComplete(response);
    }

    /**
     * Empty by default; subclasses put their success handling here.
     */
    @Override
    public void onComplete(final JSONObject response) {
    }

    @Override
    public void onIOException(final IOException e) {
    }

    @Override
    public void onMalformedURLException(final MalformedURLException e) {

    }

    @Override
    public void onSocketTimeoutException(final SocketTimeoutException e) {
    }

    @Override
    public void onConnectTimeoutException(final ConnectTimeoutException e) {
    }

    @Override
    public void onJSONException(final JSONException e) {
    }

    @Override
    public void onHttpStatusException(final HttpUtils.HttpStatusException e) {
    }

    @Override
    public void onNetworkUnavailableException(final HttpUtils.NetworkUnavailableException e) {
    }

    /**
     * Catch-all for errors not covered above; like the others, it is ignored unless overridden.
     */
    @Override
    public void onUnknowException(final Exception e) {
    }
}
