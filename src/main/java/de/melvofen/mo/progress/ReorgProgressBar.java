/*
 * Shows a modal SWT dialog with a progress bar while a background thread copies or moves image
 * files into a destination tree built from their EXIF data. The constructor reads the options and
 * calls openGui, which builds the widgets, starts the worker and runs the event loop until the
 * shell is disposed, so construction blocks until the work ends or is cancelled. The worker sorts
 * the files by capture date, builds each target name and path, moves or copies the file, and
 * records the target-to-source pair in undoData, then posts progress to the UI thread through
 * asyncExec. Cancelling by button, Escape or closing goes through interrupt, which waits for the
 * worker and saves the partial undo record; a finished run saves the record itself.
 */
package de.melvofen.mo.progress;

import de.melvofen.mo.GuiParameters;
import de.melvofen.mo.UndoData;
import de.melvofen.mo.info.ExifInfo;
import de.melvofen.mo.info.NewFileNameInfo;
import de.melvofen.mo.util.FileSummary;
import de.melvofen.mo.util.SWTResourceManager;
import de.melvofen.mo.util.SerializeDeserializeGuiData;
import de.melvofen.mo.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * Diese Klasse baut in einem extra Fenster einen Fortschrittsbalken für die Reorgansisation auf.
 * 
 */
public class ReorgProgressBar {

	private Display display = null;
	private Shell shell = null;
	private Label lblProgressInformation;
	private ProgressBar progressBarReorg;
	/**
	 * Last computed progress in percent; the worker writes it, and the queued UI runnable reads
	 * the field when it runs, not when it was queued.
	 */
	private double percent = 0;
	private String displayedState = "";
	private Label lblCurrentTask;
	/**
	 * Groups thousands with the default locale's separator for the "x/y" counter text.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#,##0");
	private Button btnCancel;
	/**
	 * Assigned at the start of each reorganizeFiles run; maps each created target file to its
	 * source file and is serialized either by interrupt or at the end of the run.
	 */
	private UndoData undoData;
	private String sourceDirectory;
	private String newNameContentRegex;
	private boolean isMoveFiles;
	private boolean isRenameFilesOnly;
	private boolean isAddApertureAndShutterTime;
	private boolean isMoveFileWithoutExifToFolder;
	private NewFileNameInfo newFileNameInfo;
	/**
	 * Files in capture-date order, filled by the worker; the naming helpers read EXIF values from
	 * it, so they only work once reorganizeFiles has set it.
	 */
	private Map<File, ExifInfo> sortedFilesToReorganizeAsHashMap;
	private SerializeDeserializeGuiData serializeGuiData = new SerializeDeserializeGuiData();
	private GuiParameters guiParameters;
	private SimpleDateFormat dateFormatForUndoDataName = new SimpleDateFormat("yyyyMMdd-HH-mm-ss");
	private CopyFilesThread reorgThread;
	/**
	 * Denominator of the progress; reorganizeFiles lowers it by the rejected count when files
	 * without EXIF data are left in place.
	 */
	int numberOfFiles = 0;
	private Label lblDestDir;

	public ReorgProgressBar(Display parentDisplay, GuiParameters guiParameters, NewFileNameInfo newFileNameInfo,
			int numberOfFiles) {

		this.guiParameters = guiParameters;
		this.sourceDirectory = guiParameters.getSourceDirectory();
		this.newFileNameInfo = newFileNameInfo;
		this.isMoveFiles = guiParameters.getIsMoveFiles();
		this.numberOfFiles = numberOfFiles;
		this.isRenameFilesOnly = guiParameters.getIsRenameFilesOnly();
		this.isAddApertureAndShutterTime = guiParameters.getIsAddApertureShutterTime();
		this.isMoveFileWithoutExifToFolder = guiParameters.getIsMoveFileWithoutExifToFolder();
		this.newNameContentRegex = guiParameters.getAlterNameRegex();
		// openGui does not return until the dialog shell is disposed.
		openGui(parentDisplay);
	}

	public void openGui(Display parentDisplay) {

		display = parentDisplay;

		// Application-modal and on top, so the main window takes no input while files are
		// reorganized.
		shell = new Shell(parentDisplay, SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		// The same size pair from Utils serves as minimum and initial size.
		int[] xySize = Utils.getScaleDependentSize("ReorgProgressBar");
		shell.setMinimumSize(new Point(xySize[0], xySize[1]));
		shell.setSize(xySize[0], xySize[1]);
		shell.setText("Reorganisationsfortschritt");
		shell.setLayout(new GridLayout(1, false));
		// Images are operating-system resources; both are released by the dispose listener below.
		Image imageReorg = new Image(display, "images/reorg.png");
		shell.setImage(imageReorg);

		Composite compBase = new Composite(shell, SWT.FLAT);
		GridLayout gl_compBase = new GridLayout(2, false);
		gl_compBase.marginTop = 5;
		compBase.setLayout(gl_compBase);
		compBase.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		lblCurrentTask = new Label(compBase, SWT.NONE);
		GridData gd_lblCurrentTask = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		gd_lblCurrentTask.minimumHeight = 25;
		lblCurrentTask.setLayoutData(gd_lblCurrentTask);
		lblCurrentTask.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblCurrentTask.setText("Aktuelle Reorganisationsaufgabe: ");

		// Empty labels fill the unused cell of the two-column grid so the next widget starts a new
		// row.
		new Label(compBase, SWT.NONE);
		lblProgressInformation = new Label(compBase, SWT.NONE);
		GridData gd_lblProgressInformation = new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1);
		gd_lblProgressInformation.minimumHeight = 15;
		lblProgressInformation.setLayoutData(gd_lblProgressInformation);

		lblDestDir = new Label(compBase, SWT.NONE);
		GridData gd_lblDestDir = new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1);
		gd_lblDestDir.minimumHeight = 15;
		lblDestDir.setLayoutData(gd_lblDestDir);

		progressBarReorg = new ProgressBar(compBase, SWT.NONE);
		GridData gd_progressBarReorg = new GridData(SWT.FILL, SWT.TOP, true, true);
		gd_progressBarReorg.minimumHeight = 15;
		gd_progressBarReorg.minimumWidth = 200;
		progressBarReorg.setLayoutData(gd_progressBarReorg);
		progressBarReorg.setMinimum(0);
		progressBarReorg.setMaximum(100);

		new Label(compBase, SWT.NONE);

		btnCancel = new Button(compBase, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.RIGHT, SWT.BOTTOM, true, true, 1, 1);
		gd_btnCancel.minimumHeight = 27;
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.setText("&Abbrechen");
		Image imageCancel = new Image(display, "images/cancel_small.png");
		btnCancel.setImage(imageCancel);
		// Tying image disposal to the shell frees them on every path that ends the dialog: normal
		// end, cancel or close.
		shell.addDisposeListener(event -> {
			imageReorg.dispose();
			imageCancel.dispose();
		});

		new Label(compBase, SWT.NONE);

		btnCancel.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent event) {
				interrupt();
			}

		});

		// The worker starts before the shell is opened; progress runnables it queues are run later
		// by readAndDispatch in the loop below.
		reorgThread = new CopyFilesThread();
		reorgThread.start();

		// The dialog is not open yet, so the active shell here is the calling window it is centred
		// on.
		centerDialogInFrontOfApplication(display, shell);

		shell.addShellListener(new ShellListener() {
			@Override
			public void shellIconified(final ShellEvent arg0) {
			}

			@Override
			public void shellDeiconified(final ShellEvent arg0) {
			}

			@Override
			public void shellDeactivated(final ShellEvent arg0) {
			}

			@Override
			public void shellClosed(final ShellEvent event) {

				// After the worker has ended, closing just disposes the shell without writing a
				// cancel record.
				if (reorgThread.isAlive())
					interrupt();
			}

			@Override
			public void shellActivated(final ShellEvent arg0) {
			}
		});

		// This filter acts on the whole display while the dialog is open: Escape cancels, and
		// every other key-up is swallowed. It is removed again when the dialog is gone.
		Listener keyFilter = new Listener() {
			@Override
			public void handleEvent(final Event event) {
				if (event.keyCode == SWT.ESC)
					interrupt();
				else
					event.doit = false;
			}
		};
		// Added to the display, not the shell, so it sees key events of every window until removed
		// below.
		display.addFilter(SWT.KeyUp, keyFilter);

		// Below 25 files the dialog stays invisible; the worker and event loop still run and the
		// shell is disposed when the worker ends.
		if (numberOfFiles >= 25) {
			shell.open();
			shell.forceActive();
		}

		// Dispatches events and sleeps when idle; each asyncExec from the worker wakes the loop,
		// so the liveness check runs again after every update.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
			if (!reorgThread.isAlive())
				shell.dispose();
		}
		// Runs once the shell is gone, whether the run finished or was cancelled.
		display.removeFilter(SWT.KeyUp, keyFilter);
	}

	/**
	 * This stops the worker and saves, under a timestamp, an undo record with the cancel flag set.
	 * undoData is assigned by the worker at the start of reorganizeFiles.
	 */
	private void interrupt() {
		// Only sets the worker's interrupt flag; the worker checks it before each file, in the
		// no-EXIF loop and before its own final save.
		reorgThread.interrupt();
		// The worker finishes the file at hand and stops before the next one. The record is
		// written only then, so it holds that file too and is not written while the worker
		// still adds to it.
		try {
			// Blocks the UI thread until the worker stops; runnables it queued meanwhile run after
			// the shell is gone and are skipped by their isDisposed check.
			reorgThread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt status of the UI thread if the wait itself was interrupted.
			Thread.currentThread().interrupt();
		}

		// erzeuge ein undo
		undoData.setFilesForUndoAction(undoData.getFilesForUndoAction());
		// The true flag marks the saved record as belonging to a cancelled run.
		undoData.setGuiParameters(guiParameters, true); // true bei Abbruch

		// speichere undo mit timestamp
		String undoDataName = dateFormatForUndoDataName.format(new Date());
		serializeGuiData.serializeUndoData(undoData, undoDataName);
		// Global flag so other code can tell that the last reorganization was cancelled.
		Utils.setIsReorgInterrupted(true);

		// dispose, not close: a close would run shellClosed, which calls this again while the
		// worker lives
		shell.dispose();

	}

	private class CopyFilesThread extends Thread {

		@Override
		public void run() {

			// A fresh ReorganizeFiles per run takes the destination directory and the renaming
			// options from guiParameters.
			ReorganizeFiles reorganizeFiles = new ReorganizeFiles(guiParameters);

			reorganizeFiles.reorganizeFiles(guiParameters);
			// disposes the dialog on the UI thread, which ends its loop even while that sleeps
			display.asyncExec(shell::dispose);
		}

		/**
		 * Builds the label text and queues a UI update. The 9 added to the mode length covers "(",
		 * up to three percent digits, " %)" and ": ". Example: a 30-character mode gives
		 * modeLength 39; a 60-character state makes 99 > 87, so only the last 48 characters of the
		 * state follow "...".
		 */
		public void reorgProgressBar(final long currentSize, final long endSize, final String mode, final String state,
				final File reorganizedFile) {

			// Double division: currentSize 3 of endSize 12 gives 25.0; an endSize of 0 yields
			// Infinity or NaN instead of an exception.
			percent = ((double) currentSize / endSize) * 100;
			int modeLength = mode.length() + 9;
			int stateLength = state.length();
			int fullLength = modeLength + stateLength;
			displayedState = fullLength > 87
					? mode + "(" + Math.round(percent) + " %)"
							+ ": " + "..."
							+ state.substring(state.length() - (87 - modeLength), state.length())

					: mode + "(" + Math.round(percent) + " %)" + ": " + state;

			String reorganizedFileFullPathAsString = reorganizedFile.getAbsolutePath();

			// No updates are queued once the worker is interrupted, so a cancelled dialog receives
			// no further progress.
			if (display != null && !display.isDisposed() && !this.isInterrupted())
				display.asyncExec(() -> {

					// The runnable can run after the dialog is disposed, for example after a
					// cancel; touching disposed widgets would throw.
					if (!progressBarReorg.isDisposed()) {
						progressBarReorg.setSelection((int) Math.round(percent));
						lblProgressInformation.setText(displayedState);
						// Paths over 73 characters keep only their last 68 after "...", e.g. a
						// 100-character path shows characters 32 to 99.
						lblDestDir.setText(reorganizedFileFullPathAsString.length() > 73
								? "Zieldatei: " + "..." + reorganizedFileFullPathAsString.substring(
										reorganizedFileFullPathAsString.length() - 68,
										reorganizedFileFullPathAsString.length())
								: "Zieldatei: " + reorganizedFileFullPathAsString);
					}
				});

		}
	}

	/**
	 * Zentriert den Dialog in Bezug zum aufrufenden Fenster.
	 *
	 * @param parentDisplay Display
	 * @param shell Dialog
	 */
	public void centerDialogInFrontOfApplication(final Display parentDisplay, final Shell shell) {

		// Without an active shell the dialog keeps its default position.
		if (!shell.isDisposed() && parentDisplay.getActiveShell() != null) {
			final Rectangle parentSize = parentDisplay.getActiveShell().getBounds();
			final Rectangle shellSize = shell.getBounds();
			// Example: parent at x 100 with width 1000 and a dialog width 400 gives (1000 - 400) /
			// 2 + 100 = 400.
			final int locationX = (parentSize.width - shellSize.width) / 2 + parentSize.x;
			final int locationY = (parentSize.height - shellSize.height) / 2 + parentSize.y;
			shell.setLocation(new Point(locationX, locationY));
		}
	}

	/**
	 * Organisiere Dateien neu nach dem angegebenem Zielverzeichnis.
	 */
	class ReorganizeFiles {

		private String destDirectory;
		private boolean isRenameFiles;
		private boolean isPrefix;
		private boolean isDeleteEmptySourceFolders;
		/**
		 * Counter for generated file names; reset at each run and incremented once for each file
		 * given a new name.
		 */
		private Long renamedFileCounter;
		/**
		 * One-based number shown as "n/total"; it keeps counting through the no-EXIF files so both
		 * loops share one sequence.
		 */
		private int fileCount;

		/**
		 *
		 * @param guiParameters GuiParameters
		 */
		public ReorganizeFiles(final GuiParameters guiParameters) {

			// The literal defaults below are replaced at once by the values from guiParameters.
			this.destDirectory = guiParameters.getDestDirectory();
			this.isRenameFiles = false;
			this.isPrefix = true;
			this.isDeleteEmptySourceFolders = false;
			this.renamedFileCounter = 0l;
			this.fileCount = 1;

			destDirectory = guiParameters.getDestDirectory();
			isRenameFiles = guiParameters.getIsAdditionToFileName();
			isPrefix = guiParameters.getIsPrefix();
			isDeleteEmptySourceFolders = guiParameters.getIsDeleteEmptySourceDirs();

		}

		/**
		 * Organisiere die übergebenen Dateien um.
		 *
		 * @param guiParameters GuiParameters
		 */
		public void reorganizeFiles(final GuiParameters guiParameters) {

			undoData = new UndoData();
			// Utils supplies the accepted files with their EXIF data; sortByValue orders them by
			// full capture date.
			sortedFilesToReorganizeAsHashMap = sortByValue(Utils.getFilesToReorganize());
			renamedFileCounter = 0l;
			// Digits in the file count, so counters are padded to equal width: 250 files give 3
			// digits, the first counter is "001".
			int padSize = String.valueOf(sortedFilesToReorganizeAsHashMap.size()).length();

			// When files without EXIF data are not moved, subtracting them keeps the total equal
			// to the files this loop reports.
			if (!isMoveFileWithoutExifToFolder)
				numberOfFiles = numberOfFiles - FileSummary.getSumOfRejectedFiles();

			for (final File file : sortedFilesToReorganizeAsHashMap.keySet()) {

				String directoryAddition;

				// Beendigung bei Interrupt
				if (reorgThread.isInterrupted()) {
					FileSummary
							.setExtensionAcceptedFilesCount(FilenameUtils.getExtension(file.getName()).toUpperCase());
					Utils.setIsReorgInterrupted(true);
					// Stops before this file; the undo record is written by interrupt, not here.
					return;
				}
				// Files failing this check neither advance fileCount nor report progress.
				if (file.isFile() && Utils.hasFileCorrectExtension(FilenameUtils.getExtension(file.getName()))) {

					File reorganizedFile = file;

					// A file gone since scanning is skipped, yet still reported with itself as
					// target.
					if (file.exists()) {
						try {

							// With preserveBackslash true, ":", "\" and "/" stay in this addition,
							// so it can name nested folders below the destination.
							directoryAddition = sortedFilesToReorganizeAsHashMap.get(file).getOriginalDateAsString();
							directoryAddition = getReplacedExifParameters(directoryAddition, newNameContentRegex,
									directoryAddition, file, true);

							// Dateiname mit $Vorlage ersetzen
							String renamePatternForFile = "";
							String renameFileName = "";
							String shutterSpeed = sortedFilesToReorganizeAsHashMap.get(file).getShutterSpeed();
							String aperture = sortedFilesToReorganizeAsHashMap.get(file).getAperture();
							String isoValue = sortedFilesToReorganizeAsHashMap.get(file).getIsoValue();
							String fileName;
							// A ParseException from the date mask ends up in the catch below,
							// which counts the file as rejected.
							fileName = getFileName(newFileNameInfo, file, padSize);

							// erst mal die Bildinfo hinzufügen
							if (isAddApertureAndShutterTime) {
								// Example: "IMG_1.jpg" with shutter s, aperture a and ISO i
								// becomes "IMG_1_s_a_i.jpg".
								renamePatternForFile = "_" + shutterSpeed + "_" + aperture + "_" + isoValue;
								renameFileName = (FilenameUtils.removeExtension(fileName)) + renamePatternForFile + "."
										+ FilenameUtils.getExtension(fileName);

							}
							// dann den Zusatz für den neuen Dateinamen
							if (isRenameFiles) {
								// wenn vor dem Dateinamen
								if (isPrefix) {
									// Prefix form: the addition and "_" go before the
									// aperture-extended name when there is one, else before
									// fileName.
									renamePatternForFile = directoryAddition + "_";

									renameFileName = renamePatternForFile
											+ (renameFileName.length() == 0 ? fileName : renameFileName);

								} // wenn nach dem Dateinamen
								else {
									// Suffix form appends to the aperture pattern, so with both
									// options "IMG_1.jpg" becomes "IMG_1_s_a_i_" plus the addition
									// plus ".jpg".
									renamePatternForFile += "_" + directoryAddition;
									renameFileName = (FilenameUtils.removeExtension(fileName)) + renamePatternForFile
											+ "." + FilenameUtils.getExtension(fileName);
								}
							}
							// sind beide Optionen aus, wird der Dateiname ohne Zusatz verwendet
							if (isAddApertureAndShutterTime == false && isRenameFiles == false) {
								renameFileName = fileName;
							}
							// Checks the extension text without its dot and appends ".ext" if
							// missing.
							if (!renameFileName.endsWith(FilenameUtils.getExtension(fileName))) {
								renameFileName += "." + FilenameUtils.getExtension(fileName);
							}

							// Zieldatei erzeugen
							reorganizedFile = new File(destDirectory + File.separator + directoryAddition
									+ File.separator + renameFileName);

							if (isRenameFilesOnly)
								reorganizedFile = new File(destDirectory + File.separator + renameFileName);

							// Ziel exitiert nicht
							if (!reorganizedFile.exists())

								if (isMoveFiles) {

									FileUtils.moveFile(file, reorganizedFile);
									FileSummary.setExtensionAcceptedFilesCount(
											FilenameUtils.getExtension(fileName).toUpperCase());
									// Key is the new location and value the original, which is the
									// pair an undo needs to move back.
									undoData.getFilesForUndoAction().put(reorganizedFile, file);
								} else {
									FileUtils.copyFile(file, reorganizedFile);
									FileSummary.setExtensionAcceptedFilesCount(
											FilenameUtils.getExtension(fileName).toUpperCase());
									undoData.getFilesForUndoAction().put(reorganizedFile, file);
								}
							else {
								// Ziel exitiert
								if (reorganizedFile.exists())

									reorganizedFile = Utils.getRenamedExistingFile(reorganizedFile, 6, '0', "");

								if (isMoveFiles) {

									FileUtils.moveFile(file, reorganizedFile);
									FileSummary.setExtensionAcceptedFilesCount(
											FilenameUtils.getExtension(fileName).toUpperCase());

									undoData.getFilesForUndoAction().put(reorganizedFile, file);
								} else {
									FileUtils.copyFile(file, reorganizedFile);
									FileSummary.setExtensionAcceptedFilesCount(
											FilenameUtils.getExtension(fileName).toUpperCase());
									undoData.getFilesForUndoAction().put(reorganizedFile, file);
								}

							}

						} catch (IOException | ParseException e) {
							// A failed move, copy or date parse counts the file as rejected and
							// the loop goes on with the next file; its progress is still reported.
							FileSummary.setExtensionRejectedFilesCount(FilenameUtils.getExtension(file.getName()).toUpperCase());
							e.printStackTrace();
						}
					}

					// Reported for every file with an accepted extension, whether or not it was
					// moved or copied.
					reorgThread.reorgProgressBar(fileCount, numberOfFiles,
							"Bilddatei " + decimalFormat.format(fileCount) + "/"
									+ decimalFormat.format(numberOfFiles)
									+ (isMoveFiles == true ? " verschieben " : " kopieren "),
							file.getAbsolutePath(), reorganizedFile);
					Utils.setFileNumberReorganized(fileCount);
					fileCount++;
				}
			}

			// Files without EXIF data are handled after all sorted files and continue the same
			// fileCount numbering.
			if (isMoveFileWithoutExifToFolder)
				copyNoExifDataFiles(undoData);
			// After a cancel interrupt() writes the record, once this worker has stopped.
			if (reorgThread.isInterrupted())
				return;

			// Empty source folders are removed only when files were moved and the source is a
			// directory rather than dropped files.
			if (isMoveFiles && isDeleteEmptySourceFolders && !guiParameters.getIsDragAndDropMode())
				Utils.deleteEmptyDirectoriesOfFolder(new File(sourceDirectory), true);

			// speichere das erzeugte Undo mit Parameters
			undoData.setFilesForUndoAction(undoData.getFilesForUndoAction());
			// The false flag marks the saved record as a completed run.
			undoData.setGuiParameters(guiParameters, false);

			// speichere undo mit timestamp
			String undoDataName = dateFormatForUndoDataName.format(new Date());
			serializeGuiData.serializeUndoData(undoData, undoDataName);

		}

		/*
		 * Accepted files are handled in reorganizeFiles Now all not accepted files are handled here.
		 * 
		 */
		private void copyNoExifDataFiles(final UndoData undoData) {

			File destFile;

			// Keys are the rejected files; each value is the destination path string prepared for
			// that file.
			for (File file : FileSummary.getRejectedFilesWithNoExifData().keySet()) {

				// Beendigung bei Interrupt
				if (reorgThread.isInterrupted())
					return;
				destFile = new File(FileSummary.getRejectedFilesWithNoExifData().get(file));
				// An occupied destination is replaced by another name from Utils, as in the main
				// loop.
				if (destFile.exists())
					destFile = Utils.getRenamedExistingFile(destFile, 6, '0', "");

				try {
					if (isMoveFiles) {
						FileUtils.moveFile(file, destFile);
						undoData.getFilesForUndoAction().put(destFile, file);
					} else {
						FileUtils.copyFile(file, destFile);
						undoData.getFilesForUndoAction().put(destFile, file);
					}
					// Unlike the main loop, the counts here are not formatted with decimalFormat;
					// on an IOException no progress is reported and fileCount stays.
					reorgThread.reorgProgressBar(fileCount, numberOfFiles,
							"Bilddatei " + fileCount + "/" + numberOfFiles
									+ (isMoveFiles == true ? " verschieben " : " kopieren "),
							file.getAbsolutePath(), destFile);
					fileCount++;
				} catch (final IOException e) {
					e.printStackTrace();
				}

			}
		}

		/**
		 * Builds the new base name from the mode and re-appends the old extension. Example: mode
		 * "ERSETZEN ZÄHLER VORNE", name "Urlaub", counter 7 with padSize 3 gives "007-Urlaub.jpg".
		 * With new names off, or a mode matching no case, the old base name is kept.
		 */
		private String getFileName(NewFileNameInfo newFileNameInfo, File oldFile, int padSize) throws ParseException {
			String fileName;

			fileName = FilenameUtils.removeExtension(oldFile.getName());
			String extension = FilenameUtils.getExtension(oldFile.getName());
			String newFileName = newFileNameInfo.getNewFileName();
			String counter = "";

			if (newFileNameInfo.getIsGiveNewFileName()) {
				// Incremented before any later step can fail, so a file rejected afterwards still
				// uses up a number.
				renamedFileCounter += 1;
				counter = Utils.padString(renamedFileCounter.toString(), padSize, '0', true);
				String mode = newFileNameInfo.getMode();
				newFileName = getMaskedAdditionsOfNewFilename(newFileName, oldFile);
				switch (mode) {

				case "ERSETZEN KEIN ZÄHLER":
					fileName = newFileName;
					break;

				case "ERSETZEN ZÄHLER VORNE":
					fileName = counter + "-" + newFileName;
					break;

				case "ERSETZEN ZÄHLER HINTEN":
					fileName = newFileName + "-" + counter;
					break;

				case "VOR ALTEM NAMEN KEIN ZÄHLER":
					fileName = newFileName + "_" + fileName;
					break;

				case "VOR ALTEM NAMEN ZÄHLER VORNE":
					fileName = counter + "-" + newFileName + "_" + fileName;
					break;

				case "VOR ALTEM NAMEN ZÄHLER HINTEN":
					fileName = newFileName + "-" + counter + "_" + fileName;
					break;

				case "NACH ALTEM NAMEN KEIN ZÄHLER":
					fileName += "_" + newFileName;
					break;

				case "NACH ALTEM NAMEN ZÄHLER VORNE":
					fileName += "_" + counter + "-" + newFileName;
					break;

				case "NACH ALTEM NAMEN ZÄHLER HINTEN":
					fileName += "_" + newFileName + "-" + counter;
					break;
				}

				// bei $COUNTER im Namen den Zähler an dieser Stelle statt vorne/hinten einsetzen
				if (fileName.toUpperCase().contains("$COUNTER")) {
					fileName = fileName.replace(counter + "-" + newFileName, newFileName);
					fileName = fileName.replace(newFileName + "-" + counter, newFileName);
					fileName = fileName.replaceAll("(?i)\\" + "$COUNTER", counter);
				}

			}
			// Endung wieder anhängen
			fileName += "." + extension;

			return fileName;
		}

	}

	/**
	 * Sorts ascending by the full capture date string; for the "yyyy:MM:dd HH:mm:ss" form parsed
	 * below, text order equals time order. The LinkedHashMap keeps that order for the caller's
	 * iteration. Equal dates keep the order they came in, which for a HashMap has no defined
	 * sequence.
	 */
	public HashMap<File, ExifInfo> sortByValue(HashMap<File, ExifInfo> hashMapToSort) {
		// Convert Map to List
		List<Map.Entry<File, ExifInfo>> list = new LinkedList<>(hashMapToSort.entrySet());

		// sort list based on comparator
		Collections.sort(list, new Comparator<Map.Entry<File, ExifInfo>>() {
			@Override
			public int compare(Map.Entry<File, ExifInfo> o1, Map.Entry<File, ExifInfo> o2) {
				return o1.getValue().getFullOriginalDateAsString()
						.compareTo(o2.getValue().getFullOriginalDateAsString());
			}
		});

		// put sorted list into map again
		// LinkedHasMap make sure order in which keys were inserted
		HashMap<File, ExifInfo> sortedMap = new LinkedHashMap<>();
		for (Iterator<Map.Entry<File, ExifInfo>> iterator = list.iterator(); iterator.hasNext();) {
			Map.Entry<File, ExifInfo> entry = iterator.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}

	/*
	 * 
	 * Ersetze in der Eingabe "{JJJJMMTT-...}" den Ausdruck in Klammern durch das Aufnahmedatum im angegebenen Format
	 * und danach die EXIF-Platzhalter.
	 */
	private String getMaskedAdditionsOfNewFilename(String newFileName, File file) throws ParseException {
		String newFileNameWithMaskedAdditions = newFileName;
		String newNameString = newFileName.trim();

		// parse für "{jjjjmmtt}..."
		if (newNameString.contains("{") && newNameString.contains("}")) {
			// Only the text between the first "{" and the first "}" becomes the date pattern.
			String pattern = newNameString.substring(newNameString.indexOf("{") + 1, newNameString.indexOf("}"));
			// $ im Muster maskieren
			pattern = pattern.replaceAll("\\$", "\\\\\\$");
			// The capture date is formatted only if Utils accepts the pattern; otherwise the
			// braces remain in the name.
			if (Utils.isValidDate(pattern)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
				DateFormat originalExifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
				Date date;
				date = originalExifDateFormat
						.parse(sortedFilesToReorganizeAsHashMap.get(file).getFullOriginalDateAsString());

				// The greedy regex replaces from the first "{" to the last "}", e.g.
				// "{yyyyMMdd}_$ISO" becomes the formatted date followed by "_$ISO".
				newFileNameWithMaskedAdditions = newFileNameWithMaskedAdditions.replaceAll("\\{.*\\}",
						dateFormat.format(date));

			}

		}

		// The trimmed text only decides which placeholders are present; replacements work on the
		// untrimmed masked text, and false turns path characters into "_".
		return getReplacedExifParameters(newNameString, newNameContentRegex, newFileNameWithMaskedAdditions, file, false);
	}

	/**
	 * givenString is only tested, upper-cased, for placeholders; replacement runs on
	 * replacedString with a case-insensitive regex, where "\" plus "$ISO" forms "\$ISO", a literal
	 * dollar sign.
	 */
	private String getReplacedExifParameters(String givenString, String alterNameRegex, String replacedString,
			File file, boolean preserveBackslash) {

		String isoValue = sortedFilesToReorganizeAsHashMap.get(file).getIsoValue();
		String fNumberValue = sortedFilesToReorganizeAsHashMap.get(file).getAperture();
		String shutterSpeedValue = sortedFilesToReorganizeAsHashMap.get(file).getShutterSpeed();
		String flashFiredValue = sortedFilesToReorganizeAsHashMap.get(file).getFlashFired();
		String cameraName = sortedFilesToReorganizeAsHashMap.get(file).getCameraName();
		String lens = sortedFilesToReorganizeAsHashMap.get(file).getLens();

		// ersetze im Textbaustein ISO, BLENDE, ZEIT, BLITZ, KAMERA, OBJEKTIV
		// durch EXIF Aufnahmedaten/Parameters

		if (givenString.toUpperCase().contains("$ISO"))
			replacedString = replacedString.replaceAll("(?i)\\" + "$ISO", isoValue);

		if (givenString.toUpperCase().contains("$BLENDE"))
			replacedString = replacedString.replaceAll("(?i)\\" + "$BLENDE", fNumberValue);

		if (givenString.toUpperCase().contains("$ZEIT"))
			replacedString = replacedString.replaceAll("(?i)\\" + "$ZEIT", shutterSpeedValue);

		if (givenString.toUpperCase().contains("$BLITZ"))
			replacedString = replacedString.replaceAll("(?i)\\" + "$BLITZ", flashFiredValue);

		if (givenString.toUpperCase().contains("$KAMERA"))
			replacedString = replacedString.replaceAll("(?i)\\" + "$KAMERA", cameraName);

		if (givenString.toUpperCase().contains("$OBJEKTIV"))
			replacedString = replacedString.replaceAll("(?i)\\" + "$OBJEKTIV", lens);

		// ersetze ALTERNAME gegen den originalen Dateinamen ohne extension oder RegExp
		// im originalen Dateinamen
		if (givenString.toUpperCase().contains("$ALTERNAMEREGEX") && alterNameRegex != null)
			if (alterNameRegex.length() > 0) {
				Pattern pattern = Pattern.compile(alterNameRegex);
				Matcher matcher = pattern.matcher(FilenameUtils.removeExtension(file.getName()));
				// Uses the first regex match in the base name, or the whole base name if there is
				// none; quoteReplacement keeps "$" and "\" in file names literal.
				if (matcher.find()) {
					replacedString = replacedString.replaceAll("(?i)\\" + "$ALTERNAMEREGEX", Matcher.quoteReplacement(matcher.group()));
				} else {
					replacedString = replacedString.replaceAll("(?i)\\" + "$ALTERNAMEREGEX",
							Matcher.quoteReplacement(FilenameUtils.removeExtension(file.getName())));
				}
			} else
				replacedString = replacedString.replaceAll("(?i)\\" + "$ALTERNAMEREGEX",
						Matcher.quoteReplacement(FilenameUtils.removeExtension(file.getName())));
		else if (givenString.toUpperCase().contains("$ALTERNAME")) {
			replacedString = replacedString.replaceAll("(?i)\\" + "$ALTERNAME",
					Matcher.quoteReplacement(FilenameUtils.removeExtension(file.getName())));
		}
		
		// ersetze $ALL durch alle Aufnahmedaten
		if (givenString.toUpperCase().contains("$ALL"))
			replacedString = replacedString.replaceAll("(?i)\\" + "$ALL", cameraName + "_" + lens + "_" + fNumberValue
					+ "_" + shutterSpeedValue + "_" + isoValue + "_" + flashFiredValue);

		// Replaced only for file names; directory additions keep them so they can form subfolders.
		if (preserveBackslash == false) 
			replacedString = replacedString.replaceAll(":", "_").replaceAll("\\\\", "_").replaceAll("/", "_");

		return replacedString;
	}
}
