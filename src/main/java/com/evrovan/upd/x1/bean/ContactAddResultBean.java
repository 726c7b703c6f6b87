/*
 * Holds a single public long id and nothing else.
 */
package com.evrovan.upd.x1.bean;

public class ContactAddResultBean {
    public long id;
}
