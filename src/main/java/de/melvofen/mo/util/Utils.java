/*
 * Holds the application's storage locations under the user's home folder, static state shared
 * between the GUI and its background tasks, and general helpers. Every storage path is built once,
 * at class load, from pathToSerialize, so the declaration order of those strings matters. The
 * shared state (files to reorganize, dropped files, progress counter, interruption flags, undo
 * settings) is exposed through getter and setter pairs that hand out the live objects, not copies.
 * The helpers check image extensions, pad strings, test date patterns, find free file names, prune
 * empty folders, manage SWT Combo items and scale window sizes by screen DPI.
 */
package de.melvofen.mo.util;

import de.melvofen.mo.GuiParameters;
import de.melvofen.mo.info.DirectoryContentInfo;
import de.melvofen.mo.info.ExifInfo;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.widgets.Combo;

public class Utils {
	/**
	 * Root ".mo" folder in the user's home directory; every other path below is derived from it,
	 * so changing it moves all stored data.
	 */
	public static String pathToSerialize = String.format("%s%s%s", System.getProperty("user.home"),
			File.separator, ".mo");

	/**
	 * Combo entries are stored as separate files in a "comboentries" subfolder, one file per
	 * combo, all built with the same format pattern.
	 */
	public static String fileToSerializeSourceDirsAsString = String.format("%s%s%s",
			pathToSerialize, File.separator, "comboentries" + File.separator + "sourceDirs.ser");
	public static String fileToSerializeDestDirsAsString = String.format("%s%s%s",
			pathToSerialize, File.separator, "comboentries" + File.separator + "destDirs.ser");
	public static String fileToSerializeNewNamesAsString = String.format("%s%s%s",
			pathToSerialize, File.separator, "comboentries" + File.separator + "newNames.ser");
	public static String fileToSerializeFolderPatternAsString = String.format("%s%s%s",
			pathToSerialize, File.separator, "comboentries" + File.separator + "folderPattern.ser");
	public static String fileToSerializeRenamedProfileAsString = String.format("%s%s%s",
			pathToSerialize, File.separator, "comboentries" + File.separator + "renamedProfiles.ser");
	/**
	 * Profiles, undo data and temporary data each get their own folder directly under the root.
	 */
	public static String pathToSerializeProfile = String.format("%s%s%s",
			pathToSerialize, File.separator, "profiles");
	public static String pathToSerializeUndoData = String.format("%s%s%s",
			pathToSerialize, File.separator, "undo");
	public static String pathToSerializeTmpData = String.format("%s%s%s",
			pathToSerialize, File.separator, "tmp");
	public static String fileToSerializeAppPosition = String.format("%s%s%s",
			pathToSerialize, File.separator, "appdata" + File.separator + "appPosition.ser");

	/**
	 * These temporary files depend on pathToSerializeTmpData, so they must stay declared after it,
	 * because static initializers run in textual order.
	 */
	public static String fileTmpExifList = String.format("%s%s%s",
			pathToSerializeTmpData, File.separator, "exifDataSingleFile.txt");
	public static String fileTmpUndoData = String.format("%s%s%s",
			pathToSerializeTmpData, File.separator, "undoData.txt");
	public static String fileTmpDragAndDropFiles = String.format("%s%s%s",
			pathToSerializeTmpData, File.separator, "dragAndDropFiles.txt");

	/**
	 * Public and mutable; starts empty until some caller stores a profile item.
	 */
	public static String lastProfileComboItem = "";
	private static HashMap<File, ExifInfo> filesToReorganize = new HashMap<File, ExifInfo>();	// Hash Map containing all files to reorganize, Key is the source File, entry contains the ExifInfo of the file.
	/**
	 * Replaced as a whole through setDirContentInfo; getDirContentInfo returns this same instance.
	 */
	private static DirectoryContentInfo dirContentInfo = new DirectoryContentInfo();
	private static Collection<File> dragAndDropFileCollection = new HashSet<File>();	// Files dropped via drag and drop
	private static Collection<File> exifDataDropFileCollection = new HashSet<File>();	// Files dropped to show their Exif data
	private static GuiParameters guiParametersForProfile = new GuiParameters();
	/**
	 * Count of reorganized files; it is only changed through setFileNumberReorganized, and this
	 * class never increments it.
	 */
	private static int fileNumberReorganized = 0;
	/**
	 * Each interruption flag starts false and is read and written only through its getter and
	 * setter.
	 */
	private static boolean isDirInfoInterrupted = false;
	private static boolean isReorgInterrupted = false;
	private static boolean isUndoInterrupted = false;
	/**
	 * Undo settings, kept here so the undo action can read what was set elsewhere.
	 */
	private static String destDirAsStringUndoAction = "";
	private static boolean isNoOverrideExistingFileUndoAction = false;

	// Data to scale
	public static int moGuiSizeX = 500;
	/**
	 * Base sizes in pixels at 96 DPI; getScaleDependentSize multiplies them by getScreenFactor.
	 * The "Linux" variants apply whenever isWinOs is false.
	 */
	public static int moGuiSizeY = 605;
	private static int moGuiSizeXLinux = 650;
	private static int moGuiSizeYLinux = 735;
	private static int undoGuiSizeX = 650;
	private static int undoGuiSizeY = 595;
	private static int profilesGuiSizeX = 500;
	private static int profilesGuiSizeY = 300;
	private static int profilesGuiSizeXLinux = 500;
	private static int profilesGuiSizeYLinux = 350;
	private static int profileRenameGuiSizeX = 415;
	private static int profileRenameGuiSizeY = 250;
	private static int progressBarReorgSizeX = 600;
	private static int progressBarReorgSizeY = 190;
	private static int progressBarDirInfoSizeX = 600;
	private static int progressBarDirInfoSizeY = 150;
	private static int progressBarUndoActionSizeX = 600;
	private static int progressBarUndoActionSizeY = 210;
	/**
	 * Name of the folder for files without Exif data, handed out by
	 * getFolderToMoveNoexifdatafilesTo.
	 */
	private final static String FOLDER_TO_MOVE_NOEXIFDATAFILES_TO = "noExifData";

	/**
	 * Read and lower-cased once at class load; isWinOs only searches this value for "win".
	 */
	private static String operatingSystem = System.getProperty("os.name").toLowerCase();

	// Items for cboFolderPattern
	public static String[] cboFolderPatternDefaultItems = {
			"---------------------------------",
			"yyyy",
			"yyyy-MM",
			"yyyy-MMMM",
			"yyyy-MM-dd",
			"yyyy-MM-dd-HH",
			"yyyy-MM-dd-HH-mm",
			"yyyyMM",
			"yyyyMMMM",
			"yyyyMMdd",
			"yyyyMMddHH",
			"yyyyMMddHHmm",
			"dd-MM-yyyy",
			"ddMMyyyy",
			"dd-MM-yyyy",
			"MM-yyyy",
			"MMyyyy",
			"dd-MM-yyyy-HH-mm",
			"ddMMyyyyHHmm"
	};

	/**
	 * Builds a fresh array on every call, so a caller that changes it does not affect later calls.
	 * Entries are lower case and have no leading dot.
	 */
	public static String[] getImageFileTypesLowerCase() {
		String[] imageFileTypesLowerCase = {
				"jpeg",
				"jpg",
				"png",
				"webp",
				"gif",
				"ico",
				"bmp",
				"tiff",
				"tif",
				"psd",
				"pcx",
				"raw",
				"crw",
				"cr2",
				"nef",
				"orf",
				"raf",
				"rw2",
				"rwl",
				"srw",
				"arw",
				"dng",
				"x3f"
			};
		return imageFileTypesLowerCase;
	}

	/**
	 * Expects the extension without a dot; matching ignores case, so "JPG" passes. A null argument
	 * throws NullPointerException at toLowerCase.
	 */
	public static boolean hasFileCorrectExtension(String fileExtension) {
		boolean isExtensionOk = false;
		for (String imageExtension: getImageFileTypesLowerCase()) {
			if (imageExtension.equalsIgnoreCase(fileExtension.toLowerCase())) {
				isExtensionOk = true;
				break;
			}
		}
		return isExtensionOk;
	}

	/**
	 * Pads s with c up to length n; null is returned as null.
	 */
	public static String padString(String s, int n, char c, boolean paddingLeft) {
		if (s == null) {
			return s;
		}
		// Nothing is added when s is already n or more characters long. Example: padString("7",
		// 3, '0', true) gives "007"; with paddingLeft false it gives "700".
		int add = n - s.length(); // may overflow int size... should not be a
									// problem in real world.
		if (add <= 0) {
			return s;
		}
		// insert(0, ch) puts the whole run of padding characters before the text in one step.
		StringBuffer str = new StringBuffer(s);
		char[] ch = new char[add];
		Arrays.fill(ch, c);
		if (paddingLeft) {
			str.insert(0, ch);
		} else {
			str.append(ch);
		}
		return str.toString();
	}

	/**
	 * Tests the pattern by building a SimpleDateFormat from it and formatting a fixed sample date.
	 * An illegal pattern letter makes the constructor throw IllegalArgumentException, and a null
	 * pattern throws NullPointerException. Both are caught, giving false and a printed stack
	 * trace.
	 */
	public static boolean isValidDate(String pattern) {
		boolean isValidDatePattern = true;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			// The sample date must be given in the Exif layout "yyyy:MM:dd HH:mm:ss", or parse
			// throws and every pattern would be reported invalid.
			DateFormat originalExifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");	// this format is the one from the Exif Data
			Date date = originalExifDateFormat.parse("1968:12:01 11:55:00");
			dateFormat.setLenient(false);
			dateFormat.format(date);
		} catch(Exception pe) {
			pe.printStackTrace();
			isValidDatePattern = false;
		}
		return isValidDatePattern;
	}

	/**
	 * Returns destFile's path unchanged if nothing exists there. Otherwise it counts up until a
	 * free name is found. With suffix "_x", padLength 3 and pad '0', "img.jpg" becomes
	 * "img_001_x.jpg", then "img_002_x.jpg".
	 */
	public static File getRenamedExistingFile(File destFile, int padLength, char padChar, String suffix) {
		File renamedFile = new File(destFile.getAbsolutePath());
		String fileName = destFile.getName();
		String reorganizedFileNameNoExtension = "";
		// Counter for the attempts; it starts at 0 and is raised before each new name, so the
		// first candidate uses 1.
		Long fileExistsCounter = 0L;
		String fileSuffixIfExists = "";

		while (renamedFile.exists()) {
			// The extension is stripped from the full absolute path of the current candidate, so
			// the directory part is kept in every new name.
			reorganizedFileNameNoExtension = FilenameUtils.removeExtension(renamedFile.getAbsolutePath());
			fileExistsCounter = fileExistsCounter + 1;
			fileSuffixIfExists = fileExistsCounter.toString();
			fileSuffixIfExists = Utils.padString(fileSuffixIfExists, padLength, padChar, true);
			if (fileExistsCounter == 1L) {
				renamedFile = new File(reorganizedFileNameNoExtension + "_" + fileSuffixIfExists + suffix + "." + FilenameUtils.getExtension(fileName));
			} else {
				// From the second attempt on, the previous candidate ends in "_", padLength
				// characters and the suffix before the extension, so all of that is cut off
				// before the next counter is appended. Example: "img.jpg", padLength 3, pad '0',
				// empty suffix gives "img_001.jpg", then "img" + "_002", so "img_002.jpg".
				renamedFile = new File(reorganizedFileNameNoExtension.substring(0, reorganizedFileNameNoExtension.length() - (padLength + 1 + suffix.length())) + "_" + fileSuffixIfExists + suffix + "." + FilenameUtils.getExtension(fileName));
			}
		}
		return renamedFile;
	}

	/**
	 * Deletes empty folders below folder, bottom-up, and never deletes files. With isRoot true the
	 * folder itself is always kept. folder must be a readable directory, because listFiles is
	 * dereferenced directly. Example: root/a/b with b empty: b is deleted, then a is empty and is
	 * deleted, and root stays.
	 */
	public static void deleteEmptyDirectoriesOfFolder(File folder, boolean isRoot) {
		if (isRoot || folder.listFiles().length != 0) {
			for (final File fileEntry : folder.listFiles()) {
				if (fileEntry.isDirectory()) {
					File parent = fileEntry.getParentFile();
					deleteEmptyDirectoriesOfFolder(fileEntry, false);
					// After each child is processed, its parent (the current non-root folder) is
					// deleted once it has become empty, so chains of empty folders disappear in
					// one pass.
					if (!isRoot) {
						if (parent != null) {
							if (parent.listFiles().length == 0) {
								parent.delete();
							}
						}
					}
				}
			}
		} else {
			// Reached only for a non-root folder that is already empty.
			folder.delete();
		}
	}

	/**
	 * Reads the whole file using the platform default charset. On IOException the trace is printed
	 * and "" is returned.
	 */
	public static String getFileContentAsString(File fileToCheck) {
		String content = "";
		try {
			content = new String(Files.readAllBytes(Paths.get(fileToCheck.getAbsolutePath())));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return content;
	}

	/**
	 * Blank or whitespace-only items are ignored. The new item always goes to the top, and with
	 * isRemoveItem the first case-insensitive match is removed first, so the item is not listed
	 * twice.
	 */
	public static void addItemToCombo(Combo comboToAddTo, String itemToAdd, boolean isRemoveItem, boolean isSortAndReorderItems) {
		// Remembered before any change, because removing, adding and setItems change the combo's
		// items and selection.
		int selectionIndex = comboToAddTo.getSelectionIndex();
		if (itemToAdd.trim().length() > 0) {

			// remove item to add if isRemoveItem is true
			for (String item: comboToAddTo.getItems()) {
				if (isRemoveItem && item.equalsIgnoreCase(itemToAdd)) {
					comboToAddTo.remove(item);
					break;
				}
			}
			comboToAddTo.add(itemToAdd, 0);
			// sort and rearrange items of combo
			if (isSortAndReorderItems) {
				String[] items = comboToAddTo.getItems();
				Arrays.sort(items);
				comboToAddTo.setItems(items);
				// With no earlier selection, the loop counts from -1 to the sorted position of the
				// new item. For example, in ["a","b","c"] adding "b" gives 0 for "a" and 1 for
				// "b", so 1 is selected. Otherwise the old index position is selected again.
				if (selectionIndex == -1) {
					for (String item: comboToAddTo.getItems()) {
						selectionIndex = selectionIndex + 1;
						if (item.equalsIgnoreCase(itemToAdd)) {
							break;
						}
					}
				}
				comboToAddTo.select(selectionIndex);
			}
		}
	}

	/**
	 * Returns the index of the first case-insensitive match. With an empty combo the result is -1.
	 * If no item matches, the result is the index of the last item.
	 */
	public static int getComboItemIndex(Combo combo, String item) {
		int index = -1;
		for (String itemInCombo: combo.getItems()) {
			index = index + 1;
			if (itemInCombo.equalsIgnoreCase(item)) {
				break;
			}
		}
		return index;
	}

	/**
	 * Creates any missing parent folders, writes data with the platform default charset (replacing
	 * an existing file), then opens it in the desktop's default application. An IOException is
	 * printed and not rethrown.
	 */
	public static void writeDataToFileAndOpen(String pathAsStringToWriteTo, String data) {
		try {
			File tmpFile = new File(pathAsStringToWriteTo);
			if (!tmpFile.getParentFile().exists()) {
				FileUtils.forceMkdir(tmpFile.getParentFile());
			}

			Files.write(Paths.get(tmpFile.getAbsolutePath()), data.getBytes());
			if (tmpFile.exists()) {
				Desktop.getDesktop().open(tmpFile);
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static BigDecimal getScreenFactor() {
		// Factor of the screen resolution (DPI) relative to the standard of 96 DPI,
		// used to scale the GUI sizes.
		BigDecimal resolution = new BigDecimal(Toolkit.getDefaultToolkit().getScreenResolution());
		BigDecimal standardDpi = new BigDecimal("96");
		// Result has three decimals, rounded half up: 120 DPI gives 1.250 and 144 DPI gives 1.500.
		return resolution.divide(standardDpi, 3, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Picks the base size for the named window and scales it. An unknown name leaves both sizes at
	 * 0 and returns {0, 0}.
	 */
	public static int[] getScaleDependentSize(String guiToScale) {

		BigDecimal xSize = new BigDecimal(0).setScale(0, BigDecimal.ROUND_HALF_UP);
		BigDecimal ySize = new BigDecimal(0).setScale(0, BigDecimal.ROUND_HALF_UP);

		switch (guiToScale) {
		case "MoGui":
			if (Utils.isWinOs()) {
				xSize = new BigDecimal(moGuiSizeX).setScale(0, BigDecimal.ROUND_HALF_UP);
				ySize = new BigDecimal(moGuiSizeY).setScale(0, BigDecimal.ROUND_HALF_UP);
			} else {
				xSize = new BigDecimal(moGuiSizeXLinux).setScale(0, BigDecimal.ROUND_HALF_UP);
				ySize = new BigDecimal(moGuiSizeYLinux).setScale(0, BigDecimal.ROUND_HALF_UP);
			}
			break;
		case "UndoGui":
			xSize = new BigDecimal(undoGuiSizeX).setScale(0, BigDecimal.ROUND_HALF_UP);
			ySize = new BigDecimal(undoGuiSizeY).setScale(0, BigDecimal.ROUND_HALF_UP);
			break;
		case "ProfilesGui":
			if (Utils.isWinOs()) {
				xSize = new BigDecimal(profilesGuiSizeX).setScale(0, BigDecimal.ROUND_HALF_UP);
				ySize = new BigDecimal(profilesGuiSizeY).setScale(0, BigDecimal.ROUND_HALF_UP);
			} else {
				xSize = new BigDecimal(profilesGuiSizeXLinux).setScale(0, BigDecimal.ROUND_HALF_UP);
				ySize = new BigDecimal(profilesGuiSizeYLinux).setScale(0, BigDecimal.ROUND_HALF_UP);
			}
			break;
		case "ProfileRenameGui":
			xSize = new BigDecimal(profileRenameGuiSizeX).setScale(0, BigDecimal.ROUND_HALF_UP);
			ySize = new BigDecimal(profileRenameGuiSizeY).setScale(0, BigDecimal.ROUND_HALF_UP);
			break;
		case "ReorgProgressBar":
			xSize = new BigDecimal(progressBarReorgSizeX).setScale(0, BigDecimal.ROUND_HALF_UP);
			ySize = new BigDecimal(progressBarReorgSizeY).setScale(0, BigDecimal.ROUND_HALF_UP);
			break;
		case "ReorgProgressBarUndoAction":
			xSize = new BigDecimal(progressBarUndoActionSizeX).setScale(0, BigDecimal.ROUND_HALF_UP);
			ySize = new BigDecimal(progressBarUndoActionSizeY).setScale(0, BigDecimal.ROUND_HALF_UP);
			break;
		case "DirectoryInfoProgressBar":
			xSize = new BigDecimal(progressBarDirInfoSizeX).setScale(0, BigDecimal.ROUND_HALF_UP);
			ySize = new BigDecimal(progressBarDirInfoSizeY).setScale(0, BigDecimal.ROUND_HALF_UP);
			break;
		}
		// intValue drops any fraction. For example, "MoGui" on Windows at 120 DPI gives 500 ×
		// 1.250 = 625 and 605 × 1.250 = 756.25, so 756.
		return new int[] { xSize.multiply(Utils.getScreenFactor()).intValue(), ySize.multiply(Utils.getScreenFactor()).intValue() };
	}

	public static boolean isWinOs() {
		return (operatingSystem.contains("win"));
	}

	/**
	 * Clears the current collection in place, so callers holding the reference from the getter see
	 * it emptied. The setter instead swaps in a different collection.
	 */
	public static void clearExifDataDropFileCollection() {
		exifDataDropFileCollection.clear();
	}

	public static void clearDragAndDropFileCollection() {
		dragAndDropFileCollection.clear();
	}

	public static int getFileNumberReorganized() {
		return fileNumberReorganized;
	}

	public static void setFileNumberReorganized(int fileNumberReorganized) {
		Utils.fileNumberReorganized = fileNumberReorganized;
	}

	public static boolean getIsReorgInterrupted() {
		return isReorgInterrupted;
	}

	public static void setIsReorgInterrupted(boolean isReorgInterrupted) {
		Utils.isReorgInterrupted = isReorgInterrupted;
	}

	/**
	 * Returns the live map, so any changes a caller makes to it change the shared state directly.
	 */
	public static HashMap<File, ExifInfo> getFilesToReorganize() {
		return filesToReorganize;
	}

	public static void setFilesToReorganize(HashMap<File, ExifInfo> filesToReorganize) {
		Utils.filesToReorganize = filesToReorganize;
	}

	public static DirectoryContentInfo getDirContentInfo() {
		return dirContentInfo;
	}

	public static void setDirContentInfo(DirectoryContentInfo dirContentInfo) {
		Utils.dirContentInfo = dirContentInfo;
	}

	public static boolean getIsDirInfoInterrupted() {
		return isDirInfoInterrupted;
	}

	public static void setIsDirInfoInterrupted(boolean isDirInfoInterrupted) {
		Utils.isDirInfoInterrupted = isDirInfoInterrupted;
	}

	/**
	 * Returns a folder name only, not a path; callers must place it under a destination
	 * themselves.
	 */
	public static String getFolderToMoveNoexifdatafilesTo() {
		return FOLDER_TO_MOVE_NOEXIFDATAFILES_TO;
	}

	/**
	 * The live collection is returned, so a caller adding to it changes what every other reader
	 * sees.
	 */
	public static Collection<File> getDragAndDropFileCollection() {
		return dragAndDropFileCollection;
	}

	public static void setDragAndDropFileCollection(Collection<File> dragAndDropFileCollection) {
		Utils.dragAndDropFileCollection = dragAndDropFileCollection;
	}

	public static GuiParameters getGuiParametersForProfile() {
		return guiParametersForProfile;
	}

	public static void setGuiParametersForProfile(GuiParameters guiParametersForProfile) {
		Utils.guiParametersForProfile = guiParametersForProfile;
	}

	public static boolean getIsUndoInterrupted() {
		return isUndoInterrupted;
	}

	public static void setIsUndoInterrupted(boolean isUndoInterrupted) {
		Utils.isUndoInterrupted = isUndoInterrupted;
	}

	/**
	 * Undo destination as a plain string; it starts empty until setDestDirAsStringUndoAction is
	 * called.
	 */
	public static String getDestDirAsStringUndoAction() {
		return destDirAsStringUndoAction;
	}

	public static void setDestDirAsStringUndoAction(String destDirAsStringUndoAction) {
		Utils.destDirAsStringUndoAction = destDirAsStringUndoAction;
	}

	/**
	 * Starts false; it is only changed through the setter below.
	 */
	public static boolean getIsNoOverrideExistingFileUndoAction() {
		return isNoOverrideExistingFileUndoAction;
	}

	public static void setIsNoOverrideExistingFileUndoAction(boolean isNoOverrideExistingFileUndoAction) {
		Utils.isNoOverrideExistingFileUndoAction = isNoOverrideExistingFileUndoAction;
	}

	/**
	 * Like the drag and drop collection, this is the shared instance that
	 * clearExifDataDropFileCollection empties.
	 */
	public static Collection<File> getExifDataDropFileCollection() {
		return exifDataDropFileCollection;
	}

	/**
	 * Replaces the reference; callers still holding the old collection keep their own copy of it
	 * unchanged.
	 */
	public static void setExifDataDropFileCollection(Collection<File> exifDataDropFileCollection) {
		Utils.exifDataDropFileCollection = exifDataDropFileCollection;
	}

}
