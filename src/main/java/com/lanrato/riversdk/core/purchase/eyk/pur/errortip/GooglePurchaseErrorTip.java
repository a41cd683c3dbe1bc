/*
 * Rewrites a purchase error message for the error dialog. When the message splits into three
 * bracketed parts, the middle part is parsed as a code. Known codes replace the trailing text with
 * a localized string resource, giving "[pre][code]text" in the msg parameter. Code 6 with "data is
 * null" switches the dialog to the lack-of-permission type with an activate button. Unbracketed
 * messages go straight into the dialog text.
 */
package com.lanrato.riversdk.core.purchase.eyk.pur.errortip;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.helper.PurchaseResultUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.List;
import java.util.Map;

public class GooglePurchaseErrorTip implements ErrorTip
{
    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    private Context appContext;

    /**
     * Maps codes to string resource names, not to text; several codes share one name.
     */
    public static SparseArray<String> ERROR_MESSAGES = new SparseArray<>(16);

    static {
        ERROR_MESSAGES.put(-3, "r1_gp_service_disconnect");

        ERROR_MESSAGES.put(-2, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(-1, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(1, "r1_gp_user_canceled");
        ERROR_MESSAGES.put(2, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(3, "r1_gp_service_unavailable");
        ERROR_MESSAGES.put(4, "r1_gp_item_unavailable");
        ERROR_MESSAGES.put(5, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(6, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(7, "r1_gp_item_already_owned");
        ERROR_MESSAGES.put(8, "r1_gp_item_not_owned");
    }

    public GooglePurchaseErrorTip(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public void buildErrorTip(PurchaseErrorTipDialog.DialogConfig dialogConfig, int statusCode, Map<String, String> params) {
        String msg = params.get("msg");
        //判断错误是否携带额外google错误码.
        List<String> messageGroup = PurchaseResultUtils.splitBracketed(msg);
        // Only this path sets dialogConfig.text; the other paths rewrite params.
        if (messageGroup == null) {
            dialogConfig.text = msg;
            return;
        }

        //解析出msg内结构化的数字.
        String preText = messageGroup.get(0);
        String codeText = messageGroup.get(1);
        String postText = messageGroup.get(2);
        // -127 stays as the code when the middle part is not an integer, and that case leaves
        // params unchanged.
        int code = -127;
        try {
            code = Integer.parseInt(codeText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //如果错误码是未知的, 原样返回.
        if (code == -127) {
            return;
        } else if (code == 6 && postText != null && postText.contains("data is null")) {
            params.put("msg", "[" + preText + "]" + "[" + code + "]" + ResourceUtils.getString(appContext, "r1_gp_store_lack_of_perm"));
            dialogConfig.type = PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM;
            dialogConfig.buttonText = ResourceUtils.getString(appContext, "r1_goto_activate");
            return;
        }

        //查找错误码的字面量.
        String codeMessage = ERROR_MESSAGES.get(code);
        // Codes missing from the table, such as 0 or 9, leave the message as it was.
        if (StringUtils.isEmpty(codeMessage)) {
            return;
        }

        //覆盖错误码的id.
        codeMessage = ResourceUtils.getString(appContext, codeMessage);

        //重新构建msg.
        params.put("msg",
                "[" + preText + "]" +
                        "[" + code + "]" +
                        (TextUtils.isEmpty(codeMessage) ? postText : codeMessage)
        );
    }
}
