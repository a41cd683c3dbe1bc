/*
 * Holds static, process-wide settings that decide which requests the crypto interceptors
 * transform. A request qualifies if it is a POST to a URL listed as included and not excluded.
 * Form parameter names in the ignored set are left out of signing and encryption, and a
 * path-to-processor table picks an extra processor. It also supplies the AES key taken from the
 * SDK's "SECRETKEY" config value and caches it after first use.
 */
package com.lanrato.riversdk.core.net.crypto;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.crypto.registry.NetProcessor;
import com.lanrato.riversdk.core.net.crypto.registry.ProcessorRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NetEncryptConfig implements ProcessorRegistry.ProcessorKeys{
    public static final String METHOD_POST = "POST";

    /**
     * Entries are compared with the full URL string, so a different query string or scheme means
     * no match.
     */
    private static final Set<String> includedUrls = new HashSet<>();
    private static final Set<String> excludedUrls = new HashSet<>();
    private static final Set<String> ignoredParams = new HashSet<>();
    /**
     * Keyed by the encoded request path; each value is a key into ProcessorRegistry.
     */
    private static final Map<String, String> processorNames = new HashMap<>();

    private static String secretKey;

    static {
        processorNames.put("/google_play/callback", CALLBACK_PROCESSOR_KEY);
    }

    public static void addIgnoredParam(String param) {
        if (StringUtils.isNotEmpty(param)) {
            ignoredParams.add(param);
        }
    }

    public static void addExcludedUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            excludedUrls.add(url);
        }
    }

    public static void addIncludedUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            includedUrls.add(url);
        }
    }

    public static boolean isIgnoredParam(String param){
        // Null or empty names also count as ignored, so signing and JSON building both skip them.
        return TextUtils.isEmpty(param) || ignoredParams.contains(param);
    }

    public static String getAesKey() {
        if (TextUtils.isEmpty(secretKey)) {
            // Keeps only the first 16 characters and caches them for the life of the process; a
            // config value shorter than 16 characters makes substring throw.
            secretKey = loadSecretKey().substring(0, 16);
        }
        return secretKey;
    }

    public static String loadSecretKey() {
        return SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
    }

    public static NetProcessor findProcessor(String url, String path) {
        // Only path decides the processor: "/google_play/callback" resolves to the callback
        // processor, and any other path gives a null key and so a null processor.
        return ProcessorRegistry.getProcessor(processorNames.get(path));
    }

    public static boolean isEncryptedRequest(String url, String method) {
        if (!METHOD_POST.equalsIgnoreCase(method)) {
            return false;
        }
        // A URL must appear exactly in includedUrls; if it is in both sets, the exclusion wins.
        return !excludedUrls.contains(url) && includedUrls.contains(url);
    }
}
