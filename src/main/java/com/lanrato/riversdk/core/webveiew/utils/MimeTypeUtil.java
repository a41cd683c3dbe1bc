/*
 * Derives a lowercase file extension from a URL and maps extensions to MIME types. It uses
 * Android's MimeTypeMap except for "js", which is mapped here to application/javascript.
 * getMimeTypeByUrl performs the extension step and then the same mapping as
 * getMimeTypeByExtension.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * Mime类型的工具类
 *
 */
public class MimeTypeUtil {

    /**
     * 获取扩展名
     *
     * @param url 文件的url
     * @return 小写的扩展名，没有时返回空字符串
     */
    public static String getFileExtension(String url) {
        url = url.toLowerCase();
        String ext = "";
        if (!TextUtils.isEmpty(url)) {
            int fragment = url.lastIndexOf('#');

            // The fragment and query are cut only when found after position 0. For example,
            // "dir/app.min.js?v=2#top" becomes "dir/app.min.js", and the last dot then gives "js".
            if (fragment > 0) {
                url = url.substring(0, fragment);
            }
            int query = url.lastIndexOf('?');
            if (query > 0) {
                url = url.substring(0, query);
            }

            int filenamePos = url.lastIndexOf('/');
            // With no slash the whole string is the file name. A name without a dot, or a path
            // ending in a slash, yields "".
            String filename = 0 <= filenamePos ? url.substring(filenamePos + 1) : url;
            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    ext = filename.substring(dotPos + 1);
                }
            }
        }
        return ext;
    }

    /**
     * 通过扩展名来获取Mime类型
     * @param ext 扩展名
     * @return Mime类型
     */
    public static String getMimeTypeByExtension(String ext) {
        if("js".equals(ext)) {
            return "application/javascript";
        }

        // MimeTypeMap returns null for extensions it does not know, so callers must handle a null
        // type.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /**
     * 通过url来获取对应的Mime类型
     * @param url 文件的url
     * @return Mime类型
     */
    public static String getMimeTypeByUrl(String url) {
        String ext = getFileExtension(url);
        if("js".equals(ext)) {
            return "application/javascript";
        }

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(url));
    }

}
