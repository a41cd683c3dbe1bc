/*
 * Common contract for pluggable handlers: each is set up once with a Context and identified by a
 * name.
 */
package com.lanrato.riversdk.component.handler;

import android.content.Context;

// 路由组件（支付/社交/授权处理者）的公共接口
public interface ComponentHandler {

    void init(Context context);

    String getName();
}
