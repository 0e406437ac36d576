/*
 * Blocks while it streams one HTTP response into a file, updating the dialog's bar after each
 * chunk; any failure reaches the caller as the thrown exception.
 */
package com.dorbelio.util;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新文件. 在工作线程里调用: 边下载边把进度写到进度框上.
 */
public class DownLoadManager {

    /**
     * 把 url 下载到外部存储根目录, 文件名取 url 最后一段 (例如 feizhu.apk), 返回下载好的文件.
     * 网络或写文件出错时抛出异常.
     */
    public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A connect taking over 5 s, or a read stalled over 15 s, throws a SocketTimeoutException
        // and ends the download.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(15000);
        // 文件大小作为进度条最大值
        pd.setMax(conn.getContentLength());

        String path = new URL(url).getPath();
        // getPath leaves out any query, so ?v=2 never reaches the name; an existing file of that
        // name is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), path.substring(path.lastIndexOf('/') + 1));

        InputStream is = conn.getInputStream();
        FileOutputStream fos = new FileOutputStream(file);
        BufferedInputStream bis = new BufferedInputStream(is);
        try {
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                // Counts bytes so far: reads of 1024, 1024 and 952 bytes report 1024, 2048 and
                // 3000.
                total += len;
                // 当前下载进度
                pd.setProgress(total);
            }
        } finally {
            // Closed in finally so the file and the connection are released even when a read or
            // write throws; the exception still reaches the caller.
            fos.close();
            bis.close();
            conn.disconnect();
        }
        return file;
    }
}
