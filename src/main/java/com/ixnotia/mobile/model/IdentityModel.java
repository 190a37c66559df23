/*
 * Holds two ints, verifier and supplier, with plain accessors and no checks on their values.
 */
package com.ixnotia.mobile.model;

public class IdentityModel {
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
