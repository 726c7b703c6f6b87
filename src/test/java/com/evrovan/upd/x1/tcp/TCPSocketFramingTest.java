package com.evrovan.upd.x1.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.tcp.bean.DataWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

/**
 * The watch/IM connection's frames (3-byte big-endian length, version, type, body) as the app writes them
 * (DataWrapper.createPacket through TCPSocket.write) and reads them back from the stream (TCPSocket.read),
 * over a real socket on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TCPSocketFramingTest {

    private final List<DataWrapper> received = new ArrayList<>();
    private int disconnects;

    private final TCPSocketCallback callback = new TCPSocketCallback() {
        @Override
        public void tcpConnected() {
        }

        @Override
        public void tcpReceive(DataWrapper dp) {
            received.add(dp);
        }

        @Override
        public void tcpDisconnect() {
            disconnects++;
        }
    };

    private static DataWrapper packet(int type, String body) {
        DataWrapper dp = new DataWrapper();
        dp.type = type;
        dp.bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        return dp;
    }

    /** An outgoing packet: length counts version + type + body, then the version and the type. */
    @Test
    public void writtenFramesCarryLengthVersionTypeAndBody() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TCPSocket socket = new TCPSocket(callback);
            socket.connect("127.0.0.1", server.getLocalPort(), 3000);
            assertTrue(socket.isConnected());
            try (Socket peer = server.accept()) {
                DataWrapper dp = packet(0x7a, "0123456789");
                assertTrue(socket.write(DataWrapper.createPacket(dp)));
                assertEquals(12, dp.length);
                assertTrue(socket.write(DataWrapper.createPacket(packet(2, null))));

                byte[] frames = new byte[15 + 5];
                new DataInputStream(peer.getInputStream()).readFully(frames);
                assertArrayEquals(new byte[]{0, 0, 12, Constants.TCPVersion, 0x7a}, java.util.Arrays.copyOf(frames, 5));
                assertEquals("0123456789", new String(frames, 5, 10, StandardCharsets.UTF_8));
                assertArrayEquals(new byte[]{0, 0, 2, Constants.TCPVersion, 2}, java.util.Arrays.copyOfRange(frames, 15, 20));
            }
            socket.disconnect();
            assertFalse(socket.isConnected());
            assertFalse(socket.write(new byte[]{1}));
            assertEquals(1, disconnects);
        }
    }

    /** Incoming frames, whole or split, big (length over 255) or empty, each reach the callback once. */
    @Test
    public void readSplitsTheStreamIntoFrames() throws Exception {
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            big.append((char) ('a' + i % 26));
        }
        byte[] first = DataWrapper.createPacket(packet(65, "{\"cmd\":1}"));
        byte[] second = DataWrapper.createPacket(packet(66, big.toString()));
        byte[] third = DataWrapper.createPacket(packet(67, null));

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AtomicReference<Exception> failure = new AtomicReference<>();
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    OutputStream out = s.getOutputStream();
                    out.write(first);
                    out.write(second, 0, 2);   // the header arrives in pieces
                    out.flush();
                    Thread.sleep(50);
                    out.write(second, 2, second.length - 2);
                    out.write(third);
                    out.write(new byte[]{0, 0, 1, Constants.TCPVersion});   // too short to hold a type
                    out.flush();
                } catch (Exception e) {
                    failure.set(e);
                }
            });
            peer.start();
            TCPSocket socket = new TCPSocket(callback);
            socket.connect("127.0.0.1", server.getLocalPort(), 3000);
            socket.read();   // returns when the peer closes
            peer.join(3000);
            assertNull(failure.get());
        }

        assertEquals(4, received.size());
        assertEquals(65, received.get(0).type);
        assertEquals(Constants.TCPVersion, received.get(0).version);
        assertEquals("{\"cmd\":1}", new String(received.get(0).bytes, StandardCharsets.UTF_8));
        assertEquals(66, received.get(1).type);
        assertEquals(big.toString(), new String(received.get(1).bytes, StandardCharsets.UTF_8));
        assertEquals(300, received.get(1).length);
        assertEquals(67, received.get(2).type);
        assertEquals(0, received.get(2).bytes.length);
        assertNull(received.get(3));
    }

    /** A TLS server on a loopback address with the stand-in's key (the pinned certificate, the store Host.start
     * makes the system's trust), each connection's handshake answered. */
    private static ServerSocket tlsServer(String address) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        ServerSocket server = tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName(address));
        new Thread(() -> {
            try (Socket peer = server.accept()) {
                ((SSLSocket) peer).startHandshake();
                peer.getInputStream().read(); // until the app closes
            } catch (Exception e) {
                // the app refused the certificate
            }
        }).start();
        return server;
    }

    /** The pinned certificate (for 127.0.0.1 and localhost) is taken at 127.0.0.1 but refused from a server dialled at 127.0.0.2. */
    @Test
    public void tlsTakesTheCertificateOnlyForTheHostItNames() throws Exception {
        Host.start();
        try (ServerSocket named = tlsServer("127.0.0.1"); ServerSocket other = tlsServer("127.0.0.2")) {
            TCPSocket socket = new TCPSocket(callback);
            socket.connectTls("127.0.0.1", named.getLocalPort());
            assertTrue(socket.isConnected());
            socket.disconnect();
            try {
                new TCPSocket(callback).connectTls("127.0.0.2", other.getLocalPort());
                fail("connected to 127.0.0.2 with a certificate for 127.0.0.1 and localhost");
            } catch (SSLHandshakeException expected) {
                // the handshake refuses the certificate
            }
        }
    }
}
