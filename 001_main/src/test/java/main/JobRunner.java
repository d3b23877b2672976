package main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a program as a user does: a child java process on the test classpath, in a working folder.
 *
 */
public class JobRunner {
	public final int exitCode;
	public final String output;

	private JobRunner(int exitCode, String output) {
		this.exitCode = exitCode;
		this.output = output;
	}

	/**
	 * @param workDir the working folder of the program
	 * @param mainClass the class to start, main.Main or a standalone program
	 * @param args the program's arguments
	 * @return the exit code and what the program printed on its standard output and error
	 */
	public static JobRunner run(File workDir, String mainClass, String... args) throws Exception {
		// The java binary of the running JVM and the test classpath, so the child sees the same
		// classes as the tests.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		// Error output is merged into standard output, so one read collects both and the child
		// cannot block on a full error pipe.
		Process process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true).start();
		// Reading to the end before waitFor keeps the child from blocking on a full output pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new JobRunner(process.waitFor(), output);
	}
}
