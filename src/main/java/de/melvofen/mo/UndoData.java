/*
 * Records what one reorganisation did so it can be undone: the GUI options used, a map of file
 * pairs, the target folder, a timestamp and a readable German summary. setGuiParameters builds the
 * timestamp and summary in one step, taking the file count from the map at that moment. The map
 * should therefore be filled, or set with setFilesForUndoAction, before setGuiParameters is
 * called.
 */
package de.melvofen.mo;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * This class holds all data from undo action.
 * 
 *
 */
public class UndoData implements Serializable{

	private static final long serialVersionUID = 510764623702826048L;

	private GuiParameters guiParameters;
	/**
	 * Pairs of files belonging to the action. It starts empty, so an instance that is never filled
	 * reports 0 files.
	 */
	private HashMap<File, File> filesForUndoAction = new HashMap<File, File>();
	String undoInfo;
	/**
	 * Day.month.year, then 24-hour time with seconds. The format is kept as a field and reused on
	 * each call.
	 */
	SimpleDateFormat dataFormatReadable = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss");
	String destFolder;
	String dateOfUndoAction;
	/**
	 * Groups thousands with the default locale's separator, for example 1234 becomes "1,234" in an
	 * English locale and "1.234" in a German one.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#,##0");
	
	public GuiParameters getGuiParameters() {
		return guiParameters;
	}
	public void setGuiParameters(GuiParameters guiParameters, boolean interrupted) {
		// Records the current time, not the time the files were moved.
		this.dateOfUndoAction = dataFormatReadable.format(new Date());
		this.destFolder = guiParameters.getDestDirectory();
		// The count is read now, so a map replaced or extended afterwards is not reflected in this
		// text. If interrupted is true, a line marking the action as aborted follows the date.
		this.undoInfo = 	"Datum der Reorganisation:\n\t\t"+dateOfUndoAction
							+" - "+ decimalFormat.format(filesForUndoAction.size()) + " Dateien"
							+ (interrupted ? "\n\t\t - abgebrochene Aktion!\n\n" : "\n\n")
							+"Folgende Parameter wurden übergeben:"

							+"\n\nQuellpfad:\n\t\t"+guiParameters.getSourceDirectory() 
							+"\nZielpfad:\n\t\t"+guiParameters.getDestDirectory()

							+"\nDrag-And-Drop:\n\t\t"+ (guiParameters.getIsDragAndDropMode() ? "ja" : "nein") 
							+"\nOrdner-Muster:\n\t\t"+guiParameters.getRenamePattern() 
							+"\nDatei umbenennen:\n\t\t"+ (guiParameters.getIsRenameFiles() ? "ja" : "nein") 
							+"\nNeuer Name:\n\t\t"+(guiParameters.getNewName().length()==0 ? "<leer>" : guiParameters.getNewName())
							+"\nErsetzen-Modus:\n\t\t"+guiParameters.getNameReplaceModeName()

							+"\nDateiname mit Muster:\n\t\t"+ (guiParameters.getIsAdditionToFileName() ? "ja"+(guiParameters.getIsPrefix() ? " (Präfix)" : " (Suffix)") : "nein")

							+"\nZusatzinfos (Verschlusszeit, Blende, ISO):\n\t\t"+ (guiParameters.getIsAddApertureShutterTime() ? "ja" : "nein") 

							+"\nOhne Ordner-Gruppierung:\n\t\t"+ (guiParameters.getIsRenameFilesOnly() ? "ja" : "nein") 
							+"\n\"noExifData\"-Ordner:\n\t\t"+ (guiParameters.getIsMoveFileWithoutExifToFolder() ? "ja" : "nein") 
							+"\nDateien verschieben:\n\t\t"+ (guiParameters.getIsMoveFiles() ? "ja" : "nein") 
							+"\nLeere Quellordner löschen:\n\t\t"+ (guiParameters.getIsDeleteEmptySourceDirs() ? "ja" : "nein")
							;
		// Assigned only after the summary is built. If building throws, the date and target folder
		// are already updated but this reference is not.
		this.guiParameters = guiParameters;
	}
	public HashMap<File, File> getFilesForUndoAction() {
		return filesForUndoAction;
	}
	public void setFilesForUndoAction(HashMap<File, File> filesForUndoAction) {
		// Replacing the map does not rebuild undoInfo or its file count.
		this.filesForUndoAction = filesForUndoAction;
	}
	public String getUndoInfo() {
		return undoInfo;
	}
	/**
	 * Overwrites the generated summary.
	 */
	public void setUndoInfo(String undoInfo) {
		this.undoInfo = undoInfo;
	}
	public String getDateOfUndoAction() {
		return dateOfUndoAction;
	}
	public void setDateOfUndoAction(String dateOfUndoAction) {
		this.dateOfUndoAction = dateOfUndoAction;
	}
	public String getDestFolder() {
		return destFolder;
	}
	public void setDestFolder(String destFolder) {
		this.destFolder = destFolder;
	}

}
