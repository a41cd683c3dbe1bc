/*
 * Turns UI clicks into monitor events. trackDialogClick handles dialog button and list-item
 * clicks: it builds a view_info map (view_id from the decor view tag, screen_name from the owning
 * activity, view_type "Dialog", and the clicked button text or list item as view_content) and
 * sends it as a custom_view_click event. The trackViewOnClick overloads handle ordinary view
 * clicks. They skip repeat clicks through MonitorUtil and let AopUtil fill in page, container,
 * type, id and content. They then send a custom_sdk_ui event named after the container or page,
 * whose "button" value joins the view fields with "$$". Exceptions inside the tracking body are
 * caught and printed instead of reaching the caller.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class RiverAutoTrackHelper {

    /**
     * Joins the type, id and content parts of the button identifier built in trackViewOnClick.
     */
    private static final String SEPERATOR = "$$";

    /**
     * which is used two ways: first as the button constant passed to getButton, and when no button
     * matches, as the position in the dialog's list adapter.
     */
    public static void trackDialogClick(DialogInterface dialogInterface, int which) {
        try {
            if (!(dialogInterface instanceof Dialog)) {
                return;
            }
            Dialog dialog = (Dialog) dialogInterface;
            Context context = dialog.getContext();
            // The activity is taken from the dialog's context first; the owner activity set on the
            // dialog is only a fallback.
            Activity dialogActivity = AopUtil.getActivityFromContext(context, null);
            if (dialogActivity == null) {
                dialogActivity = dialog.getOwnerActivity();
            }
            Map<String, Object> clickDialogMap = new HashMap<>();
            try {
                if (dialog.getWindow() != null) {
                    // The tag is read under an id looked up by name at runtime. A tag that is not
                    // a String throws on the cast and is caught here, so only view_id is lost and
                    // the event is still sent.
                    Object tag = dialog.getWindow().getDecorView().getTag(ResourceUtils.getResourceId(context, "river_data_monitor_tag_view_id"));
                    if (!TextUtils.isEmpty((String) tag)) {
                        clickDialogMap.put("view_id", (String) tag);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialogActivity != null) {
                clickDialogMap.put("screen_name", dialogActivity.getClass().getSimpleName());
            }
            clickDialogMap.put("view_type", "Dialog");

            // The AppCompat and support-library AlertDialog classes are probed by name because
            // either may be absent; a failed lookup just leaves the variable null.
            Class dialogClass = null;
            try {
                dialogClass = Class.forName("androidx.appcompat.app.AlertDialog");
            } catch (Exception e) {
            }

            Class alertDialogClass = null;
            try {
                alertDialogClass = Class.forName("android.support.v7.app.AlertDialog");
            } catch (Exception e) {
            }

            // With neither library class present, only a framework AlertDialog can be handled; any
            // other dialog is dropped without an event.
            if (dialogClass == null && alertDialogClass == null && !(dialog instanceof android.app.AlertDialog)) {
                return;
            }

            // Prefer the AppCompat class and fall back to the support class, so dialogClass is
            // non-null whenever the else-if below is evaluated.
            if (dialogClass == null) {
                dialogClass = alertDialogClass;
            }

            if (dialog instanceof android.app.AlertDialog) {
                android.app.AlertDialog alertDialog = (android.app.AlertDialog) dialog;
                // A non-null button means which was one of the dialog's button constants; its text
                // becomes the content and the event is sent at once.
                android.widget.Button button = alertDialog.getButton(which);
                if (button != null) {
                    if (!TextUtils.isEmpty(button.getText())) {
                        clickDialogMap.put("view_content", button.getText());
                    }
                    //采集数据结束
                    Map<String, Object> map = new HashMap<>();
                    map.put("view_info", clickDialogMap);
                    RiverDataMonitor.getInstance().trackEvent("custom_view_click", "custom_view_click", map);
                    return;
                }
                // Otherwise which is treated as a list position, and the item is recorded only
                // when it is a String.
                ListView listView = alertDialog.getListView();
                if (listView != null) {
                    Object selectedItem = listView.getAdapter().getItem(which);
                    if (selectedItem != null && selectedItem instanceof String) {
                        clickDialogMap.put("view_content", selectedItem);
                    }
                }
                //采集数据结束
                Map<String, Object> map = new HashMap<>();
                map.put("view_info", clickDialogMap);
                RiverDataMonitor.getInstance().trackEvent("custom_view_click", "custom_view_click", map);
                return;
            } else if (dialogClass.isInstance(dialog)) {
                Button button = null;
                try {
                    Class alertDialogChildClass = dialog.getClass();
                    Method alergetButton = alertDialogChildClass.getMethod("getButton", Integer.TYPE);
                    if (alergetButton != null) {
                        Object buttonObj = alergetButton.invoke(dialog, which);
                        button = (Button) buttonObj;
                    }
                } catch (Exception e) {
                }

                if (button != null) {
                    //采集button
                    if (!TextUtils.isEmpty(button.getText())) {
                        clickDialogMap.put("view_content", button.getText());
                    }
                    //采集数据结束
                    Map<String, Object> map = new HashMap<>();
                    map.put("view_info", clickDialogMap);
                    RiverDataMonitor.getInstance().trackEvent("custom_view_click", "custom_view_click", map);
                    return;
                } else {
                    try {
                        Class alertDialogChildClass = dialog.getClass();
                        Method alerListView = alertDialogChildClass.getMethod("getListView");
                        if (alerListView != null) {
                            Object listViewObj = alerListView.invoke(dialog);
                            ListView listView = (ListView) listViewObj;
                            if (listView != null) {
                                Object selectedItem = listView.getAdapter().getItem(which);
                                if (selectedItem != null && selectedItem instanceof String) {
                                    clickDialogMap.put("view_content", selectedItem);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

            }
            //采集数据结束
            Map<String, Object> map = new HashMap<>();
            map.put("view_info", clickDialogMap);
            RiverDataMonitor.getInstance().trackEvent("custom_view_click", "custom_view_click", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the view's pressed state on as the click result that AopUtil receives.
     */
    public static void trackViewOnClick(Object object, View view) {
        if (view == null) {
            return;
        }
        trackViewOnClick(object, view, view.isPressed());
    }

    public static void trackViewOnClick(Object object, View view, boolean clickResult) {
        if (view == null) {
            return;
        }
        try {
            // Clicks that MonitorUtil reports as repeats for this view are not tracked.
            boolean isDoubleClick = MonitorUtil.isDoubleClick(view);
            if (isDoubleClick) {
                return;
            }
            Map<String, Object> clickData = new HashMap<>();
            Map<String, Object> clickResultMap = new HashMap<>();
            // AopUtil fills clickResultMap; when it returns false nothing is sent.
            boolean result = AopUtil.injectClickInfo(object, view, clickResultMap, clickResult);
            if (result) {
                String pageName = (String) clickResultMap.get("screen_name");
                String containerName = (String) clickResultMap.get("view_container");
                String viewType = (String) clickResultMap.get("view_type");
                String viewId = (String) clickResultMap.get("view_id");
                String viewContent = (String) clickResultMap.get("view_content");
                StringBuilder pageEventId = new StringBuilder();
                StringBuilder buttonEventId = new StringBuilder();
                // The container name is used only when the listener owner is not itself a View;
                // otherwise the page name names the event.
                if (!TextUtils.isEmpty(containerName) && !(object instanceof View)) {
                    pageEventId.append(containerName);//内层控件click事件
                } else if (!TextUtils.isEmpty(pageName)) {
                    pageEventId.append(pageName);//普通activity或fragment/dialog
                }
                // For a BaseDialog, the decor view's plain tag is sent as dialogTag alongside the
                // button id.
                if (object instanceof BaseDialog) {
                    String tag = (String) ((BaseDialog) object).getWindow().getDecorView().getTag();
                    if (!TextUtils.isEmpty(tag)) {
                        String tagValue = tag.toString();
                        clickData.put("dialogTag", tagValue);
                    }
                }
                // Example: type "Button", id "btn_ok", content "OK" gives "Button$$btn_ok$$OK". An
                // empty id or content drops that part and its separator, so an empty id gives
                // "Button$$OK".
                buttonEventId.append(viewType);
                if (!TextUtils.isEmpty(viewId)) {
                    buttonEventId.append(SEPERATOR);
                    buttonEventId.append(viewId);
                }
                if (!TextUtils.isEmpty(viewContent)) {
                    buttonEventId.append(SEPERATOR);
                    buttonEventId.append(viewContent);
                }
                // Without a page or container name the click is not sent.
                if (!TextUtils.isEmpty(pageEventId.toString())) {
                    clickData.put("button", buttonEventId.toString());
                    RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", pageEventId.toString(), clickData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
