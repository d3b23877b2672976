/*
 * Reads a GL code table, then for every XML file in the products folder adds copies of matching
 * value ranges and balance impacts, with a value swapped, under the same parent element. Each
 * changed document is written to the output folder under a new file name. The GL code map has to
 * be loaded first, because each cloned balance impact looks up its new GL code there. In each
 * document, value ranges are handled before balance impacts.
 */
package main;

import bean.BalanceImpact;
import bean.ImpactCategory;
import bean.ValueRange;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;

import utilities.MyUtil;
import utilities.XmlUtil;

public class AddOperator {
	private static final String inputDirName = "products/";
	private static final String outputDir = "output/";
	/**
	 * Filled once at the start of main and read by addBalanceImpact; it is null until then.
	 */
	private static HashMap<String, ImpactCategory> newGlCodes ;

	public static void main(String[] args) throws StopOnErrorException {
		newGlCodes = MyUtil.readInputGlcodes(inputDirName + "new_gl_codes.csv");

		File inputDir = new File(inputDirName);
		String prductFiles[] = inputDir.list();		
		XmlUtil.stampaProdotti(inputDirName, prductFiles);		

		for ( String fileName: prductFiles){
			// Only names ending in the letters xml pass, so a name like a.xml.bak is skipped.
			if(!fileName.matches(".*(xml)$")) { continue; }

			System.out.println("Processing " + fileName);
			Document document = XmlUtil.getDom4jDocument(inputDirName+fileName);
			duplicateValueRanges(document);
			duplicateBalanceImpact(document);
			String outFileName = getOutFileName(fileName);
			XmlUtil.dom4jDocumentToFile(document, outputDir, outFileName);
		}
		System.out.println("DONE");
	}

	private static void duplicateBalanceImpact( Document document) {
		Vector<BalanceImpact> balImpacts = new Vector<BalanceImpact>();

		XPath xpathBalImpSelector = DocumentHelper.createXPath ("/price_list/product/event_rating_map/rate_plan/rate_tier/rate/quantity_tier/balance_impact");
		List<Element> elements = xpathBalImpSelector.selectNodes(document);
		for (Element e: elements){
			BalanceImpact bi = new BalanceImpact(e);
			balImpacts.add(bi);
		}

		// Every match is wrapped before any clone is appended, so the appended copies are not
		// examined again in this pass.
		for(BalanceImpact bi : balImpacts){
			if( bi.contains("Noverca") ){
				addBalanceImpact(bi, "noverca", "BLADNA");
			}
		}
	}

	private static void duplicateValueRanges( Document document) {
		Vector<ValueRange> valueRanges = new Vector<ValueRange>();

		XPath xpathBalImpSelector = DocumentHelper.createXPath ("/price_list/product/event_rating_map/rate_plan_selector/selector/value_range/value_range/value_range");
		List<Element> elements = xpathBalImpSelector.selectNodes(document);
		for (Element e: elements){
			ValueRange vr = new ValueRange(e);
			valueRanges.add(vr);
		}

		for(ValueRange vr : valueRanges){
			if( vr.contains("Noverca") ){
				addValueRange(vr, "noverca", "BLADNA");
			}
		}		
	}

	/**
	 * Example: a_b_c_d_e.xml splits into five parts and becomes the fixed prefix plus c_e.xml,
	 * while a_b_c_d_e_f.xml splits into six and becomes the prefix plus c_d_f.xml. Any other count
	 * keeps the original name. The last part carries the extension.
	 */
	private static String getOutFileName(String fileName) {
		String temp[] = fileName.split("_");
		String out = null;
		if(temp.length == 5){
			out = "Bladna_"+temp[2]+"_"+temp[4];
		}else if(temp.length == 6){
			out = "Bladna_"+temp[2]+"_"+temp[3]+"_"+temp[5];
		}else{
			out = fileName;
		}

		return out;
	}

	private static void addValueRange(ValueRange vr, String oldValue, String newValue) {
		ValueRange vrNew = vr.clone(oldValue, newValue);

		vr.getXmlElement().getParent().add(vrNew.getXmlElement());
	}

	private static void addBalanceImpact(BalanceImpact bi, String oldName, String newName) {
		BalanceImpact biNew = bi.clone(oldName, newName);

		ImpactCategory ic = newGlCodes.get(biNew.getImpactCategory());
		// A missing GL code only prints a message; the clone is still appended, keeping whatever
		// GL id it already carries.
		if(ic != null){
			biNew.setGlid(ic.getGlCode());
		}else{
			System.err.println( biNew.getImpactCategory() + ": GLCODE non trovato");
		}
		bi.getXmlElement().getParent().add(biNew.getXmlElement());
	}
}
