/* Stand-in for the OPPO (heytap) push SDK's app message. */
package com.heytap.mcssdk.mode;

public class AppMessage {
    private String content;

    public AppMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "AppMessage{content='" + content + "'}";
    }
}
