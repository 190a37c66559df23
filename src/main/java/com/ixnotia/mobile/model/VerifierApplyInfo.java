/*
 * Pairs an application flow ID with the applicant's VerifierMsg.
 */
package com.ixnotia.mobile.model;

public class VerifierApplyInfo {

	/**
	 * A boxed Integer, so it is null until set and getFlowID can return null.
	 */
	private Integer flowID;

	private VerifierMsg verifierMsg;

	public Integer getFlowID() {
		return flowID;
	}

	public void setFlowID(Integer flowID) {
		this.flowID = flowID;
	}

	public VerifierMsg getVerifierMsg() {
		return verifierMsg;
	}

	public void setVerifierMsg(VerifierMsg verifierMsg) {
		this.verifierMsg = verifierMsg;
	}

}
