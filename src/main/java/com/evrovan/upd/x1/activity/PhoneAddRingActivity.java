/*
 * Declares an activity on BaseActivity with no members of its own.
 */
package com.evrovan.upd.x1.activity;

public class PhoneAddRingActivity extends BaseActivity{
}
