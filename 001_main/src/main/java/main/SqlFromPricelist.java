/*
 * Command-line entry that takes a work directory and an SQL file name, creates that file inside
 * the directory, and hands its stream to XmlUtil.stampaSqlProdotti along with the directory. It
 * exits with 1 on missing arguments, 5 when the file cannot be created, and otherwise with the
 * StopOnErrorException's code.
 */
package main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import utilities.XmlUtil;

public class SqlFromPricelist {
	
	private static String PROGRAM_NAME = "Pricelist installation process"; 
	private static String productsDir;
	private static String sqlFileName;

	
	public static void main(String[] args) {
		System.out.println("START of " + PROGRAM_NAME);
		
		getArgs(args);
		
		File sqlOut = new File(productsDir + sqlFileName);
		PrintStream sqlOutStream = null;
		
		try {
			sqlOutStream = new PrintStream(sqlOut);
		} catch (FileNotFoundException e) {
			System.err.println("Error on create " + productsDir + sqlFileName);
			e.printStackTrace();
			System.exit(5);
		}
		
		try {
			XmlUtil.stampaSqlProdotti (productsDir, sqlOutStream);
		} catch (StopOnErrorException e) {
			System.err.println("StopOnError -> " +e.getMessage());
			e.printStackTrace();
			// Uses the code the exception carries, which defaults to 1.
			System.exit(e.getErrorCode());
		}
		
		
		System.out.println("END of " + PROGRAM_NAME);

	}

		
	/**
	 * usage() exits, so the fields are set whenever this method returns.
	 */
	private static void getArgs(String[] args) {
		int read = 0;


		if (args.length < read + 1) {
			System.err.println("Missing parameter: work_directory");
			usage();
		} else {
			productsDir = args[read++];
			// A trailing slash is added so "work" plus "out.sql" gives "work/out.sql".
			if (!productsDir.endsWith("/")) {
				productsDir = productsDir + "/";
			}
		}

		if (args.length < read + 1) {
			System.err.println("Missing parameter: sql_file_name");
			usage();
		} else {
			sqlFileName = args[read++];
		}

	}

	private static void usage() {
		System.err.println("Usage:");
		System.err
		.println("\tsql_check_create.jar <work_directory> <sql_file_name>");
		System.exit(1);

	}
	
}
