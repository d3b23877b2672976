/*
 * Loads a properties file into memory when the object is built, serves typed reads and writes of
 * its keys, and writes the whole set back to the same file on save. Every getter and setter works
 * on one shared Properties object, so set calls change only memory until save() runs. The typed
 * getters trim values and turn a missing or unparsable value into a PropertiesException that names
 * the key and file. The connection accessors use fixed key names.
 */
package com.config.myProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesManager {
    private final static String DRIVER_CLASS = "driverClassName";
    private final static String URL = "url";
    private final static String USR = "userName";
    private final static String PWD = "password";
    /**
     * The in-memory key/value store, filled once by the constructor and read or changed by every
     * other method.
     */
    Properties props = new Properties();
    /**
     * Kept so error messages can name the file and so save() overwrites the file the values were
     * loaded from.
     */
    String fileName;
    FileInputStream inputStream;

    public Properties getProps() {
        return props;
    }

    public FileInputStream getInputStream() {
        return inputStream;
    }
    public PropertiesManager(String propFileName) throws PropertiesException {
        fileName = propFileName;
        try {
            // the stream stays open and is exposed through getInputStream()
            inputStream = new FileInputStream(new File(propFileName));
            props.load(inputStream);
        } catch (IOException ex) {
            PropertiesException pe = new PropertiesException(ex);
            pe.setMessage("File properties not found");
            throw pe;
        }
    }

    public void set(String propName, String value) {
        props.setProperty(propName, value);
    }

    public String getString(final String propName) throws PropertiesException {
        String value = props.getProperty(propName);
        // A missing key is an error here rather than a null result, and the value comes back
        // trimmed, so "  abc " becomes "abc".
        if (value == null) {
            throw new PropertiesException("Key " + propName + " not found in "
                    + fileName);
        }
        return value.trim();
    }

    public boolean getBoolean(String propName) throws PropertiesException {
        String value = props.getProperty(propName);
        boolean flag = false;
        try {
            // parseBoolean never rejects text: "TRUE" gives true and " yes " gives false. Only a
            // missing key, where trim fails on null, reaches the catch.
            flag = Boolean.parseBoolean(value.trim());
        } catch (Exception ex) {
            throw new PropertiesException("Key " + propName + " not valid in "
                    + fileName + ": " + value);
        }
        return flag;
    }
    
    public void setBoolean(String name, boolean value){
        props.setProperty(name, String.valueOf(value));
    }

    public int getInt(final String propName) throws PropertiesException {
        String value = props.getProperty(propName);
        int flag = 0;
        try {
            // " 42 " parses to 42, while "4x" or a missing key lands in the catch and becomes a
            // PropertiesException.
            flag = Integer.parseInt(value.trim());
        } catch (Exception ex) {
            throw new PropertiesException("Key " + propName + " not valid in "
                    + fileName + ": " + value);
        }
        return flag;
    }

    public void save() throws PropertiesException {
        FileOutputStream out= null;
        try {
            out = new FileOutputStream(fileName);
            // Writes every key, including ones only set in memory, replacing the file's contents
            // and adding the header as a comment line.
            props.store(out, "---No Comment---");
            out.close();
            
        } catch (FileNotFoundException ex) {
            PropertiesException pe = new PropertiesException(ex);
            pe.setMessage("File properties not found");
            throw pe;
        } catch (IOException ex) {
            PropertiesException pe = new PropertiesException(ex);
            pe.setMessage("Unable to save properties to file");
            throw pe;
        } finally{
            // This close covers the case where store failed before the close inside the try.
            try {
                if(out != null)
                   out.close();
            } catch (IOException ex) {
                PropertiesException pe = new PropertiesException(ex);
                pe.setMessage("Unable to save properties to file");
                throw pe;
            }
        }
    }

    public String getDriverClass() {
        // Unlike getString, a missing key here ends in a NullPointerException from trim, and the
        // same holds for the other connection getters.
        String dc = props.getProperty(DRIVER_CLASS);
        return dc.trim();
    }

    public void setUrl(final String url) {

        props.setProperty(URL, url);
    }
    
    public String getUrl() {
        String url= props.getProperty(URL);
        return url.trim();
    }
    
    public void setUsername(final String username) {

        props.setProperty(USR, username);
    }

    public String getUsername() {
        String usr= props.getProperty(USR);
        return usr.trim();
    }

    public void setPassword(final String password) {
        props.setProperty(PWD, password);
    }

    public String getPassword() {
        String pwd = props.getProperty(PWD) ;
        return pwd.trim() ;
    }
}
