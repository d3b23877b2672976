package utilities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A simple filename filter to search the xml files.
 *
 */
public class XmlFileNameFilter implements FilenameFilter {

	/**
	 * The match is case-sensitive, so "A.XML" is rejected.
	 */
	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".xml");
	}
}
