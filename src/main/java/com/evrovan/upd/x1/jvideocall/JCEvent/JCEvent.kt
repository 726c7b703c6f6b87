package com.evrovan.upd.x1.jvideocall.JCEvent

/**
 * 通话事件，经 RxBus 从 JCManager 发给视频通话界面
 */
class JCEvent(val eventType: EventType) {
    enum class EventType {
        CALL_ADD, CALL_UPDATE, CALL_REMOVE, CALL_UI, CALL_EXIT, COVERT2VOICE, CALLESTABLISH, PHONE_NOT_BYHAND
    }
}
