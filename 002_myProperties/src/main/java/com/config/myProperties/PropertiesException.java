package com.config.myProperties;

public class PropertiesException extends Exception {
	private String message;

	private static final long serialVersionUID = 1L;

	/**
	 * Constructe a new exception with the root cause.
	 *
	 * @param cause The root cause
	 */
	public PropertiesException(Exception cause){
		// The cause must not be null; when its message is null, getMessage falls back to the
		// superclass message, the cause's toString().
		super(cause);
		setMessage(cause.getMessage());
	}


	/**
	 * Constructe a new exception with the specified detail message.
	 *
	 * @param message The detail error message
	 */
	public PropertiesException(String message){
		super(message);
		setMessage(message);
	}


	/**
	 * @return the message
	 */
	public String getMessage() {
		if (message == null) {
			return super.getMessage();
		} else {
			return message;
		}
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
