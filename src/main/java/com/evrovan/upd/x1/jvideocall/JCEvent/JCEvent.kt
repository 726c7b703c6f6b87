package com.evrovan.upd.x1.jvideocall.JCEvent

/**
 * 通话事件，经 RxBus 从 JCManager 发给视频通话界面
 */
class JCEvent(val eventType: Int) {
    object EventType {
        const val CALL_ADD = 0
        const val CALL_UPDATE = 1
        const val CALL_REMOVE = 2
        const val CALL_UI = 3
        const val CALL_EXIT = 4
        const val COVERT2VOICE = 5
        const val CALLESTABLISH = 6
        const val PHONE_NOT_BYHAND = 7
    }
}
