/*
 * Turns a request's parameter map into a signed, encrypted form before it is sent. encryptRequest
 * first checks NetEncryptConfig to see whether the URL and method need encryption. It copies the
 * original parameters and adds an MD5 "paramSign" signature to the caller's map. The non-ignored
 * parameters are then turned into JSON, AES-encrypted and Base64-encoded. The result is a new map
 * of plain common fields with the ciphertext under "params", which a processor registered for the
 * URL and path may still adjust.
 */
package com.lanrato.riversdk.core.net.crypto.service;

import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.crypto.NetEncryptConfig;
import com.lanrato.riversdk.core.net.crypto.codec.AesBase64Codec;
import com.lanrato.riversdk.core.net.crypto.registry.NetProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultEncryptService implements EncryptService {
    private static final String TAG = "DefNetEncryptService";

    @Override
    public Map<String, String> encryptRequest(String url, String host, String path, String method, Map<String, String> params) {
        // A null or empty map is returned as is, unsigned and unencrypted.
        if (params == null || params.size() == 0) {
            return params;
        }

        if (!NetEncryptConfig.isEncryptedRequest(url, method)) {
            return params;
        }

        // The copy is taken before paramSign is added, so the signature and the processor see only
        // the caller's own parameters.
        Map<String, String> oldParams = new HashMap<>(params);
        Map<String, String> commonParams = buildCommonParams();

        // This writes into the caller's map, so paramSign travels inside the encrypted JSON unless
        // the config marks it as ignored.
        params.put("paramSign", signParams(oldParams));

        String encryptParams = encryptParams(params);
        // encryptParams returns "" when any step throws, and then the common fields go out without
        // a "params" entry.
        if (TextUtils.isEmpty(encryptParams)) {
            return commonParams;
        }

        commonParams.put("params", encryptParams);

        // The processor gets the original parameters and the output map, so it can add fields
        // taken from the originals.
        NetProcessor processor = NetEncryptConfig.findProcessor(url, path);
        if (processor != null) {
            processor.process(oldParams, commonParams);
        }

        return commonParams;
    }


    /**
     * 根据秘钥登对参数进行签名，确保数据没有篡改 SECRETKEY
     * MD5(朝字典顺序排序的参数键值对 + SECRETKEY)
     *
     * @param params 要签名的参数
     * @return 参数对应的签名
     */
    protected String signParams(Map<String, String> params) {

        // Sorting by String key makes the signed text independent of map order: for example {b=x
        // y, a=1} becomes "a=1&b=x+y", with values URL-encoded.
        Map<String, String> sortedMap = new TreeMap<>(); // 对参数按键进行排序
        sortedMap.putAll(params);

        Iterator<String> keys = sortedMap.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (keys.hasNext()) {

            String key = keys.next();

            // 不加密的参数也不签名
            if (NetEncryptConfig.isIgnoredParam(key)) {
                continue;
            }

            String val = sortedMap.get(key);
            sb.append(key);
            sb.append("=");
            try {
                sb.append(URLEncoder.encode(val, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(val);
            }
            sb.append("&");
        }
        // Drops the trailing "&" before the secret key is appended directly, with no separator.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(NetEncryptConfig.loadSecretKey());

        return Md5Util.md5(sb.toString());
    }

    /**
     * 构建接口必须得普通参数
     *
     * @return 加密不会进行加密
     */
    protected Map<String, String> buildCommonParams() {
        // These fields stay outside the encrypted payload and are sent as readable values.
        Map<String, String> commonParams = new HashMap<>();
        commonParams.put("packageName", SDKInformation.getInstance().getContext().getPackageName());
        commonParams.put("gameId", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        commonParams.put("apiSecretVersion", "2.0");

        return commonParams;
    }

    /**
     * 对指定参数进行加密
     */
    protected String encryptParams(Map<String, String> params) {

        try {

            JSONObject jsonObject = buildJsonParams(params);
            LogHelper.e(TAG, "encrypt jsonParams:" + jsonObject.toString());
            // The AES output is raw bytes; only the Base64 string from the next step is returned.
            byte[] aesBytes = AesBase64Codec.aesEncrypt(jsonObject.toString().getBytes("UTF-8"), NetEncryptConfig.getAesKey());
            String aesStr = new String(aesBytes, "UTF-8");
            LogHelper.e(TAG, "aes encrypt aesStr:" + aesStr);

            byte[] base64Bytes = AesBase64Codec.base64Encode(aesBytes);
            String baseStr = new String(base64Bytes, "UTF-8");
            LogHelper.e(TAG, "base64 encrypt baseStr:" + baseStr);
            return baseStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 过滤不进行加密的参数，组装成JSONObject
     */
    private JSONObject buildJsonParams(Map<String, String> params) throws JSONException {
        JSONObject jsonParams = new JSONObject();
        // Applies the same ignore rule as signParams, so the JSON holds exactly the keys that were
        // signed, plus paramSign.
        for (String key : params.keySet()) {
            if (NetEncryptConfig.isIgnoredParam(key)) {
                continue;
            }
            jsonParams.put(key, params.get(key));
        }
        return jsonParams;
    }


}
