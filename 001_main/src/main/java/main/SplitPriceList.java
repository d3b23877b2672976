/*
 * Splits one price-list XML into separate files, one per top-level plan, deal and product, each
 * wrapped in a root with the source root's name and attributes, and files them in a directory per
 * deal. Plans are written first to a holding directory, and their deal names are recorded in
 * planDeals. Deals are then written under their own directories, recording which deals list each
 * product in productsDeal, and each plan tied to exactly one deal is moved under that deal.
 * Products go under their single containing deal or into a shared directory. The three extract
 * steps must run in this order because each later step reads maps filled by the earlier ones.
 */
package main;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;

import utilities.MyUtil;
import utilities.XmlUtil;

public class SplitPriceList {
	private static final String inputDirName = "products/";
	private static final String outputDir = "output/";
	/**
	 * Plans are written here first and moved out by extractDeals; a plan that does not name
	 * exactly one deal stays here.
	 */
	private static final String outputPlansDir = SplitPriceList.outputDir + "2.Other plans/";
	private static final String inputFile = "total_pricelist.xml";
	
	/**
	 * Products whose name maps to zero deals or to several deals are written here instead of under
	 * a deal.
	 */
	private static final String multipleDealsDir = "1.other products";

	
	/**
	 * Maps a product name to the deals whose deal_product lists it, one entry per occurrence, so a
	 * deal listing the same product twice yields a size of 2.
	 */
	private static HashMap<String, List<String>> productsDeal = new HashMap<String, List<String>>();
	/**
	 * Maps a plan name to the deal names found inside it; put replaces the entry, so for a
	 * duplicate plan name the last one wins.
	 */
	private static HashMap<String, List<String>> planDeals = new HashMap<String, List<String>>();

	
	
	
	public static void main(String[] args) throws StopOnErrorException {
	
		
		System.out.println("Start to process " + inputFile);
		
		MyUtil.cleanDir(outputDir);
		Document document = XmlUtil.getDom4jDocument(inputDirName + inputFile);
		
		extractPlans(document);
		
		extractDeals(document);
		
		extractProducts(document);
		
		// Renaming runs last because every earlier step builds paths from the raw deal names.
		cleanDirNames();
		
		MyUtil.zipDirectory(outputDir, ".xml");

		System.out.println("END");
	}

	/**
	 * Shortens each top-level output directory name through a fixed chain of replacements,
	 * including the two numbered fixed directories (e.g. "2.Other plans" becomes "2.Other_plans").
	 * Trace: "Deal POSTE SIM, Opzione X" loses "Deal", becomes " PS Opzione X", is trimmed, then
	 * becomes "PS_Opzione_X".
	 */
	private static void cleanDirNames() {
		File dir = new File(outputDir);
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				String currentDirName = f.getName().trim();
				
				//rimuovo deal
				String newDirName = currentDirName.replaceAll("deal", "");
				newDirName = newDirName.replaceAll("Deal", "");
				newDirName = newDirName.replaceAll("DEAL", "");
				newDirName = newDirName.replaceAll("DEAL", "");
				
				//rimuovo POSTE SIM
				newDirName = newDirName.replaceAll("POSTE SIM, ", "PS ");
				newDirName = newDirName.replaceAll("POSTE SIM", "PS ");
				newDirName = newDirName.replaceAll("Poste SIM, ", "PS ");
				newDirName = newDirName.replaceAll("Poste SIM", "PS ");

				newDirName = newDirName.replaceAll("POSTE", "P");
				newDirName = newDirName.replaceAll("Poste", "P");
				
				//rimuovo ¿
				newDirName = newDirName.replaceAll("¿", "-");
				
				//rimuovo ,
				newDirName = newDirName.replaceAll(",", " ");
				
				//rimuovo -
				newDirName = newDirName.replaceAll("-", "");
				
				//Pricing Flexibility -> PF
				newDirName = newDirName.replaceAll("Pricing Flexibility", "PF");
				
				//&
				newDirName = newDirName.replaceAll("&", "e");
				
				//doppi spazi
				newDirName = newDirName.replaceAll("  ", " ");
				
				if (newDirName.startsWith("- ")) {
					newDirName = newDirName.replace("- ", "");
				}
				// replaceAll does not rescan its own output, so one pass turns four spaces into
				// two; this second pass brings them down to one.
				newDirName = newDirName.replaceAll("  ", " ");
				newDirName = newDirName.trim();
				//spazi -> underscore
				newDirName = newDirName.replaceAll(" ", "_");
				
				// These run after spaces became underscores, so the patterns use underscores.
				// Brackets are escaped because replaceAll treats both arguments as regex and
				// replacement syntax.
				newDirName = newDirName.replaceAll("PS_\\[Traffico_Personal_Piano_PM_Impresa_Entry_Level_senza_Terminale_in_Abbonamento_Prepaid\\]", "PS_\\[Traf_Pers_Piano_PM_Impr_Entry_Level_no_Term_Prepaid\\]");
				newDirName = newDirName.replaceAll("PS_\\[Traffico_Personal_Piano_PM_Impresa_Entry_Level_senza_Terminale_in_Abbonamento_Postpaid\\]", "PS_\\[Traf_Pers_Piano_PM_Impr_Entry_Level_no_Term_Postpaid\\]");
				newDirName = newDirName.replaceAll("PS_Variable_Price_Open_Roaming_\\[Piano_PM_Impresa_Entry_Level_senza_Terminale_in_Abbonamento\\]", "PS_Var_Price_OR_\\[Piano_PM_Impr_Entry_Level_no_Term_in_Abb\\]");
				newDirName = newDirName.replaceAll("PS_Postino_Telematico_FUe_Recurring_Charges_Product_\\[Piano_P_Italiane_Business_Prepaid\\]", "PS_Post_Tel_FUe_Rec_Charg_\\[Piano_PI_Bus_Prepaid\\]");
				newDirName = newDirName.replaceAll("PS_PF_Option_\\[Piano_PM_Impresa_Entry_Level_senza_Terminale_in_Abbonamento_Postpaid\\]", "PS_PF_Opt_\\[Piano_PM_Impr_Entry_Level_no_Term_in_Abb_Postpaid\\]");
				newDirName = newDirName.replaceAll("PS_Variable_Price_Open_Roaming_\\[Piano_PM_Impresa_Entry_Level_senza_Terminale_in_Abbonamento_Prepaid\\]", "PS_Var_Price_OR_\\[Piano_PM_Impr_Entry_Level_no_Term_in_Abb_Prepaid\\]");
				newDirName = newDirName.replaceAll("PS_PF_Option_\\[Piano_PM_Impresa_Entry_Level_senza_Terminale_in_Abbonamento_Prepaid\\]", "PS_PF_Opt_\\[Piano_PM_Impr_Entry_Level_no_Term_in_Abb_Prepaid\\]");
				
				File newDir = new File(outputDir + newDirName);
				f.renameTo(newDir);
			} 
		}
		
	}

	/**
	 * Each /price_list/plan element is written to outputPlansDir under a name from
	 * MyUtil.stringToMD5 of its plan_name. A PriceListException, such as a missing plan_name, is
	 * logged and the loop goes on; a StopOnErrorException ends the run.
	 */
	private static void extractPlans(Document document) throws StopOnErrorException {
		System.out.println("Extracting plans");
		
		List<Element> plansInPriceList =  XmlUtil.getElementsList(document, "/price_list/plan");
		
		System.out.println(plansInPriceList.size() + " plans to process");
		
		//per ogni piano
		for (Element d : plansInPriceList) {
			try {
				//estraggo nome piano
				String planName = getElementName(d, "plan_name");
				
				//creo filename
				String fileName = MyUtil.stringToMD5(planName);
				
				//stampo nel file a parte
				Document plan = createSingleElementFile(document, d, outputPlansDir, fileName);
				
				//leggo tutti i deal in piano e popolo map planDeals
				readDealsInPlan(plan, planName);
				
			} catch (PriceListException e) {
				System.err.println("Error during extraction");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes each deal to <outputDir>/<deal name>/deal/, then moves every plan file whose
	 * planDeals entry has exactly one deal into <deal name>/plan/.
	 */
	private static void extractDeals(Document document) throws StopOnErrorException {
		System.out.println("Extracting deals");

		List<Element> dealsInPriceList =  XmlUtil.getElementsList(document, "/price_list/deal");

		System.out.println(dealsInPriceList.size() + " deals to process");

		File dir = new File(outputDir);
		dir.mkdir();
		//per ogni deal
		for (Element d : dealsInPriceList) {
			
			try {
				//estraggo nome deal
				String dealName = getElementName(d, "deal_name");
				
				//creo filename
				String fileName = MyUtil.stringToMD5(dealName);
				
				dir = new File(outputDir + dealName + "/");
				dir.mkdir();
				
				//stampo nella dir corretta
				Document deal = createSingleElementFile(document, d, outputDir + dealName + "/deal/", fileName);
				
				//leggo tutti i prodotti nel deal e popolo map productsDeal
				readProductsInDeal(deal, dealName);
				
			} catch (PriceListException e) {
				System.err.println("Error during extraction");
				e.printStackTrace();
			}
		}
		
		//inserisco i piani nei deal
		for (String plan : planDeals.keySet()) {
			try {
				//cerco il deal che contiene il piano
				String dealName = getContainerDeal(plan, planDeals);
				String planFilename = MyUtil.stringToMD5(plan) + ".xml"; 
				
				File start = new File(outputPlansDir + planFilename);
				
				// The deal directory is created first because mkdir makes only one level, and the
				// deal may not have been among the written deals.
				File destDir = new File(outputDir + dealName + "/");
				destDir.mkdir();
						
				String destDirName = outputDir + dealName + "/" + "plan/";
				destDir =  new File(destDirName);
				destDir.mkdir();
				

				File destFileName = new File(destDirName + planFilename);
				// A failed move ends the process with exit code 1, so nothing is zipped.
				boolean success = start.renameTo(destFileName);
				
				if (!success) {
					System.err.println("Error moving plan file: " + plan);
					System.exit(1);
				}
				
			} catch (PriceListException e) {
				System.out.println("Unable to put plan into deal: " + plan);
			}
		}
		
	}

	/**
	 * Adds dealName once for each product_name under deal_product in the single-deal document.
	 */
	private static void readProductsInDeal(Document d, String dealName) throws StopOnErrorException {
		
		//Il deal può contenere N prodotti
		List<Node> prods = new ArrayList<Node>();
		XPath xpathProdSelector = DocumentHelper.createXPath("/price_list/deal/deal_product/product_name");
		prods = xpathProdSelector.selectNodes(d);

		//Salvo nella productsDeal i deal
		for  (Node prod : prods) {
			String prodName = prod.getText();
			
			List<String> actualDeals;
			if (productsDeal.containsKey(prodName)) {
				actualDeals = productsDeal.get(prodName);
			} else {
				actualDeals = new ArrayList<String>();
				productsDeal.put(prodName, actualDeals);
			}
			
			actualDeals.add(dealName);
		}
	}
	
	/**
	 * Reads deal names from service_deal/deal_name and falls back to direct deal_name children
	 * only when the first path finds none. If both are empty, an empty list is stored, which
	 * getContainerDeal later rejects.
	 */
	private static void readDealsInPlan(Document d, String planName) {
		
		List<Node> deals = new ArrayList<Node>();
		XPath xpathDealsSelector = DocumentHelper.createXPath("/price_list/plan/service_deal/deal_name");
		deals = xpathDealsSelector.selectNodes(d);
		
		if (deals.isEmpty()) {
			xpathDealsSelector = DocumentHelper.createXPath("/price_list/plan/deal_name");
			deals = xpathDealsSelector.selectNodes(d);
		}
		

		List<String> actualDeals = new ArrayList<String>();
		for (Node deal : deals) {
			String dealName = deal.getText();
			actualDeals.add(dealName);
		}
		
		planDeals.put(planName, actualDeals);
		
	}

	/**
	 * A product goes to <deal>/products/ when productsDeal lists exactly one deal for its exact
	 * product_name text; otherwise it goes to multipleDealsDir.
	 */
	private static void extractProducts(Document document) throws StopOnErrorException {
		System.out.println("Extracting products");

		List<Element> prodsInPriceList =  XmlUtil.getElementsList(document, "/price_list/product");

		System.out.println(prodsInPriceList.size() + " products to process");

		File dir = new File(outputDir);
		dir.mkdir();
		//per ogni prodotto
		for (Element p : prodsInPriceList) {
			
			try {
				//estraggo nome prodotto
				String prodName = getElementName(p, "product_name");
				
				//creo filename
				String fileName = MyUtil.stringToMD5(prodName);
				
				String destinationDir;
				
				try {
					String dirName = getContainerDeal(prodName, productsDeal);
					destinationDir = outputDir + dirName + "/products/";
					
					dir = new File(outputDir + dirName + "/");
					dir.mkdir();
				} catch (PriceListException e) {
					String dirName = multipleDealsDir;
					destinationDir = outputDir + dirName + "/";
				}
				
				createSingleElementFile(document, p, destinationDir, fileName);
				
			} catch (PriceListException e) {
				System.err.println("Error during extraction");
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * A missing key and a list whose size is not 1 both throw. For example, ["A"] returns "A",
	 * while [] and ["A","A"] both throw.
	 */
	private static String getContainerDeal(String key, HashMap<String, List<String>> map) throws PriceListException {
		List<String> deals = map.get(key);
		if (deals == null) {
			throw new PriceListException("Container deal not found: " + key);
		} else 	if (deals.size() != 1) {
			throw new PriceListException("This product is inside none or more than one deal: " + key);
		}
		
		String dir = deals.get(0);
		
		return dir;
	}

	
	/**
	 * The XPath is evaluated relative to the element; when several nodes match, the first node's
	 * text is used.
	 */
	private static String getElementName(Element e, String xPath) throws PriceListException, StopOnErrorException {
		List<Node> names = e.selectNodes(xPath);
		if (names.isEmpty()) {
			throw new PriceListException("Unable to extract the name with key: " + xPath);
		}
		String name = names.get(0).getText();
		return name;
	}

	/**
	 * The element is cloned before it is added, so the source document keeps its own tree. The
	 * returned document is what the read methods query.
	 */
	private static Document createSingleElementFile(Document mainDocument, Element element, String outputDir, String fileName) throws StopOnErrorException {
		
		Document singleDocument =  DocumentHelper.createDocument();
		Element mainRoot = mainDocument.getRootElement();
		Element newRoot = singleDocument.addElement(mainRoot.getName());
		newRoot.setAttributes(mainRoot.attributes());
		newRoot.add((Element)element.clone());
		XmlUtil.dom4jDocumentToFile(singleDocument, outputDir, fileName + ".xml");
		
		return singleDocument;
		
	}

}
