/*
 * Describes one file download: its title, file name, source URL, optional headers and content ID.
 * Subclasses supply the success and failure handling. The descriptive fields are fixed in the
 * constructor, while the id and the target directory stay mutable and are filled in later through
 * their setters. Both callbacks receive a DownloadRequest argument, so a handler can tell which
 * request finished even when one object handles several.
 */
package com.galratix.app.download;

import java.util.Map;

/**
 * ひとつのダウンロード. 完了時の処理はホストアプリが downloadSuccess / downloadFailed で実装する.
 */
public abstract class DownloadRequest {

    /**
     * Stays at the Java default of 0 until setId is called.
     */
    private long id;
    private final String title;
    private final String fileName;
    private final String downloadUrl;
    /**
     * Stays null until setDownloadDirPath is called.
     */
    private String downloadDirPath;
    /**
     * The caller's map is kept by reference, so later changes made by the caller show through
     * getHeaders; null means there are no headers.
     */
    private final Map<String, String> headers;
    private final String contentId;

    /**
     * @param title 通知に出すタイトル
     * @param fileName 保存するファイル名
     * @param downloadUrl ダウンロード元URL
     * @param headers リクエストヘッダ(なければnull)
     * @param contentId コンテンツID
     */
    public DownloadRequest(String title, String fileName, String downloadUrl, Map<String, String> headers,
            String contentId) {
        this.title = title;
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
        this.headers = headers;
        this.contentId = contentId;
    }

    /**
     * ダウンロードが成功した.
     */
    public abstract void downloadSuccess(DownloadRequest request);

    /**
     * ダウンロードが失敗した.
     */
    public abstract void downloadFailed(DownloadRequest request);

    /** DownloadManager のID. 開始前は0 */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadDirPath() {
        return downloadDirPath;
    }

    public void setDownloadDirPath(String downloadDirPath) {
        this.downloadDirPath = downloadDirPath;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getContentId() {
        return contentId;
    }
}
