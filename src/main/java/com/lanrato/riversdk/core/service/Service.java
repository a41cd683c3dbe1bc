/*
 * Contract for work triggered by a network response: isActivated checks the JSON, then run
 * receives it with typed data.
 */
package com.lanrato.riversdk.core.service;

import android.content.Context;

import org.json.JSONObject;

/**
 * 网络请求返回后按位置(position)触发的业务服务
 */
public interface Service<T> {

    int getPriority();

    boolean isRunOnMainThread();

    int getPosition();

    String getName();

    /** 返回数据中是否包含本服务需要的内容 */
    boolean isActivated(JSONObject result);

    void run(Context context, JSONObject result, T data);
}
