/*
 * Accepts only file names ending in .zip, for use with File.list.
 */
package utilities;

import java.io.File;
import java.io.FilenameFilter;

public class ZipFileNameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".zip");
    }

}
