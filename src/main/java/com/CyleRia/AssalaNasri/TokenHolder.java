package com.CyleRia.AssalaNasri;

/**
 * The private instance of the {@link PrivateToken}.
 *
 */
final class TokenHolder {

	/**
	 * The private instance of the token.
	 */
	public static final PrivateToken instance = new PrivateToken((byte) 0);

}
