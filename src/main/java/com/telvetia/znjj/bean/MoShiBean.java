/*
 * Declares an empty type with no fields or methods.
 */
package com.telvetia.znjj.bean;

public class MoShiBean {

}
