/*
 * Stand-in for the OKWP chat server that the native libnativeim talks to (the real server is not
 * available; its client side is replaced by stubs/nativeim/nativeim.c). A small server on
 * loopback: it logs users in, relays messages between logged-in users, keeps messages for users
 * that are away (sent to them right after their next login) and the whole history, and answers
 * contacts and user info. Users come from a JSON data file that the run or test gives it:
 *   {"users":[{"id":1001,"name":"...","photo":"http://...","password":"...",
 *              "tickets":["..."],"contacts":[1002]}]}
 * A user logs in with the password, one of the tickets, or a session ticket that the shop API
 * stand-in (stub.shopapi.ShopApiServer, same JVM) handed out to the user of that id at login (or the
 * password that login took, in the DES form the app sent and keeps); a
 * shop user missing from the file is added at such a login (name: the id). Given the shop
 * stand-in (shop(...)), it also knows every user of the shop's data as the data stands when asked
 * (one added by a sign-up too), named by its shop name (shopName, else userName) with its photo.
 * Messages go to any user known so far (in the file, of the shop's data, or signed in with a
 * shop ticket); one not signed in gets them at his next login.
 *
 * Start: java -cp <app classes>:fastjson.jar stub.okwp.OkwpServer <data file> [port]
 *        (port 7700 by default, bound to 127.0.0.1); the app reaches it with
 *        -Dixnotia.im.host=127.0.0.1 (and -Dixnotia.im.port=<port> for another port).
 *
 * Wire format (the same text heads stubs/nativeim/nativeim.c)
 * -----------------------------------------------------------
 * One TCP connection per client. Every packet is a frame:
 *     u32 length (big endian, bytes that follow) | u8 command | fields
 * Field types: i8, i16, i32, i64 big endian; str and bytes = u32 length + raw bytes
 * (str is UTF-8). Time values are milliseconds since 1970; the server gives each stored
 * message a unique time, which is also its "serverMsgId".
 *
 * client -> server
 *   0x01 LOGIN       str device, str secret (password or session ticket), i64 userId
 *   0x02 MSG         i32 packetId, i64 toUserId, i16 type (101 text, 102 link, 103 image,
 *                    104 product link, 105 shop link), str preview, bytes content
 *   0x03 HISTORY     i64 peerId, i64 from, i64 to   messages between the user and peerId
 *                    with from <= time < to (to 0: no upper bound), newest first, at most
 *                    100 per request
 *   0x04 USERINFO    i32 packetId, i32 n, n x i64 userId
 *   0x05 CONTACTS    (no fields)
 *   0x06 SETCONTACT  i64 userId                     adds a contact
 *   0x07 PING        (no fields)
 * server -> client
 *   0x81 LOGIN_ACK   i8 result (1 ok, 2 server unavailable, 3 wrong user or secret)
 *   0x82 MSG_ACK     i32 packetId, i8 result (1 stored, 0 refused), i64 time
 *   0x83 USER_MSG    i32 msgId, i64 fromId, i16 type, bytes content, i64 time   (live)
 *   0x84 OFFLINE_MSG same fields; sent right after LOGIN_ACK for messages that came
 *                    while the user was away
 *   0x85 HISTORY_ITEM i16 total, i16 index (1..total), i32 msgId, i64 senderId,
 *                    i64 receiverId, i16 type, bytes content, i64 time
 *   0x86 HISTORY_END i16 0, i64 userId, i64 peerId  (no (more) history)
 *   0x87 USER_INFO   i64 userId, str name, str photoUrl
 *   0x88 CONTACT     i64 userId (one frame per contact)
 *   0x89 PONG        (no fields)
 * A connection that has not logged in gets no answer to anything but LOGIN.
 */
package stub.okwp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OkwpServer {
    public static final int DEFAULT_PORT = 7700;
    private static final int HISTORY_PAGE = 100;

    static class User {
        long id;
        String name;
        String photo;
        String password;
        Set<String> tickets = new LinkedHashSet<>();
        Set<Long> contacts = new LinkedHashSet<>();
    }

    /** A stored message. */
    public static class Msg {
        public final int id;
        public final long from;
        public final long to;
        public final short type;
        public final String preview;
        public final byte[] content;
        public final long time;

        Msg(int id, long from, long to, short type, String preview, byte[] content, long time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
            this.preview = preview;
            this.content = content;
            this.time = time;
        }
    }

    private final Map<Long, User> users = new HashMap<>();
    private final Map<Long, Session> online = new HashMap<>();
    private final Map<Long, List<Msg>> offline = new HashMap<>();
    private final List<Msg> history = new ArrayList<>();
    private final Set<Session> sessions = new LinkedHashSet<>();
    private ServerSocket serverSocket;
    private int nextMsgId = 1;
    private long lastTime = 0;
    private stub.shopapi.ShopApiServer shop;

    public OkwpServer(File dataFile) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            User u = new User();
            u.id = o.getLongValue("id");
            u.name = o.getString("name");
            u.photo = o.getString("photo");
            u.password = o.getString("password");
            JSONArray tickets = o.getJSONArray("tickets");
            for (int j = 0; tickets != null && j < tickets.size(); j++) {
                u.tickets.add(tickets.getString(j));
            }
            JSONArray contacts = o.getJSONArray("contacts");
            for (int j = 0; contacts != null && j < contacts.size(); j++) {
                u.contacts.add(contacts.getLong(j));
            }
            users.put(u.id, u);
        }
    }

    /** Listens on 127.0.0.1:port (0 picks a free port, see getPort). */
    public synchronized void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "okwp-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Knows the users of this shop stand-in's data too (see the head). */
    public synchronized void shop(stub.shopapi.ShopApiServer shop) {
        this.shop = shop;
    }

    /** The user of this id: from the file, signed in, or (added now) of the shop's data; else null. */
    private synchronized User user(long id) {
        if (!users.containsKey(id) && shop != null) {
            synchronized (shop) {   // the shop's requests change its records under this lock
                for (Object o : shop.records("users")) {
                    JSONObject r = (JSONObject) o;
                    if (r.getLongValue("userId") == id) {
                        User u = new User();
                        u.id = id;
                        u.name = r.getString(r.getString("shopName") == null ? "userName" : "shopName");
                        u.photo = r.getString("photo");
                        users.put(id, u);
                        break;
                    }
                }
            }
        }
        return users.get(id);
    }

    public void stop() {
        List<Session> all;
        synchronized (this) {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException ignored) {
            }
            all = new ArrayList<>(sessions);
        }
        for (Session s : all) {
            s.close();
        }
    }

    /** Every message stored so far, oldest first. */
    public synchronized List<Msg> messages() {
        return new ArrayList<>(history);
    }

    /** Whether a link is signed in as this user (messages to him are sent down it, else they wait). */
    public synchronized boolean online(long userId) {
        return online.containsKey(userId);
    }

    private void acceptLoop() {
        while (true) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            final Session session = new Session(socket);
            synchronized (this) {
                sessions.add(session);
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    session.run();
                }
            }, "okwp-session");
            t.setDaemon(true);
            t.start();
        }
    }

    private synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    // ---------- requests ----------

    private void login(Session s, String secret, long userId) throws IOException {
        User u;
        boolean shopTicket = String.valueOf(userId).equals(stub.shopapi.ShopApiServer.ticketUser(secret));
        synchronized (this) {
            u = user(userId);
            if (u == null && shopTicket) {
                // a shop user missing from the file (or just signed up): known from now on
                u = new User();
                u.id = userId;
                u.name = String.valueOf(userId);
                users.put(userId, u);
            }
        }
        boolean ok = u != null && secret != null && !secret.isEmpty()
                && (secret.equals(u.password) || u.tickets.contains(secret) || shopTicket);
        if (!ok) {
            s.send(new Frame(0x81).i8(3));
            return;
        }
        List<Msg> waiting;
        Session old;
        synchronized (this) {
            old = online.put(userId, s);
            s.userId = userId;
            waiting = offline.remove(userId);
        }
        if (old != null && old != s) {
            old.close();
        }
        s.send(new Frame(0x81).i8(1));
        if (waiting != null) {
            for (Msg m : waiting) {
                s.send(new Frame(0x84).i32(m.id).i64(m.from).i16(m.type).bytes(m.content).i64(m.time));
            }
        }
    }

    private void message(Session s, int packetId, long to, short type, String preview, byte[] content) throws IOException {
        Msg m = null;
        Session target = null;
        synchronized (this) {
            if (user(to) != null) {
                m = new Msg(nextMsgId++, s.userId, to, type, preview, content, nextTime());
                history.add(m);
                target = online.get(to);
                if (target == null) {
                    List<Msg> queue = offline.get(to);
                    if (queue == null) {
                        queue = new ArrayList<>();
                        offline.put(to, queue);
                    }
                    queue.add(m);
                }
            }
        }
        if (m == null) {
            s.send(new Frame(0x82).i32(packetId).i8(0).i64(System.currentTimeMillis()));
            return;
        }
        s.send(new Frame(0x82).i32(packetId).i8(1).i64(m.time));
        if (target != null) {
            target.send(new Frame(0x83).i32(m.id).i64(m.from).i16(m.type).bytes(m.content).i64(m.time));
        }
    }

    private void history(Session s, long peer, long from, long to) throws IOException {
        List<Msg> page = new ArrayList<>();
        synchronized (this) {
            for (int i = history.size() - 1; i >= 0 && page.size() < HISTORY_PAGE; i--) {
                Msg m = history.get(i);
                boolean between = (m.from == s.userId && m.to == peer) || (m.from == peer && m.to == s.userId);
                if (between && m.time >= from && (to == 0 || m.time < to)) {
                    page.add(m);
                }
            }
        }
        if (page.isEmpty()) {
            s.send(new Frame(0x86).i16(0).i64(s.userId).i64(peer));
            return;
        }
        for (int i = 0; i < page.size(); i++) {
            Msg m = page.get(i);
            s.send(new Frame(0x85).i16(page.size()).i16(i + 1).i32(m.id).i64(m.from).i64(m.to).i16(m.type)
                    .bytes(m.content).i64(m.time));
        }
    }

    private void userInfo(Session s, long[] ids) throws IOException {
        for (long id : ids) {
            User u;
            u = user(id);
            if (u != null) {
                s.send(new Frame(0x87).i64(u.id).str(u.name).str(u.photo));
            }
        }
    }

    private void contacts(Session s) throws IOException {
        List<Long> ids;
        synchronized (this) {
            ids = new ArrayList<>(users.get(s.userId).contacts);
        }
        for (long id : ids) {
            s.send(new Frame(0x88).i64(id));
        }
    }

    private synchronized void addContact(Session s, long id) {
        if (user(id) != null) {
            users.get(s.userId).contacts.add(id);
        }
    }

    // ---------- connections ----------

    class Session {
        final Socket socket;
        final OutputStream out;
        long userId = 0;

        Session(Socket socket) {
            this.socket = socket;
            OutputStream o = null;
            try {
                o = socket.getOutputStream();
            } catch (IOException ignored) {
            }
            this.out = o;
        }

        synchronized void send(Frame f) throws IOException {
            out.write(f.toBytes());
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int len = in.readInt();
                    if (len < 1 || len > 16 * 1024 * 1024) {
                        break;
                    }
                    byte[] frame = new byte[len];
                    in.readFully(frame);
                    handle(new Reader(frame));
                }
            } catch (EOFException ignored) {
            } catch (IOException ignored) {
            } finally {
                close();
                synchronized (OkwpServer.this) {
                    sessions.remove(this);
                    if (userId != 0 && online.get(userId) == this) {
                        online.remove(userId);
                    }
                }
            }
        }

        private void handle(Reader r) throws IOException {
            int cmd = r.u8();
            if (cmd == 0x01) {
                r.str();   // device id
                String secret = r.str();
                login(this, secret, r.i64());
                return;
            }
            if (userId == 0) {
                return;
            }
            switch (cmd) {
                case 0x02: {
                    int packetId = r.i32();
                    long to = r.i64();
                    short type = r.i16();
                    String preview = r.str();
                    message(this, packetId, to, type, preview, r.bytes());
                    break;
                }
                case 0x03:
                    history(this, r.i64(), r.i64(), r.i64());
                    break;
                case 0x04: {
                    r.i32();   // packet id
                    long[] ids = new long[r.i32()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = r.i64();
                    }
                    userInfo(this, ids);
                    break;
                }
                case 0x05:
                    contacts(this);
                    break;
                case 0x06:
                    addContact(this, r.i64());
                    break;
                case 0x07:
                    send(new Frame(0x89));
                    break;
                default:
                    break;
            }
        }
    }

    /** Reads the fields of one frame. */
    static class Reader {
        private final DataInputStream in;

        Reader(byte[] frame) {
            in = new DataInputStream(new java.io.ByteArrayInputStream(frame));
        }

        int u8() throws IOException {
            return in.readUnsignedByte();
        }

        short i16() throws IOException {
            return in.readShort();
        }

        int i32() throws IOException {
            return in.readInt();
        }

        long i64() throws IOException {
            return in.readLong();
        }

        byte[] bytes() throws IOException {
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            return b;
        }

        String str() throws IOException {
            return new String(bytes(), StandardCharsets.UTF_8);
        }
    }

    /** Builds one frame: command then fields; toBytes adds the length. */
    static class Frame {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(buf);

        Frame(int cmd) throws IOException {
            out.writeByte(cmd);
        }

        Frame i8(int v) throws IOException {
            out.writeByte(v);
            return this;
        }

        Frame i16(int v) throws IOException {
            out.writeShort(v);
            return this;
        }

        Frame i32(int v) throws IOException {
            out.writeInt(v);
            return this;
        }

        Frame i64(long v) throws IOException {
            out.writeLong(v);
            return this;
        }

        Frame bytes(byte[] b) throws IOException {
            out.writeInt(b == null ? 0 : b.length);
            if (b != null) {
                out.write(b);
            }
            return this;
        }

        Frame str(String s) throws IOException {
            return bytes(s == null ? null : s.getBytes(StandardCharsets.UTF_8));
        }

        byte[] toBytes() throws IOException {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(all);
            d.writeInt(buf.size());
            buf.writeTo(all);
            return all.toByteArray();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: OkwpServer <data file> [port]");
            System.exit(2);
        }
        OkwpServer server = new OkwpServer(new File(args[0]));
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        System.out.println("OKWP server listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
