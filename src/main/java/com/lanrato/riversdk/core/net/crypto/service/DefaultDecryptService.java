/*
 * Undoes request-style encryption on responses to POST URLs that NetEncryptConfig marks as
 * encrypted. It reads the "params" string of a JSON response, Base64-decodes it and AES-decrypts
 * it with the shared key. The UTF-8 text that results replaces the whole body. The body comes back
 * as received if it is not JSON, if "params" is missing or empty, or if any step throws.
 */
package com.lanrato.riversdk.core.net.crypto.service;

import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.crypto.NetEncryptConfig;
import com.lanrato.riversdk.core.net.crypto.codec.AesBase64Codec;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultDecryptService implements DecryptService {
    private static final String TAG = "DefNetDecryptService";

    @Override
    public String decryptResponse(String url, String host, String path, String method, String body) {

        if (TextUtils.isEmpty(body)) {
            return body;
        }

        if (!NetEncryptConfig.isEncryptedRequest(url, method)) {
            return body;
        }

        // Every exception is caught, so malformed JSON, bad Base64 or a wrong key all fall back to
        // the original text rather than failing the HTTP call.
        try {
            return decryptBody(body);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }


    protected String decryptBody(String body) throws JSONException, Base64DecoderException, UnsupportedEncodingException {

        JSONObject oldJsonObject = new JSONObject(body);

        String encryptParams = oldJsonObject.optString("params");
        if (TextUtils.isEmpty(encryptParams)) {
            return body;
        }

        LogHelper.i(TAG, "decryptBody encryptParams:" + encryptParams);

        // Base64 is undone before AES, the reverse of the order in which DefaultEncryptService
        // applies them.
        byte[] unbase64Bytes = AesBase64Codec.base64Decode(encryptParams.getBytes("UTF-8"));

        String unbase64Str = new String(unbase64Bytes, "UTF-8");

        LogHelper.i(TAG, "decryptBody unbase64Str:" + unbase64Str);

        byte[] decryptBytes = AesBase64Codec.aesDecrypt(unbase64Bytes, NetEncryptConfig.getAesKey());
        String decryptStr = new String(decryptBytes, "UTF-8");

        LogHelper.d(TAG, "decrypt decryptStr:" + decryptStr);


        return decryptStr;
    }



}
