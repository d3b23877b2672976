/*
 * Command-line tool that reads a semicolon-separated list of plans and deals and builds a
 * transition for every ordered pair of distinct deals sharing a service type, then does the same
 * for plans. All transitions are written to an XML file through SaxXmlUtil. readInputFile fills
 * the static lists that createTransitions consumes, so main must call them in that order. Exit
 * code 2 marks bad arguments, 4 marks input or close problems, and 5 marks an output file that
 * cannot be created.
 */
package main;

import bean.CatalogueObject;
import bean.Deal;
import bean.Plan;
import bean.Transition;
import bean.TransitionException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import utilities.SaxXmlUtil;

public class CreateTransitions {
	public final static String applicationName = "transitions_create";
	private static ArrayList<CatalogueObject> plans = new ArrayList<CatalogueObject>();
	private static ArrayList<CatalogueObject> deals = new ArrayList<CatalogueObject>();
	private static ArrayList<Transition> transitions = new ArrayList<Transition>();
	private static String plansListFileName;
	private static String outputFileName;


	public static void main(String[] args) {

		//Recupero i parametri
		try {
			getArgs(args);
		} catch (ParametersException e) {
			usage(e);
		}

		//Stampo un messaggio
		System.out.println("Reading plans list file");
		readInputFile(plansListFileName);
		
		//Creo le transizioni tra Deals
		System.out.println("Creating deals transitions");
		createTransitions(deals, transitions);
		
		//Creo le transizioni tra Plans
		System.out.println("Creating plans transitions");
		createTransitions(plans, transitions);
		
		//Write the transitions on the final xml file
		System.out.println("Write transitions to file: " + outputFileName);
		createTransitionsXml(transitions);
		System.out.println("End");
	}

	private static void createTransitionsXml(ArrayList<Transition> transitions) {
		FileWriter outputFile = null;
		try {
			outputFile = new FileWriter(outputFileName);
		} catch (IOException e) {
			System.err.println("Unable to create the output file: " + outputFileName);
			System.exit(5);
		}
		try {
			SaxXmlUtil.createTransitionsXml(transitions, outputFile);
		} catch (StopOnErrorException e) {
			System.err.println("Unable to write the output file");
			System.exit(e.getErrorCode());
		}
		try {
			if(outputFile != null){
				outputFile.flush();
				outputFile.close();
			}
		} catch (IOException e) {
			System.err.println("Unable to close the output file");
			System.exit(4);
		}
	}

	/**
	 * Both directions are created, so n objects of one service type give n(n-1) transitions; for
	 * example, three deals give six. Deals are never paired with plans. A TransitionException
	 * skips only that pair, with a warning.
	 */
	private static void createTransitions(ArrayList<CatalogueObject> objects, ArrayList<Transition> transitions) {
		for(CatalogueObject oFrom : objects){
			for(CatalogueObject oTo : objects){
				if(oFrom.equals(oTo)) continue;

				if(oFrom.sameServiceType(oTo)){
					try {
						transitions.add(new Transition(oFrom, oTo));
					} catch (TransitionException e) {
						System.out.println("Warning. " + e.getMessage());
					}
				}
			}
		}
	}

	private static void readInputFile(String inputFileName) {
		FileReader inputFile = null;
		try {
			inputFile = new FileReader(inputFileName);
		} catch (FileNotFoundException e) {
			System.err.println("Unable to open the input file: " + inputFileName);
			System.exit(4);
		}
		BufferedReader reader = new BufferedReader(inputFile);
		String line;
		try {
			while((line = reader.readLine()) != null){
				// The -1 limit keeps trailing empty fields, so P1;x; yields three values with an
				// empty third one, while P1;x yields two and the line is skipped.
				String[] values = line.split(";", -1);
				if(values.length < 3) continue;

				// Example: the line P1;x;D1 builds Deal(D1, x) and Plan(P1, that deal). Duplicates
				// by equals and empty names are not added. The plan is still built with the deal
				// even when the deal itself was not added.
				Deal d = new Deal(values[2], values[1]);
				if(!deals.contains(d) && d.getName().length() > 0){
					deals.add(d);
				}
				Plan p = new Plan(values[0], d);
				if(!plans.contains(p) && p.getName().length() > 0){
					plans.add(p);
				}
			}
		} catch (IOException e) {
			System.err.println("Unable to read the input file: " + inputFileName);
			System.exit(4);
		}finally{
			try {
				if(inputFile != null) inputFile.close();
			} catch (IOException e) {
				System.out.println("Warning - Unable to close the input file: " + inputFileName);
			}
		}
		
		//Check if lists are not empty
		if(deals.isEmpty() || plans.isEmpty()){
			System.err.println("Input file is empty: " + inputFileName);
			System.exit(4);
		}
	}

	/**
	 * The plan list file comes first and the output file second; extra arguments are ignored.
	 */
	private static void getArgs(String[] args) throws ParametersException {
		int readArgs = 0;
		if(args.length >= readArgs + 1){
			plansListFileName = args[readArgs++];
		}else{
			throw new ParametersException("Missing mandatory parameter: plan_list_file");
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
		System.out.println("\tinput_file: file with the plans list");
		System.out.println("\toutput_file: the final that will contain the transitions");
		System.exit(2);
	}

}
