/*
 * Static helpers for the rest of the program: small string and number formatting, directory
 * cleanup, per-file zipping, an MD5 hex digest, and copying a zip entry's bytes to a file. The
 * methods hold no state and mostly stand alone. zipDirectory walks a directory tree and hands each
 * file to zipFile before deleting it, and readInputGlcodes only forwards to ImpactCategory. File
 * and digest failures surface as StopOnErrorException, while emptyDir and myReplace report failure
 * through their return value.
 */
package utilities;

import bean.ImpactCategory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import main.StopOnErrorException;

public class MyUtil {
	public static String intToChar(int input) {
		// Offsets from 'a' with no range check: 0 gives "a", 2 gives "c", 25 gives "z".
		char letter = (char) ('a' + input);
		String result = "" + letter;
		return result;
	}

	public static String strDate(Date data) {
		String strDate;
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		// Only the calendar day comes from the Date; the time part is always the literal 08:00:00
		// appended after it.
		strDate = sdf.format(data) + " 08:00:00";
		return strDate;

	}

	public static String getCompactContatore(String contatore) {
		// Removes every underscore by splitting and rejoining the parts, e.g. "AB_12_X" becomes
		// "AB12X".
		String[] splitContatore = contatore.split("_");
		StringBuffer compactCont = new StringBuffer();
		for (String part : splitContatore) {
			compactCont.append(part);
		}
		return compactCont.toString();
	}

	public static boolean emptyDir(File dir, String[] extensions) {
		boolean result = false;
		// Each extension is placed inside a regular expression anchored at the end of the name, so
		// it is matched as a regex suffix. The result is true when at least one file was deleted,
		// and false if none matched or every deletion failed.
		for (String fileName : dir.list()) {
			for (String extension : extensions)
				if (fileName.matches(".*(" + extension + ")$"))
					if (new File(dir + File.separator + fileName).delete()) {
						result = true;
					}
		}
		return result;

	}

	public static void cleanDir(String dirName) throws StopOnErrorException {
		File dir = new File(dirName);
		// Works depth-first: a subdirectory is emptied by the recursive call before its own
		// delete, because File.delete fails on a non-empty directory. The directory named by
		// dirName is kept and only its contents are removed. The first entry that cannot be
		// deleted aborts with StopOnErrorException.
		for (String fileName : dir.list()) {
			File f = new File(dir + File.separator + fileName);
			if (f.isDirectory()) {
				cleanDir(dir + File.separator + fileName);
			}
			if (!f.delete()) {
				throw new StopOnErrorException("Unable to delete: " + dir + File.separator + fileName);

			}
		}
	}

	public static char getRandomChar() {
		Random rnd = new Random();
		double random = rnd.nextDouble(); // from 0 to 1
		random *= 26; // from 0 to 26 (exclusive)
		return (char) (random + (int) 'a'); // from a to z
	}
	public static String intToString (int input){
		// Pads single-digit values to two characters: 7 gives "07", while 12 gives "12".
		if (input<10){
			return "0"+input;
		}
		else {return ""+input;}
	}
	public static double Round(double d, int Rpl) {
		// Scales the value, rounds half up with Math.round, then scales back: Round(3.14159, 2)
		// computes 314.159, rounds it to 314 and returns 3.14.
		double p = Math.pow(10, Rpl);
		d = d * p;
		return Math.round(d) / p;
	}
	public static String myReplace(String string, String oldValue, String newValue) {
		// Finds the first case-insensitive match but splices using oldValue's length. For example,
		// replacing "id" in "ORDER_ID_1" with "key" gives "ORDER_key_1". With no match, the string
		// is logged to standard error and null is returned, so callers must check for null.
		int position = string.toLowerCase().indexOf(oldValue.toLowerCase());
		String newString = null;

		if (position < 0) {
			System.err.println("Please check: " + string);
		} else {
			newString = string.substring(0, position) + newValue
					+ string.substring(position + oldValue.length());
		}
		return newString;

	}

	public static boolean isNumeric(String string) {
		boolean check = true;
		try {
			// Anything Double.parseDouble accepts counts as numeric, including "1e3", "NaN" and
			// text with surrounding whitespace. A null argument throws NullPointerException rather
			// than returning false.
			Double.parseDouble(string);
		} catch (NumberFormatException nfe) {
			check = false;
		}
		return check;
	}

	/**
	 * Populates and returns the GLcodes, with associated impact categories,
	 * contained in the specified file.
	 * 
	 * @param inputPath
	 * @return HashMap<String,ImpactCategory>
	 */
	public static HashMap<String, ImpactCategory> readInputGlcodes(String inputPath)
			throws StopOnErrorException {
		return ImpactCategory.readNewGlCodes(inputPath);
	}

	/**
	 * Compress every file inside a specified directory into zip.
	 * 
	 * @param dirName
	 *            : the name of the directory we want to compress
	 * @throws StopOnErrorException
	 */
	public static void zipDirectory(String dirName, String extension) throws StopOnErrorException {
		File dir = new File(dirName);
		// The file list is read once before any zipping, so the .zip files created here are not
		// revisited. Each original is deleted only after zipFile returns without throwing, and
		// subdirectories themselves are kept.
		for (String fileName : dir.list()) {
			File f = new File(dir + File.separator + fileName);
			if (f.isDirectory()) {
				zipDirectory(dir + File.separator + fileName, extension);
			} else {
				zipFile(dir + File.separator + fileName, extension);
				f.delete();
			}

		}
	}

	/**
	 * Compress input file to zip.
	 * 
	 * @param fileName
	 *            : fileName to zip
	 * @throws StopOnErrorException
	 */
	public static void zipFile(String fileName, String extension) throws StopOnErrorException {

		try {
			int BUFFER = 2048;
			FileInputStream fi;
			// String.replace swaps every occurrence of extension, not only a trailing one;
			// "data.xml" with ".xml" becomes "data.zip". The entry name below is the path exactly
			// as given, so the archive stores that path.
			String destName = fileName.replace(extension, ".zip");
			FileOutputStream dest = new FileOutputStream(destName);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			BufferedInputStream origin;
			byte data[] = new byte[BUFFER];

			fi = new FileInputStream(fileName);
			origin = new BufferedInputStream(fi, BUFFER);
			ZipEntry entry = new ZipEntry(fileName);
			out.putNextEntry(entry);
			int count;

			// The finally block closes both streams even when a read or write fails. Closing the
			// ZipOutputStream also finishes the entry and writes the archive's end.
			try {
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
			} finally {
				origin.close();
				out.close();
			}

		} catch (IOException e) {

			throw new StopOnErrorException(e);

		}

	}

	/**
	 * Maps a string to its MD5 digest, as an upper-case hex string.
	 * 
	 * @param pName
	 *            the String we want to convert to a MD5
	 * @return the MD5 mapped from the input string
	 * @throws StopOnErrorException
	 */
	public static String stringToMD5(String pName) throws StopOnErrorException {
		byte[] bytesOfMessage = null;
		MessageDigest md = null;
		try {
			// getBytes uses the platform default charset, so non-ASCII text can hash differently
			// where that default differs.
			bytesOfMessage = pName.getBytes();
			md = MessageDigest.getInstance("MD5");

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new StopOnErrorException("Algoritmo non supportato", e);
		}
		byte[] thedigest = md.digest(bytesOfMessage);
		StringBuilder md5Name = new StringBuilder();

		for (Byte b : thedigest) {
			// Masking with 0xFF maps the signed byte to 0-255, and single digits are zero-padded,
			// so byte 0x0A gives "0a". The 16 MD5 bytes therefore always yield 32 hex characters,
			// which are upper-cased at the end.
			String hex = Integer.toHexString(b & 0xFF);

			if (hex.length() == 1)
				md5Name.append('0');
			md5Name.append(hex);
		}
		return md5Name.toString().toUpperCase();
	}

	/**
	 * Copies a zipentry into a file.
	 * 
	 * @param fileName
	 *            : selected file
	 * @param zipInS
	 *            : zipEntry to be copied
	 * @return always null
	 * @throws StopOnErrorException
	 */
	public static String zipEntryToFile(String fileName, ZipInputStream zipInS)
			throws StopOnErrorException {
		String entryName = null;
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(fileName);
			int c;
			// Copies one byte at a time until the current entry ends. The ZipInputStream stays
			// open and positioned for the caller's next getNextEntry.
			while ((c = zipInS.read()) != -1) {
				fout.write(c);
			}
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new StopOnErrorException("FileNotFoundException", e);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				fout.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			throw new StopOnErrorException("IOException", e);
		}
		return entryName;
	}
}
