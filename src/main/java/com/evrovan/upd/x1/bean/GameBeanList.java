/*
 * Base-bean response that wraps a list of game statuses.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class GameBeanList extends TmBaseBean {
    public List<GameBean> statuses;
}
