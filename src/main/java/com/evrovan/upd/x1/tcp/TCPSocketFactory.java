/*
 * Opens the TLS connection, holds its data streams, and frames incoming bytes, reporting connect,
 * disconnect and each received body through TCPSocketCallback. connectTls loads a BKS trust store
 * from an app asset, using the value from NativeUtils.getTls as its password. It connects a plain
 * socket within the timeout, wraps it in SSL, runs the handshake and checks the host name before
 * it publishes mSocket, in and out. write sends one whole packet and flushes it. read parses a
 * 3-byte big-endian length and then that many body bytes, one frame after another. disconnect
 * closes everything, clears the fields and always fires tcpDisconnect.
 */
package com.evrovan.upd.x1.tcp;

import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NativeUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class TCPSocketFactory {
    private final String TAG = TCPSocketFactory.class.getSimpleName();
    private Socket mSocket;
    private DataInputStream in;
    private DataOutputStream out;
    private TCPSocketCallback callback;

    public TCPSocketFactory(TCPSocketCallback callback) {
        this.callback = callback;
    }

    /**
     * Plain TCP variant of connectTls with Nagle disabled; it throws any failure to the caller and
     * does not report it through the callback.
     */
    public void connect(String host, int port, int timeout) throws Exception {
        mSocket = new Socket();
        InetSocketAddress address = new InetSocketAddress(
                host, port);
        mSocket.setTcpNoDelay(true);
        mSocket.connect(address, timeout);
        if (isConnected()) {
            out = new DataOutputStream(
                    mSocket.getOutputStream());
            in = new DataInputStream(
                    mSocket.getInputStream());
            if (isConnected()) {
                callback.tcpConnected();
            }
        }
    }
    public void connectTls(String host, int port, int timeout) throws Exception {

        // Read outside the try, so a failure here is thrown to the caller, while later failures go
        // to the catch below.
        final String tlspwd = NativeUtils.getTls();
        char[] passwd = tlspwd.toCharArray();

        try {

            KeyStore trustStore = KeyStore.getInstance("BKS");
            InputStream certInput = AppContext.getContext().getApplicationContext().getResources().getAssets().open("cacerts1029");

            try {
                trustStore.load(certInput, passwd);
            } finally {
                certInput.close();
            }

            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance("X509");
            tmFactory.init(trustStore);
            TrustManager[] tm = tmFactory.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, tm, null);

            Socket plainSocket = new Socket();
            // The timeout applies only to the TCP connect; the TLS handshake below has no timeout
            // set here.
            plainSocket.connect(new InetSocketAddress(host, port), timeout);
            // autoClose is true, so closing sslSocket also closes plainSocket.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(plainSocket, host, port, true);
            try {
                sslSocket.startHandshake();
            } catch (IOException e) {
                try {
                    sslSocket.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            // Checks the server certificate against host with the platform's default verifier; on
            // a mismatch the socket is closed and the failure reaches the catch below.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
                try {
                    sslSocket.close();
                } catch (IOException ignored) {
                }
                throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
            }
            // Assigned only after the handshake and the host name check succeed, so isConnected()
            // cannot be true for a socket that is not verified.
            mSocket = sslSocket;

            if (isConnected()) {
                out = new DataOutputStream(
                        mSocket.getOutputStream());
                in = new DataInputStream(
                        mSocket.getInputStream());
                if (isConnected()) {
                    callback.tcpConnected();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            callback.tcpDisconnect();
        }
    }

    public boolean isConnected() {
        try {
            return (null != mSocket && !mSocket.isClosed()) ? mSocket.isConnected() : false;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isOutputShutdown() {
        try {
            // A missing or closed socket counts as shut down, so a send loop that checks this
            // stops; an exception reports false.
            return (null != mSocket && !mSocket.isClosed()) ? mSocket.isOutputShutdown() : true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean write(byte[] data) throws IOException {
        if (null != out) {
            out.write(data);
            // Byte 4 is logged as the packet type only when the packet is long enough to contain
            // it.
            if (data.length > 4) {
                byte type = data[4];
                LogUtil.d(TAG + "_X1_Tcp", TAG + ".write tcp write success type ------ :" + type + ", mSocket.isConnected:" + mSocket.isConnected());
            }
            out.flush();
            return true;
        } else {
            LogUtil.d(TAG + "_X1_Tcp", TAG + ".write tcp write out is null -----");
            return false;
        }
    }

    /**
     * The finally block fires tcpDisconnect and clears the fields even if nothing was open or
     * closing failed, so callers always get the callback.
     */
    public void disconnect() {
        try {
            if (null != out) {
                out.close();
            }
            if (null != in) {
                in.close();
            }
            if (null != mSocket && !mSocket.isClosed()) {
                try {
                    mSocket.close();
                } catch (Exception e) {
                    LogUtil.e(TAG, "mSocket.close()---" + e.getMessage());
                }
            }
            LogUtil.e(TAG, "[" + TAG + ".disconnect()" + "] close");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            callback.tcpDisconnect();
            out = null;
            in = null;
            mSocket = null;
        }
    }

    /**
     * Returns at once if no stream is open; otherwise it blocks until end of stream, an
     * IOException, or in being cleared by disconnect.
     */
    public void read() throws IOException {
        LogUtil.e(TAG, TAG + ".read() start read");

        if (null != in) {
            byte[] bytes = new byte[1];
            byte[] bLength = new byte[3];
            //长度头的字节数
            int keyLength = 3;
            int count = 0;
            int length = 0;
            int len = 0;
            // One byte per read; a read of -1 at end of stream ends the loop.
            while (null != in && (len = in.read(bytes)) > 0) {
                // Reset on every byte, so a body is read only in the step that completes the
                // 3-byte header.
                length = 0;
                //逐字节读取3个字节的包body长度（大端）
                if (bytes != null && count < keyLength) {
                    //将读取到的字节信息刷新到bLength
                    System.arraycopy(bytes, 0, bLength, count, len);
                    count++;
                    //是否将消息HEAD全部读完
                    if (count == keyLength) {
                        //消息HEAD中的长度
                        length = (bLength[2] & 0xFF) | ((bLength[1] & 0xFF) << 8) | ((bLength[0] & 0xFF) << 16);
                        count = 0;
                    }
                }

                LogUtil.e(TAG, TAG + ".read() 读取长度 ====lentgh== " + length);
                //调取具体的发送信息处理逻辑
                if (length > 0) {
                    byte[] data = new byte[length];
                    try {
                        // Blocks until all length bytes arrive, so the callback always gets a
                        // whole body.
                        in.readFully(data, 0, data.length);
                        callback.tcpReceive(data);
                        //刷新循环的一些参数
                        count = 0;
                    } catch (Exception e) {
                        Utils.setLog("[" + TAG + ".read()" + " readfully exception]");
                    }
                    // Fresh buffers for the next frame's header.
                    bLength = new byte[keyLength];
                    bytes = new byte[1];
                }
            }

        }
    }


}
