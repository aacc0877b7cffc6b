package com.CyleRia.AssalaNasri;

/**
 * Private token
 * 
 */
public final class PrivateToken {
	/** Don't allow default constructor to be called except internally */
	private PrivateToken() {
	}

	/**
	 * The byte argument only sets this overload apart from the private no-argument constructor.
	 */
	PrivateToken(byte unused) {
		this();
	}
}
