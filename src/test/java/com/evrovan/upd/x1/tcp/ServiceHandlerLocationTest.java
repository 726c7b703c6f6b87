package com.evrovan.upd.x1.tcp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.tcp.bean.DataWrapper;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class ServiceHandlerLocationTest {

    /**
     * A watch's location pushed (type 12) without its speed and direction is kept as the home map keeps it
     * (LocalVariable.savePosition): the missing values are 0, as the HTTP location's parser leaves them.
     */
    @Test
    public void aPushedLocationWithoutSpeedIsKept() {
        Application app = Host.start();
        final List<PositionBean> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add((PositionBean) intent.getSerializableExtra("appposition"));
            }
        }, new IntentFilter("com.evrovan.x1.tcp.action.LOCATION_UPDATE"));
        DataWrapper packet = new DataWrapper();
        packet.type = 12;
        // the example's location: {"latitude":"39.9087","longitude":"116.3975","range":30,"stamp":...,"mode":1}
        packet.bytes = ("{\"family_id\":\"20001\",\"user_id\":\"30001\",\"geo\":\"ewLK738zjKalFT8q8evAty68v9hAOI2W48G/2UBYYE5Y6wK49"
                + "aZb6wZadeetmiOPehAFYWth2zIH3U57CFmtRrtPOpQLZZwzHgsJcotOUz55oac+PeeD\"}").getBytes(StandardCharsets.UTF_8);
        new ServiceHandler(null, new LinkedBlockingQueue<DataWrapper>(), Looper.getMainLooper()).obtainMessage(2, packet).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("39.9087", got.get(0).getLatitude());
        LocalVariable.getInstance().savePosition("30001", got.get(0));
        assertEquals(0.0, LocalVariable.getInstance().getPosition("30001").getSpeed(), 0.0);
    }

    /** A family chat (type 122) of a kind the app does not know (content type 7) is left out, and the handler goes on. */
    @Test
    public void aChatOfAnUnknownKindIsLeftOut() {
        Application app = Host.start();
        final List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("com.evrovan.x1.tcp.action.VOICE"));
        byte[] head = "{\"id\":\"c77\",\"chat_type\":1,\"content_type\":7,\"from_user_id\":\"30001\",\"content\":{}}"
                .getBytes(StandardCharsets.UTF_8);
        DataWrapper packet = new DataWrapper();
        packet.type = 122;
        packet.bytes = new byte[2 + head.length];
        packet.bytes[0] = (byte) (head.length >> 8);
        packet.bytes[1] = (byte) head.length;
        System.arraycopy(head, 0, packet.bytes, 2, head.length);
        new ServiceHandler(null, new LinkedBlockingQueue<DataWrapper>(), Looper.getMainLooper()).obtainMessage(2, packet).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, got.size());
    }
}
