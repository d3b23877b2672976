/*
 * Holds one row of an impact category file: service and traffic type, impact category, GL codes
 * and description, and the matching CP and CRM traffic types and categories. The constructor
 * splits a line and sends each column, by its fixed position, through a setter that strips single
 * quotes. Queries later writes these values inside single-quoted SQL literals. readNewGlCodes
 * reads a whole file into a map keyed by impact category.
 */
package bean;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import main.StopOnErrorException;

import utilities.MyUtil;

public class ImpactCategory {
	
	/**
	 * Zero-based column indexes into the split line.
	 */
	private final int serviceTypePOS = 0;
	private final int trafficTypePOS = 1;
	private final int icPOS = 2;
	private final int glCodePOS = 3;
	private final int glCodeFuEurPOS = 4;
	private final int glCodeDescPOS = 5;
	private final int cpTrafficTypePOS = 6;
	private final int cpIcPOS = 7;
	private final int crmTrafficTypePOS = 8;
	private final int crmIcPOS = 9;
	
	private String serviceType;
	private String ic;
	private String trafficType;
	private String glCode;
	private String glCodeFuEur;
	private String glCodeDesc;
	private String cpTrafficType;
	private String cpIc;
	private String crmTrafficType;
	private String crmIc;


	public String getIc() {
		return ic;
	}
	/**
	 * The service type, traffic type, category, GL code, FU EUR code and description setters throw
	 * StopOnErrorException on null, whereas the CP and CRM setters replace null with a default.
	 */
	public void setIc(final String ic) throws StopOnErrorException {
		if(ic==null) throw new StopOnErrorException("Null impact category");
		this.ic = ic.replace("'", "");
	}
	public String getGlCode() {
		return glCode;
	}
	public void setGlCode(final String glCode) throws StopOnErrorException {
		if(glCode==null) throw new StopOnErrorException("Null gl code");
		this.glCode = glCode.replace("'", "");
	}
	public String getGlCodeDesc() {
		return glCodeDesc;
	}
	public void setGlCodeDesc(final String glCodeDesc) throws StopOnErrorException {
		if(glCodeDesc==null) throw new StopOnErrorException("Null gl code description");
		this.glCodeDesc = glCodeDesc.replace("'", "");
	}
	public String getGlCodeFuEur() {
		return glCodeFuEur;
	}
	public void setGlCodeFuEur(final String glCodeFuEur) throws StopOnErrorException {
		if(glCodeFuEur==null) throw new StopOnErrorException("Null FUEUR gl code");
		this.glCodeFuEur = glCodeFuEur.replace("'", "");
	}
	public String getTrafficType() {
		return trafficType;
	}
	public void setTrafficType(final String trafficType) throws StopOnErrorException {
		if(trafficType==null) throw new StopOnErrorException("Null traffic type");
		this.trafficType = trafficType.replace("'", "");
	}
	public String getCpTrafficType() {
		return cpTrafficType;
	}
	/**
	 * Null or empty becomes a single space here, while the other CP and CRM setters turn only null
	 * into an empty string.
	 */
	public void setCpTrafficType(String cpTrafficType) {
		if(cpTrafficType==null || cpTrafficType.equals("")) cpTrafficType=" ";
		this.cpTrafficType = cpTrafficType.replace("'", "");
	}
	public String getCpIc() {
		return cpIc;
	}
	public void setCpIc(String cpIc) {
		if(cpIc==null) cpIc="";
		this.cpIc = cpIc.replace("'", "");
	}
	public String getCrmTrafficType() {
		return crmTrafficType;
	}
	public void setCrmTrafficType(String crmTrafficType) {
		if(crmTrafficType==null) crmTrafficType="";
		this.crmTrafficType = crmTrafficType.replace("'", "");
	}
	public String getCrmIc() {
		return crmIc;
	}
	public void setCrmIc(String crmIc) {
		if(crmIc==null) crmIc="";
		this.crmIc = crmIc.replace("'", "");
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(final String serviceType) throws StopOnErrorException {
		if(serviceType==null) throw new StopOnErrorException("Null service type");
		this.serviceType = serviceType.replace("'", "");
	}
	
	/**
	 * Columns past the end of the split stay null. String.split treats the separator as a regular
	 * expression and drops trailing empty fields, so "P;T;IC;100;;desc;;;;" yields 6 entries and
	 * all four CP and CRM fields stay null rather than empty.
	 */
	public ImpactCategory(final String strLine, final String separatore) throws StopOnErrorException {
		final String[] split = strLine.split(separatore);
		if(split.length>serviceTypePOS) setServiceType(strLine.split(separatore)[serviceTypePOS]);
		if(split.length>icPOS) setIc(strLine.split(separatore)[icPOS]);
		if(split.length>trafficTypePOS) setTrafficType(strLine.split(separatore)[trafficTypePOS]);
		if(split.length>glCodePOS) {
			// A non-numeric GL code aborts the row with an exception, whereas a non-numeric FU EUR
			// code on the next line is skipped and leaves that field null.
			if(MyUtil.isNumeric(strLine.split(separatore)[glCodePOS])) setGlCode(strLine.split(separatore)[glCodePOS]);
			else throw new StopOnErrorException(strLine.split(separatore)[glCodePOS] + " is not numeric");
		}
		if(split.length>glCodeFuEurPOS) if(MyUtil.isNumeric(strLine.split(separatore)[glCodeFuEurPOS])) setGlCodeFuEur(strLine.split(separatore)[glCodeFuEurPOS]);
		if(split.length>glCodeDescPOS) setGlCodeDesc(strLine.split(separatore)[glCodeDescPOS]);
		if(split.length>cpTrafficTypePOS) setCpTrafficType(strLine.split(separatore)[cpTrafficTypePOS]);
		if(split.length>cpIcPOS) setCpIc(strLine.split(separatore)[cpIcPOS]);
		if(split.length>crmTrafficTypePOS) setCrmTrafficType(strLine.split(separatore)[crmTrafficTypePOS]);
		if(split.length>crmIcPOS) setCrmIc(strLine.split(separatore)[crmIcPOS]);
	}
	
	
	/**
	 * Parses every line with ';' as the separator and keys each row by impact category, so a later
	 * line with the same category replaces the earlier one.
	 */
	public static HashMap<String,ImpactCategory> readNewGlCodes(final String filePath) throws StopOnErrorException {
		final HashMap<String,ImpactCategory> newGlCodes = new HashMap<String,ImpactCategory>();
		
		FileInputStream fstream = null;
		try {
			fstream = new FileInputStream(filePath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw new StopOnErrorException(e1);
		}
		DataInputStream in = new DataInputStream(fstream);
		// InputStreamReader decodes with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
			
		try {
			String strLine;
			while ((strLine = br.readLine()) != null)   {
				// A malformed line throws StopOnErrorException out of this method, and the finally
				// block still closes the stream.
				final ImpactCategory ic = new ImpactCategory(strLine,";");
				newGlCodes.put(ic.getIc(), ic);
			}
		} catch (IOException e) {
			// A read error is only printed, and the entries parsed so far are returned.
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return newGlCodes;
	}
}
