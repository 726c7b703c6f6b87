// Stand-in for the Juphoon cloud SDK (com.juphoon.cloud, not served). No media or signalling
// server is reached: calls are kept as items here, and adding, answering and ending them reports
// onCallItemAdd/Update/Remove on the main thread, so the app's call screens follow the states.
// A peer's call reaches the client through receive() (what the cloud delivers when the peer dials);
// answering it connects and then talks, as the caller is there.
package com.juphoon.cloud;

import java.util.ArrayList;
import java.util.List;

public class JCCall {
    private final JCClient client;
    private final JCMediaDevice mediaDevice;
    private final JCCallCallback callback;
    private final List<JCCallItem> callItems = new ArrayList<>();

    private JCCall(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        this.client = client;
        this.mediaDevice = mediaDevice;
        this.callback = callback;
    }

    public static JCCall create(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        return new JCCall(client, mediaDevice, callback);
    }

    public List<JCCallItem> getCallItems() {
        return callItems;
    }

    public boolean call(String userId, boolean video, String extraParam) {
        if (client.getState() != JCClient.STATE_LOGINED || userId == null || userId.isEmpty()) {
            return false;
        }
        for (JCCallItem item : callItems) {
            item.active = false;
        }
        JCCallItem item = new JCCallItem(userId, JCCallItem.DIRECTION_OUT, video, extraParam);
        item.active = true;
        return add(item);
    }

    /** A call from userId reaching this signed-in client: an incoming pending item, reported by onCallItemAdd. */
    public boolean receive(String userId, boolean video) {
        if (client.getState() != JCClient.STATE_LOGINED || userId == null || userId.isEmpty()) {
            return false;
        }
        JCCallItem item = new JCCallItem(userId, JCCallItem.DIRECTION_IN, video, "");
        item.active = getCallItems().isEmpty();
        return add(item);
    }

    /** Lists the item and reports it by onCallItemAdd on the main thread. */
    private boolean add(final JCCallItem item) {
        callItems.add(item);
        client.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallItemAdd(item);
            }
        });
        return true;
    }

    public boolean answer(final JCCallItem item, boolean video) {
        if (item == null || !callItems.contains(item) || item.direction != JCCallItem.DIRECTION_IN
                || item.state != JCCallItem.STATE_PENDING) {
            return false;
        }
        item.active = true;
        item.state = JCCallItem.STATE_CONNECTING;
        item.uploadVideoStreamSelf = video;
        client.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallItemUpdate(item);
                if (item.state == JCCallItem.STATE_CONNECTING) {
                    item.state = JCCallItem.STATE_TALKING;
                    callback.onCallItemUpdate(item);
                }
            }
        });
        return true;
    }

    public boolean term(final JCCallItem item, final int reason, final String description) {
        if (item == null || !callItems.remove(item)) {
            return false;
        }
        item.active = false;
        item.reason = reason;
        item.state = item.state == JCCallItem.STATE_TALKING ? JCCallItem.STATE_OK : JCCallItem.STATE_CANCEL;
        client.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallItemRemove(item, reason, description);
            }
        });
        return true;
    }

    public boolean enableUploadVideoStream(final JCCallItem item) {
        if (item == null || !callItems.contains(item)) {
            return false;
        }
        item.uploadVideoStreamSelf = !item.uploadVideoStreamSelf;
        client.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallItemUpdate(item);
            }
        });
        return true;
    }

    /** Call statistics as the SDK's JSON text; nothing is measured without the media engine. */
    public String getStatistics() {
        return "{}";
    }
}
