/*
 * Walks a fixed list of folders, each paired with an object type, and checks every zip file in
 * them: each archive should hold exactly one entry whose base name matches the archive's own. Each
 * entry is extracted to temp.xml and parsed, and SaxXmlUtil finds its object name. That name is
 * appended to a text file for its type in the output folder and also added to an in-memory list
 * for that type. Writers are opened on first use, shared by folders of the same type, and all
 * closed together only after every folder is done.
 */
package main;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import utilities.MyUtil;
import utilities.SaxXmlUtil;
import utilities.ZipFileNameFilter;

public class CheckZipFile {
	private static final String outputDir = "output";
	private static final String packagePath = "C:\\Users\\jdoe\\Desktop\\x12\\";
	/**
	 * Each entry is a folder path and an object type separated by a semicolon, so retail and
	 * wholesale folders with the same type write to the same spool file.
	 */
	private static final String[] inputDirNames = {
		packagePath + "rate_plan_files\\retail\\charge_sharing;sponsorship",		//chargeSharing
		packagePath + "rate_plan_files\\retail\\products;product",					//product
		packagePath + "rate_plan_files\\retail\\discount;discount",					//discount
		packagePath + "rate_plan_files\\retail\\plans;plan",						//plan
		packagePath + "rate_plan_files\\retail\\deals;deal",						//deal
		packagePath + "rate_plan_files\\wholesale\\charge_sharing;sponsorship",		//chargeSharing
		packagePath + "rate_plan_files\\wholesale\\products;product",				//product
		packagePath + "rate_plan_files\\wholesale\\discount;discount",				//discount
		packagePath + "rate_plan_files\\wholesale\\plans;plan",						//plan
		packagePath + "rate_plan_files\\wholesale\\deals;deal"};					//deal

	/**
	 * Keyed by object type; the writers stay open until closeSpoolFiles runs at the end of main.
	 */
	static HashMap<String, FileWriter> spoolMap = new HashMap<String, FileWriter>();	
	static HashMap<String, ArrayList<String>> objectsMap = new HashMap<String, ArrayList<String>>();	

	public static void main(String[] args) throws StopOnErrorException {
		for(String inputDirLine : inputDirNames){
			String inputDirName = inputDirLine.split(";")[0];
			String objectType = inputDirLine.split(";")[1];
			// Both counters are declared per folder: count is reset for each archive, while total
			// counts the entries of all archives in the folder.
			int count,	total = 0;

			File outputDirFile = new File(outputDir);
			outputDirFile.mkdir();
			File inputDir = new File(inputDirName);

			String fileList[] = inputDir.list(new ZipFileNameFilter());

			// list returns null when the folder cannot be listed, and this is reported as zero
			// files checked.
			if(fileList != null){
				for (String file : fileList) {
					//Open the zip file
					FileInputStream zipFis = null;
					try {
						zipFis = new FileInputStream(inputDirName+"/"+file);
					} catch (FileNotFoundException e) {
						throw new StopOnErrorException("unzip(): File doesn't exists: " + file);
					}
					ZipInputStream zipInS = new ZipInputStream(new BufferedInputStream(zipFis));
					ZipEntry entry;
					try {
						count = 0;
						while ((entry = zipInS.getNextEntry()) != null) {
							total++;
							//Controllo che lo zip contenga il file giusto e nessun altro file
							String zipBasename = getBasename(entry.getName());
							String xmlBasename = getBasename(file);
							if(!zipBasename.equals(xmlBasename)){
								System.err.println(file + " not contains the right file - " + entry.getName());
							}
							// The pre-increment warns from the second entry on, once for each
							// extra entry.
							if(++count > 1){
								System.err.println(file + " contains more files");
							}	
							
							try{
								String objectName = getObjectName(zipInS, objectType);
								
								spool(objectName, objectType);
								saveObject(objectName, objectType);
							}catch(StopOnErrorException e){
								System.err.println(file + " not contains a " + objectType );
								e.printStackTrace();
							}

							zipInS.closeEntry();
						}
						zipInS.close();
					} catch (IOException e) {
						throw new StopOnErrorException("unzip(): Error reading "+ file);
					}
				}
				System.out.println(inputDir.getName()+": "+total+" files checked");
			}else{
				System.out.println(inputDir.getName()+": "+ 0 +" files checked");
			}
		}		
		closeSpoolFiles();
	}

	private static void saveObject(String objectName, String objectType) {
		ArrayList<String> objectList = objectsMap.get(objectType);
		if(objectList == null){
			objectList = new ArrayList<String>();
			objectsMap.put(objectType, objectList);
		}
		objectList.add(objectName);
	}

	/**
	 * Called once after all folders are done; until then, spooled names may still sit in the
	 * writers' buffers.
	 */
	private static void closeSpoolFiles() throws StopOnErrorException {
		for(FileWriter file: spoolMap.values()){
			try {
				file.flush();
				file.close();
			} catch (IOException e) {
				throw new StopOnErrorException("Unable to close the spool file");
			}
		}
	}

	/**
	 * The first name of a type creates output/<type>.txt, replacing any earlier file of that name.
	 * Later names are appended to the same writer, one per line.
	 */
	private static void spool(String objectName, String objectType) throws StopOnErrorException {
		FileWriter spoolFile = spoolMap.get(objectType);
		if(spoolFile == null){
			try {
				spoolFile = new FileWriter(outputDir+"/"+objectType+".txt");
				spoolMap.put(objectType, spoolFile);
			} catch (IOException e) {
				throw new StopOnErrorException("Unable to create the spool file: "+outputDir+"/"+objectType+".txt", e);
			}
		}
		try {
			spoolFile.append(objectName+"\n");
		} catch (IOException e) {
			throw new StopOnErrorException("Unable to write on: "+outputDir+"/"+objectType+".txt");
		}
	}

	/**
	 * Each call overwrites temp.xml in the working directory with the current entry, so the zip
	 * stream must already be positioned at that entry and entries are handled one at a time.
	 */
	private static String getObjectName(ZipInputStream zipInS, String objectType) throws StopOnErrorException {
		String name = null;
		
		//Write the unzipped file into a temporary file
		MyUtil.zipEntryToFile("temp.xml", zipInS);
		
		//Open the temporary xml file
		InputStream in;
		try {
			in = new FileInputStream("temp.xml");
		} catch (FileNotFoundException e) {
			throw new StopOnErrorException("Unable to open temp.xml", e);
		}
		
		DocumentBuilder builder;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//Do not resolve external entities of the parsed files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new StopOnErrorException("Unable to create a DocumentBuilder", e);
		}
		
		//Parsing fails if the xml is not well formed
		Document d; 
		try {
			d = builder.parse(in);
		} catch (SAXException e) {
			throw new StopOnErrorException("Unable to parse the document", e);
		} catch (IOException e) {
			throw new StopOnErrorException("Unable to parse the document", e);
		}

		//Get the object name and return it
		try {
			name = SaxXmlUtil.getObjectName(d, objectType);
		} catch (PriceListException e) {
			throw new StopOnErrorException(e);
		}
		
		return name;
	}

	/**
	 * Cuts at the last dot, so plan_a.zip gives plan_a and a.b.xml gives a.b. For a name without a
	 * dot, lastIndexOf returns -1 and substring throws.
	 */
	private static String getBasename(String name) {
		int index = name.lastIndexOf('.');
		return name.substring(0, index);
	}
}
