package com.evrovan.map.mobile.engine.core;

/**
 * 定位点到终点连线的参数
 */
public class EndPointConOptions {
    public Coordinate endPointPos;
    public int clr;
    public double width;
}
