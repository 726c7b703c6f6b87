package com.evrovan.upd.x1.bean;

public class FenceAddBean {
}
