/*
 * Holds two int values, verifier and supplier, in package-private fields with plain accessors.
 */
package com.ixnotia.mobile.model;

public class UserTypeStatu {

	int verifier;
	int supplier;
	

	public int getVerifier() {
		return verifier;
	}

	public void setVerifier(int verifier) {
		this.verifier = verifier;
	}

	
	public int getSupplier() {
		return supplier;
	}

	public void setSupplier(int supplier) {
		this.supplier = supplier;
	}

	

}
