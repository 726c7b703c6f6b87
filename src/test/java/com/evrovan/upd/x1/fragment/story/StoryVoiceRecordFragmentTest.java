package com.evrovan.upd.x1.fragment.story;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoryVoiceRecordFragmentTest {

    /** The voice-recording page opens on the first text to read (texts[0] is skipped). */
    @Test
    public void opens() throws Exception {
        Family.startApp();
        Bundle args = new Bundle();
        args.putSerializable("VoiceChangeBean", new com.google.gson.Gson().fromJson("{\"max_voice_number\":3,\"voices\":[],\"training_texts\":{\"training_id\":9,\"texts\":[{\"content\":\"Intro\"},{\"content\":\"Hello\"}]}}", com.evrovan.upd.x1.bean.VoiceChangeBean.class));
        BasePageFragActivity activity = Host.openPage("voicechangerecord", args);
        assertEquals("声音录制", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals("Hello", ((TextView) activity.findViewById(R.id.tv_voice_record_content)).getText().toString());
    }
}
