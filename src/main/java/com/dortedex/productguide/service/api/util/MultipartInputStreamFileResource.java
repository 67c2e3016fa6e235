package com.dortedex.productguide.service.api.util;

import java.io.InputStream;

import org.springframework.core.io.InputStreamResource;

/**
 * The file part of a multipart upload: the stream with its original filename and size, so the
 * part is sent with a filename and a known length.
 */
public class MultipartInputStreamFileResource extends InputStreamResource {

    private final String filename;
    private final long size;

    public MultipartInputStreamFileResource(InputStream inputStream, String filename, long size) {
        super(inputStream);
        this.filename = filename;
        this.size = size;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    @Override
    public long contentLength() {
        return size;
    }
}
