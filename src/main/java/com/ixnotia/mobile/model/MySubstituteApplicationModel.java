/*
 * Adds state codes for these records on top of ExamineSupplierModel; it declares no new fields.
 */
package com.ixnotia.mobile.model;

/**
 * 类描述：我的代录申请实体
 */
public class MySubstituteApplicationModel extends ExamineSupplierModel {

	public static final int STATE_NOT_FILLED = 0;
	public static final int STATE_UNRECOGNIZED = 1;
	public static final int STATE_HAS_CANCELED = 2;
	public static final int STATE_PENDING_PAYMENT = 3;
	public static final int STATE_HAS_ENTERED = 4;
	/**
	 * -1 falls outside the 0 to 4 range used by the five states, so it can act as a filter value
	 * meaning every state.
	 */
	public static final int STATE_ALL = -1;

}
