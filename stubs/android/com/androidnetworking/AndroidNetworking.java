// Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
// only the download call that App_Helper.Server_downloadImage makes. It really downloads the file
// into the given folder under the given name, then calls the listener on the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AndroidNetworking {

    public static DownloadBuilder download(String url, String dirPath, String fileName) {
        return new DownloadBuilder(url, new File(dirPath, fileName));
    }

    public static class DownloadBuilder {
        final String url;
        final File file;

        DownloadBuilder(String url, File file) {
            this.url = url;
            this.file = file;
        }

        /**
         * Returns this same builder, unlike the library, whose build() gives a separate request
         * object that carries startDownload.
         */
        public DownloadBuilder build() {
            return this;
        }

        public void startDownload(DownloadListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new ANError("HTTP " + connection.getResponseCode() + " for " + url);
                    File part = new File(file.getPath() + ".part");
                    try (InputStream in = connection.getInputStream()) {
                        Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    main.post(listener::onDownloadComplete);
                } catch (Exception e) {
                    ANError error = e instanceof ANError ? (ANError) e : new ANError(e.toString());
                    main.post(() -> listener.onError(error));
                }
            }).start();
        }
    }
}
