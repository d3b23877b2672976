/*
 * Starts each standalone program in a child process whose working folder is a temporary folder,
 * after placing its input under the relative paths the programs read, such as products/ and
 * output/. Only SqlFromPricelist is given arguments; the others find their files by these fixed
 * names. The helpers build price list XML and zip files on the fly, and unzipOnly checks that a
 * folder holds exactly one zip before returning its first entry. Assertions cover the exit code,
 * the printed text and the written files.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The standalone programs of the jar, each started in a working folder holding its input.
 *
 */
public class StandaloneProgramsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each line has ten semicolon-separated fields; the tests check the first five and the last
	 * four as they reach the written files.
	 */
	private static final String GL_CODES = "Prepaid;VOICE;BLADNA_Voice;1001;2001;Voice calls;CP_V;CP_IC;CRM_V;CRM_IC\n"
			+ "Postpaid;SMS;BLADNA_Sms;1002;2002;Sms;CP_S;CP_IC2;CRM_S;CRM_IC2\n";

	private File file(String name) {
		return new File(tmp.getRoot(), name);
	}

	private void write(String name, String content) throws IOException {
		file(name).getParentFile().mkdirs();
		Files.write(file(name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
	}

	private void zip(String zipName, String entryName, String content) throws IOException {
		file(zipName).getParentFile().mkdirs();
		// The entry name is stored as given, folders included.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file(zipName)))) {
			out.putNextEntry(new ZipEntry(entryName));
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** @return the content of the only zip file in the folder */
	private String unzipOnly(String dirName) throws IOException {
		String[] files = file(dirName).list();
		// Exactly one file, and a zip: a second run that left an old zip beside the new one fails
		// here.
		assertEquals(dirName, 1, files.length);
		assertTrue(files[0], files[0].endsWith(".zip"));
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(file(dirName), files[0])))) {
			// Only the first entry is read.
			in.getNextEntry();
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private JobRunner run(String program, String... args) throws Exception {
		return JobRunner.run(tmp.getRoot(), "main." + program, args);
	}

	/**
	 * Builds one product whose selector holds a single value range nested three deep and whose
	 * quantity tier holds the given balance impacts; AddOperator and IVAUpdate both read it.
	 */
	private static String product(String balanceImpacts) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<price_list version=\"7.2\"><product>"
				+ "<product_name>Prod1</product_name><event_rating_map><rate_plan_selector><selector>"
				+ "<value_range><value_range><value_range><value>Noverca_x</value><rate_plan_name>RP</rate_plan_name>"
				+ "<impact_category>Noverca_Voice</impact_category></value_range></value_range></value_range>"
				+ "</selector></rate_plan_selector><rate_plan><rate_tier><rate><quantity_tier>" + balanceImpacts
				+ "</quantity_tier></rate></rate_tier></rate_plan></event_rating_map></product></price_list>\n";
	}

	private static String balanceImpact(String resource, String ic, String fixed, String scaled) {
		// The glid is always 1, so a glid taken from the csv stands out in the output.
		return "<balance_impact><resource_id>" + resource + "</resource_id><impact_category>" + ic
				+ "</impact_category><glid>1</glid><fixed_amount>" + fixed + "</fixed_amount><scaled_amount>"
				+ scaled + "</scaled_amount></balance_impact>";
	}

	@Test
	public void createConfigurationWritesGlidsImpactCategoriesAndSql() throws Exception {
		write("products/new_gl_codes.csv", GL_CODES);
		file("output").mkdir();
		// Reads products/new_gl_codes.csv and writes four files into output, a folder the test
		// must create beforehand.
		JobRunner r = run("CreateConfiguration");
		assertEquals(r.output, 0, r.exitCode);
		String glid = read("output/pin_glid");
		for (String code : new String[] {"1001", "2001", "1002", "2002"}) {
			// Both GL codes of each line, 1001 and 2001 for the first, get an id entry.
			assertTrue(glid, glid.contains("\tid " + code + "\n"));
		}
		assertTrue(glid, glid.contains("\tgl_acct billed\t\t\tgross\t1001\t1001\n"));
		String ic = read("output/pin_impact_category");
		// The first field chooses the service, Prepaid giving /service/telco/SIM and Postpaid
		// /service/telco/Postpaid, followed by the third field.
		assertTrue(ic, ic.contains("/service/telco/SIM\t\t\tactivity\t\tBLADNA_Voice\n"));
		assertTrue(ic, ic.contains("/service/telco/Postpaid\t\tactivity\t\tBLADNA_Sms\n"));
		String mapping = read("output/001_ACSCONFIG_Insert_BLADNA_ACS_IMPACT_CATEGORIES_MAPPING.sql");
		// The second and third fields and the last four, in that order, form one row of the
		// mapping insert.
		assertTrue(mapping, mapping.contains("\t('VOICE', 'BLADNA_Voice', 'CP_V', 'CP_IC', 'CRM_V', 'CRM_IC');"));
		assertTrue(mapping, mapping.contains("WHERE BILLING_IMPACT_CATEGORY IN (\n"));
		String categories = read("output/002_ACSPINSHADOW_Insert_BLADNA_ACS_IMPACT_CATEGORIES.sql");
		assertTrue(categories, categories.contains("\t('SMS', 'BLADNA_Sms', TO_DATE('"));
		assertTrue(categories, categories.endsWith("COMMIT;\n"));
	}

	@Test
	public void createConfigurationStopsOnANonNumericGlCodeOrAMissingFile() throws Exception {
		JobRunner r = run("CreateConfiguration");
		// Without the csv the run stops naming it; with the csv but no output folder, it stops
		// naming output/pin_glid.
		assertTrue(r.output, r.output.contains("StopOnErrorException: products/new_gl_codes.csv"));
		write("products/new_gl_codes.csv", GL_CODES);
		r = run("CreateConfiguration");
		assertTrue(r.output, r.output.contains("StopOnErrorException: output/pin_glid"));

		write("products/new_gl_codes.csv", "Prepaid;VOICE;BLADNA_Voice;GL1001;2001;Voice calls\n");
		file("output").mkdir();
		r = run("CreateConfiguration");
		assertNotEquals(r.output, 0, r.exitCode);
		// The fourth field is not a number, so the run fails naming that value, and pin_glid is
		// not written.
		assertTrue(r.output, r.output.contains("GL1001 is not numeric"));
		assertFalse(file("output/pin_glid").exists());
	}

	@Test
	public void createConfigurationWritesNoDeleteForAnEmptyFile() throws Exception {
		write("products/new_gl_codes.csv", "");
		file("output").mkdir();
		JobRunner r = run("CreateConfiguration");
		assertEquals(r.output, 0, r.exitCode);
		// With no lines there is nothing to delete or insert, so each SQL file holds only the
		// commit.
		assertEquals("COMMIT;\n", read("output/001_ACSCONFIG_Insert_BLADNA_ACS_IMPACT_CATEGORIES_MAPPING.sql"));
		assertEquals("COMMIT;\n", read("output/002_ACSPINSHADOW_Insert_BLADNA_ACS_IMPACT_CATEGORIES.sql"));
	}

	@Test
	public void splitPriceListZipsEachObjectInItsDealFolderTwice() throws Exception {
		write("products/total_pricelist.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<price_list version=\"7.2\">"
				+ "<product><product_name>Prod1</product_name></product>"
				+ "<product><product_name>Prod3</product_name></product>"
				+ "<deal><deal_name>Deal A</deal_name><deal_product><product_name>Prod1</product_name></deal_product></deal>"
				+ "<plan><plan_name>Plan1</plan_name><service_deal><deal_name>Deal A</deal_name></service_deal></plan>"
				+ "</price_list>\n");
		file("output").mkdir();
		// Two runs over the same folders must give the same layout and still exactly one zip per
		// folder.
		for (int i = 0; i < 2; i++) {
			JobRunner r = run("SplitPriceList");
			assertEquals(r.output, 0, r.exitCode);
			// The deal gets folder A with deal, plan and products subfolders; Prod3, in no deal,
			// goes to 1.other_products, and 2.Other_plans is made even though the only plan is
			// filed under A.
			assertArrayEquals(new String[] {"1.other_products", "2.Other_plans", "A"}, java.util.stream.Stream.of(file("output").list()).sorted().toArray());
			assertTrue(unzipOnly("output/A/deal").contains("<deal_name>Deal A</deal_name>"));
			assertTrue(unzipOnly("output/A/plan").contains("<plan_name>Plan1</plan_name>"));
			assertTrue(unzipOnly("output/A/products").contains("<product_name>Prod1</product_name>"));
			assertTrue(unzipOnly("output/1.other_products").contains("<product_name>Prod3</product_name>"));
		}
	}

	@Test
	public void addOperatorCopiesNovercaValueRangesAndBalanceImpactsForBladna() throws Exception {
		write("products/new_gl_codes.csv", GL_CODES);
		write("products/pl_x_voice_y_v1.xml", product(balanceImpact("978", "Noverca_Voice", "0", "100")));
		file("output").mkdir();
		// Reads the csv and the product file; here pl_x_voice_y_v1.xml gives an output ending in
		// _voice_v1.xml.
		JobRunner r = run("AddOperator");
		assertEquals(r.output, 0, r.exitCode);
		// Whitespace between tags is removed so that the checks do not depend on indentation.
		String out = read("output/Bladna_voice_v1.xml").replaceAll(">\\s+<", "><");
		// The original value range stays and a copy follows it, with the prefix before the
		// underscore and the impact category replaced by the third field of the VOICE line.
		assertTrue(out, out.contains("<value_range><value>Noverca_x</value><rate_plan_name>RP</rate_plan_name>"
				+ "<impact_category>Noverca_Voice</impact_category></value_range><value_range><value>BLADNA_x</value>"
				+ "<rate_plan_name>RP</rate_plan_name><impact_category>BLADNA_Voice</impact_category></value_range>"));
		// The balance impact is kept too and followed by a copy for the new impact category, whose
		// glid 1001 is the fourth field of the VOICE line.
		assertTrue(out, out.contains(balanceImpact("978", "Noverca_Voice", "0", "100")
				+ "<balance_impact><resource_id>978</resource_id><impact_category>BLADNA_Voice</impact_category>"
				+ "<glid>1001</glid>"));
	}

	@Test
	public void ivaUpdateRescalesCurrencyImpactsFrom20To21Percent() throws Exception {
		// an empty fixed amount is zero, the scaled amount is rescaled all the same
		write("products/pl_x_voice_y_v1.xml", product(balanceImpact("10000163", "Noverca_Voice", "1.21", "100")
				+ balanceImpact("978", "Noverca_Sms", "", "50")));
		file("output").mkdir();
		// Reads the product file, writes output/IVA21_voice_v1.xml and prints how many balance
		// impacts it changed.
		JobRunner r = run("IVAUpdate");
		assertEquals(r.output, 0, r.exitCode);
		assertTrue(r.output, r.output.contains("Total updates: 2"));
		String out = read("output/IVA21_voice_v1.xml");
		// Each amount is scaled by 1.20 / 1.21 to six decimals, trailing zeros dropped: 1.21 gives
		// 1.2, 100 gives 99.1735537… written as 99.173554, and 50 gives 49.586777.
		assertTrue(out, out.contains("<fixed_amount>1.2</fixed_amount>"));
		assertTrue(out, out.contains("<scaled_amount>99.173554</scaled_amount>"));
		assertTrue(out, out.contains("<scaled_amount>49.586777</scaled_amount>"));
	}

	@Test
	public void ivaUpdateLeavesCountersAndFreeImpactsAlone() throws Exception {
		// Neither resource 1000095 nor impact category Free is rescaled, so the count stays 0 and
		// both impacts are written back unchanged.
		String impacts = balanceImpact("1000095", "Noverca_Voice", "0", "5") + balanceImpact("978", "Free", "0", "0");
		write("products/pl_x_voice_y_v1.xml", product(impacts));
		file("output").mkdir();
		JobRunner r = run("IVAUpdate");
		assertEquals(r.output, 0, r.exitCode);
		assertTrue(r.output, r.output.contains("Total updates: 0"));
		assertTrue(read("output/IVA21_voice_v1.xml").replaceAll(">\\s+<", "><").contains(impacts));
	}

	@Test
	public void sqlFromPricelistInsertsTheProductsOfXmlAndZipFiles() throws Exception {
		write("wd/a.xml", "<price_list><product><product_name>O'Brien plan</product_name></product></price_list>");
		zip("wd/b.zip", "c.xml", "<price_list><product><product_name>Zip prod</product_name></product></price_list>");
		// as SplitPriceList zips it: the entry keeps the file's folders
		zip("wd/d.zip", "output/A/products/e.xml", "<price_list><product><product_name>Split prod</product_name></product></price_list>");
		// Arguments are the folder to scan and the SQL file name, which is written inside that
		// folder.
		JobRunner r = run("SqlFromPricelist", "wd", "check.sql");
		assertEquals(r.output, 0, r.exitCode);
		String sql = read("wd/check.sql");
		// The quote in the name is doubled for SQL, and entries are reported by their file name
		// without folders, as e.xml below shows.
		assertTrue(sql, sql.contains("INSERT INTO TMP_CHECK_PRICELIST_INST VALUES ('O''Brien plan', 'a.xml');"));
		assertTrue(sql, sql.contains("INSERT INTO TMP_CHECK_PRICELIST_INST VALUES ('Zip prod', 'c.xml');"));
		assertTrue(sql, sql.contains("INSERT INTO TMP_CHECK_PRICELIST_INST VALUES ('Split prod', 'e.xml');"));
		// No wd/temp folder is left, whether the run succeeds or, below, fails with code 5.
		assertFalse(file("wd/temp").exists());

		r = run("SqlFromPricelist", "wd", "missing/check.sql");
		// The missing folder is not created, so the SQL file cannot be written and the code is 5.
		assertEquals(r.output, 5, r.exitCode);
		assertFalse(file("wd/temp").exists());
		write("wd/broken.xml", "<price_list><product>");
		r = run("SqlFromPricelist", "wd", "check.sql");
		// One unreadable XML in the folder makes the whole run fail.
		assertNotEquals(r.output, 0, r.exitCode);
	}

	@Test
	public void checkZipFileListsTheObjectsAndReportsAWrongFile() throws Exception {
		// This is the folder name the program reads, kept with its backslashes; the zips are
		// placed under it, relative to the working folder.
		String dir = "C:\\Users\\jdoe\\Desktop\\x12\\rate_plan_files\\retail\\products/";
		zip(dir + "good.zip", "good.xml", "<price_list><product><product_name>Good</product_name></product></price_list>");
		zip(dir + "bad.zip", "other.xml", "<price_list><product><product_name>Bad</product_name></product></price_list>");
		JobRunner r = run("CheckZipFile");
		assertEquals(r.output, 0, r.exitCode);
		// A zip whose entry name differs from its own is reported, and the run still ends with
		// code 0.
		assertTrue(r.output, r.output.contains("bad.zip not contains the right file - other.xml"));
		assertFalse(r.output, r.output.contains("good.zip not contains"));
		// The names of the products found go to output/product.txt, one per line.
		assertTrue(read("output/product.txt").contains("Good\n"));
	}

	@Test
	public void tempPrintsTheMd5FileName() throws Exception {
		JobRunner r = run("Temp");
		assertEquals(r.output, 0, r.exitCode);
		// The last printed line must equal this fixed value.
		assertTrue(r.output, r.output.endsWith("94BC541830950F9C533794656880C323\n"));
	}
}
