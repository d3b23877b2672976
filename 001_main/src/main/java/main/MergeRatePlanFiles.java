package main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.events.EndDocument;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import utilities.MyUtil;
import utilities.SaxXmlUtil;
import utilities.UnclosableBufferedInputStream;
import utilities.XmlFileNameFilter;

/**
 * Merge many smaller sperator files in a single file.
 *
 */
public class MergeRatePlanFiles {
	/**
	 * Command-line name used by Main to dispatch to this class.
	 */
	public static final String applicationName = "merge_pricelist";

	private static String objectType;
	private static String inputDirName;
	private static String outputDirName;
	private static String outputFileName;
	private static int objectsNum;
	private static String[] inputFiles;
	
	/**
	 * Group size used when objects_number is missing or not a positive integer.
	 */
	private static int DEFAULT_OBJ_NUM = 15;
	
	/**
	 * Index of the next unread input file; getNextGroup advances it by objectsNum each call.
	 */
	private static int objectsReaded = 0;
	/**
	 * Suffix of the output file being written; incremented only after a group has been merged.
	 */
	private static int filesCreated = 0;
	
	
	public static void main(String[] args) {
		try {
			getArgs(args);
		} catch (ParametersException e) {
			// Only objects_number is non-mandatory, and it has already fallen back to the default,
			// so execution continues.
			if (e.isMandatoryParameter()) {
				usage(e);
			}
			else {
				System.err.println(e.getMessage());
			}
		}
		
		System.out.println("Reading directory " + inputDirName);
		getFileList();
		
		File outDir = new File(outputDirName);
		outDir.mkdirs();
		
		System.out.println("Merging input files");
		
		List<String> currentGroup = null;
		String currentOutFileName = null;
		
		while ((currentGroup = getNextGroup()) != null) {
			// For example, output "out" and the first group give "out_" plus intToString(0) plus
			// ".xml".
			currentOutFileName = outputDirName + "/" + outputFileName + "_" + MyUtil.intToString(filesCreated) + ".xml";
			
			mergeFiles(currentGroup, currentOutFileName);
			
			// Incremented after merging because printStoryFile builds the same name from
			// filesCreated during mergeFiles.
			filesCreated++;
		}
		
		System.out.println("Output files created");
	}
	
	/**
	 * Splits inputFiles into consecutive slices of objectsNum; e.g. 35 files with 15 per group
	 * give [0,15), [15,30), [30,35), then null.
	 */
	private static List<String> getNextGroup() {
		if (objectsReaded >= inputFiles.length) {
			return null;
		}
		
		int fromIndex = objectsReaded;
		int toIndex;
		
		if ((objectsReaded + objectsNum) <= inputFiles.length) {
			toIndex = objectsReaded + objectsNum;
		}
		else {
			toIndex = inputFiles.length;
		}
		
		// May move past the end on the last short group, which makes the next call return null.
		objectsReaded += objectsNum;
		
		// A view over inputFiles, never empty because fromIndex is below the array length.
		return Arrays.asList(inputFiles).subList(fromIndex, toIndex);
	}

	private static void mergeFiles( List<String> currentGroup, String outputFileName ) {
		FileWriter outputFile = null;
		
		try {
			outputFile = new FileWriter(outputFileName);
		} catch (IOException e1) {
			System.err.println("Unable to create output file " + outputFileName);
			e1.printStackTrace();
			// Exit code 6 covers output files that cannot be created and merge failures; 4 covers
			// a failed close.
			System.exit(6);
		}
		
		try {
			mergeXmlObjects(currentGroup, outputFile);
		} catch (StopOnErrorException e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
			System.exit(6);
		}
		
		try {
			if (outputFile != null) {
				outputFile.flush();
				outputFile.close();
			}
		} catch (IOException e) {
			System.err.println("Unable to close the output file");
			e.printStackTrace();
			System.exit(4);
		}
	}
	
	/**
	 * Create a single xml from the a list of xmls and save it on a file
	 * @param fileList xmls to merge
	 * @param outputFile output file where to save the merged objects
	 * @throws StopOnErrorException
	 */
	public static void mergeXmlObjects(List<String> fileList, FileWriter outputFile) throws StopOnErrorException {
		// Document start/end and the root element are copied from the first file of the group
		// only, so all files must share the same root.
		UnclosableBufferedInputStream firstInput;
		
		//Get the first file to extract the root objects and the document start and end
		try {
			firstInput = new UnclosableBufferedInputStream(new FileInputStream(inputDirName + "/" + fileList.get(0)));
		} catch (FileNotFoundException e1) {
			throw new StopOnErrorException("Unable to open file: " + fileList.get(0), e1);
		}
		
		//contains the final list of xml nodes
		ArrayList<XMLEvent> xmlList = new ArrayList<XMLEvent>();
		//contains the list of files effectively correct to merge
		ArrayList<String> mergedFiles = new ArrayList<String>();
		
		StartDocument startDocument = null;
		StartElement startRoot = null;
		EndElement endRoot = null;
		EndDocument endDocument = null;
		
		//get all the root objects and the documents from the first file
		try {
			startDocument = SaxXmlUtil.getStartDocument(firstInput);
			// The stream is reset between helper calls so each helper scans the first file again.
			firstInput.reset();
			
			startRoot = SaxXmlUtil.getRoot(firstInput);
			firstInput.reset();
			
			endRoot = SaxXmlUtil.getEndRoot(firstInput, startRoot);
			firstInput.reset();
			
			endDocument = SaxXmlUtil.getEndDocument(firstInput);
		} catch (StopOnErrorException e) {
			e.setMessage(e.getMessage() + ": " + fileList.get(0));
			throw e;
		} catch (IOException e) {
			throw new StopOnErrorException("Unable to reset file: " + fileList.get(0), e);
		}
		
		xmlList.add(startDocument);
		xmlList.add(startRoot);

		// The first file is read again here for its objects; files that fail are reported and left
		// out, and the merge continues.
		for (String fileName : fileList) {
			ArrayList<XMLEvent> temp;
			try {
				temp = getObjectEvents(inputDirName + "/" + fileName);
			} catch (StopOnErrorException e) {
				System.err.println("Skipped: " + e.getMessage());
				continue;
			}
			//If there isn't errors I'll add the file it o the list of files correctly merged
			mergedFiles.add(fileName);
			xmlList.addAll(temp);
		}

		xmlList.add(endRoot);
		xmlList.add(endDocument);

		SaxXmlUtil.createXmlDocument(xmlList, outputFile);

		// Only files that merged correctly are listed in the .info file.
		printStoryFile(mergedFiles);
		
		try {
			firstInput.close();
		} catch (IOException e) {
			throw new StopOnErrorException("Unable to close file: " + fileList.get(0), e);
		}
	}
	
	/**
	 *  Create a short file defining where the parts of the object are contained now
	 * @param mergedFiles list of files tht can be merged
	 */
	private static void printStoryFile( ArrayList<String> mergedFiles ) {
		// Same name as the .xml written for this group, because filesCreated is not yet
		// incremented.
		String outputFileNameGroup = outputDirName + "/" + outputFileName + "_" + MyUtil.intToString(filesCreated);
		String outputFileNameStory = outputFileNameGroup + ".info";
		PrintWriter out = null;
		
		try {
			FileWriter outFile = new FileWriter(outputFileNameStory);
			out = new PrintWriter(outFile);
		} catch (IOException e1) {
			System.err.println("Unable to create output story file " + outputFileNameStory);
			e1.printStackTrace();
			System.exit(6);
		}
		
		if (out == null) {
			return;
		}
		else {
			for (String fileName : mergedFiles) {
				// One line per merged source: "input_dir/file;output_group.xml".
				out.println(inputDirName + "/" + fileName + ";" + outputFileNameGroup + ".xml");
			}
		}
		out.flush();
		out.close();
	}

	/**
	 * Get all the nodes of an object only (the objects MUST be the only root)
	 * @param fileName input file containing only one kind of objects
	 * @return list of xml nodes without the root object and without doc start/end
	 * @throws StopOnErrorException
	 */
	public static ArrayList<XMLEvent> getObjectEvents(String fileName) throws StopOnErrorException {
		FileReader inputFile;
		try {
			inputFile = new FileReader(fileName);
		} catch (IOException e) {
			throw new StopOnErrorException("Unable to open file: " + fileName, e);
		}
		ArrayList<XMLEvent> events;
		try {
			events = SaxXmlUtil.getObject(objectType, inputFile);
		} catch (StopOnErrorException e) {
			e.setMessage(e.getMessage() + ": " + fileName);
			e.setErrorCode(7);
			try {
				inputFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			throw e;
		}
		try {
			inputFile.close();
		} catch (IOException e) {
			throw new StopOnErrorException("Unable to close file: " + fileName, e);
		}
		return events;
	}

	/**
	 * Get the list of file of the input directory
	 */
	private static void getFileList() {
		File inputDir = new File(inputDirName);
		if (!inputDir.exists() || !inputDir.isDirectory()) {
			System.err.println("Input dir doesn't exists: " + inputDirName);
			System.exit(3);
		}
		// Only names accepted by XmlFileNameFilter are merged, in the order list() returns them.
		inputFiles = inputDir.list(new XmlFileNameFilter());
	}
	
	/**
	 * Get the arguments from command line and set the appropriate variables.
	 * @param args
	 * @throws ParametersException
	 */
	private static void getArgs(String[] args) throws ParametersException {
		int readArgs = 0;
		
		if (args.length>=(++readArgs)) {
			objectType = args[readArgs-1];
			// The charge_sharing type is merged under the sponsorship element name.
			if (objectType.equals("charge_sharing")) {
				objectType = "sponsorship";
			}
		}
		else {
			throw new ParametersException("Missing mandatory parameter: object_type", true);
		}
		
		if (args.length>=(++readArgs)) {
			inputDirName = args[readArgs-1];
		}
		else {
			throw new ParametersException("Missing mandatory parameter: input_dir", true);
		}
		
		if (args.length>=(++readArgs)) {
			outputDirName = args[readArgs-1];
		}
		else {
			throw new ParametersException("Missing mandatory parameter: output_dir", true);
		}
		
		if (args.length>=(++readArgs)) {
			outputFileName = args[readArgs-1];
		}
		else {
			throw new ParametersException("Missing mandatory parameter: output_file", true);
		}
		
		if (args.length>=(++readArgs)) {
			try {
				// Zero or negative counts are treated like unparsable text and replaced by the
				// default.
				objectsNum = Integer.parseInt(args[readArgs-1]);
				if (objectsNum < 1) throw new NumberFormatException();
			}
			catch (NumberFormatException e) {
				objectsNum = DEFAULT_OBJ_NUM;
				throw new ParametersException("Wrong parameter: objects_number", false);
			}
		}
		else {
			objectsNum = DEFAULT_OBJ_NUM;
		}
	}

	private static void usage(ParametersException e) {
		System.err.println("Error launching application " + applicationName);
		System.err.println(e.getMessage());
		System.out.println("Usage:");
		System.out.println("PriceListManager.jar " + applicationName +
				" <object_type> <input_dir> <output_dir> <output_file> [objects_number]");
		System.out.println("\tParameters:");
		System.out.println("\tobject_type: type of the objects to merge - mandatory");
		System.out.println("\tinput_dir: directory with the xml to merge - mandatory");
		System.out.println("\toutput_dir: output directory - mandatory");
		System.out.println("\toutput_file: the final big file name - mandatory");
		System.out.println("\tobjects_number: number of objects for file - optional");
		System.exit(2);
	}
}
