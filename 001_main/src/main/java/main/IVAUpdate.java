/*
 * Parses every entry listed in the products folder, with no extension filter, and selects the
 * balance impacts under each product's rate plans. It runs updateIVA on those whose isToUpdate is
 * true, then writes each document to the output folder under a new file name. A file is written
 * even when none of its impacts was updated. The count of updated impacts is summed over all files
 * and printed at the end.
 */
package main;

import bean.BalanceImpact;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;

import utilities.XmlUtil;

public class IVAUpdate {
	private static final String productsDir = "products/";

	public static void main(String[] args) throws StopOnErrorException {

		File inputDir = new File(productsDir);
		String prductFiles[] = inputDir.list();

		Document document;
		List<Element> elements = null;		
		XmlUtil.stampaProdotti(productsDir, prductFiles);		

		int totalUpdates = 0;

		for ( String fileName: prductFiles){
			Vector<BalanceImpact> rows = new Vector<BalanceImpact>();

			System.out.println("Processing " + fileName);
			document = XmlUtil.getDom4jDocument(productsDir+fileName);

			XPath xpathBalImpSelector = DocumentHelper.createXPath ("/price_list/product/event_rating_map/rate_plan/rate_tier/rate/quantity_tier/balance_impact");
			elements = xpathBalImpSelector.selectNodes(document);
			for (Element e: elements){
				BalanceImpact bi = new BalanceImpact(e);
				if(bi.isToUpdate()){
					rows.add(new BalanceImpact(e));
				}
			}			

			for(BalanceImpact bi : rows){
				totalUpdates ++;
				bi.updateIVA();
			}

			String outFileName = getOutFileName(fileName);
			XmlUtil.dom4jDocumentToFile(document, "output/", outFileName);
		}
		System.out.println("Total updates: " + totalUpdates);
		System.out.println("DONE");
	}

	/**
	 * Same renaming rule with an IVA21_ prefix: a_b_c_d_e.xml becomes IVA21_c_e.xml,
	 * a_b_c_d_e_f.xml becomes IVA21_c_d_f.xml, and other names stay as they are.
	 */
	private static String getOutFileName(String fileName) {
		String temp[] = fileName.split("_");
		String out = null;
		if(temp.length == 5){
			out = "IVA21_"+temp[2]+"_"+temp[4];
		}else if(temp.length == 6){
			out = "IVA21_"+temp[2]+"_"+temp[3]+"_"+temp[5];
		}else{
			out = fileName;
		}

		return out;
	}
}
