package com.tencent.qcloud.netcore.codec;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Collects what the socket delivers. The charset and the last argument of the constructor play no
 * part in the binary SSO framing.
 */
public class LongLinkSocketInputBuffer {
    private final Socket socket;
    private final InputStream in;
    private byte[] buffer;
    private int len;

    public LongLinkSocketInputBuffer(Socket socket, int bufSize, String charset, int unused) throws IOException {
        this.socket = socket;
        this.in = socket.getInputStream();
        this.buffer = new byte[bufSize];
    }

    /**
     * Waits up to timeoutMs for bytes. Returns false on a timeout, and also once the socket has
     * been closed on this side, so a reader that was told to stop just ends. The end of the
     * stream from the peer throws.
     */
    public boolean isDataAvailable(int timeoutMs) throws IOException {
        try {
            socket.setSoTimeout(timeoutMs);
            if (len == buffer.length) {
                buffer = Arrays.copyOf(buffer, buffer.length * 2);
            }
            int n = in.read(buffer, len, buffer.length - len);
            if (n < 0) {
                throw new IOException("connection closed by peer");
            }
            len += n;
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException e) {
            if (socket.isClosed()) {
                return false;
            }
            throw e;
        }
    }

    public int getBufferlen() {
        return len;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void reset() {
        len = 0;
    }
}
