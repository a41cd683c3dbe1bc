/*
 * Runs on KakaoShare's TaskExecutor. It copies the image behind a Uri to a file path, compresses
 * that file, and hands the path to the share object's social provider for upload. Its fields are
 * package-visible so that UploadListener can read them and continue the flow.
 */
package com.lanrato.riversdk.core.kakao;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.BitmapUtils;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.core.share.BaseShare.FinishCallback;

class ImageUploadTask implements Runnable {

    final KakaoShare kakaoShare;
    final Activity activity;
    final Uri uri;
    final FinishCallback finishCallback;
    final Bundle bundle;

    ImageUploadTask(KakaoShare kakaoShare,
                    Activity activity,
                    Uri uri,
                    FinishCallback finishCallback,
                    Bundle bundle) {
        this.kakaoShare = kakaoShare;
        this.activity = activity;
        this.uri = uri;
        this.finishCallback = finishCallback;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // A null or empty path means the copy failed, so the task reports 0 and stops before any
        // upload.
        String realPath = FileUtils.saveImageFromUri(activity, uri);
        if (TextUtils.isEmpty(realPath)) {
            kakaoShare.notifyFinished(0, "save image failed", finishCallback);
            return;
        }

        // Compresses the file at the same path before upload. Its result is not checked.
        BitmapUtils.compressAndSaveSampled(realPath);

        // The upload outcome goes to UploadListener, which carries this task so the flow can
        // resume.
        kakaoShare.socialProvider.requestByAction(
                activity, realPath, new UploadListener(this));
    }
}
