/*
 * Records user operations sent as JSON from a web page, grouped by operation type, and reports
 * each group as a "custom_sdk_ui" event. addOperation turns the JSON into a node. It puts the node
 * on a queue that a background loop drains into WebOperationsDao, appends an entry string to the
 * in-memory map under the node's type, and makes that type current. interceptUrl adds the hosts of
 * loaded URLs to the current type's list. reportOperations sends every in-memory group and then
 * clears memory and stored rows. reportExistedOperations replays rows stored earlier, and
 * reportThirdPartPayResult sends one type with a payment result and then drops it.
 */
package com.lanrato.riversdk.core.monitor;

import android.net.Uri;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import static com.lanrato.riversdk.core.monitor.constants.ReportParams.OPEATIONS;

public class WebOperationTrackManager {
    public static final String TAG = "WebOperationTrackManager";
    private static volatile WebOperationTrackManager instance;
    /**
     * Each list holds operation entries and also the hosts added by interceptUrl. Writers lock on
     * this map itself.
     */
    private Map<String, List<String>> mOperationMap = new HashMap<>(); //按类型缓存的操作记录
    /**
     * Set by addOperation only for a non-empty type, and cleared by reset and
     * reportThirdPartPayResult. interceptUrl writes into this type's list.
     */
    private String mCurrentOperationType;
    /**
     * This queue is unbounded. Nodes are added on the caller's thread and taken by the loop
     * started in startRecordOprations.
     */
    private BlockingDeque<WebOperationNode> mOperationQueue = new LinkedBlockingDeque<>(); //操作记录的阻塞队列
    /**
     * Set once the drain loop has been submitted, so later calls do not submit another loop.
     */
    private AtomicBoolean mIsStartOperate = new AtomicBoolean(false);
    /**
     * Hosts that contain this string are not recorded. While it is null, every host is recorded.
     */
    private String mBaseUrl;

    private WebOperationTrackManager() {
    }

    /**
     * Double-checked lazy creation. The volatile field makes the constructed instance visible to
     * other threads.
     */
    public static WebOperationTrackManager getInstance() {
        if (instance == null) {
            synchronized (WebOperationTrackManager.class) {
                if (instance == null) {
                    instance = new WebOperationTrackManager();
                }
            }
        }
        return instance;
    }

    private static final String TYPE = "type";
    private static final String EVENT = "event";
    private static final String EXTENTPARAM = "extentParam";
    private static final String RESULT = "result";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";

    /**
     * Runs inside the lock on mOperationMap, from the private reportOperations only. It also
     * deletes stored rows older than the current time.
     */
    private void reset(){
        mOperationMap.clear();
        mCurrentOperationType = null;
        WebOperationsDao.getInstance().deleteBefore(System.currentTimeMillis());
    }


    /**
     * A missing key becomes "" and the timestamp is the current time. The node is always queued
     * for storage, but only a node with a non-empty type enters the map and becomes current.
     * Invalid JSON is printed and nothing is recorded.
     */
    public void addOperation(String json) {
        LogHelper.i(TAG,"addOperation");
        try {
            JSONObject root = new JSONObject(json);
            WebOperationNode node = new WebOperationNode(root.optString(TYPE) == null ? "" : root.optString(TYPE)
                    ,root.optString(EVENT) == null ? "" : root.optString(EVENT)
                    ,root.optString(EXTENTPARAM) == null ? "" : root.optString(EXTENTPARAM), TimeUtils.getCurrentTime());
            mOperationQueue.add(node);
            // The drain loop starts lazily, on the first operation.
            startRecordOprations();
            String type = root.optString(TYPE);
            if (!TextUtils.isEmpty(type)){
                mCurrentOperationType = type;
                synchronized (mOperationMap) {
                    addOperation(node,mOperationMap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean existOperations(){
        return mOperationMap.size() > 0 ? true: false;
    }


    /**
     * Nothing is added when the URL has no host, when no list exists for the current type, or when
     * the host is already in the list.
     */
    public void interceptUrl(String url) {
        if (!TextUtils.isEmpty(url)){
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host != null && (mBaseUrl == null || !host.contains(mBaseUrl))){
                synchronized (mOperationMap) {
                    List<String> urlList = mOperationMap.get(mCurrentOperationType);
                    if (urlList != null && !urlList.contains(host)){
                        urlList.add(host);
                    }
                }
            }
        }
    }

    /**
     * Runs in the background. Rows stored before the cutoff time are grouped into a fresh map and
     * reported, then deleted with the same cutoff, so rows inserted during the report survive.
     */
    public void reportExistedOperations(){
        LogHelper.i(TAG,"reportExistedOperations");
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                List<WebOperationNode> operationNodeList = WebOperationsDao.getInstance().queryListBefore(currentTime);
                if (operationNodeList.size() == 0){
                    return;
                }
                LogHelper.i(TAG,"existedOperations size="+operationNodeList.size());
                Map<String,List<String>> operationMap = new HashMap<>();
                for (WebOperationNode node : operationNodeList){
                    addOperation(node,operationMap);
                }
                // This map is local rather than mOperationMap, so the report does not trigger
                // reset.
                reportOperations(operationMap);
                WebOperationsDao.getInstance().deleteBefore(currentTime);
            }
        });
    }

    /**
     * The report and the reset that follows it run later on a background thread, not before this
     * call returns.
     */
    public void reportOperations(){
        reportOperations(mOperationMap);
    }

    /**
     * The JSON is read as a string map. If it has no "type" key, the exception lands in the catch
     * block and nothing is sent. If it has a type, the event carries that type's operation list
     * plus every result field. The type is then removed from memory, the current type is cleared,
     * and its stored rows are deleted in the background.
     */
    public void reportThirdPartPayResult(String json){
        LogHelper.i(TAG,"reportThirdPartPayResult");
        try {
            Map<String,String> resultMap = GsonUtils.getGson().fromJson(json,Map.class);
            String type = resultMap.get(TYPE);
            if (!type.isEmpty()){
                List<String> operationList = mOperationMap.get(type);
                Map<String,Object> map = new HashMap<>();
                map.put(OPEATIONS,operationList);
                // These fields are added after the list, so a result field named "operations"
                // replaces the list.
                map.putAll(resultMap);
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui",type,map);
                synchronized (mOperationMap) {
                    mOperationMap.remove(type);
                }
                mCurrentOperationType = null;
                TaskExecutor.getInstance().executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        WebOperationsDao.getInstance().deleteBy(type);
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public void setSDKBaseUrl(String baseUrl){
        mBaseUrl = baseUrl;
    }

    /**
     * The submitted task loops forever, holding one background thread. It takes each queued node
     * and inserts it. An interrupt is printed and the loop keeps going.
     */
    public void startRecordOprations(){
        if (!mIsStartOperate.get()){
            LogHelper.i(TAG,"startRecordOprations");

            TaskExecutor.getInstance().executeInBackground(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            WebOperationNode node = mOperationQueue.take();
                            WebOperationsDao.getInstance().insert(node);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            mIsStartOperate.set(true);
        }
    }

    /**
     * Each type yields one event whose "operations" value is that type's list. Only when the map
     * passed in is the manager's own does reset clear memory and stored rows.
     */
    private void reportOperations(Map<String,List<String>> operationMap){
        LogHelper.i(TAG,"reportOperations");
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (operationMap) {
                    Iterator<String> keys = operationMap.keySet().iterator();
                    while (keys.hasNext()){
                        String type = keys.next();
                        Map<String,Object> paramsMap = new HashMap<>();
                        paramsMap.put(OPEATIONS,operationMap.get(type));
                        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui",type,paramsMap);
                    }
                    if (operationMap == mOperationMap) {
                        reset();
                    }
                }
            }
        });
    }

    /**
     * Entries with an empty type are skipped. A type's list is created on first use. An entry of
     * event "click" with extentParam "btn1" is stored as "click|btn1", and with an empty
     * extentParam as "click".
     */
    private void addOperation(WebOperationNode node, Map<String,List<String>> operation){
        if (!TextUtils.isEmpty(node.getType())){
            List<String> operationList = operation.get(node.getType());
            if (operationList == null){
                operationList = new ArrayList<>();
                operation.put(node.getType(),operationList);
            }
            StringBuilder builder = new StringBuilder(node.getOperation());
            if (!node.getExtentParam().isEmpty()){
                builder.append("|").append(node.getExtentParam());
            }
            operationList.add(builder.toString());
        }
    }
}
