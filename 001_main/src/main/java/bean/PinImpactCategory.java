/*
 * Writes one line per matching service kind for each ImpactCategory to a file opened at
 * construction, pairing a fixed service path with the category name; close releases the file.
 */
package bean;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import main.StopOnErrorException;

public class PinImpactCategory {
	
	PrintStream pinImpactCategoryOut;
	
	public PinImpactCategory(final String fileName) throws StopOnErrorException {
		FileOutputStream file = null;
		try {
			file = new FileOutputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new StopOnErrorException(e);
		}
		this.pinImpactCategoryOut = new PrintStream(file);
	}

	private final static String POSTPAID = "/service/telco/Postpaid";
	/**
	 * Ends with an extra tab that the postpaid path does not have.
	 */
	private final static String PREPAID = "/service/telco/SIM\t";
	
	private static String getIcLine(final String serviceType, final String ic){
		String icLine = serviceType+"\t\tactivity\t\t"+ic+"\n";
		return icLine;
	}

	/**
	 * Matches substrings case-insensitively, so a service type containing both "post" and "pre"
	 * gets two lines and one with neither gets none.
	 */
	public void writeGlLine(final ImpactCategory ic) {
		if(ic.getServiceType().toLowerCase().contains("post")) write(getIcLine(POSTPAID, ic.getIc()));
		if(ic.getServiceType().toLowerCase().contains("pre")) write(getIcLine(PREPAID, ic.getIc()));
	}
	
	private void write(final String icLine) {
		this.pinImpactCategoryOut.print(icLine);
	}
	
	public void close(){
		this.pinImpactCategoryOut.close();
	}
}
