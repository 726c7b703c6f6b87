package com.evrovan.upd.x1.http.utils.subscribers;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.bumptech.glide.request.target.ViewTarget;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.DataNullException;
import com.evrovan.upd.x1.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * How every server call the screens make (HttpPresenter through SubscriberListener) ends on an error:
 * an empty answer is a success without data, a server error code reaches the screen, a network failure
 * reaches neither.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriberListenerTest {

    @Test
    public void errorsAreRoutedAsEmptyDataServerErrorsOrFailures() throws Exception {
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        Host.useServer("127.0.0.1");
        Host.start();
        List<String> seen = new ArrayList<>();
        SubscriberListener<String> listener = new SubscriberListener<String>() {
            @Override
            public void onNext(String data) {
                seen.add("next:" + data);
            }

            @Override
            public void onApiException(ApiException e) {
                seen.add("api:" + e.getCode() + ":" + e.getMsg());
            }
        };

        listener.onError(new DataNullException(200, "no data"));
        listener.onError(new ApiException(1006, "watch offline", "/device/state.do"));
        listener.onError(new IOException("Failed to connect"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, seen.size());
        assertEquals("next:null", seen.get(0));
        assertEquals("api:1006:watch offline", seen.get(1));
    }
}
