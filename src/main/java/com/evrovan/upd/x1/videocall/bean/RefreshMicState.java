/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.evrovan.upd.x1.videocall.bean;

public class RefreshMicState {
}
