package com.evrovan.upd.x1.tcp;

import static org.junit.Assert.assertFalse;

import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ConnectThreadTest {

    /** quit() while the thread waits after disConnect() ends it, rather than it dialling once more and waiting on. */
    @Test(timeout = 20000)
    public void quitEndsTheWaitAfterDisconnect() throws Exception {
        Host.start();
        try (ServerSocket closed = new ServerSocket(0)) {
            URLs.tcpConfig = new URLs.TcpConfig("127.0.0.1", closed.getLocalPort()); // nothing listens there once closed
        }
        ConnectThread thread = new ConnectThread(new TCPSocket(null), null);
        thread.disConnect();
        thread.start();
        while (thread.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        thread.quit();
        thread.join(5000);
        assertFalse("the thread still runs", thread.isAlive());
    }
}
