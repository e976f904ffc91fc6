/*
 * Stand-in for the MLS core library's file uploader: sends a gzipped event file by POST to the
 * endpoint of its region, naming the source group. A 2xx reply is success; a 4xx reply is the
 * client's fault (the file is of no use); a 5xx reply, no reply or no endpoint is the server's
 * (the file is kept for another try).
 */
package com.amazon.mls.config.internal.core.network;

import com.amazon.mls.config.internal.core.exceptions.ClientSideException;
import com.amazon.mls.config.internal.core.exceptions.ServerSideException;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUploader {
    private final String mSourceGroup;

    public FileUploader(String sourceGroup) {
        mSourceGroup = sourceGroup;
    }

    public boolean uploadFile(File file, SushiEndpoint endpoint)
            throws ClientSideException, ServerSideException {
        final String url = endpoint.getUrl();
        if (url == null) {
            throw new ServerSideException("No endpoint set for " + endpoint);
        }
        final byte[] body;
        try (InputStream in = new FileInputStream(file)) {
            body = IOUtils.toByteArray(in);
        } catch (IOException e) {
            throw new ClientSideException("Cannot read " + file, e);
        }
        final int status;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setRequestProperty("X-Source-Group", mSourceGroup);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            status = connection.getResponseCode();
        } catch (IOException e) {
            throw new ServerSideException("Upload to " + url + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (status >= 500) {
            throw new ServerSideException("Server rejected " + file.getName() + ": " + status);
        }
        if (status >= 400) {
            throw new ClientSideException("Server refused " + file.getName() + ": " + status);
        }
        return status >= 200 && status < 300;
    }
}
