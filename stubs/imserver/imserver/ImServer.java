// Stand-in for the IM server (not served by any registry here): speaks the SSO framing with TEA
// and answers the IM library's commands, keeping users, messages and groups in memory.
package imserver;

import com.tencent.qcloud.netcore.codec.Crypt;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens on 127.0.0.1. Every packet is u32 total length (counting itself), a session head in
 * clear, then the request head and body TEA-encrypted with the user's login key (enc 1) or 16 zero
 * bytes (enc 2). Answers and pushes use the same framing with the response head; pushes carry seq 0.
 * A 21-byte ping is echoed as it came.
 *
 * The static methods after main steer the running server for test runs.
 */
public final class ImServer {
    static final Object LOCK = new Object();
    static final byte[] EMPTY_KEY = new byte[16];
    static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ImServerTimer");
        t.setDaemon(true);
        return t;
    });
    private static final int PING_MAGIC = 20140601;
    private static final List<Conn> CONNS = new CopyOnWriteArrayList<>();
    private static final Map<String, Integer> COUNTS = new HashMap<>();
    private static final Map<String, Integer> MUTED = new HashMap<>();
    private static final AtomicInteger CONN_IDS = new AtomicInteger();
    private static ServerSocket serverSocket;
    private static volatile long timeOffset;
    private static volatile int pushRepeats;

    private ImServer() {
    }

    public static synchronized void start(int port) throws IOException {
        if (serverSocket != null) {
            return;
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Conn conn = new Conn(serverSocket.accept());
                    CONNS.add(conn);
                    conn.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "ImServerAccept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("imserver.port", 18090);
        start(port);
        System.out.println("IM server on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Leaves the next request of cmd from this user unanswered. */
    public static void muteNext(String userId, String cmd) {
        synchronized (LOCK) {
            MUTED.merge(userId + "|" + cmd, 1, Integer::sum);
        }
    }

    /** Sends the next push twice. */
    public static void repeatNextPush() {
        pushRepeats = 1;
    }

    /** Takes the user's binding away and tells its client so. */
    public static void kick(String userId) {
        ImSessions.kick(userId);
    }

    /** Closes every client link. */
    public static void dropConnections() {
        for (Conn conn : CONNS) {
            conn.close();
        }
    }

    /** Moves the server clock by this many seconds. */
    public static void setTimeOffset(long seconds) {
        timeOffset = seconds;
    }

    /** How many requests of cmd have come in. */
    public static int count(String cmd) {
        synchronized (LOCK) {
            return COUNTS.getOrDefault(cmd, 0);
        }
    }

    /** How many messages are kept for the user's next sync. */
    public static int stored(String userId) {
        return ImSessions.stored(userId);
    }

    static long now() {
        return System.currentTimeMillis() / 1000 + timeOffset;
    }

    static boolean takePushRepeat() {
        boolean repeat = pushRepeats > 0;
        pushRepeats = 0;
        return repeat;
    }

    /**
     * One request as received; reply and fail answer it, at once or later.
     */
    static final class Request {
        final Conn conn;
        final int seq;
        final String cmd;
        final String uin;
        final byte enc;
        final byte[] key;
        final byte[] body;
        final ImSessions.User user;

        Request(Conn conn, int seq, String cmd, String uin, byte enc, byte[] key, byte[] body, ImSessions.User user) {
            this.conn = conn;
            this.seq = seq;
            this.cmd = cmd;
            this.uin = uin;
            this.enc = enc;
            this.key = key;
            this.body = body;
            this.user = user;
        }

        void reply(MessageMicro<?> msg) {
            reply(msg.toByteArray());
        }

        void reply(byte[] payload) {
            conn.send(seq, 0, "", cmd, uin, enc, key, payload);
        }

        void fail(int retCode, String retStr) {
            conn.send(seq, retCode, retStr, cmd, uin, enc, key, new byte[0]);
        }
    }

    /**
     * One client link: a reader thread and serialized writes.
     */
    static final class Conn extends Thread {
        private final Socket socket;
        private final byte[] cookie;
        private OutputStream out;

        Conn(Socket socket) {
            super("ImServerConn");
            setDaemon(true);
            this.socket = socket;
            this.cookie = ("link-" + CONN_IDS.incrementAndGet()).getBytes(StandardCharsets.US_ASCII);
        }

        @Override
        public void run() {
            try {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int total = in.readInt();
                    if (total < 4 || total > 1024 * 1024) {
                        break;
                    }
                    byte[] rest = new byte[total - 4];
                    in.readFully(rest);
                    if (total == 21 && ByteBuffer.wrap(rest).getInt() == PING_MAGIC) {
                        write(ByteBuffer.allocate(total).putInt(total).put(rest).array());
                    } else {
                        onPacket(ByteBuffer.wrap(rest));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // link gone or garbled: drop it
            } finally {
                close();
            }
        }

        private void onPacket(ByteBuffer packet) {
            packet.getInt();
            byte enc = packet.get();
            byte[] d2 = lengthPrefixed(packet);
            packet.get();
            String uin = new String(lengthPrefixed(packet), StandardCharsets.US_ASCII);
            byte[] encrypted = new byte[packet.remaining()];
            packet.get(encrypted);
            ImSessions.User user = enc == 1 ? ImSessions.byTicket(d2, uin) : null;
            byte[] key = user != null ? user.d2key : EMPTY_KEY;
            if (enc == 1 && user == null) {
                return;
            }
            byte[] plain = decrypt(encrypted, key);
            if (plain == null) {
                return;
            }
            ByteBuffer head = ByteBuffer.wrap(plain);
            int headLen = head.getInt();
            int seq = head.getInt();
            head.position(28);
            lengthPrefixed(head);
            String cmd = new String(lengthPrefixed(head), StandardCharsets.US_ASCII);
            byte[] body = new byte[Math.max(0, plain.length - headLen - 4)];
            System.arraycopy(plain, Math.min(plain.length, headLen + 4), body, 0, body.length);
            synchronized (LOCK) {
                COUNTS.merge(cmd, 1, Integer::sum);
                String muteKey = (user == null ? "" : user.id) + "|" + cmd;
                Integer muted = MUTED.get(muteKey);
                if (muted != null && muted > 0) {
                    MUTED.put(muteKey, muted - 1);
                    return;
                }
            }
            Request request = new Request(this, seq, cmd, uin, enc, key, body, user);
            try {
                if (!ImSessions.handle(request) && !ImGroups.handle(request)) {
                    request.fail(1, "unknown command " + cmd);
                }
            } catch (Exception e) {
                request.fail(1, "bad request: " + e);
            }
        }

        /**
         * Writes an answer (seq of the request) or a push (seq 0).
         */
        void send(int seq, int retCode, String retStr, String cmd, String uin, byte enc, byte[] key, byte[] payload) {
            byte[] ret = retStr.getBytes(StandardCharsets.UTF_8);
            byte[] cmdBytes = cmd.getBytes(StandardCharsets.US_ASCII);
            int headLen = 4 + 4 + 4 + 4 + ret.length + 4 + cmdBytes.length + 4 + cookie.length;
            ByteBuffer plain = ByteBuffer.allocate(headLen + 4 + payload.length);
            plain.putInt(headLen).putInt(seq).putInt(retCode);
            plain.putInt(4 + ret.length).put(ret);
            plain.putInt(4 + cmdBytes.length).put(cmdBytes);
            plain.putInt(4 + cookie.length).put(cookie);
            plain.putInt(4 + payload.length).put(payload);
            ByteBuffer encrypted = ByteBuffer.allocate(Crypt.encryptLen(plain.capacity()));
            Crypt.encrypt(plain, plain.capacity(), key, encrypted);
            byte[] uinBytes = uin.getBytes(StandardCharsets.US_ASCII);
            int total = 4 + 4 + 1 + 1 + 4 + uinBytes.length + encrypted.capacity();
            ByteBuffer packet = ByteBuffer.allocate(total);
            packet.putInt(total).putInt(2000).put(enc).put((byte) 0).putInt(4 + uinBytes.length).put(uinBytes);
            packet.put(encrypted.array());
            write(packet.array());
        }

        private synchronized void write(byte[] data) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException | RuntimeException e) {
                close();
            }
        }

        void close() {
            CONNS.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            ImSessions.onClosed(this);
        }

        private static byte[] lengthPrefixed(ByteBuffer buf) {
            byte[] bytes = new byte[buf.getInt() - 4];
            buf.get(bytes);
            return bytes;
        }

        private static byte[] decrypt(byte[] encrypted, byte[] key) {
            if (encrypted.length < 16 || encrypted.length % 8 != 0) {
                return null;
            }
            ByteBuffer plain = ByteBuffer.allocate(encrypted.length);
            int len = Crypt.decrypt(ByteBuffer.wrap(encrypted), encrypted.length, key, plain);
            if (len < 0) {
                return null;
            }
            byte[] out = new byte[len];
            System.arraycopy(plain.array(), 0, out, 0, len);
            return out;
        }
    }
}
