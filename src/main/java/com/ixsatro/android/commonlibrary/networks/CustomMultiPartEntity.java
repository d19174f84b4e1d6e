package com.ixsatro.android.commonlibrary.networks;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity that tells its listener the running count of bytes written while it is sent.
 */
public class CustomMultiPartEntity extends MultipartEntity {
    private final ProgressListener mListener;

    public CustomMultiPartEntity(ProgressListener listener) {
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            private long mTransferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                mTransferred += len;
                mListener.transferred(mTransferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                mTransferred++;
                mListener.transferred(mTransferred);
            }
        });
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
