// Stand-in for the QuickBlox chat SDK (not served): file upload and download on the in-process server.
package com.quickblox.content;

import android.os.Bundle;

import com.quickblox.content.model.QBFile;
import com.quickblox.core.LocalServer;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBProgressCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class QBContent {
    public static void uploadFileTask(File file, boolean publicAccess, String tags, QBEntityCallback<QBFile> callback, QBProgressCallback progressCallback) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            LocalServer.error(callback, e.toString());
            return;
        }
        LocalServer server = LocalServer.get();
        int id = server.nextNumber();
        synchronized (server) {
            server.files.put(id, bytes);
        }
        progress(progressCallback);
        LocalServer.success(callback, new QBFile(id), new Bundle());
    }

    public static void downloadFileById(Integer fileId, QBEntityCallback<InputStream> callback, QBProgressCallback progressCallback) {
        byte[] bytes;
        LocalServer server = LocalServer.get();
        synchronized (server) {
            bytes = server.files.get(fileId);
        }
        if (bytes == null) {
            LocalServer.error(callback, "File not found: " + fileId);
            return;
        }
        progress(progressCallback);
        Bundle params = new Bundle();
        params.putLong("content_length", bytes.length);
        LocalServer.success(callback, new ByteArrayInputStream(bytes), params);
    }

    private static void progress(final QBProgressCallback progressCallback) {
        if (progressCallback != null) {
            // Progress is reported once, as 100, after the bytes are stored; the QuickBlox SDK
            // reports progress while the transfer runs.
            LocalServer.post(() -> progressCallback.onProgress(100));
        }
    }
}
