/*
 * Takes the upload result for one ImageUploadTask and either ends the share flow or continues it,
 * using the task's share object, activity, bundle and callback.
 */
package com.lanrato.riversdk.core.kakao;

import android.os.Bundle;

import com.lanrato.riversdk.core.social.callback.SocialCallback;

import java.util.Map;

class UploadListener implements SocialCallback<Bundle> {

    final ImageUploadTask imageUploadTask;

    UploadListener(final ImageUploadTask task) {
        this.imageUploadTask = task;
    }

    @Override
    public void onCancel() {
        // A cancelled upload reports -1, matching the cancel code of the share step.
        this.imageUploadTask.kakaoShare.notifyFinished(
                -1,
                "user cancel!",
                imageUploadTask.finishCallback);
    }

    @Override
    public void onError(int errorCode, String errorMsg, Map<String, Object> extraData) {
        // Extra data is dropped, and errors report 0 like failures.
        onFailure(errorCode, errorMsg);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        this.imageUploadTask.kakaoShare.notifyFinished(
                0,
                errorMsg,
                this.imageUploadTask.finishCallback);
    }

    @Override
    public void onSuccess(Bundle shareResult) {
        // Bundle.getString gives null when the key is absent, and requestKakaoContent then falls
        // back to the server's THUMB image.
        String imgResourceUrl = shareResult.getString("RESOURCE_URL");
        this.imageUploadTask.kakaoShare.requestKakaoContent(
                this.imageUploadTask.activity,
                imgResourceUrl,
                this.imageUploadTask.bundle,
                this.imageUploadTask.finishCallback);
    }
}
