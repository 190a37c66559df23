/*
 * Serializable holder of three FlowStatus values, one for each application flow; yunSupFlow is
 * public and has a getter only, while the other two have getter and setter pairs.
 */
package com.ixnotia.mobile.model;

import java.io.Serializable;

public class ApplyStatus implements Serializable{

	private FlowStatus supplier;
	private FlowStatus verfier;
    public FlowStatus yunSupFlow;

	public FlowStatus getYunSupFlow() {
		return yunSupFlow;
	}

	public FlowStatus getVerfier() {
		return verfier;
	}

	public void setVerfier(FlowStatus verfier) {
		this.verfier = verfier;
	}

	public FlowStatus getSupplier() {
		return supplier;
	}

	public void setSupplier(FlowStatus supplier) {
		this.supplier = supplier;
	}
	
}
