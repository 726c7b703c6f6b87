// Stand-in for the Youzan shop SDK (com.youzan.androidsdk): the basic (web only) SDK flavour.
package com.youzan.androidsdk.basic;

public class YouzanBasicSDKAdapter {
}
