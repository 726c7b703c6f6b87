/*
 * Stand-in for the app's backend server: the service that keeps the families' accounts and
 * commands the watches. It is not rebuilt; this plain stand-in lets the app's own code run against
 * this machine (TeemoServerType.CUSTOMIZE with the host kept by utils/URLSP, ports from URLs.init).
 *
 * Start: java backend.StandInServer DATA KEYSTORE [HOST]   (HOST defaults to 127.0.0.1)
 *    or: StandInServer.start(dataDir, host, keystore) from a Java program, and stop() when done.
 *    KEYSTORE is the key the build makes (target/backend/server.p12, for 127.0.0.1 and localhost),
 *    whose certificate the app pins (the assets ip.cer and cacerts1029 made with it).
 * Helper: java backend.StandInServer --encrypt|--decrypt KEY TEXT  prints NativeUtils.encrypt /
 *    decrypt (KEY 1 is Utils.encryptWatch/decryptWatch, used for "geo" fields), to write data files.
 *
 * HTTP on 58080 and HTTPS on 50443:
 *   the answer to a request for PATH is the file DATA/PATH as it is (repeated slashes count as one,
 *   the query is ignored), e.g. GET /user/info/get.do?token=... answers DATA/user/info/get.do.
 *   The app reads {"code":200,"message":"...","data":{...}} (http/entity/HttpData). A request with
 *   no file gets HTTP 200 {"code":404,"message":"..."}: the app's own API-error path (ApiException).
 *   Each request is printed and appended as one line to DATA/requests.log (protocol, method, path,
 *   query, Content-Type, body, answer file). The ports take each connection and hand it, its
 *   request path's leading slashes made one (the app's DOMAINS_NAME + "/..." begins "//", which the
 *   JDK's HttpServer refuses since 17.0.21), to a plain HttpServer behind, one request a connection.
 * TCP on 59093, TLS with the same certificate (tcp/TCPSocket.connectTls). Frames as
 *   tcp/bean/DataWrapper: 3-byte big-endian length (of version + type + body), version, type, body;
 *   bodies are plain JSON (Constants.encryptTcp is never set), a chat body (type 122) is a 2-byte
 *   JSON length, the JSON, then a payload. Answers: ping (type 1) -> pong (type 2), login (type 64)
 *   -> {"status":1}, any other packet with an "id" except an ack -> ack (type 3) {"id","type"}.
 *   Packets are logged like requests. Push: a file dropped into DATA/push/ whose name starts with the
 *   packet type (e.g. 122-chat.json, 12-location.json) is sent to every connected client, then
 *   moved to DATA/push/sent/ (files wait while no client is connected); for type 122 the file holds
 *   the JSON header, the server adds its length.
 *
 * The example folder stubs/backend/example/ (copy it, the server writes into DATA) answers the
 * start: login/passport/login.do (token "example-token", user 10001, whatever passport id and
 * token were given), user/info/get.do (profile done, phone set, family 20001 with parents 10001 and
 * 10002 and baby 30001 bound), timo/status.do (watch 30001 online, its position modes, headlines and stories allowed),
 * baby/profile/update.do (the child's profile saved), geo/config/get.do and set.do (the watch's
 * position modes), single/geo/sync.do and geo/sync.do (its location, as the home and the location
 * screen ask for it; the "geo" value is --encrypt 1 of {"latitude":"39.9087","longitude":"116.3975","range":30,
 * "stamp":1765870000000,"mode":1}); story2/v2/albums.do and story2/album_track.do (two albums, an
 * album's two tracks; their covers and sound are the files story2/cover.png and story2/story.wav, a
 * 10 s silence, served as any file), media/send.do (a track sent to the watch) and voicechanger/get.do
 * for the story page; alarm/info.do and alarmring/list.do
 * (an alarm of the watch, two rings; their sounds are alarmring/morning.amr and alarmring/birds.amr,
 * a bell and birdsong of 1 s in AMR), timo/feature/support.do (habits supported) and timo/bind/request.do
 * (a new watch, online, to bind: the scan of stubs/backend/scan/camera.png); kankan/config.do
 * (the news tab's channels 热点 and 科学), kankan/adlist.do (no ads) and discover_agent/getlist (two
 * news, each channel's; asked of the feed's host, which http/interceptor/HostSelectionInterceptor
 * turns to the server of the app's setting) for the 更多 tab; timocontact/chatcontacts/getall.do
 * (the family chat 20001 of 10001 and 30001) and favor/e1/list.do (two collected voices, 1 s and 3 s, and a text);
 * social/feed/list.do (two posts, the user's own first) and social/comment/reply.do (the post's comments
 * after the user's comment 真开心) for the social tab; ai/exam/judge.do (a checked maths picture: two sums, both
 * right) for the maths check.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class StandInServer {
    public static final int HTTP_PORT = 58080;
    public static final int HTTPS_PORT = 50443;
    public static final int TCP_PORT = 59093;
    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"?([^\",}\\s]*)");
    private static final Pattern PUSH = Pattern.compile("(\\d+)\\D.*|(\\d+)");

    private final File data;
    private final HttpServer http;
    private final HttpServer https;
    private final ServerSocket httpFront;
    private final ServerSocket httpsFront;
    private final SSLServerSocket tcp;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        if (args.length == 3 && args[0].matches("--(en|de)crypt")) {
            int key = Integer.parseInt(args[1]);
            System.out.println(args[0].equals("--encrypt")
                    ? Base64.getEncoder().encodeToString(crypt(args[2].getBytes(StandardCharsets.UTF_8), key))
                    : new String(crypt(Base64.getMimeDecoder().decode(args[2]), key), StandardCharsets.UTF_8));
            return;
        }
        if (args.length < 2) {
            System.err.println("usage: java backend.StandInServer DATA KEYSTORE [HOST]   (KEYSTORE: target/backend/server.p12)");
            System.exit(2);
        }
        start(new File(args[0]), args.length > 2 ? args[2] : "127.0.0.1", new File(args[1]));
    }

    public static StandInServer start(File dataDir, String host, File keystore) throws Exception {
        return new StandInServer(dataDir, host, keystore);
    }

    private StandInServer(File dataDir, String host, File keystore) throws Exception {
        data = dataDir;
        SSLContext ssl = tls(keystore);
        InetAddress address = InetAddress.getByName(host);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpFront = new ServerSocket(HTTP_PORT, 50, address);
        httpsFront = ssl.getServerSocketFactory().createServerSocket(HTTPS_PORT, 50, address);
        daemon(() -> acceptLoop(httpFront, client -> relay(client, http.getAddress())));
        daemon(() -> acceptLoop(httpsFront, client -> relay(client, https.getAddress())));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::answer);
            server.setExecutor(pool);
            server.start();
        }
        tcp = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(TCP_PORT, 50, address);
        daemon(() -> acceptLoop(tcp, this::serve));
        daemon(this::pushLoop);
        System.out.println("stand-in server on " + host + ": http " + HTTP_PORT + ", https " + HTTPS_PORT
                + ", tcp (TLS) " + TCP_PORT + "; answers from " + data + ", log " + new File(data, "requests.log"));
    }

    public void stop() {
        running = false;
        close(httpFront);
        close(httpsFront);
        http.stop(0);
        https.stop(0);
        close(tcp);
        for (Socket client : clients) {
            close(client);
        }
        pool.shutdownNow();
    }

    /** The key and certificate the build made (the app pins that certificate: assets ip.cer, cacerts1029). */
    private static SSLContext tls(File keystore) throws Exception {
        char[] pass = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, pass);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(factory.getKeyManagers(), null, null);
        return ssl;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().toString();
        int mark = target.indexOf('?');
        String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/+", "/");
        String query = mark < 0 ? null : target.substring(mark + 1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        File file = new File(data, path);
        boolean found = !path.contains("..") && file.isFile();
        byte[] answer = found ? Files.readAllBytes(file.toPath())
                : ("{\"code\":404,\"message\":\"stand-in server: no answer file for " + path + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        String text = body.length == 0 ? "-" : type != null && type.startsWith("multipart")
                ? "[" + body.length + " bytes multipart]" : new String(body, StandardCharsets.UTF_8);
        log((exchange.getHttpContext().getServer() == https ? "https " : "http ")
                + exchange.getRequestMethod() + " " + path + " query=" + query + " type=" + type
                + " body=" + text + " -> " + (found ? path.substring(1) : "no file, failure answer"));
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Sends the request line with its path's leading slashes made one, then the rest as it comes. */
    private void relay(Socket client, InetSocketAddress behind) {
        try (Socket in = client; Socket out = new Socket(behind.getAddress(), behind.getPort())) {
            InputStream from = in.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = from.read(); b != -1 && b != '\n'; b = from.read()) {
                line.write(b);
            }
            String first = line.toString(StandardCharsets.ISO_8859_1).replaceFirst(" //+", " /") + "\n";
            OutputStream to = out.getOutputStream();
            to.write(first.getBytes(StandardCharsets.ISO_8859_1));
            daemon(() -> {
                try {
                    from.transferTo(to);
                } catch (IOException ignored) {
                    // the answer is sent and both sides closed
                }
            });
            out.getInputStream().transferTo(in.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Takes the connections of a port and hands each to its handler on a thread of its own. */
    private void acceptLoop(ServerSocket server, Consumer<Socket> handler) {
        while (running) {
            try {
                Socket client = server.accept();
                daemon(() -> handler.accept(client));
            } catch (IOException e) {
                if (running) {
                    log("accept failed on port " + server.getLocalPort() + ": " + e);
                }
            }
        }
    }

    /** Reads the client's frames and answers the handshake, heartbeat and acknowledgements. */
    private void serve(Socket client) {
        clients.add(client);
        log("tcp connected " + client.getRemoteSocketAddress());
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                int length = in.readUnsignedByte() << 16 | in.readUnsignedShort();
                if (length < 2 || length > 1 << 20) {
                    log("tcp <- not a frame (length " + length + "), closing");
                    break;
                }
                byte[] frame = new byte[length];
                in.readFully(frame);
                int type = frame[1] & 0xff;
                String json = json(type, Arrays.copyOfRange(frame, 2, length));
                log("tcp <- type " + type + " version " + frame[0] + " " + json);
                Matcher id = ID.matcher(json);
                if (type == 1) {
                    send(client, 2, new byte[0]);
                } else if (type == 64) {
                    send(client, 64, "{\"status\":1}".getBytes(StandardCharsets.UTF_8));
                } else if (type != 3 && id.find()) {
                    send(client, 3, ("{\"id\":\"" + id.group(1) + "\",\"type\":" + type + "}")
                            .getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            log("tcp closed " + client.getRemoteSocketAddress() + ": " + e);
        }
        clients.remove(client);
        close(client);
    }

    /** The JSON of a body: a chat body (type 122) starts with the 2-byte length of its JSON. */
    private static String json(int type, byte[] body) {
        if (type == 122 && body.length >= 2) {
            int end = Math.min(body.length, 2 + ((body[0] & 0xff) << 8 | body[1] & 0xff));
            body = Arrays.copyOfRange(body, 2, end);
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    private void send(Socket client, int type, byte[] body) throws IOException {
        int length = body.length + 2;
        byte[] frame = new byte[length + 3];
        frame[0] = (byte) (length >> 16);
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        frame[3] = 4;
        frame[4] = (byte) type;
        System.arraycopy(body, 0, frame, 5, body.length);
        synchronized (client) {
            client.getOutputStream().write(frame);
            client.getOutputStream().flush();
        }
        log("tcp -> type " + type + " " + json(type, body));
    }

    /** Sends each file of DATA/push/ named TYPE... to the connected clients, then moves it to sent/. */
    private void pushLoop() {
        File dir = new File(data, "push");
        while (running) {
            try {
                Thread.sleep(1000);
                File[] files = dir.listFiles(File::isFile);
                if (files == null || clients.isEmpty()) {
                    continue;
                }
                Arrays.sort(files);
                for (File file : files) {
                    Matcher name = PUSH.matcher(file.getName());
                    if (!name.matches()) {
                        continue;
                    }
                    int type = Integer.parseInt(name.group(1) != null ? name.group(1) : name.group(2));
                    byte[] body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim()
                            .getBytes(StandardCharsets.UTF_8);
                    if (type == 122) {
                        byte[] chat = new byte[body.length + 2];
                        chat[0] = (byte) (body.length >> 8);
                        chat[1] = (byte) body.length;
                        System.arraycopy(body, 0, chat, 2, body.length);
                        body = chat;
                    }
                    for (Socket client : clients) {
                        try {
                            send(client, type, body);
                        } catch (IOException e) {
                            log("tcp push failed: " + e);
                        }
                    }
                    File sent = new File(dir, "sent");
                    sent.mkdirs();
                    Files.move(file.toPath(), new File(sent, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (InterruptedException | IOException e) {
                log("push: " + e);
            }
        }
    }

    /** The cipher of the native library teemoutil (NativeUtils.a/b): XOR with a xorshift32 stream. */
    static byte[] crypt(byte[] in, int key) {
        int s = key * 0x9E3779B1 ^ 0x9E3779B9;
        if (s == 0) {
            s = 1;
        }
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            s ^= s << 13;
            s ^= s >>> 17;
            s ^= s << 5;
            out[i] = (byte) (in[i] ^ (s >>> 24));
        }
        return out;
    }

    private synchronized void log(String line) {
        line = Instant.now() + " " + line.replace('\n', ' ').replace('\r', ' ');
        System.out.println(line);
        try (Writer out = new FileWriter(new File(data, "requests.log"), StandardCharsets.UTF_8, true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            System.err.println("cannot write the log: " + e);
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "stand-in-server");
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
