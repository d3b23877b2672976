/*
 * Checked exception raised when a Transition cannot be built.
 */
package bean;

public class TransitionException extends Exception {

	private static final long serialVersionUID = 8856932596794631474L;

	public TransitionException(String message) {
		super(message);
	}

}
