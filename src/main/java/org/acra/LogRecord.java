/*
 * Reads, appends to, and deletes a single file named "logrecord" inside
 * CrashReportConfig.LOG_PATH.
 */
package org.acra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogRecord {
	public static String readFile(String filePath) throws IOException {
		File logFile = new File(filePath);
		FileInputStream fr = new FileInputStream(logFile);
		try {
			// The buffer is sized from the file length cast to int, and the bytes are decoded with
			// the platform default charset.
			byte[] data = new byte[(int) logFile.length()];
			fr.read(data);
			return new String(data);
		} finally {
			fr.close();
		}
	}

	/**
	 * Returns null, after printing the stack trace, when the file is missing or unreadable.
	 */
	public static String readLogFile() {
		String logFilePath = CrashReportConfig.LOG_PATH + "logrecord"; // 从log读取具体信息
		String data = null;
		try {
			data = readFile(logFilePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static void deleteLogFile() {
		String logFilePath = CrashReportConfig.LOG_PATH + "logrecord"; // log路径
		File logFile = new File(logFilePath);
		// The delete result is ignored, so a missing file is not an error.
		logFile.delete();
	}

	public static void writeLogFile(String msg) throws IOException {
		String logPath = CrashReportConfig.LOG_PATH;

		File logDir = new File(logPath);
		if (!logDir.exists()) {
			logDir.mkdirs();
		}

		String logFilePath = logPath + "logrecord";
		File logFile = new File(logFilePath);
		// Opening in append mode adds msg after existing content and creates the file if absent;
		// the directory is made first so this open can succeed.
		FileOutputStream fw = new FileOutputStream(logFile, true);
		logFile.createNewFile();
		try {
			fw.write(msg.getBytes());
			fw.flush();
		} finally {
			fw.close();
		}
	}

}
