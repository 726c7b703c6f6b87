/*
 * Turns integer codes from the Juphoon client and call items into readable labels for logging. It
 * also adds short View visibility helpers and a chaining add for RxJava's CompositeDisposable.
 * Each lookup is independent and returns a fallback for codes it does not list; detail() joins two
 * of them with raw call-item properties into one string.
 */
package com.evrovan.upd.x1.jvideocall

import android.view.View
import com.juphoon.cloud.JCCallItem
import com.juphoon.cloud.JCClient
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

const val index: Int  = 5


/**
 * Codes with no entry, such as 11 or any negative value, return "UNKNOWN"; 100 is the only code
 * above 10 that has its own name.
 */
fun Any.ClientReason(reason: Int): String = when (reason) {
    0 -> "REASON_NONE"
    1 -> "REASON_SDK_NOT_INIT"
    2 -> "REASON_INVALID_PARAM"
    3 -> "REASON_CALL_FUNCTION_ERROR"
    4 -> "REASON_STATE_CANNOT_LOGIN"
    5 -> "REASON_TIMEOUT"
    6 -> "REASON_NETWORK"
    7 -> "REASON_APPKEY"
    8 -> "REASON_AUTH"
    9 -> "REASON_NOUSER"
    10 -> "REASON_SERVER_LOGOUT"
    100 -> "REASON_OTHER"
    else -> "UNKNOWN"
}

fun Any.ReasonName(reason: Int): String = when(reason){
    0 -> "REASON_NONE"
    1 -> "REASON_NOT_LOGIN"
    2 -> "REASON_CALL_FUNCTION_ERROR"
    3 -> "REASON_TIMEOUT"
    4 -> "REASON_NETWORK"
    5 -> "REASON_OVER_LIMIT"
    6 -> "REASON_TERM_BY_SELF"
    7 -> "REASON_ANSWER_FAIL"
    8 -> "REASON_BUSY"
    9 -> "REASON_DECLINE"
    10 -> "REASON_USER_OFFLINE"
    11 -> "REASON_NOT_FOUND"
    100 -> "REASON_OTHER"
    else -> "未知"
}

/**
 * Codes 0 and 1 return the same text, and any code outside 0 to 4 gets the same fallback text as
 * ReasonName.
 */
fun JCClient.ClientStateName(state: Int): String {
    var ret = ""
    when (state) {
        0 -> ret = "未初始化"
        1 -> ret = "未初始化"
        2 -> ret = "登录中"
        3 -> ret = "登录成功"
        4 -> ret = "登出中"
        else -> ret = "未知"
    }
    return ret
}

fun JCCallItem.DirectionName(state: Int): String {
    var ret = ""
    when(state){
        0 -> ret = "DIRECTION_IN"
        1 -> ret = "DIRECTION_OUT"
        else -> ret = "未知"
    }
    return ret
}

fun JCCallItem.NetStateName(state: Int): String {
    var ret = ""
    when(state){
        -3 -> ret = "NET_STATUS_DISCONNECTED"
        -2 -> ret = "NET_STATUS_VERY_BAD"
        -1 -> ret = "NET_STATUS_BAD"
        0 -> ret = "NET_STATUS_NORMAL"
        1 -> ret = "NET_STATUS_GOOD"
        2 -> ret = "NET_STATUS_VERY_GOOD"
        else -> ret = "未知"
    }
    return ret
}


/**
 * Unlike the other lookups, an unlisted state returns its own number as text, so state 12 yields
 * "12".
 */
fun Any.StateName(state: Int): String = when (state) {
    0 -> "STATE_INIT"
    1 -> "STATE_PENDING"
    2 -> "STATE_CONNECTING"
    3 -> "STATE_TALKING"
    4 -> "STATE_OK"
    5 -> "STATE_CANCEL"
    6 -> "STATE_CANCELED"
    7 -> "STATE_MISSED"
    8 -> "STATE_ERROR"
    else -> state.toString()
}


fun View.gone(){
    visibility = View.GONE
}
fun View.show(){
    visibility = View.VISIBLE
}

fun View.hide(){
    visibility = View.INVISIBLE
}

/**
 * Returns the same container after adding, so several adds can be chained in one expression.
 */
fun CompositeDisposable.addSubscription(sub:Disposable):CompositeDisposable {
    return this.apply {
        add(sub) 
    }
}

/**
 * A call item with direction 0 and state 3 gives [userId:…,direction:DIRECTION_IN,active:…, state:
 * STATE_TALKING,…]; a null property is concatenated as the text "null".
 */
fun JCCallItem.detail(): String {
   return "[" + "userId:" + userId + "," +
                    "direction:" + DirectionName(direction) + "," +
                    "active:" + active + ", " +
                    "state: " + StateName(state) + "," +
                    "displayname:" + displayName + "," +
                    "extraParam:" + extraParam +
                    "]"
}
