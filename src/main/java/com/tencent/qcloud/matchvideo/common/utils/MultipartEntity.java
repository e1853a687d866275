package com.tencent.qcloud.matchvideo.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body made of text parts and file parts, in the order they were added.
 * Files are read when the body is written.
 */
public class MultipartEntity {

    private final String boundary = "----MatchVideo" + UUID.randomUUID().toString().replace("-", "");
    private final List<Object[]> parts = new ArrayList<>();

    public void addStringPart(String name, String value) {
        parts.add(new Object[]{name, value});
    }

    /** fileName is the name the server is told; the part's type follows the file's own name. */
    public void addFilePart(String name, File file, String fileName) {
        parts.add(new Object[]{name, file, fileName});
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /** The whole body; a file that can't be read fails with an UncheckedIOException. */
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Object[] part : parts) {
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(part[0]).append('"');
                if (part[1] instanceof File) {
                    File file = (File) part[1];
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    head.append("; filename=\"").append(part[2]).append("\"\r\n")
                            .append("Content-Type: ").append(type != null ? type : "application/octet-stream")
                            .append("\r\n\r\n");
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                    out.write(Files.readAllBytes(file.toPath()));
                } else {
                    head.append("\r\n\r\n").append(part[1]);
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
