package main;

/**
 * Exception for the errors in parsing the parameters
 *
 */
public class ParametersException extends Exception {
	/**
	 * When true, MergeRatePlanFiles prints usage and exits; when false it only prints the message
	 * and continues.
	 */
	boolean mandatoryParameter = false;
	
	private static final long serialVersionUID = 8988239080989533541L;

	/**
	 * Leaves mandatoryParameter false.
	 */
	public ParametersException(String message) {
		super(message);
	}
	
	public ParametersException(String message, boolean mandatoryParameter) {
		super(message);
		this.mandatoryParameter = mandatoryParameter;
	}

	/**
	 * @return the mandatoryParameter
	 */
	public boolean isMandatoryParameter() {
		return mandatoryParameter;
	}

	/**
	 * @param mandatoryParameter the mandatoryParameter to set
	 */
	public void setMandatoryParameter(boolean mandatoryParameter) {
		this.mandatoryParameter = mandatoryParameter;
	}
}
