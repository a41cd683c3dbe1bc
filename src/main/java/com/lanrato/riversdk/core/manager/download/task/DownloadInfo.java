/*
 * Mutable pair of a file name and an image URL for one download. DownloadTask fetches only when
 * both are non-empty. Otherwise it reports failure.
 */
package com.lanrato.riversdk.core.manager.download.task;

public class DownloadInfo {

    private String fileName;
    private String url;

    public DownloadInfo(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "filename='" + fileName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
