/*
 * Serializable record of one delivery option: its id, its display name and its price as a nullable
 * Double.
 */
package com.ixnotia.mobile.ui.shoppingcart.model;

import java.io.Serializable;

/**
 * 物流
 * 
 */
public class LogisticsModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 物流id */
	public int logisticId;
	/** 物流名称 */
	public String logisticName;
	/** 物流价格 */
	public Double logisticPrice;
}
