/*
 * Loads the GL code table and writes a GL id file, an impact category file and query files from
 * it. Delete queries for all categories are written once, before the per-category entries, and all
 * writers are closed at the end.
 */
package main;

import bean.ImpactCategory;
import bean.PinGlid;
import bean.PinImpactCategory;
import bean.Queries;

import java.util.HashMap;

import utilities.MyUtil;

public class CreateConfiguration {
	private static final String inputDir = "products/";
	private static final String outputDir = "output/";
	private static final String inputFile = "new_gl_codes.csv";
	private static HashMap<String, ImpactCategory> newGlCodes ;

	public static void main(String[] args) throws StopOnErrorException {
	
		newGlCodes = MyUtil.readInputGlcodes(inputDir+inputFile);
		
		PinGlid pinGlid = new PinGlid (outputDir + "pin_glid");
		PinImpactCategory pinImpactCategory = new PinImpactCategory(outputDir + "pin_impact_category");
		Queries queries = new Queries(outputDir, "BLADNA");
		queries.writeDelete(newGlCodes.values());

		// Categories are written in HashMap iteration order, not in the order of the input file.
		for(ImpactCategory ic: newGlCodes.values()){
			pinGlid.writeGlGroup(ic);
			pinImpactCategory.writeGlLine(ic);
			queries.writeQueries(ic);
		}
		
		pinGlid.close();
		pinImpactCategory.close();
		queries.close();
	}
}
