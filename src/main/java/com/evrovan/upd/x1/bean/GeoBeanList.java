/*
 * Base-bean response holding a list of per-user geo entries.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class GeoBeanList extends TmBaseBean{
    public List<GeoBean> geos;
}
