/*
 * Runs each application of main.Main in a child process whose working folder is a temporary
 * folder, and checks the exit code, the printed text and the files left behind. The helpers
 * resolve every relative name against that folder, so names passed to run refer to the same files
 * as those given to write and read. The codes tested are 0 on success, 2 for usage, 3 for an
 * object absent from the price list, 4 for an object file holding two objects or an unreadable
 * price list, and 5 for an output that cannot be written.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The applications of PriceListManager.jar, started through main.Main.
 *
 */
public class ApplicationsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Plan P1 carries a transition to P2; the backup and clean tests start from it, and its
	 * version attribute is what the backup output must carry.
	 */
	private static final String PRICE_LIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<price_list version=\"7.2\">\n"
			+ "<plan><plan_name>P1</plan_name><transition><from>P1</from><to>P2</to></transition></plan>\n"
			+ "<plan><plan_name>P2</plan_name></plan>\n</price_list>\n";

	private void write(String name, String content) throws IOException {
		File f = new File(tmp.getRoot(), name);
		// Parent folders are created so that names such as out/backup.xml or in/a.xml can be
		// written directly.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	private JobRunner run(String... args) throws Exception {
		return JobRunner.run(tmp.getRoot(), "main.Main", args);
	}

	private static int count(String text, String part) {
		// The limit -1 keeps trailing empty strings, so a match at the very end still counts:
		// count("abab", "ab") splits into three empty strings and gives 2. Pattern.quote makes
		// quotes, slashes and '?' literal.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void backupWritesOnlyTheNamedObjectInsideThePriceListRoot() throws Exception {
		write("pricelist.xml", PRICE_LIST);
		write("object.xml", "<price_list><plan><plan_name>P2</plan_name></plan></price_list>");
		// Arguments are the price list, the object type, the file naming the object and the output
		// file.
		JobRunner r = run("backup", "pricelist.xml", "plan", "object.xml", "out/backup.xml");
		assertEquals(r.output, 0, r.exitCode);
		// Only plan P2 is written, wrapped in a price_list root whose version 7.2 comes from the
		// price list, since object.xml has none.
		assertTrue(read("out/backup.xml").endsWith(
				"<price_list version=\"7.2\"><plan><plan_name>P2</plan_name></plan></price_list>"));
	}

	@Test
	public void transitionsCleanRemovesEveryTransition() throws Exception {
		write("in.xml", PRICE_LIST);
		JobRunner r = run("transitions_clean", "in.xml", "out.xml");
		assertEquals(r.output, 0, r.exitCode);
		String out = read("out.xml");
		assertFalse(out, out.contains("transition"));
		// Plan P1 is left with only its name and is still followed by P2 on the next line, so the
		// rest of the layout is kept.
		assertTrue(out, out.contains("<plan><plan_name>P1</plan_name></plan>\n<plan><plan_name>P2</plan_name></plan>"));
	}

	@Test
	public void transitionsCreateLinksObjectsOfTheSameServiceType() throws Exception {
		// a plan without a deal and a blank line are read without stopping
		write("plans.txt", "P1;prepaid;D1\nP2;prepaid;D2\nP3;postpaid;D3\nP4;prepaid;D1\nP5;mobile;\n\n");
		JobRunner r = run("transitions_create", "plans.txt", "out.xml");
		assertEquals(r.output, 0, r.exitCode);
		String out = read("out.xml");
		// deals D1 and D2 both ways, plans P1, P2 and P4 each to the two others; D3 and P3 alone
		assertEquals(out, 8, count(out, "<transition "));
		// D1 is named on two lines yet gives a single deal, since catalogue objects are equal by
		// name; its one transition goes to D2.
		assertEquals(out, 1, count(out, "<from type=\"/deal\">D1</from>"));
		assertEquals(out, 1, count(out, "<from type=\"/deal\">D1</from><to type=\"/deal\">D2</to>"));
		// P4 goes to P1 and to P2.
		assertEquals(out, 2, count(out, "<from type=\"/plan\">P4</from>"));
		assertFalse(out, out.contains("D3") || out.contains("P3"));
		// No object gets a transition to itself.
		assertFalse(out, out.contains(">P1</from><to type=\"/plan\">P1<"));
	}

	private void writeProductFiles(String... names) throws IOException {
		for (String name : names) {
			write("in/" + name + ".xml", "<price_list version=\"7.2\"><product><product_name>" + name
					+ "</product_name></product></price_list>");
		}
	}

	@Test
	public void mergePricelistMergesTheFilesByGroups() throws Exception {
		writeProductFiles("a", "b", "c");
		write("in/d.xml", "<price_list version=\"7.2\"><deal><deal_name>x</deal_name></deal></price_list>");
		// Arguments are the object type, input folder, output folder, output prefix and objects
		// per file; three products at two per file split as two and one into big_00 and big_01.
		JobRunner r = run("merge_pricelist", "product", "in", "out", "big", "2");
		assertEquals(r.output, 0, r.exitCode);
		assertEquals("[big_00.info, big_00.xml, big_01.info, big_01.xml]",
				new TreeSet<String>(Arrays.asList(new File(tmp.getRoot(), "out").list())).toString());
		String xml = read("out/big_00.xml") + read("out/big_01.xml");
		String info = read("out/big_00.info") + read("out/big_01.info");
		for (String name : new String[] {"a", "b", "c"}) {
			assertEquals(xml, 1, count(xml, "<product><product_name>" + name + "</product_name></product>"));
			// Each .info line maps an input file to the xml holding its object; the index is
			// checked exactly in the loop below.
			assertTrue(info, info.contains("in/" + name + ".xml;out/big_0"));
		}
		assertFalse(xml + info, xml.contains("deal") || info.contains("d.xml"));
		// d.xml holds a deal and no product, so it is skipped with a message and appears in
		// neither output.
		assertTrue(r.output, r.output.contains("Skipped: No object extracted: in/d.xml"));
		for (String index : new String[] {"00", "01"}) {
			for (String line : read("out/big_" + index + ".info").split("\n")) {
				assertTrue(line, line.endsWith(";out/big_" + index + ".xml"));
			}
		}
	}

	@Test
	public void mergePricelistTakesFifteenObjectsWhenTheNumberIsNotPositive() throws Exception {
		writeProductFiles("a", "b", "c");
		// Neither a word nor zero is taken: a warning is printed, the run still succeeds, and all
		// three products land in big_00 with no big_01.
		for (String number : new String[] {"two", "0"}) {
			JobRunner r = run("merge_pricelist", "product", "in", "out", "big", number);
			assertEquals(r.output, 0, r.exitCode);
			assertTrue(r.output, r.output.contains("Wrong parameter: objects_number"));
			assertEquals(3, count(read("out/big_00.xml"), "<product>"));
			assertFalse(new File(tmp.getRoot(), "out/big_01.xml").exists());
		}
	}

	@Test
	public void anErrorStopsTheApplicationWithItsExitCode() throws Exception {
		write("pricelist.xml", PRICE_LIST);
		write("objects.xml", "<price_list><plan><plan_name>P1</plan_name></plan><plan><plan_name>P2</plan_name></plan></price_list>");
		JobRunner r = run("backup", "pricelist.xml", "plan", "objects.xml", "out/backup.xml");
		// Two objects in the object file end the run with code 4, and no output file is made.
		assertEquals(r.output, 4, r.exitCode);
		assertFalse(new File(tmp.getRoot(), "out/backup.xml").exists());
		// an object that is not in the price list leaves the output file as it was
		write("out/backup.xml", "previous");
		write("object.xml", "<price_list><plan><plan_name>P9</plan_name></plan></price_list>");
		r = run("backup", "pricelist.xml", "plan", "object.xml", "out/backup.xml");
		assertEquals(r.output, 3, r.exitCode);
		assertEquals("previous", read("out/backup.xml"));

		// The missing folder is not created, so the output cannot be written and the code is 5.
		r = run("transitions_clean", "pricelist.xml", "missing/out.xml");
		assertEquals(r.output, 5, r.exitCode);
		write("broken.xml", "<price_list><plan>");
		r = run("transitions_clean", "broken.xml", "out.xml");
		assertEquals(r.output, 4, r.exitCode);
		// The success message must not be printed when parsing fails.
		assertFalse(r.output, r.output.contains("Cleaned xml created"));
	}

	@Test
	public void noOrUnknownApplicationPrintsTheUsage() throws Exception {
		// An empty argument list and an unknown application name both get the general usage and
		// code 2.
		for (String[] args : new String[][] {{}, {"restore"}}) {
			JobRunner r = run(args);
			assertEquals(r.output, 2, r.exitCode);
			assertTrue(r.output, r.output.contains("PriceListManager.jar <application_to_launch>"));
		}
	}

	@Test
	public void aMissingMandatoryArgumentPrintsTheApplicationUsage() throws Exception {
		// Four of these calls lack an argument; the second has all five, but bundle is not an
		// accepted object type.
		String[][] calls = {
				{"backup", "pricelist.xml", "plan", "object.xml"},
				{"backup", "pricelist.xml", "bundle", "object.xml", "out.xml"},
				{"transitions_clean", "in.xml"},
				{"transitions_create"},
				{"merge_pricelist", "product", "in", "out"}};
		for (String[] args : calls) {
			JobRunner r = run(args);
			assertEquals(r.output, 2, r.exitCode);
			// Each call gets the usage of the application it names rather than the general one.
			assertTrue(r.output, r.output.contains("PriceListManager.jar " + args[0] + " <"));
		}
	}
}
