package com.evrovan.upd.x1.jvideocall.bean

/**
 * Invalid means no hang-up cause recorded yet; MyCallItem keeps the first non-Invalid value set.
 */
enum class HungUpType {
    Invalid,
    SelfTerm,//自己挂断
    SelfCancel,//拨打方自己取消
    SelfReject,//自己拒绝
    OtherTerm,//对方挂断
    OtherCancel,//接听方 接到别人取消呼叫
    OtherReject,//呼叫方被别人拒绝
    TimeOutTcp,//Tcp 没收到呼叫结果bean
    TimeOutMakeCall,//进房间 没收到 ready，超时
    ExceptionKickOff,//异常状态 被踢
    ExceptionUnBind,//异常状态 取消绑定
    ExceptionOffline,//异常状态 下线
}
