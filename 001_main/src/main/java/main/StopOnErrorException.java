package main;

/**
 * Carries the status code to return to the shell, which defaults to 1 when none is given.
 */
public class StopOnErrorException extends Exception {
	int errorCode = 1;
	/**
	 * When set, this message replaces the Throwable detail message in getMessage.
	 */
	private String message;
	
	private static final long serialVersionUID = 1L;

	/**
	 * Constructe a new exception with the root cause.
	 *
	 * @param cause The root cause
	 */
	public StopOnErrorException(Exception cause){
		// Stores the cause's own message. Otherwise super(cause) would report the cause's class
		// name plus message.
		super(cause);
		setMessage(cause.getMessage());
	}
	

	/**
	 * Constructe a new exception with the specified detail message.
	 *
	 * @param message The detail error message
	 */
	public StopOnErrorException(String message){
		super(message);
		setMessage(message);
	}
	

	/**
	 * Constructe a new exception with the specified detail message and the root cause.
	 *
	 * @param message The detail error message
	 * @param e The root cause
	 */
	public StopOnErrorException(String message, Exception e){
		// The message field stays null here, so getMessage falls back to the Throwable message.
		super(message, e);
	}
	

	/**
	 * Constructe a new exception with the specified detail message and the error code.
	 *
	 * @param message The detail error message
	 * @param code The error code to return to shell
	 */
	public StopOnErrorException(String message, int code){
		super(message);
		errorCode = code;
		setMessage(message);
	}
	

	/**
	 * Constructe a new exception with the specified detail message, the root cause and the error code.
	 *
	 * @param message The detail error message
	 * @param cause The root cause
	 * @param code The error code to return to shell
	 */
	public StopOnErrorException(String message, Exception cause, int code){
		super(message, cause);
		errorCode = code;
		setMessage(message);
	}

	
	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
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
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	
}
