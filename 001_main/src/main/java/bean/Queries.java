/*
 * Writes two SQL scripts for one requirement: inserts into ACSCONFIG.ACS_IMPACT_CATEGORIES_MAPPING
 * in one file and into ACSPINSHADOW.ACS_IMPACT_CATEGORIES in the other. Each writeQueries or
 * writeDelete call appends matching statements to both files. close appends a COMMIT to each file
 * and closes it, so it must come last. Values are placed into single-quoted literals as they are,
 * after ImpactCategory has stripped single quotes from them.
 */
package bean;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import main.StopOnErrorException;

public class Queries {
	
	PrintStream acsconfigIcMapping;
	PrintStream acspinshadowIcMapping;
	
	/**
	 * dir is joined to the file name as it is, so it must end with a path separator; the numeric
	 * prefixes sort the two files by name.
	 */
	public Queries(final String dir, final String requisito) throws StopOnErrorException {
		FileOutputStream fileAcsconfig = null;
		FileOutputStream fileAcspinshadow = null;
		try {			
			fileAcsconfig = new FileOutputStream(dir+"001_ACSCONFIG_Insert_" + requisito + "_ACS_IMPACT_CATEGORIES_MAPPING.sql");
			fileAcspinshadow = new FileOutputStream(dir+"002_ACSPINSHADOW_Insert_" + requisito + "_ACS_IMPACT_CATEGORIES.sql");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new StopOnErrorException(e);
		}
		this.acsconfigIcMapping = new PrintStream(fileAcsconfig);
		this.acspinshadowIcMapping = new PrintStream(fileAcspinshadow);
	}

	private static String getAcsconfigQuery(final ImpactCategory ic){
		String query = "Insert into ACSCONFIG.ACS_IMPACT_CATEGORIES_MAPPING \n"
				+"\t(BILLING_TRAFFIC_TYPE, BILLING_IMPACT_CATEGORY, CP_TRAFFIC_TYPE, CP_IMPACT_CATEGORY, CRM_TRAFFIC_TYPE, CRM_IMPACT_CATEGORY)\n"
				+" Values \n"
				+ "\t('" + ic.getTrafficType() + "', "
						+"'" + ic.getIc() + "', "
						+"'" + ic.getCpTrafficType() + "', "
						+"'" + ic.getCpIc() + "', "
						+"'" + ic.getCrmTrafficType() + "', "
						+"'" + ic.getCrmIc() + "'"
						+ ");\n\n";
		return query;
	}


	/**
	 * The creation and last modification dates come from two separate getDate calls, so they
	 * differ if the second ticks over between the calls.
	 */
	private static String getAcspinshadowQuery(final ImpactCategory ic){
		String query = "Insert into ACSPINSHADOW.ACS_IMPACT_CATEGORIES \n"
				+"\t(TRAFFIC_TYPE, IMPACT_CATEGORY, CREATION_DATE, LAST_MOD_DATE)\n"
				+" Values \n"
				+ "\t('" + ic.getTrafficType() + "', "
						+"'" + ic.getIc() + "', "
						+"TO_DATE('" + getDate() + "', 'MM/DD/YYYY HH24:MI:SS'), "
						+"TO_DATE('" + getDate() + "', 'MM/DD/YYYY HH24:MI:SS')"
						+ ");\n\n";
		return query;
	}

	private static String getDate() {
		// This pattern matches the 'MM/DD/YYYY HH24:MI:SS' mask used in the TO_DATE calls.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Date date = new Date();
		String strDate = sdf.format(date);
		return strDate;
	}

	public void writeQueries(final ImpactCategory ic) {
		write(this.acsconfigIcMapping, getAcsconfigQuery(ic));
		write(this.acspinshadowIcMapping, getAcspinshadowQuery(ic));
	}

	
	private static void write(final PrintStream out, final String query) {
		out.print(query);
	}
	
	/**
	 * The COMMIT follows all statements written so far, and nothing can be written after this
	 * call.
	 */
	public void close(){
		write(this.acsconfigIcMapping, "COMMIT;\n");
		write(this.acspinshadowIcMapping, "COMMIT;\n");
		this.acsconfigIcMapping.close();
		this.acspinshadowIcMapping.close();
	}

	/**
	 * Without the empty check, the comma trimming would cut into the header's "(\n" and leave an
	 * empty IN list.
	 */
	public void writeDelete(final Collection<ImpactCategory> collection) {
		// no impact category, nothing to delete
		if (collection.isEmpty()) return;
		write(this.acsconfigIcMapping, getAcsconfigDeleteQuery(collection));
		write(this.acspinshadowIcMapping, getAcspinshadowDeleteQuery(collection));
	}

	
	private static String getAcspinshadowDeleteQuery(final Collection<ImpactCategory> collection) {
		StringBuilder delete = new StringBuilder();
		delete.append( "DELETE FROM ACSPINSHADOW.ACS_IMPACT_CATEGORIES \n"
					+ "WHERE IMPACT_CATEGORY IN (\n");
		// For categories A and B the loop appends \t'A',\n\t'B',\n, and removing the last two
		// characters leaves the list ending at 'B' before the closing ")" is added.
		for (ImpactCategory ic : collection) delete.append("\t'" + ic.getIc() + "',\n");
		// drop the trailing ",\n" of the last entry
		delete.deleteCharAt(delete.length()-1);
		delete.deleteCharAt(delete.length()-1);
		delete.append("\n);\n\n");
		return delete.toString();
	}

	private static String getAcsconfigDeleteQuery(final Collection<ImpactCategory> collection) {
		StringBuilder delete = new StringBuilder();
		delete.append( "DELETE FROM ACSCONFIG.ACS_IMPACT_CATEGORIES_MAPPING \n"
				+ "WHERE BILLING_IMPACT_CATEGORY IN (\n");
		// Builds the same list as the ACSPINSHADOW delete but filters on BILLING_IMPACT_CATEGORY.
		for (ImpactCategory ic : collection) delete.append("\t'" + ic.getIc() + "',\n");
		// drop the trailing ",\n" of the last entry
		delete.deleteCharAt(delete.length()-1);
		delete.deleteCharAt(delete.length()-1);
		delete.append("\n);\n\n");
		return delete.toString();
	}
}
