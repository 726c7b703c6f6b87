package com.evmerel.account.base;

import static org.junit.Assert.assertTrue;

import com.evrovan.upd.x1.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** A form value with a space, a plus and a percent reaches the server as it was given. */
    @Test
    public void formPostSendsEachValueAsGiven() throws Exception {
        Process server = Host.startServer(data.getRoot());
        try {
            HashMap<String, String> form = new HashMap<>();
            form.put("v", "a b+c%");
            new HttpConnect(Host.start(), null, null).connect("http://127.0.0.1:" + StandInServer.HTTP_PORT + "/form.do",
                    null, form, HttpConnect.CONNECT_TYPE_HTTPCONNECTION_POST_PARAM, 0, null, null);
            String sent = Host.sent(data.getRoot(), "/form.do"); // the body as the server decodes it
            assertTrue(sent, sent.contains("v=a b+c%"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
