/* Stand-in for the OPPO (heytap) push SDK's command message. */
package com.heytap.mcssdk.mode;

public class CommandMessage {
    private int command;
    private String content;

    public CommandMessage(int command, String content) {
        this.command = command;
        this.content = content;
    }

    public int getCommand() {
        return command;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "CommandMessage{command=" + command + ", content='" + content + "'}";
    }
}
