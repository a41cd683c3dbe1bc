/*
 * Downloads a task's target URL into a local file in fixed-size chunks by overriding
 * BaseTaskHandler's prepare, readChunk and writeChunk steps. prepare opens the request and the
 * file and seeks to the resume offset. readChunk fills a buffer and records its valid length in
 * chunkLength, and writeChunk writes that many bytes and closes everything after a short chunk.
 * The connection and file are held in fields, so one instance holds one download.
 */
package com.lanrato.riversdk.core.net.chunks.impl;

import android.text.TextUtils;

import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.impl.init.ChunkSdkInitializer;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 默认处理类：按块下载 targetUrl 到 filePath/fileName(支持从 startOffset 续传)
 */
public class DefaultTaskHandler extends BaseTaskHandler {

    private Response response;
    private InputStream input;
    private RandomAccessFile output;
    private long totalSize;
    /**
     * Valid bytes in the last readChunk buffer, or -1 once the response is closed.
     */
    private int chunkLength;

    @Override
    protected void prepare(ChunkTask task) throws Exception {
        File dir = TextUtils.isEmpty(task.getFilePath()) ? ChunkSdkInitializer.getDefaultDir() : new File(task.getFilePath());
        if (dir == null) {
            throw new FileNotExistsException("no target dir!");
        }
        dir.mkdirs();
        File file = new File(dir, TextUtils.isEmpty(task.getFileName()) ? task.getName() : task.getFileName());
        long offset = task.getStartOffset();
        // At offset 0 an existing file fails the task unless cover is set, in which case the file
        // is deleted. A resume keeps the partial file.
        if (offset == 0 && file.exists()) {
            if (!task.isCoverFile()) {
                throw new FileAlreadyExistsException();
            }
            file.delete();
        }

        HttpUrl.Builder url = HttpUrl.get(task.getTargetUrl()).newBuilder();
        if (task.getRequestParams() != null) {
            for (Map.Entry<String, String> e : task.getRequestParams().entrySet()) {
                url.addEncodedQueryParameter(e.getKey(), e.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url.build());
        if (task.getRequestHeaders() != null) {
            for (Map.Entry<String, String> e : task.getRequestHeaders().entrySet()) {
                request.header(e.getKey(), e.getValue());
            }
        }
        if (offset > 0) {
            // Asks for the rest of the body from the offset, e.g. bytes=1024- to resume after 1
            // KiB.
            request.header("Range", "bytes=" + offset + "-");
        }
        response = createHttpClient().newCall(request.build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new ServerReturnException(String.valueOf(response.code()));
        }
        // A 200 means the server ignored the range and the whole body follows, so writing restarts
        // at byte 0.
        if (response.code() != 206) {
            offset = 0;
        }
        totalSize = offset + response.body().contentLength();
        input = response.body().byteStream();
        output = new RandomAccessFile(file, "rw");
        output.seek(offset);
        task.setDownloaded(offset);
    }

    @Override
    protected byte[] readChunk(ChunkTask task) throws Exception {
        if (response == null) {
            chunkLength = -1;
            return new byte[0];
        }
        byte[] buf = new byte[getChunkSize()];
        int read = 0;
        int n = 0;
        // One read may return fewer bytes than asked, so this loops until the buffer is full or
        // the stream ends.
        while (read < buf.length && (n = input.read(buf, read, buf.length - read)) != -1) {
            read += n;
        }
        chunkLength = read;
        if (read == 0 && n == -1) {
            close();
        }
        return buf;
    }

    @Override
    protected void writeChunk(byte[] src, ChunkTask task) throws Exception {
        output.write(src, 0, chunkLength);
        addProgress(chunkLength);
        // A short chunk marks the end: a 2500-byte body read in 1024-byte chunks closes after the
        // third write, of 452 bytes.
        if (chunkLength < src.length) {
            close();
        }
    }

    @Override
    protected long getTotalSize() {
        return totalSize;
    }

    @Override
    protected int getChunkLength() {
        return chunkLength;
    }

    private void close() {
        try {
            if (output != null) {
                output.close();
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        output = null;
        response = null;
    }
}
