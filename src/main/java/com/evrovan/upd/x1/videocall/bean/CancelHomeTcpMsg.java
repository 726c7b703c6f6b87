package com.evrovan.upd.x1.videocall.bean;

/**
 * Description:
 * 此Event是用于一键回家呼叫页面关闭了，给Tcp连接发送一个取消发送呼叫信息的Event
 */

public class CancelHomeTcpMsg {
}
