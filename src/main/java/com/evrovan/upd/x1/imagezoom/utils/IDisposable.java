/*
 * Single-method contract; implementers decide what dispose() releases or stops.
 */
package com.evrovan.upd.x1.imagezoom.utils;

public interface IDisposable {

    void dispose();
}
