/*
 * Copies one object from a pricelist XML file into a separate output file. main first has
 * checkArgs fill the four static path and type fields, then creates the optional file logger.
 * getObjectName then reads the object's name from the object file, and
 * SaxXmlUtil.createSingleObjectFile writes the extracted object. Every failure ends the process:
 * exit code 2 for bad arguments, 4 for an unreadable object file, 6 for a logger failure, the
 * exception's own code for extraction errors, and 0 on success.
 */
package main;

import com.talreVex.LogException;
import com.talreVex.LoggerManager;

import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;

import utilities.SaxXmlUtil;

public class PriceListBackup {
	public static final String applicationName = "backup";
	/**
	 * Allowed values for the object_type argument; checkArgs accepts only an exact, case-sensitive
	 * match with one of these.
	 */
	public static final ArrayList<String> validObjectTypes = new ArrayList<String>();
	
	private static String inputFileName;
	private static String objectType;
	private static String objectFileName;
	private static String outputFileName;

	private static LoggerManager logger;
	/**
	 * Passed to LoggerManager; the value 0 leaves logger null, so the log helpers print to the
	 * console instead.
	 */
	private static int LOG_LEVEL;
	
	private static final String LOG_DIR = "logs/";
	private static final String LOG_FILE_NAME = "backup";	
	
	static {
		validObjectTypes.add("deal");
		validObjectTypes.add("product");
		validObjectTypes.add("plan");
		validObjectTypes.add("sponsorship");
		validObjectTypes.add("charge_sharing");
		validObjectTypes.add("discount");
		//TODO: put the right value
		// 0 disables the file log
		LOG_LEVEL = 0;
	}

	public static void main(String[] args) {
		// Arguments must be parsed first because every later step reads the static fields set
		// here; usage exits, so execution only continues with all four fields set.
		try {
			checkArgs(args);
		}
		catch (ParametersException e) {
			usage(e);
		}

		createLogger();

		log(new Date() + ":\tStarting Extraction: " + objectFileName);

		String objectName = getObjectName();

		try {
			SaxXmlUtil.createSingleObjectFile(inputFileName, objectType, objectName, outputFileName);
		} catch (StopOnErrorException e) {
			System.err.println(e.getMessage());
			// The exit status is taken from the exception itself rather than being a fixed code.
			System.exit(e.getErrorCode());
		}

		log(new Date() + ":\tEnd Extraction: " + objectFileName);

		System.exit(0);
	}

	private static void logErr(String message) {
		if (logger != null) {
			logger.logError(2, message);
		}
		else {
			System.err.println(message);
		}
	}

	/**
	 * Without a logger, only the message is printed and the exception's details are dropped.
	 */
	private static void logErr(String message, Exception e) {
		if (logger != null) {
			logger.logError(message, e);
		}
		else {
			System.err.println(message);
		}
	}

	private static void log(String message) {
		if (logger != null) {
			logger.log(3, message);
		}
		else {
			System.out.println(message);
		}
	}

	private static void createLogger() {
		try {
			if (LOG_LEVEL != 0) {
				logger = new LoggerManager(LOG_DIR, LOG_FILE_NAME, LOG_LEVEL);
			}
		} catch (LogException e) {
			System.err.println("Unable to create file log");
			System.exit(6);
		}
	}

	/**
	 * Parses objectFileName into a DOM, then asks SaxXmlUtil for the name of the objectType
	 * element; any failure in either step exits with code 4.
	 */
	private static String getObjectName() {
		Document objectDocument = null;
		try {
			objectDocument = SaxXmlUtil.getDocument(objectFileName);
		} catch (StopOnErrorException e1) {
			logErr("Unable to open object file: " + objectFileName, e1);
			System.exit(4);
		}

		String objectName = null;
		try {
			objectName = SaxXmlUtil.getObjectName(objectDocument, objectType);
		} catch (StopOnErrorException e) {
			logErr("Unable to open object file: " + objectFileName, e);
			System.exit(4);
		} catch (PriceListException e) {
			logErr("Error in: " + objectFileName, e);
			System.exit(4);
		}

		return objectName;
	}

	private static void checkArgs( String[] args ) throws ParametersException {
		int readArgs = 0;
		// Each pre-increment raises the required count before reading args[readArgs-1]; with two
		// arguments, the third check is 2 >= 3, which reports object_file as missing. Arguments
		// after the fourth are ignored.
		if (args.length>=(++readArgs)) {
			inputFileName = args[readArgs-1];

			if (args.length>=(++readArgs)) {
				objectType = args[readArgs-1];
				if (!validObjectTypes.contains(objectType)) {
					throw new ParametersException("object_type not recognized: " + objectType);
				}
				if (args.length>=(++readArgs)) {
					objectFileName = args[readArgs-1];

					if (args.length>=(++readArgs)) {
						outputFileName = args[readArgs-1];
					}
					else {
						throw new ParametersException("Missing mandatory parameter: output_filename");
					}
				}
				else {
					throw new ParametersException("Missing mandatory parameter: object_file");
				}
			}
			else {
				throw new ParametersException("Missing mandatory parameter: object_type");
			}
		}
		else {
			throw new ParametersException("Missing mandatory parameter: input_pricelist");
		}
	}

	private static void usage(ParametersException e) {
		// Called before createLogger, so logger is still null and these messages go to the
		// console.
		logErr("Error launching application " + applicationName);
		if (e != null) {
			logErr(e.getMessage());
		}
		log("Usage:");
		log("PriceListManager.jar " + applicationName +
				" <input_pricelist> <object_type> <object_file> <output_filename>");
		log("\tParameters:");
		log("\tinput_pricelist: must be the name of the pricelist containing the product backup");
		log("\tobject_type: is the type of object to extract (product, deal or plan)");
		log("\tobject_file: is the file of the object (product, deal or plan) to backup");
		log("\toutput_filename: is the file of the final single pricelist");
		System.exit(2);
	}

}
