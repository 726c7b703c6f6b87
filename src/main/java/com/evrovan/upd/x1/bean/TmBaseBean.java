/*
 * Empty base whose only effect is making extending classes Java-serializable.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;

public class TmBaseBean implements Serializable {
}
