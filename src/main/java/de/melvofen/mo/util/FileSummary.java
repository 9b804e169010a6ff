package de.melvofen.mo.util;

import java.io.File;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Process-wide static counters for the summary. TreeMap keeps extensions in sorted order.
 */
public class FileSummary {
	private static TreeMap<String, Integer> extensionAcceptedFilesCount = new TreeMap<String, Integer>();
	private static TreeMap<String, Integer> extensionRejectedFilesCount = new TreeMap<String, Integer>();
	private static HashMap<File, String> rejectedFilesWithNoExifData = new HashMap<File, String>();
	
	/**
	 * Increments the count for this extension, starting at 1 on first occurrence. A null extension
	 * throws NullPointerException from TreeMap.
	 */
	public static void setExtensionAcceptedFilesCount(String extension) {
		if (extensionAcceptedFilesCount != null) {
			if (extensionAcceptedFilesCount.get(extension) != null) {
				Integer count = extensionAcceptedFilesCount.get(extension) + 1;
				extensionAcceptedFilesCount.put(extension, count);
			} else {
				extensionAcceptedFilesCount.put(extension, 1);
			}
		}
	}
	
	public static void setExtensionRejectedFilesCount(String extension) {
		if (extensionRejectedFilesCount != null) {
			if (extensionRejectedFilesCount.get(extension) != null) {
				Integer count = extensionRejectedFilesCount.get(extension) + 1;
				extensionRejectedFilesCount.put(extension, count);
			} else {
				extensionRejectedFilesCount.put(extension, 1);
			}
		}
	}
	
	public static void clearSummaries() {
		extensionAcceptedFilesCount.clear();
		extensionRejectedFilesCount.clear();
		rejectedFilesWithNoExifData.clear();
	}

	/**
	 * Returns the live map, so callers' changes alter the summary itself.
	 */
	public static TreeMap<String, Integer> getExtensionAcceptedFilesCount() {
		return extensionAcceptedFilesCount;
	}
	
	public static TreeMap<String, Integer> getExtensionRejectedFilesCount() {
		return extensionRejectedFilesCount;
	}
	
	public static HashMap<File, String> getRejectedFilesWithNoExifData() {
		return rejectedFilesWithNoExifData;
	}

	/**
	 * Get the total number of rejected files
	 * @return number of rejected files
	 */
	public static int getSumOfRejectedFiles() {
		// Returns 0 when nothing has been rejected.
		int sum = 0;
		for (Integer count : extensionRejectedFilesCount.values()) {
			sum += count;
		}
		return sum;
	}

	/**
	 * Set a HashMap with rejected files which haven't got any meta data (EXIF, creation date)
	 * @param file rejected file with no meta data
	 * @param destFolder destination folder of the rejected file
	 */
	public static void setRejectedFilesWithNoExifData(File file, String destFolder) {
		// Adding the same file again replaces its earlier destination folder.
		rejectedFilesWithNoExifData.put(file, destFolder);
	}
}
