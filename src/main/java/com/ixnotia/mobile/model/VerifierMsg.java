/*
 * Applicant details for a verifier: face picture, name, ID and phone.
 */
package com.ixnotia.mobile.model;

public class VerifierMsg {
	
	/**
	 * The fields are public and also have accessors, so direct writes and setter calls change the
	 * same value.
	 */
	public String facePic;
	public String name;
	public int weiID;
	public String phone;
	public String getFacePic() {
		return facePic;
	}
	public void setFacePic(String facePic) {
		this.facePic = facePic;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getWeiID() {
		return weiID;
	}
	public void setWeiID(int weiID) {
		this.weiID = weiID;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	

	


}
