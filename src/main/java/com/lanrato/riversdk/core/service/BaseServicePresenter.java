/*
 * Posts a request, and when the response has result 1, runs each registered Service whose position
 * matches the caller's. Services live in one static set shared by all subclasses, so a service
 * registered anywhere is seen by every presenter. Subclasses supply the log tag and build and
 * dispatch request parameters; failed responses and responses whose result is not 1 are only
 * logged.
 */
package com.lanrato.riversdk.core.service;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 网络请求后forward相关的Service
 */
public abstract class BaseServicePresenter {

    /**
     * Static, so every subclass instance shares it; the HashSet keeps only one of any services
     * that are equal.
     */
    private static final Set<Service> services = new HashSet<Service>();

    public BaseServicePresenter (){

    }

    public static void registerService(Service service) {
        if (service != null) {
            services.add(service);
        }
    }

    /**
     * params must be non-null and mutable, because isMerge=1 is added to the caller's own map
     * before posting. position chooses which services run, and data is handed to them unchanged.
     */
    protected  <T> void requestServer(final Context context, final int position, final T data, final String url, Map<String, String> params) {
        LogHelper.d(getTag(), "requestServer url:" + StringUtils.objectToString(url));
        LogHelper.d(getTag(), "requestServer params:" + StringUtils.mapToString(params));
        params.put("isMerge","1");
        DoRequestUtil.getInstance().doPostRequest(context, url, params, new ResultCallback2<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                /**
                 *  result.optInt("result") == 1 表明service返回有效数据，触发相应的Service
                 *  对result.optInt("result") != 1 返回值，这里不做特殊处理
                 */
                if (result.optInt("result") == 1) {
                    runServices(context, position, result, data);
                } else {
                    LogHelper.d(getTag(), "requestServer success, but no valid services data!! result:" + result);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.d(getTag(), "requestServer error!! url:" + url);
            }
        });
    }

    /**
     * @param result service内容
     * @param data forward所需参数，不强制必需
     */
    private <T> void runServices(Context context, int position, final JSONObject result, final T data) {
        if (services.size() == 0) return;

        for (final Service service : services) {    //service集合类型为Set，逻辑调用顺序是无序的
            // A service runs only if its position matches and isActivated accepts the response;
            // priority is logged but does not affect the order.
            if (service.getPosition() != position) continue;
            LogHelper.i(getTag(), "runServices name:" + service.getName() + " position:" + service.getPosition() + " priority:" + service.getPriority() + " runOnMainThread:" + service.isRunOnMainThread());
            boolean isActivated = service.isActivated(result);
            if (!isActivated) {
                LogHelper.d(getTag(), "runServices name:" + service.getName() + " inactivated!");
                continue;
            }
            LogHelper.d(getTag(), "runServices name:" + service.getName() + " run!");
            if (service.isRunOnMainThread()) {
                runOnWorkerThread(context, service, result, data);
            } else {
                service.run(context, result, data);
            }
        }
    }

    /**
     * Posts service.run to TaskExecutor, so it runs later and runServices moves on without
     * waiting.
     */
    private <T> void runOnWorkerThread(final Context context, final Service service, final JSONObject result, final T data) {
        if (service == null) return;

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                service.run(context, result, data);
            }
        });
    }

    public abstract void prepareRequest(Context context, RoleData data, Map<String,String> params);

    public abstract void dispatchParams(Context context, Map<String,String> params);

    /**
     * Tag used for every log line this class writes.
     */
    public abstract String getTag();
}
