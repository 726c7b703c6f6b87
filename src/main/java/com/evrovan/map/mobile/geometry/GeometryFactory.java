package com.evrovan.map.mobile.geometry;

import java.io.Serializable;

/**
 * 几何图形的创建者，随图形一起序列化
 */
public class GeometryFactory implements Serializable {
    private static final long serialVersionUID = 1L;
}
