/*
 * Wraps one plain or TLS socket that carries length-prefixed frames. connect or connectTls opens
 * the socket and sets up the data streams. write sends bytes already framed by
 * DataWrapper.createPacket, and read blocks in a loop, cutting incoming bytes into frames and
 * handing each parsed DataWrapper to the callback. The socket and both streams are shared fields:
 * connect, isConnected, isOutputShutdown and disconnect lock on this object, while write and read
 * use the stream fields directly. disconnect clears all three fields and always ends with
 * callback.tcpDisconnect.
 */
package com.evrovan.upd.x1.tcp;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.tcp.bean.DataWrapper;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NativeUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class TCPSocket {
    private final String TAG = TCPSocket.class.getSimpleName() + "_X1_Tcp";
    /**
     * Replaced on each connect call and set to null by disconnect.
     */
    private Socket mSocket;

    private DataInputStream in;
    private DataOutputStream out;
    private TCPSocketCallback callback;

    public TCPSocket(TCPSocketCallback tcpSocketCallback) {
        callback = tcpSocketCallback;
    }

    /**
     * Opens a plain TCP connection; timeout is the connect timeout in milliseconds, where 0 means
     * no limit. Connect failures are thrown to the caller, and mSocket is left holding the
     * unconnected socket.
     */
    public synchronized void connect(String serverIp, int tcpPort, int timeout) throws Exception {
        mSocket = new Socket();

        InetSocketAddress sockaddr = new InetSocketAddress(serverIp, tcpPort);
        // Set before connecting so small frames go out at once instead of being held back by
        // Nagle's algorithm.
        mSocket.setTcpNoDelay(true);
        mSocket.connect(sockaddr, timeout);

        Logu.d(TAG, "TCP连接成功: ip=" + serverIp + " port=" + tcpPort);

        if (isConnected()) {
            InetAddress inetAddress = mSocket.getInetAddress();
            if (inetAddress != null) {
                Logu.d(TAG, "TCP address: " + inetAddress.toString());
            }
            // Streams are created only after a successful connect; while they are null, write
            // returns false and read returns at once.
            out = new DataOutputStream(mSocket.getOutputStream());
            in = new DataInputStream(mSocket.getInputStream());
        }

    }

    /**
     * Opens a TLS connection that trusts the certificates in the bundled BKS store. Loading the
     * store runs outside the lock; only socket creation and the handshake hold it.
     */
    public void connectTls(String serverIp, int tcpPort) throws Exception {
        String clientKeyStorePassword = NativeUtils.getTls();
        char[] passphrase = clientKeyStorePassword.toCharArray();
        Logu.d(TAG, "加载证书");

        KeyStore ksTrust = KeyStore.getInstance("BKS");

        // The store is read from the app's assets, and the stream is closed even when load fails,
        // for example on a wrong password.
        InputStream caIn = AppContext.getContext().getApplicationContext().getResources().getAssets().open("cacerts1029");
        try {
            ksTrust.load(caIn, passphrase);
        } finally {
            caIn.close();
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
        tmf.init(ksTrust);
        TrustManager[] xtm = tmf.getTrustManagers();
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, xtm, null);


        Logu.d(TAG, "创建 socket 并连接");
        SSLSocketFactory sslsocketfactory = sc.getSocketFactory();
        synchronized (this) {
            // createSocket connects immediately, with no connect timeout set here. The handshake
            // checks that the certificate names serverIp.
            SSLSocket sslSocket = (SSLSocket) sslsocketfactory.createSocket(serverIp, tcpPort);
            mSocket = sslSocket;
            SSLParameters sslParameters = sslSocket.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParameters);
            // The handshake runs here, so certificate or host name failures are thrown from
            // connectTls rather than on the first write.
            sslSocket.startHandshake();
            if (isConnected()) {
                out = new DataOutputStream(mSocket.getOutputStream());
                in = new DataInputStream(mSocket.getInputStream());

                Logu.d(TAG, "TCP连接成功 tls: ip=" + serverIp + " port=" + tcpPort);

                InetAddress inetAddress = mSocket.getInetAddress();
                if (inetAddress != null) {
                    LogUtil.i(TAG, "TCP address: " + inetAddress.toString());
                }
            }
        }
    }


    /**
     * True only while a socket exists, is not closed and has been connected.
     */
    public synchronized boolean isConnected() {
        if (mSocket != null && !mSocket.isClosed()) {
            return mSocket.isConnected();
        } else {
            return false;
        }


    }

    /**
     * Reports true when there is no open socket, and false if the check itself throws.
     */
    public synchronized boolean isOutputShutdown() {
        try {
            if (mSocket != null && !mSocket.isClosed()) {
                return mSocket.isOutputShutdown();
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Not synchronized, and sends the bytes as given, so callers pass a whole frame from
     * DataWrapper.createPacket. The flush after each write pushes the frame out immediately.
     */
    public boolean write(byte[] data) throws IOException {
        if (out != null) {
            out.write(data);
            out.flush();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Closes the streams and the socket, logging any close failure instead of throwing it. The
     * finally block always calls tcpDisconnect and clears all fields, even when nothing was open.
     */
    public synchronized void disconnect() {
        try {
            if (out != null) {
                // Closing a socket's stream also closes the socket, so the isClosed check below
                // normally finds it already closed.
                out.close();
                Logu.e(TAG, "out close");
            }
            if (in != null) {
                in.close();
                Logu.e(TAG, "in close");
            }
            if (mSocket != null && !mSocket.isClosed()) {
                try {
                    mSocket.close();
                    Logu.e(TAG, "mSocket close");
                } catch (Exception e) {
                    LogUtil.e(TAG, "mSocket.close()", e);
                }
                LogUtil.e(TAG, "TCP断开连接");

            }
            in = null;
            mSocket = null;
        } catch (Exception e) {
            Logu.e(e);
        } finally {
            callback.tcpDisconnect();
            out = null;
            in = null;
            mSocket = null;
        }
    }

    /**
     * Blocks reading frames until the stream ends or in is cleared. IO errors propagate to the
     * caller, including an EOFException when the stream ends inside a frame body. Each frame is
     * handed to the callback on this thread.
     */
    public void read() throws IOException {
        LogUtil.e(TAG, "TCPSocket  start read");
        if (in == null) {
            return;
        }
        byte[] one = new byte[1];
        int index = 0;
        // 3 字节大端长度头
        byte[] dataLength = new byte[3];
        int length = 0;
        int n = -1;
        // Header bytes are read one at a time, and index counts how many of the three have
        // arrived.
        while (in != null && (n = in.read(one)) > 0) {
            if (index < 3) {
                System.arraycopy(one, 0, dataLength, index, n);
                index = index + n;
                if (index == 3) {
                    // Big-endian 24-bit length; for example, bytes 00 01 02 give 258.
                    length = (dataLength[2] & 0xFF) | ((dataLength[1] & 0xFF) << 8) | ((dataLength[0] & 0xFF) << 16);
                }
            }
            // length counts the version, type and body bytes, so the rest of the frame is read in
            // one readFully call.
            if (length > 0) {

                byte[] dataPart = new byte[length];
                in.readFully(dataPart, 0, dataPart.length);
                DataWrapper dp = DataWrapper.parsePacket(dataPart);

                if (dp!=null) {
                    Logu.i(TAG, "Tcp Read成功，" + "type: " + dp.type + " length:" + dp.length + " msg: " +new String(dp.bytes));

                }
                // parsePacket returns null for frames under 2 bytes, and that null is still passed
                // to tcpReceive.
                callback.tcpReceive(dp);

                // Resets the header state for the next frame.
                index = 0;
                dataLength = new byte[3];
                one = new byte[1];
                length = 0;
            }
        }
    }


}
