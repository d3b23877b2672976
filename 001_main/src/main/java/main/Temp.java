/*
 * Prints the MD5 of a fixed product name, first its hex length and then the hex string in upper
 * case.
 */
package main;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Temp {
	
	public static void main(String[] args) {
		
		try {
			System.out.println( convertFileName("POSTE SIM Opzione SME X3 WAP In Bulk, Product [Prepaid]") );
		} catch (StopOnErrorException e) {
			e.printStackTrace();
		}
	}

	private static String convertFileName(String pName) throws StopOnErrorException {
		
		byte[] bytesOfMessage = null;
		MessageDigest md = null;
		
		try {
			bytesOfMessage = pName.getBytes();
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new StopOnErrorException("Algoritmo non supportato", e);
		}
	    byte[] digest = md.digest(bytesOfMessage);
	    
	    // hex a due cifre per ogni byte del digest
	    StringBuilder md5Name = new StringBuilder();
	    for(Byte b : digest){
	        // The 0xFF mask maps the signed byte to 0..255, so -1 gives "ff". A single digit is
	        // padded, so 10 gives "0a", and 16 bytes always yield 32 characters.
	        String hex = Integer.toHexString(0xFF & b);
	        if (hex.length() == 1) md5Name.append('0');
	        md5Name.append(hex);
	    }
	    System.out.println(md5Name.length());
		
	    return md5Name.toString().toUpperCase();
	}
}
