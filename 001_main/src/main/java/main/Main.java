package main;

/** This class is the main class for the following operations:
 * - PriceListBackup:
 * Backup a plan from a pricelist xml file to single file
 * - CleanTransitions:
 * Removes all transitions from a rate plan file
 * - CreateTransitions:
 * Creates transitions between all available pricelists for each plans
 * - MergeRatePlanFiles:
 * Merges many pricelist files in bigger files
 *
 */
public class Main {
	/**
	 * Names accepted as the first command-line argument; getArgs rejects anything not listed here.
	 */
	private static final String[] applications = new String[] {
		PriceListBackup.applicationName,
		CleanTransitions.applicationName,
		CreateTransitions.applicationName,
		MergeRatePlanFiles.applicationName
	};
	private static String applicationToRun;
	
	/**
	 * Runs the sub-application named by the first argument and passes it the remaining arguments.
	 */
	public static void main(String[] args) {
		try {
			getArgs(args);
		} 
		catch (ParametersException e) {
			usage(e);
		}
		
		// Safe only because usage() exits when no application is given, so args has at least one
		// element here.
		String[] newargs=new String[args.length-1];		
		System.arraycopy(args, 1, newargs, 0, args.length-1);
		
		if (PriceListBackup.applicationName.equals(applicationToRun)) {
			PriceListBackup.main(newargs);
		}
		else if (CreateTransitions.applicationName.equals(applicationToRun)) {
			CreateTransitions.main(newargs);
		}
		else if (CleanTransitions.applicationName.equals(applicationToRun)) {
			CleanTransitions.main(newargs);
		}
		else if (MergeRatePlanFiles.applicationName.equals(applicationToRun)) {
			MergeRatePlanFiles.main(newargs);
		}
		else {
			System.err.println("Application not configured");
		}
	}
	
	private static void usage(ParametersException e) {
		System.err.println(e.getMessage());
		System.out.println("Usage:");
		System.out.println("PriceListManager.jar <application_to_launch>");
		System.out.println("\tApplications:");
		System.out.println("\t" + PriceListBackup.applicationName + ": Create the backup of a pricelist object");
		System.out.println("\t" + CleanTransitions.applicationName + ": Remove the transitions from a Plan or Deal");
		System.out.println("\t" + CreateTransitions.applicationName + ": Create transitions from all plans on database");
		System.out.println("\t" + MergeRatePlanFiles.applicationName + ": Merge x pricelists in a single xml");
		System.exit(2);
	}
	
	/**
	 * The application name must be the first argument; an unknown or missing name raises
	 * ParametersException.
	 */
	private static void getArgs(String[] args) throws ParametersException {
		int argsNum = 0;
		if (args.length>=(argsNum + 1)) {
			applicationToRun = args[argsNum++];
			boolean checkApp = false;
			for (String s : applications) {
				if (applicationToRun.equals(s)) {
					checkApp = true;
					break;
				}
			}
			if (!checkApp) {
				throw new ParametersException("Application not recognized: " + applicationToRun);
			}
		}
		else {
			throw new ParametersException("Missing mandatory paramiter: application");
		}
	}
}
