/*
 * Command-line tool that takes an input and an output file name and streams the input through
 * SaxXmlUtil.cleanObjects, with the element name transition, into the output file. Argument errors
 * print the usage text and exit with code 2. Failing to open the input or the output exits with 4
 * or 5, and a cleaning failure exits with the exception's own code.
 */
package main;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import utilities.SaxXmlUtil;

public class CleanTransitions {
	public final static String applicationName = "transitions_clean";
	private static String inputFileName;
	private static String outputFileName;
	
	public static void main(String[] args) {
		//Recupero i parametri
		try {
			getArgs(args);
		} catch (ParametersException e) {
			// usage always ends the process, so the code below never runs with unset file names.
			usage(e);
		}
				
		//Stampa un messaggio
		System.out.println("Start cleaning transition on " + inputFileName);		
		cleanXmlFile();
		System.out.println("Cleaned xml created: " + outputFileName);
	}

	private static void cleanXmlFile() {
		FileReader inputFile = null;
		try {
			inputFile = new FileReader(inputFileName);
		} catch (FileNotFoundException e) {
			System.err.println("Unable to open the input file: " + inputFileName);
			System.exit(4);
		}
		
		FileWriter outputFile = null;
		try {
			outputFile = new FileWriter(outputFileName);
		} catch (IOException e) {
			System.err.println("Unable to open the output file: " + outputFileName);
			System.exit(5);
		}
		
		try {
			SaxXmlUtil.cleanObjects(inputFile, outputFile, "transition");
		} catch (StopOnErrorException e) {
			System.err.println(e.getMessage());
			System.exit(e.getErrorCode());
		}
		
		try {
			// Close problems here are only warnings, because cleaning has already finished.
			if(inputFile != null) inputFile.close();
		} catch (IOException e) {
			System.err.println("Warning - Unable to close the input file: " + inputFileName);
		}
		try {
			if(outputFile != null){
				// Flushing before close pushes any buffered output to disk; a close failure only
				// prints a message and main still returns normally.
				outputFile.flush();
				outputFile.close();
			}
		} catch (IOException e) {
			System.err.println("Unable to close the output file: " + outputFileName);
		}
	}

	/**
	 * Arguments are read in order, input first and output second; any extra arguments are ignored.
	 */
	private static void getArgs(String[] args) throws ParametersException {
		int readArgs = 0;
		if(args.length >= readArgs + 1){
			inputFileName = args[readArgs++];
		}else{
			throw new ParametersException("Missing mandatory parameter: input_file");
		}
		if(args.length >= readArgs + 1){
			outputFileName = args[readArgs++];
		}else{
			throw new ParametersException("Missing mandatory parameter: output_file");
		}
	}

	private static void usage(ParametersException e) {
		System.err.println("Error launching application " + applicationName);
		System.err.println(e.getMessage());
		System.out.println("Usage:");
		System.out.println("PriceListManager.jar " + applicationName + " <input_file> <output_file>");
		System.out.println("\tParameters:");
		System.out.println("\tinput_file: input file name containg a deal or a plan");
		System.out.println("\toutput_file: the input file without transitions");
		System.exit(2);
	}

}
