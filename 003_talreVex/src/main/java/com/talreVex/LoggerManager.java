package com.talreVex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

public class LoggerManager {

	private Logger logger;
	// LogLevel
	private int logLevel; // 1 = minimal ; 3 = the most information
	private boolean debugMode;

	private BufferedWriter buff;

	private SimpleDateFormat timeStampFormat; // "yyyy-MM-dd HH:mm:ss"

	public LoggerManager(String logDirName, String logFileName, int logLevel)
			throws LogException {
		this.logLevel = logLevel;
		// Init timeStampFormat
		timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Default log mode
		debugMode = false;
		// Configuration du fichier de log "Log4j"
		SimpleLayout layout = new SimpleLayout();
		// Directory and file name are joined without a separator, so logDirName must end with one:
		// "logs/" + "app.log" gives "logs/app.log".
		String logFilepath = logDirName + logFileName;
		File logDir  = new File(logDirName);
		// The mkdirs result is not checked, so a failure to create the directory surfaces as the
		// IOException below.
		logDir.mkdirs();
		try {
			// This writer and the log4j appender both open the same file in append mode, so
			// existing content is kept.
			buff = new BufferedWriter(new FileWriter(logFilepath, true));
		} catch (IOException e1) {
			throw new LogException("Log file error: IOException", e1);
		}
		// log4j returns the same Logger for the same name, so every manager on one path adds
		// another appender to it.
		logger = Logger.getLogger(logFilepath);
		FileAppender appender;
		try {
			appender = new FileAppender(layout, logFilepath, true);
		} catch (IOException e) {
			// Closes the writer opened above before reporting the failure.
			closeLogFile();
			throw new LogException("Log file error: IOException", e);
		}
		logger.addAppender(appender);
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public SimpleDateFormat getTimeStampFormat() {
		return timeStampFormat;
	}

	public void setTimeStampFormat(SimpleDateFormat sdfLog) {
		this.timeStampFormat = sdfLog;
	}

	private String getTimeStamp() {
		// Date
		Date date = new Date();
		// Formatage de la date
		String strDate = timeStampFormat.format(date);
		return strDate;
	}

	private void log(String levelOne, String levelTwo, String levelThree,
			String errorCode, PrintStream printStream) throws LogException {

		StringBuffer log = new StringBuffer();

		// logLevel gates the parts. 1 keeps levelOne, 2 adds levelTwo and 3 adds levelThree. At 0
		// or below nothing is written, so ("a", "b", "c") at level 2 writes "a b ".
		if (levelOne != null && levelOne.length() > 0 && logLevel > 0) {
			log.append(levelOne + " ");
		}

		if (levelTwo != null && levelTwo.length() > 0 && logLevel > 1) {
			log.append(levelTwo + " ");
		}

		if (levelThree != null && levelThree.length() > 0 && logLevel > 2) {
			log.append(levelThree);
		}

		// nothing to write under the log level
		if (log.length() == 0) {
			return;
		}

		// Each line of a multi-line entry, such as a stack trace, gets its own code and timestamp
		// prefix.
		String[] split = log.toString().split("\n");

		try {
			for (String line : split) {
				buff.write(errorCode + getTimeStamp() + ": " + line + "\n");
			}
			// Flushed after every entry so lines reach the file before close.
			buff.flush();
			if (debugMode) {
				if (printStream != null) {
					for (String line : split) {
						printStream.print(errorCode + getTimeStamp() + ": "
								+ line + "\n");
					}
					printStream.flush();
				} else {
					// Thrown after the file write, so the entry is already in the file.
					throw new LogException("No stream for debug mode");
				}
			}
		} catch (FileNotFoundException e) {
			throw new LogException("Log file error: FileNotFoundException", e);
		} catch (IOException e) {
			throw new LogException("Log file error: IOException", e);
		}

	}

	/**
	 * log without close file
	 * 
	 * @param log
	 *            : log to write
	 */
	public void logError(int level, String log) {
		// Levels other than 1, 2 or 3 are ignored.
		if (level == 1) {
			try {
				log(log, null, null, "E ", System.err);
			} catch (LogException e) {
				logError(e);
			}
		}
		if (level == 2) {
			try {
				log(null, log, null, "E ", System.err);
			} catch (LogException e) {
				logError(e);
			}
		}
		if (level == 3) {
			try {
				log(null, null, log, "E ", System.err);
			} catch (LogException e) {
				logError(e);
			}
		}
	}

	/**
	 * log without close file
	 * 
	 * @param log1
	 *            : level one log to write
	 * @param log2
	 *            : level two log to write
	 */
	public void logError(String log1, String log2) {
		try {
			log(log1, log2, null, "E ", System.err);
		} catch (LogException e) {
			logError(e);
		}
	}

	/**
	 * log without close file
	 * 
	 * @param log1
	 *            : level one log to write
	 * @param log2
	 *            : level two log to write
	 * @param log3
	 *            : level three log to write
	 */
	public void logError(String log1, String log2, String log3) {
		try {
			log(log1, log2, log3, "E ", System.err);
		} catch (LogException e) {
			logError(e);
		}
	}

	/**
	 * Returns the stack trace of the given exception as a string
	 * 
	 * @param e
	 *            : the exception to extract the stack trace
	 * 
	 * @return String : stack trace
	 */
	public static String getCustomStackTrace(Exception e) {
		StringWriter result = new StringWriter();
		e.printStackTrace(new PrintWriter(result));
		return result.toString();
	}

	/**
	 * log without close file
	 * 
	 * @param e
	 *            : exception whose stack trace is logged
	 */
	public void logError(Exception e) {
		try {
			// Failures are dropped here because the other methods report theirs through this one,
			// and passing them back would recurse. Stack traces appear only at logLevel 3.
			log(null, null, getCustomStackTrace(e), "E ", System.err);
		} catch (LogException e2) {
		}
	}

	/**
	 * log without close file
	 * 
	 * @param log
	 *            : log to write
	 */
	public void log(int level, String log) {
		if (level == 1) {
			try {
				log(log, null, null, "D ", System.out);
			} catch (LogException e) {
				logError(e);
			}
		}
		if (level == 2) {
			try {
				log(null, log, null, "D ", System.out);
			} catch (LogException e) {
				logError(e);
			}
		}
		if (level == 3) {
			try {
				log(null, null, log, "D ", System.out);
			} catch (LogException e) {
				logError(e);
			}
		}
	}

	/**
	 * 
	 * @param log1
	 *            : level one log to write
	 * @param log2
	 *            : level two log to write
	 */
	public void log(String log1, String log2) {
		try {
			log(log1, log2, null, "D ", System.out);
		} catch (LogException e) {
			logError(e);
		}
	}

	/**
	 * 
	 * @param log1
	 *            : level one log to write
	 * @param log2
	 *            : level two log to write
	 * @param log3
	 *            : level three log to write
	 */
	public void log(String log1, String log2, String log3) {
		try {
			log(log1, log2, log3, "D ", System.out);
		} catch (LogException e) {
			logError(e);
		}
	}

	/**
	 * Once this runs, writes to the closed writer fail, and the public log methods drop those
	 * failures.
	 */
	public void closeLogFile() throws LogException {
		// closes the file appender too
		logger.removeAllAppenders();
		try {
			if (buff != null) {
				buff.close();
			}

		} catch (FileNotFoundException e) {
			throw new LogException("Log error: FileNotFoundException", e);
		} catch (IOException e) {
			throw new LogException("Log error: IOException", e);
		}

	}

	public void logError(String header, Exception e) {
		try {
			// A null message is skipped like any absent part.
			log(header, e.getMessage(), null, "E ", System.err);
			logError(e);
		} catch (LogException ex) {
			logError(ex);
		}
	}

	public void logError(String header, String message, Exception e) {
		try {
			log(header, message, null, "E ", System.err);
			logError(e);
		} catch (LogException ex) {
			logError(ex);
		}
	}

}
