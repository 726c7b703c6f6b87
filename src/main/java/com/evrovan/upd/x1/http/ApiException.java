/*
 * Unchecked exception that carries a server or HTTP error code, the raw server message and the
 * request URL; the text from getMessage() is built by getApiExceptionMessage, so it can differ
 * from getMsg().
 */
package com.evrovan.upd.x1.http;

public class ApiException extends RuntimeException {
    public static final int USER_NOT_EXIST = 100;
    public static final int WRONG_PASSWORD = 101;

    private String requesetUrl;
    private int code;
    private String msg ;

    public ApiException(int code) {
        this(code, "");
    }

    public ApiException(String msg) {
        // A message-only exception gets code 0, which falls to the default branch, e.g. "timeout"
        // becomes "code:0,message:timeout".
        this(0,msg);
    }

    public ApiException(int code, String msg) {
        this(code,msg,"");
    }

    public ApiException(int code, String msg, String requesetUrl) {
        super(getApiExceptionMessage(code,msg));
        this.code = code;
        this.msg = msg;
        this.requesetUrl = requesetUrl;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg ;
    }

    /**
     * 由于服务器传递过来的错误信息直接给用户看的话，用户未必能看得懂
     * 所以这里需要转换一下
     */
    public static String getApiExceptionMessage(int code,String msg) {
        //这里可以根据错误码返回给用户更加友好的错误信息
        String message;
        // Codes 100 and 101 get fixed text and drop msg; any other code, e.g. 500 with "busy",
        // yields "code:500,message:busy".
        switch (code) {
            case USER_NOT_EXIST:
                message = "该用户不存在";
                break;
            case WRONG_PASSWORD:
                message = "秘密错误";
                break;
            default:
                message = "code:"+code+",message:"+msg;
        }
        return message;
    }

    public String getRequesetUrl(){
        return this.requesetUrl;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
