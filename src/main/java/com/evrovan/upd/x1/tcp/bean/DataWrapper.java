/*
 * Holds one packet's fields and converts between them and the wire frame: a 3-byte big-endian
 * length, a version byte, a type byte, then the body. createPacket builds a whole frame for
 * sending. parsePacket reads a frame whose length bytes were already stripped by TCPSocket.read,
 * while parsePacketClient reads a whole frame that still includes them.
 */
package com.evrovan.upd.x1.tcp.bean;

import com.evrovan.upd.x1.Constant.Constants;

public class DataWrapper {
    public int type;

    public byte[] bytes;   //包体内容

    public int version;

    public boolean isSend;

    public long stamp;

    public int length;
    
    public String tag;
    
    public String packageName;
    
    public DataWrapper() {
    }

    /**
     * Shallow copy: the bytes array is shared, and tag is not copied.
     */
    public DataWrapper(DataWrapper dataWrapper) {
        type = dataWrapper.type;
        bytes = dataWrapper.bytes;
        version = dataWrapper.version;
        length = dataWrapper.length;
        packageName = dataWrapper.packageName;
        isSend = dataWrapper.isSend;
        stamp = dataWrapper.stamp;
    }

    //    客户端包头：
    //    长度 uint24（版本 + 类型 + 包体）
    //    版本 byte
    //    类型 byte
    //    之后为包体
    public static byte[] createPacket(DataWrapper dp) {
        byte[] header = new byte[5];
        byte[] data = dp.bytes;

        // len counts the version and type bytes plus the body. For example, a 10-byte body gives
        // len 12, header 00 00 0C and a 15-byte frame, and a null body gives a 5-byte frame.
        int len = data == null ? 2 : data.length + 2;
        int type = dp.type;

        // Side effect: the caller's wrapper records the length written in the header.
        dp.length = len;

        //头部长度
        header[0] = (byte) (len >> 16 & 0xff);
        header[1] = (byte) (len >> 8 & 0xff);
        header[2] = (byte) (len & 0xff);
        //版本
        header[3] = Constants.TCPVersion;
        //类型
        header[4] = (byte) type;

        byte[] sendData = new byte[len + 3];
        System.arraycopy(header, 0, sendData, 0, header.length);
        if (data != null) {
            System.arraycopy(data, 0, sendData, header.length, data.length);
        }
        return sendData;
    }

    /**
     * Expects the 3 length bytes still in place and skips them without checking; input under 5
     * bytes throws ArrayIndexOutOfBoundsException.
     */
    public static DataWrapper parsePacketClient(byte[] body) {
        DataWrapper wrapper = new DataWrapper();
        wrapper.version = body[3];
        wrapper.type = body[4];
        byte[] data = new byte[body.length - 5];
        System.arraycopy(body, 5, data, 0, data.length);
        wrapper.bytes = data;
        wrapper.stamp = System.currentTimeMillis();

        return wrapper;
    }

    public static DataWrapper parsePacket(byte[] body) {

        if (body.length < 2) {
            return null;
        }
        DataWrapper wrapper = new DataWrapper();
        wrapper.version = body[0];
        // Java bytes are signed, so version or type values above 127 come out negative.
        wrapper.type = body[1];
        byte[] data = new byte[body.length - 2];
        // Here length is the body size only, unlike createPacket, where it also counts the two
        // header bytes.
        wrapper.length = data.length;
        System.arraycopy(body, 2, data, 0, data.length);
        wrapper.bytes = data;
        wrapper.stamp = System.currentTimeMillis();

        return wrapper;
    }
}
