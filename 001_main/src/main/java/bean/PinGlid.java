/*
 * Writes GL id group definitions to a text file opened at construction, one block per GL code of
 * an ImpactCategory. close must be called to flush and release the file.
 */
package bean;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import main.StopOnErrorException;

public class PinGlid {
	
	PrintStream pinGlidOut;
	
	public PinGlid(final String fileName) throws StopOnErrorException {
		FileOutputStream file = null;
		try {
			file = new FileOutputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new StopOnErrorException(e);
		}
		this.pinGlidOut = new PrintStream(file);
	}
	
	/**
	 * Builds a block with the id, the description and four gl_acct rows (billed and billed_earned,
	 * each gross and net), and each row names the same glid twice.
	 */
	private static String getGlGroup(final String glid, final String desc){
		String glGroup = "glid ("+ "\n"
            			+ "\tid " + glid +"\n"
            			+ "\tdescr " + desc +"\n"
            			+ "\tgl_acct billed\t\t\tgross\t"+glid+"\t"+	glid+"\n"
            			+ "\tgl_acct billed\t\t\tnet\t\t"+glid+"\t"+	glid+"\n"
            			+ "\tgl_acct billed_earned\tgross\t"+glid+"\t"+	glid+"\n"
            			+ "\tgl_acct billed_earned\tnet\t\t"+glid+"\t"+	glid+"\n"
            			+ ")\n\n";
		return glGroup;
	}

	/**
	 * Writes a block for the GL code and another for the FU EUR code when each is set, and both
	 * blocks carry the same description.
	 */
	public void writeGlGroup(final ImpactCategory ic) {
		if(ic.getGlCode()!=null) write(getGlGroup(ic.getGlCode(), ic.getGlCodeDesc()));
		if(ic.getGlCodeFuEur()!=null) write(getGlGroup(ic.getGlCodeFuEur(), ic.getGlCodeDesc()));
	}
	
	private void write(final String glGroup) {
		this.pinGlidOut.print(glGroup);
	}
	
	public void close(){
		this.pinGlidOut.close();
	}
}
