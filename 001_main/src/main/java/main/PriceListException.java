package main;

/**
 * 
 * Exception for application specific errors
 *
 */
public class PriceListException extends Exception {
	
	private static final long serialVersionUID = 5856431500739623925L;

	public PriceListException(String message) {
		super(message);
	}
}
