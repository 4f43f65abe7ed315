/*
 * Downloads a URL into saveDir/fileName, either directly through execute or on a thread through
 * run. init moves any existing file of that name to a backup and creates an empty target. execute
 * then POSTs to the URL, streams the body into the file and reports through the DownloadCallBack.
 * On an error or a cacel, checkFileSave removes the partial file and restores the backup; after a
 * success, the backup is deleted.
 */
package com.telvetia.znjj.net.download;

import android.util.Log;

import com.telvetia.znjj.util.DateTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

/**
 *
 * 描述：下载文件<br>
 */
public class GetFileRequest implements Runnable {
    public static final String TAG = "GetFileRequest";
    URL url;
    String fileURL;
    HttpURLConnection conn;
    File file;
    String saveDir = "";
    DownloadCallBack sucCallBack;
    String fileName;
    /**
     * Absolute path of the backup made in init, or null when no file was there; checkFileSave
     * restores it and the finally block in execute deletes it.
     */
    String rename_file = null;

    public GetFileRequest(DownloadCallBack callBack, String saveDir, String Path, String fileName) {
        sucCallBack = callBack;
        fileURL = Path;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    public File execute() {
        // If init fails, doError has already fired, and doResult(null) fires after it.
        if (!init()) {
            sucCallBack.doResult(null);
            return null;
        }
        ByteArrayOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            // 对第一个"="之后的参数值进行URL编码
            int firstEqu = fileURL.indexOf("=");
            if (firstEqu != -1) {
                String head = fileURL.substring(0, firstEqu);
                Log.d(TAG, head);
                Log.d(TAG, fileURL.substring(firstEqu));
                // Encodes everything after the first '=' as one value with the platform charset,
                // so "a?f=x y&z=1" becomes "a?f=x+y%26z%3D1".
                fileURL = head + "=" + URLEncoder.encode(fileURL.substring(firstEqu + 1));
            }
            url = new URL(fileURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/xml;charset=utf-8");
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setDoInput(true);
            InputStream inputEntry = conn.getInputStream();
            // This is -1 when the server sends no length, and that -1 then reaches doLoadSize as
            // the total.
            long downUrlLen = conn.getContentLength();
            byte[] buffer = new byte[1024];
            int readSize = 0;

            // Each block is in the file before its size is reported, so the file is whole when the size
            // reaches the total.
            bos = new ByteArrayOutputStream();
            fos = new FileOutputStream(file);
            while ((readSize = inputEntry.read(buffer)) > 0) {
                bos.write(buffer, 0, readSize);
                fos.write(buffer, 0, readSize);
                if (sucCallBack != null)
                    sucCallBack.doLoadSize(downUrlLen, bos.size());
            }

            if (sucCallBack != null) {
                sucCallBack.doResult(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            doerror(e.getMessage());
        } finally {
            try {
                // Runs after the catch, so on an error the backup is already back under the
                // original name and this delete finds nothing; on a success it removes the old
                // copy.
                if (rename_file != null)
                    new File(rename_file).delete();
                bos.close();
                fos.close();
            } catch (Exception e) {
            }
        }
        // Returns the target File after an error too, so callers must rely on the callbacks to
        // tell the outcomes apart.
        return file;
    }

    private boolean init() {
        Log.d(TAG, saveDir);
        File saveFile = new File(saveDir);
        if (!saveFile.exists()) {
            // mkdir makes only the last directory; if a parent is missing, createNewFile below
            // throws and init returns false.
            saveFile.mkdir();
        }
        file = new File(saveDir + File.separator + fileName);
        if (file.exists()) {
            // 已有同名文件，先改名备份
            File newFile = new File(saveDir + File.separator + DateTool.formatDate(1, new Date()) + fileName);
            file.renameTo(newFile);
            rename_file = newFile.getAbsolutePath();
        }
        file = new File(saveDir + File.separator + fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                doerror("文件下载失败");
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void doerror(String massage) {
        checkFileSave();
        if (sucCallBack != null)
            sucCallBack.doError(massage);
    }

    /**
     * Deletes the partial file first so the backup can be moved back under the original name. A
     * cancel and the failed read that it causes both come here; once the backup is back, the
     * second call leaves it.
     */
    private synchronized void checkFileSave() {
        if (rename_file != null && !new File(rename_file).exists())
            return;
        if (file.exists())
            file.delete();
        if (rename_file != null) {
            File backup = new File(rename_file);
            backup.renameTo(file);
        }
    }

    @Override
    public void run() {
        execute();

    }

    public void cacel() {
        // Must be called only after execute has opened the connection, since conn is assigned
        // there.
        conn.disconnect();
        checkFileSave();
    }

}
