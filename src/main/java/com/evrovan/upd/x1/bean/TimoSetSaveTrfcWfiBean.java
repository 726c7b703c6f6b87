/*
 * Adds no fields; it only extends BasePageDataBean and fixes a serialization version id.
 */
package com.evrovan.upd.x1.bean;

public class TimoSetSaveTrfcWfiBean extends BasePageDataBean {
    private static final long serialVersionUID = 1L;
}
