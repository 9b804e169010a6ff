/*
 * Holds the options chosen in the GUI as one serializable object, so a whole set of choices can be
 * stored and later read back, for example inside UndoData. Each field has only a plain getter and
 * setter, with no validation and no link between fields. A new instance starts with empty strings,
 * the folder pattern "YYYY", every flag false, both counters zero and no drag-and-drop collection.
 */
package de.melvofen.mo;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;

/**
 * This class holds all data from GUI
 * 
 *
 */

public class GuiParameters implements Serializable{

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after recompiling, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -2647384616612984320L;
	private String sourceDirectory = "";
	private String destDirectory = "";
	/**
	 * Default folder pattern, used until setRenamePattern replaces it.
	 */
	private String renamePattern = "YYYY";
	private boolean isRenameFiles = false;
	private boolean isPrefix = false;
	private boolean isMoveFiles = false;
	private boolean isDeleteEmptySourceDirs = false;
	private boolean isMoveFileWithoutExifToFolder = false;
	private boolean isRenameFilesOnly = false;
	private boolean isAddApertureShutterTime = false;
	private boolean isDragAndDropMode = false;
	private boolean isAdditionToFileName = false;
	private boolean isAdditionToSuffix = false;
	private boolean isDeleteDestDir = false;
	private boolean isUndoAction = false;
	private boolean isAlwaysOnTop = false;
	private boolean isShowExifList = false;
	/**
	 * The mode is kept both as an index and as a display name, which are set separately, so a
	 * caller must update both to keep them in step.
	 */
	private int fileNameReplaceModeIndex = 0;
	/**
	 * UndoData prints this name unchanged in its summary.
	 */
	private String nameReplaceModeName = "";

	/**
	 * Any int is stored as given, including negative values.
	 */
	private int numberOfFiles = 0;
	/**
	 * Stays null until setDragAndDropFileCollection is called, so readers must handle null when
	 * drag-and-drop mode was never used.
	 */
	private Collection<File> dragAndDropFileCollection;
	/**
	 * UndoData calls length() on this value, so setting it to null makes UndoData.setGuiParameters
	 * throw a NullPointerException.
	 */
	private String newName = "";
	/**
	 * Stored as a plain string; nothing here compiles or checks it as a regular expression.
	 */
	private String alterNameRegex = "";
	
	public String getSourceDirectory() {
		return sourceDirectory;
	}
	public void setSourceDirectory(String sourceDirectory) {
		this.sourceDirectory = sourceDirectory;
	}
	public String getDestDirectory() {
		return destDirectory;
	}
	public void setDestDirectory(String destDirectory) {
		this.destDirectory = destDirectory;
	}
	public boolean getIsRenameFiles() {
		return isRenameFiles;
	}
	public void setIsRenameFiles(boolean isRenameFiles) {
		this.isRenameFiles = isRenameFiles;
	}
	public boolean getIsPrefix() {
		return isPrefix;
	}
	public void setIsPrefix(boolean isPrefix) {
		this.isPrefix = isPrefix;
	}
	public boolean getIsMoveFiles() {
		return isMoveFiles;
	}
	public void setIsMoveFiles(boolean isMoveFiles) {
		this.isMoveFiles = isMoveFiles;
	}
	public boolean getIsMoveFileWithoutExifToFolder() {
		return isMoveFileWithoutExifToFolder;
	}
	public void setIsMoveFileWithoutExifToFolder(boolean isMoveFileWithoutExifToFolder) {
		this.isMoveFileWithoutExifToFolder = isMoveFileWithoutExifToFolder;
	}
	public boolean getIsRenameFilesOnly() {
		return isRenameFilesOnly;
	}
	public void setIsRenameFilesOnly(boolean isRenameFilesOnly) {
		this.isRenameFilesOnly = isRenameFilesOnly;
	}
	public boolean getIsAddApertureShutterTime() {
		return isAddApertureShutterTime;
	}
	public void setIsAddApertureShutterTime(boolean isAddApertureShutterTime) {
		this.isAddApertureShutterTime = isAddApertureShutterTime;
	}
	public int getNumberOfFiles() {
		return numberOfFiles;
	}
	public void setNumberOfFiles(int numberOfFiles) {
		this.numberOfFiles = numberOfFiles;
	}
	public String getRenamePattern() {
		return renamePattern;
	}
	public void setRenamePattern(String renamePattern) {
		this.renamePattern = renamePattern;
	}
	/**
	 * Returns the stored reference, so changes made through it change this object's collection
	 * too.
	 */
	public Collection<File> getDragAndDropFileCollection() {
		return dragAndDropFileCollection;
	}
	public void setDragAndDropFileCollection(
			Collection<File> dragAndDropFileCollection) {
		// Keeps the caller's collection itself, not a copy.
		this.dragAndDropFileCollection = dragAndDropFileCollection;
	}
	public boolean getIsDragAndDropMode() {
		return isDragAndDropMode;
	}
	public void setIsDragAndDropMode(boolean isDragAndDropMode) {
		this.isDragAndDropMode = isDragAndDropMode;
	}
	public String getNewName() {
		return newName;
	}
	/**
	 * Pass an empty string rather than null for "no new name"; see the field note.
	 */
	public void setNewName(String newName) {
		this.newName = newName;
	}
	public boolean getIsAdditionToFileName() {
		return isAdditionToFileName;
	}
	public void setIsAdditionToFileName(boolean isAdditionToFileName) {
		this.isAdditionToFileName = isAdditionToFileName;
	}
	public boolean getIsAdditionToSuffix() {
		return isAdditionToSuffix;
	}
	public void setIsAdditionToSuffix(boolean isAdditionToSuffix) {
		this.isAdditionToSuffix = isAdditionToSuffix;
	}
	public boolean getIsDeleteDestDir() {
		return isDeleteDestDir;
	}
	public void setIsDeleteDestDir(boolean isDeleteDestDir) {
		this.isDeleteDestDir = isDeleteDestDir;
	}
	public int getFileNameReplaceModeIndex() {
		return fileNameReplaceModeIndex;
	}
	/**
	 * Does not update nameReplaceModeName.
	 */
	public void setFileNameReplaceModeIndex(int fileNameReplaceModeIndex) {
		this.fileNameReplaceModeIndex = fileNameReplaceModeIndex;
	}
	public boolean getIsUndoAction() {
		return isUndoAction;
	}
	public void setIsUndoAction(boolean isUndoAction) {
		this.isUndoAction = isUndoAction;
	}
	public String getNameReplaceModeName() {
		return nameReplaceModeName;
	}
	/**
	 * Does not update fileNameReplaceModeIndex.
	 */
	public void setNameReplaceModeName(String nameReplaceModeName) {
		this.nameReplaceModeName = nameReplaceModeName;
	}
	public boolean getIsDeleteEmptySourceDirs() {
		return isDeleteEmptySourceDirs;
	}
	public void setIsDeleteEmptySourceDirs(boolean isDeleteEmptySourceDirs) {
		this.isDeleteEmptySourceDirs = isDeleteEmptySourceDirs;
	}
	public boolean getIsShowExifList() {
		return isShowExifList;
	}
	public void setIsShowExifList(boolean isShowExifList) {
		this.isShowExifList = isShowExifList;
	}
	public boolean getIsAlwaysOnTop() {
		return isAlwaysOnTop;
	}
	public void setIsAlwaysOnTop(boolean isAlwaysOnTop) {
		this.isAlwaysOnTop = isAlwaysOnTop;
	}
	public String getAlterNameRegex() {
		return alterNameRegex;
	}
	public void setAlterNameRegex(String alterNameRegex) {
		this.alterNameRegex = alterNameRegex;
	}
}
