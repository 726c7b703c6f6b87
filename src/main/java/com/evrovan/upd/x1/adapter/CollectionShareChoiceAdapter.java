/*
 * Declares an empty class with no members.
 */
package com.evrovan.upd.x1.adapter;

public class CollectionShareChoiceAdapter {
}
