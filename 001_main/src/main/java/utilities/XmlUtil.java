/*
 * Reads and writes XML price lists with dom4j and turns their product elements into lists, console
 * output or an Oracle SQL script. Parsing goes through getDom4jDocument and
 * inputStreamToDom4jDocument, which turn off external entities. Elements are picked with
 * getElementsList, and every product reader uses the path /price_list/product and reads
 * product_name. getZipProducts joins the XML files of a folder with those extracted from its zip
 * archives into a temp subfolder, which is removed afterwards, and stampaSqlProdotti turns that
 * list into a script. Checked file, parse and I/O failures are rethrown as StopOnErrorException,
 * and folder arguments are joined to file names by plain concatenation, so they need a trailing
 * separator.
 */
package utilities;

import bean.Product;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import main.StopOnErrorException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class XmlUtil {
    
    /**
     * Opens the file and hands the stream to inputStreamToDom4jDocument; a missing or unopenable
     * path becomes a StopOnErrorException.
     */
    public static Document getDom4jDocument(String filePath) throws StopOnErrorException {
        FileInputStream input = null;
        try {
            input = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            throw new StopOnErrorException(e);
        }
        return inputStreamToDom4jDocument(input);
    }
    
    public static Document inputStreamToDom4jDocument(InputStream input) throws StopOnErrorException {
        // Configures a SAX reader and parses the stream into a dom4j Document; a parser that does
        // not support one of the features stops here rather than parsing with entities enabled.
        SAXReader reader = new SAXReader();
        Document document = null;
        try {
            // no external entities are resolved while parsing
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            throw new StopOnErrorException(e);
        }
        try {
            document = reader.read(input);
        } catch (DocumentException e) {
            throw new StopOnErrorException(e);
        }
        return document;
    }
        
    /*
     * Write a xml(dom4j) document into a directory and a filename
     */
    public static void dom4jDocumentToFile(Document document, String outputDirName, String fileName) throws StopOnErrorException {
        // Pretty printing indents nested elements and puts each on its own line.
        OutputFormat outformat = OutputFormat.createPrettyPrint();
        String outFileName;
        File outputDir;
        // outputDirName is prefixed by plain concatenation, so "out/" + "a.xml" gives out/a.xml
        // while "out" would give outa.xml; with null the name is taken relative to the working
        // directory.
        if(outputDirName != null) {
            outputDir = new File(outputDirName);
            outputDir.mkdirs();
            outFileName = outputDirName + fileName;
        }
        else {
            outFileName = fileName;
        }
        try {
            //CREO IL FILE DI OUTPUT

            File tmp=new File(outFileName);   
            // Creating the parent as well covers a fileName with its own subfolders, and the null
            // check covers a bare name that has no parent.
            File parent = tmp.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(tmp);                 
            XMLWriter writer = new XMLWriter(out, outformat);
            // The finally closes the writer, and with it the file stream, even when writing fails.
            try {
                writer.write(document);
                writer.flush();
            } finally {
                writer.close(); 
            }
            
        } catch (FileNotFoundException e) {
            throw new StopOnErrorException(e);
        } catch (IOException e) {
            throw new StopOnErrorException(e);
        }        
    }
    
    /**
     * Prints the count of product elements across the given XML files, then their product_name
     * values in ascending String order, sorted as Objects by their natural ordering.
     */
    public static void stampaProdotti(String productsDir, String[] prductFiles) throws StopOnErrorException {
        List<Element> prods = getElemProdotti(productsDir, prductFiles);
        ArrayList<String> productNames = new ArrayList<String>();
        System.out.println("Prodotti totali: " + prods.size());
        for(Element p:prods) {
            productNames.add(p.valueOf("product_name"));
        }
        Object[] ordinati = productNames.toArray();
        Arrays.sort(ordinati);
        for(Object o:ordinati) {
            System.out.println(o);
        }
    }
    
    /**
     * Writes a SQL*Plus script to out from the products of getZipProducts: it drops the scratch
     * table in schema PIN if present, recreates it, inserts one row per product with its source
     * file, commits, then runs two reports.
     */
    public static void stampaSqlProdotti(String productsDir, PrintStream out) throws StopOnErrorException {
        ArrayList<Product> products = getZipProducts(productsDir);
        String TABLE_NAME = "TMP_CHECK_PRICELIST_INST";
        out.println("--Total products: " + products.size());
        out.println("DECLARE\n" +
                "		CONTA_" + TABLE_NAME + " NUMBER:=0;\n" +
                "BEGIN\n" +
                "	" + "SELECT COUNT(1)\n" +
                "	" + "INTO CONTA_" + TABLE_NAME + "\n" +
                "	" + "FROM ALL_TABLES\n" +
                "	" + "WHERE TABLE_NAME = '" + TABLE_NAME + "'\n" +
                "		" + "AND OWNER = 'PIN';\n" +
                "\n" +
                "	" + "IF CONTA_" + TABLE_NAME + " <> 0 THEN \n" +
                "		" + "EXECUTE IMMEDIATE 'DROP TABLE " + TABLE_NAME + " CASCADE CONSTRAINTS';\n" +
                "	" + "END IF;\n" +
                "END;\n" +
                "/\n"
                );
        // SET DEFINE OFF keeps SQL*Plus from treating an ampersand in a product or file name as a
        // substitution variable.
        out.println("CREATE TABLE " + TABLE_NAME + " ( \n" +
                "	" + "PRODUCT  VARCHAR2(255 BYTE), \n" +
                "	" + "PRICELIST  VARCHAR2(255 BYTE) \n" +
                "	" + ");\n" +
                "\n" + "SET DEFINE OFF;" + "\n");
        // Both values pass through sqlEscape, so a name like O'Hara is written as 'O''Hara' and
        // the statement stays valid.
        for(Product p:products) {
            out.println("INSERT INTO " + TABLE_NAME + " VALUES ('" + sqlEscape(p.getProductName()) + "', '" + sqlEscape(p.getPricelistFileName()) + "');");
        }
        out.println("COMMIT;\n");
        // Lists each product with its last change, matched to PIN.PRODUCT_T by name with an outer
        // join so unmatched products still appear with an empty date; MOD_T counts seconds from
        // 1970, is turned into days and shifted two hours, so 86400 gives 2 January 1970 02:00.
        out.println("SELECT\n" +
                "	TO_DATE ('01011970', 'ddmmyyyy') + P.MOD_T / 60 / 60 / 24 + 2 / 24 AS MOD\n" +
                "	, TMP.PRODUCT,\n" +
                "	TMP.PRICELIST\n" +
                "FROM PIN.PRODUCT_T P, " + TABLE_NAME + " TMP\n" +
                "WHERE P.NAME(+) = TMP.PRODUCT\n" +
                "ORDER BY P.MOD_T DESC;\n");
        // Lists only products that occur more than once, with their count, so a product found in
        // two price lists shows 2 on both of its rows.
        out.println("SELECT\n" +
                "	RIP.RIP AS RIPETIZIONI,\n" +
                "	TMP.PRODUCT,\n" +
                "	TMP.PRICELIST\n" +
                "FROM\n" +
                "	" + TABLE_NAME + " TMP," +"\n" +
                "	" + "(SELECT\n" +
                "		" + "COUNT(1) AS RIP,\n" +
                "		" + "PRODUCT\n" +
                "	" + "FROM " + TABLE_NAME +"\n" +
                "	" + "GROUP BY PRODUCT\n" +
                "	" + "HAVING COUNT(1) > 1) RIP\n" +
                "WHERE TMP.PRODUCT = RIP.PRODUCT\n" +
                "ORDER BY TMP.PRODUCT;\n");
        // exit ends the SQL*Plus session once the script has run.
        out.println("exit;");
    }
    
    // doubles single quotes so the value stays inside an SQL string literal
    private static String sqlEscape(String value) {
        // A null value stays null and the caller's concatenation then prints it as the text null
        // inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Collects product elements from the listed files, skipping names that do not end in xml;
     * matches needs the whole name to fit, so a.xml and also dataxml pass while a.xml.bak does
     * not.
     */
    public static List<Element> getElemProdotti(String productsDir, String[] prductFiles) throws StopOnErrorException {
        List<Element> prods = new ArrayList<Element>();
        for(String fileName:prductFiles) {
            if(fileName.matches(".*(xml)$")) {
                Document document = getDom4jDocument(productsDir+fileName);
                prods.addAll(getElementsList(document, "/price_list/product"));
            }
        }
        return prods;
    }
    
    /**
     * Returns one Product per product element in each XML file directly in productsDir, paired
     * with the bare file name; File.list gives null when the path is not a directory or cannot be
     * listed, which is reported here.
     */
    public static ArrayList<Product> getProducts(String productsDir) throws StopOnErrorException {
        File inputDir = new  File(productsDir);
        String[] prductFiles = inputDir.list();
        ArrayList<Product> prodotti = new ArrayList<Product>();
        if(prductFiles == null)
            throw new StopOnErrorException("getProducts(): no file into " + inputDir.getAbsolutePath());
        
        for(String fileName:prductFiles) {
            if(fileName.matches(".*(xml)$")) {
                Document document = getDom4jDocument(productsDir+fileName);
                for(Element e:getElementsList(document, "/price_list/product")) {
                    prodotti.add(new Product(e.valueOf("product_name"), fileName));
                }
            }
        }
        return prodotti;
    }
    
    /**
     * Reads the XML files directly in productsDir, then extracts every zip archive there into
     * productsDir/temp/ and reads the XML files found in it, so loose and zipped products come
     * back together.
     */
    public static ArrayList<Product> getZipProducts(String productsDir) throws StopOnErrorException {
        String tempDir = "temp/";
        ArrayList<Product> prodotti = new ArrayList<Product>();
        File inputDir = new  File(productsDir);
        String[] prductFiles = inputDir.list();
        
        String[] zipFiles = inputDir.list();
        if(zipFiles == null)
            throw new StopOnErrorException("getZipProducts(): no file into " + inputDir.getAbsolutePath());
        prodotti.addAll(getProductsFromDir(prductFiles, productsDir));
        inputDir = new File(productsDir+tempDir);
        // Files already present in temp/ are read along with the extracted ones.
        inputDir.mkdir();
        
        for(String fileName:zipFiles) {
            if(fileName.matches(".*(zip)$")) {
                // Entries of all archives land flat in the same folder, so a later file with the
                // same name overwrites an earlier one and is counted once.
                unzip(productsDir+fileName, productsDir+tempDir);
            }
        }
        prductFiles = inputDir.list();
        if(prductFiles == null)
            throw new StopOnErrorException("getZipProducts(): no file into " + productsDir+tempDir);
        prodotti.addAll(getProductsFromDir(prductFiles, productsDir+tempDir));
        String[] extensions = {"."};
        // File.delete removes a directory only when it is empty, hence the emptyDir call before
        // it.
        MyUtil.emptyDir(inputDir, extensions);
        inputDir.delete();
        return prodotti;
    }
    
    private static ArrayList<Product> getProductsFromDir(String[] prductFiles, String dirPath) throws StopOnErrorException {
        ArrayList<Product> prodotti = new ArrayList<Product>();
        for(String fileName:prductFiles) {
            if(fileName.matches(".*(xml)$")) {
                Document document = getDom4jDocument(dirPath+fileName);
                for(Element e:getElementsList(document, "/price_list/product")) {
                    prodotti.add(new Product(e.valueOf("product_name"), fileName));
                }
            }
        }
        return prodotti;
    }
    
    /**
     * Compiles the XPath on each call and copies the selected nodes into a new list; typing it as
     * Element holds only for paths that select elements, such as /price_list/product, which
     * matches product children of a price_list root.
     */
    public static List<Element> getElementsList(Document document, String xPath) {
        List<Element> list = new ArrayList<Element>();
        XPath xpathProdSelector = null;
        
        xpathProdSelector = DocumentHelper.createXPath(xPath);
        list.addAll(xpathProdSelector.selectNodes(document));
            
        return list;
    }
    
    /**
     * Extracts each file entry of the archive into tempDirPath, which must already exist and end
     * with a separator.
     */
    private static void unzip(String filePath, String tempDirPath) throws StopOnErrorException {
        int BUFFER = 2048;
        FileInputStream zipFis;
        try {
            zipFis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {throw new StopOnErrorException("unzip(): File doesn't exists");}
        ZipInputStream zipInS = new ZipInputStream(new BufferedInputStream(zipFis));
        ZipEntry entry;
        try {
            // The trailing separator stops a sibling folder such as temp2 from passing the prefix
            // test for temp.
            String tempDirCanonical = new File(tempDirPath).getCanonicalPath() + File.separator;
            // Each entry is checked before the directory test, so a name like ../a.xml aborts the
            // extraction at that entry.
            while ((entry = zipInS.getNextEntry()) != null) {
                // entries must not be written outside the temp directory
                if (!new File(tempDirPath + entry.getName()).getCanonicalPath().startsWith(tempDirCanonical))
                    throw new StopOnErrorException("unzip(): Invalid entry " + entry.getName());
                // the files of subfolders are written straight into the temp directory, where they are read
                if (entry.isDirectory())
                    continue;
                // Only the last part of the entry name is kept, so sub/a.xml is written as
                // tempDirPath + a.xml.
                String entryPath = tempDirPath + new File(entry.getName()).getName();
                byte data[] = new byte[BUFFER];
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(entryPath);
                } catch (FileNotFoundException e) {throw new StopOnErrorException("unzip(): Error creating " + entryPath);}
                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                int count;
                try {
                    // read returns up to BUFFER bytes per pass and -1 at the end of the current
                    // entry, not of the whole archive.
                    while ( (count = zipInS.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                } catch (IOException e) {dest.close(); throw new StopOnErrorException("unzip(): Error writing " + entryPath);}
                try {
                    dest.flush();
                    dest.close();
                } catch (IOException e) {throw new StopOnErrorException("unzip(): Error closing " + filePath);}
            }
            // The archive stream is closed only after the last entry has been read.
            zipInS.close();
        } catch (IOException e) {throw new StopOnErrorException("unzip(): Error reading " + filePath);}
    }
    
}
