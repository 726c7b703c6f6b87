// Stand-in for the Youzan shop SDK (com.youzan.androidsdk): base of the events a page sends.
package com.youzan.androidsdk.event;

public abstract class Event {
}
