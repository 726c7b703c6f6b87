package com.evrovan.upd.x1.videocall.base;

import java.io.Serializable;

public class BaseSeriableBean implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps stored instances readable after this class changes;
	 * subclasses do not inherit it and need their own.
	 */
	private static final long serialVersionUID = -1;

	/**
	 * Resets the bean's counters; beans that keep counters override it.
	 */
	public void cleanData() {
	}
}
