/*
 * Wraps the stream given to writeTo so that each write goes to the real stream first and then
 * reports the running byte total to the listener.
 */
package com.ixnotia.im.utils;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 可报告上传进度的 multipart 表单：写出请求体时把已写出的字节数告诉 ProgressListener。
 */
public class ProgressFormPart extends MultipartEntity {

    public interface ProgressListener {
        void onProgress(long uploaded);
    }

    private final ProgressListener listener;

    public ProgressFormPart(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            // The count starts at 0 on each writeTo call: writes of 4096 and then 100 bytes report
            // 4096 and 4196.
            private long uploaded = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writing to out directly avoids FilterOutputStream's default byte-by-byte loop,
                // which would call write(int) and report once per byte.
                out.write(b, off, len);
                uploaded += len;
                listener.onProgress(uploaded);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                uploaded++;
                listener.onProgress(uploaded);
            }
        });
    }
}
