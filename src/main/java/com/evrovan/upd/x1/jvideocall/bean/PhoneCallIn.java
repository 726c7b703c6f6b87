package com.evrovan.upd.x1.jvideocall.bean;

import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;

/**
 * 电话呼入。
 */

public class PhoneCallIn extends BaseSeriableBean{

}
