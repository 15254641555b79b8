/*
 * Callback for an asynchronous request: onFinish receives the typed response, and onError receives
 * the exception.
 */
package net.veldanor.storybranch.network;

/**
 * Http连接回调的接口类
 */
public interface HttpCallbackListener<T> {
    void onFinish(T response);

    void onError(Exception e);

}
