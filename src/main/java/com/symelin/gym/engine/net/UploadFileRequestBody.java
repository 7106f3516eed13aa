/*
 * Wraps another request body and reports upload progress while OkHttp writes it. setRequestBody
 * must be called before the body is handed to OkHttp, because the content type, the length and the
 * bytes written all come from the wrapped body. writeTo puts a counting sink between the wrapped
 * body and OkHttp's sink, and the listener sees a running byte total against the expected length.
 */
package com.symelin.gym.engine.net;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装真正的请求体(multipart),写出时统计已写字节并回调进度
 */
public class UploadFileRequestBody extends RequestBody {
    private RequestBody mRequestBody;
    private final File file;
    private final ProgressListener listener;

    public UploadFileRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    public void setRequestBody(RequestBody requestBody) {
        this.mRequestBody = requestBody;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing. If the wrapped body reports -1 for an unknown length, the last
        // flag passed to the listener never becomes true.
        final long total = contentLength();
        // Okio.buffer collects the small writes, so the listener is called once per chunk of
        // buffered data rather than once per tiny write.
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            private long written = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Counted after the write succeeds. A failed write throws before any progress is
                // reported for it.
                written += byteCount;
                if (listener != null)
                    listener.onProgress(written, total, written == total);
            }
        });
        mRequestBody.writeTo(countingSink);
        // Pushes the bytes still held in the buffer through the counting sink, so the last
        // progress call, where written equals total, actually happens.
        countingSink.flush();
    }
}
