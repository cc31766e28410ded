package com.tellevan.exceptions;

/** A server error whose message is shown to the user. */
public class DataException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataException(String message) {
		super(message);
	}
}
