/*
 * Extends TmBaseBean with a list of FlowBean items of any payload type.
 */
package com.evrovan.upd.x1.bean;

import java.util.ArrayList;

public class DynamicListBean extends TmBaseBean {
    public ArrayList<FlowBean<?>> dynamics;
}
