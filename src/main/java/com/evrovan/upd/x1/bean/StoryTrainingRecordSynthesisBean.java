package com.evrovan.upd.x1.bean;

/**
 * Holds only the voice_url returned for a synthesized recording.
 */
public class StoryTrainingRecordSynthesisBean {
    // 录音路径
    private String voice_url;

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }
}
