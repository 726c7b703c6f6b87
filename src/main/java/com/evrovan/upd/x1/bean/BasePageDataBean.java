/*
 * Serializable base class whose only member is a protected version id that subclasses inherit.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;

public class BasePageDataBean implements Serializable {
    protected static final long serialVersionUID = 1L;
}
