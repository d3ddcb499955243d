package com.gi.adslibrary.util;

/**
 * Checked exception, so every caller that can raise it must catch it or declare it in its own
 * throws clause.
 */
public class SecureIdNotFoundException extends Exception {

	private static final long serialVersionUID = 3347845729455573187L;

	/**
	 * Método SecureIdNotFoundException.
	 *
	 */
	public SecureIdNotFoundException() {
		super();
	}

	/**
	 * Método SecureIdNotFoundException.
	 *
	 * @param string String
	 */
	public SecureIdNotFoundException(String string) {
		super(string);
	}

	/**
	 * Método SecureIdNotFoundException.
	 *
	 * @param string String
	 * @param throwable Throwable
	 */
	public SecureIdNotFoundException(String string, Throwable throwable) {
		super(string, throwable);
	}

	/**
	 * Método SecureIdNotFoundException.
	 *
	 * @param throwable Throwable
	 */
	public SecureIdNotFoundException(Throwable throwable) {
		super(throwable);
	}

}
