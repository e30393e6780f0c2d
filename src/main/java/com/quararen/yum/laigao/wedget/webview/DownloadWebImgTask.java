/*
 * Handles each address passed to execute in turn on the background thread: it fetches the cache
 * file if absent, then publishes the address with the file's URI. onProgressUpdate, on the UI
 * thread, then runs JavaScript in the page that swaps every img whose src attribute equals that
 * address for the local copy. Images are thus replaced one by one as they arrive.
 */
package com.quararen.yum.laigao.wedget.webview;

import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Keeps a page's images in the app cache and shows each cached copy in the page, so an article
 * read again offline still has its images. Null addresses are skipped.
 */
public class DownloadWebImgTask extends AsyncTask<String, String, Void> {
    private final WebView webView;
    private final File cacheDir;

    public DownloadWebImgTask(WebView webView) {
        this.webView = webView;
        this.cacheDir = new File(webView.getContext().getCacheDir(), "webimg");
        // The cached copies are read as file: addresses.
        webView.getSettings().setAllowFileAccess(true);
    }

    @Override
    protected Void doInBackground(String... urls) {
        cacheDir.mkdirs();
        for (String url : urls) {
            if (url == null) {
                continue;
            }
            try {
                // The file name is the 32 hex digits of the address's MD5; %032x keeps the leading
                // zeros BigInteger drops, and signum 1 keeps the value positive.
                File file = new File(cacheDir, String.format("%032x",
                        new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8")))));
                if (!file.exists()) {
                    download(url, file);
                }
                publishProgress(url, Uri.fromFile(file).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void download(String url, File file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        // Writing goes to a .tmp file that is renamed at the end, so a half-finished download
        // never passes the exists check in doInBackground.
        File tmp = new File(file.getPath() + ".tmp");
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
            conn.disconnect();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new java.io.IOException("cannot keep " + url);
        }
    }

    /** values: the image address and its cached copy. */
    @Override
    protected void onProgressUpdate(String... values) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled too; this keeps the address whole inside the single-quoted script
        // string.
        String url = values[0].replace("\\", "\\\\").replace("'", "\\'");
        String local = values[1].replace("'", "\\'");
        webView.loadUrl("javascript:(function(){var imgs=document.getElementsByTagName('img');"
                + "for(var i=0;i<imgs.length;i++){if(imgs[i].getAttribute('src')=='" + url + "'){imgs[i].src='"
                + local + "';}}})()");
    }
}
