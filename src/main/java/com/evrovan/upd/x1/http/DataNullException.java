/*
 * Unchecked exception for a reply that carried no data, holding a code and raw message; its
 * getMessage() text is always "code:<code>,message:<msg>", with no per-code mapping.
 */
package com.evrovan.upd.x1.http;

public class DataNullException extends RuntimeException {

    private int code;
    private String msg ;

    public DataNullException(int code) {
        this(code,"");
    }

    public DataNullException(String msg) {
        // A message-only instance has code 0.
        this(0,msg);
    }

    public DataNullException(int code, String msg) {
        super(getApiExceptionMessage(code,msg));
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg ;
    }

    public static String getApiExceptionMessage(int code,String msg) {
        //这里可以根据错误码返回给用户更加友好的错误信息
        String message;
        message = "code:"+code+",message:"+msg;
        return message;
    }

}
