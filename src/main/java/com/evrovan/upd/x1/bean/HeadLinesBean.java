/*
 * Base-bean response holding a list of headline columns.
 */
package com.evrovan.upd.x1.bean;

import java.util.ArrayList;

public class HeadLinesBean extends TmBaseBean {
    public ArrayList<HeadlineBean> colums;
}
