/* Stand-in for the Umeng push SDK's message. */
package com.umeng.message.entity;

public class UMessage {
    public String msg_id;
    public String custom;
    public String title;
    public String text;
}
