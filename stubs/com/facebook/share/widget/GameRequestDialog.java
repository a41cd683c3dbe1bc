// Stand-in for Facebook's GameRequestDialog: a request completes with a new request id sent to the content's recipients.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public GameRequestDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected Result resultOf(GameRequestContent content) {
        ArrayList<String> to = new ArrayList<>();
        if (content.getTo() != null && content.getTo().length() > 0) {
            to.addAll(Arrays.asList(content.getTo().split(",")));
        }
        // Request ids come from a local counter shared with ShareDialog, not from Facebook's
        // servers.
        return new Result("req_" + ids.incrementAndGet(), to);
    }

    public static final class Result {
        private final String requestId;
        private final ArrayList<String> recipients;

        Result(String requestId, ArrayList<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
