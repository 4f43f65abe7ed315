/*
 * Reports a download's saved file, its error message, or its progress as total and received bytes.
 */
package com.telvetia.znjj.net.download;

import java.io.File;

/**
 *
 * 描述：下载完成后响应接口<br>
 */
public interface DownloadCallBack {
    void doResult(File result);
    void doError(String massage);
    void doLoadSize(long all, long already);
}
