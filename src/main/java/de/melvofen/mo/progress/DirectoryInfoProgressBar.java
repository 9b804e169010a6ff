/*
 * Shows a modal SWT progress dialog while a background thread reads image metadata for candidate
 * files and publishes the results through Utils. The constructor first counts the files, and that
 * count only decides whether the dialog becomes visible. openGui then builds the widgets, starts
 * the worker and runs an event loop that returns only once the worker ends or is cancelled, so the
 * constructor blocks until then. The worker picks its file collection, turns EXIF tags into
 * filename tokens for each file and hands over the files to reorganize, plus a file count and byte
 * total. Cancel, closing the window or ESC interrupt the worker, which stops at its next file and
 * publishes partial totals.
 */
package de.melvofen.mo.progress;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import de.melvofen.mo.GuiParameters;
import de.melvofen.mo.info.DirectoryContentInfo;
import de.melvofen.mo.info.ExifInfo;
import de.melvofen.mo.util.FileSummary;
import de.melvofen.mo.util.SWTResourceManager;
import de.melvofen.mo.util.Utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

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

public class DirectoryInfoProgressBar {

	private Display display = null;
	private Shell shell = null;

	private ProgressBar dirInfoProgressBar;
	private Label lblCurrentTask;
	private Button btnCancel;

	private String sourceDirectory;
	/**
	 * Created in openGui before any listener can use it; Cancel, shell close, ESC and the event
	 * loop all query or interrupt this one thread.
	 */
	private DirContentInfoThread dirInfoThread;
	int numberOfFiles = 0;
	/**
	 * Filled by the worker thread in getDirectoryInfo from one of three sources; the constructor's
	 * count does not read it.
	 */
	private Collection<File> allFiles;
	private GuiParameters guiParameters = new GuiParameters();

	/**
	 * Create the main dialog.
	 */
	public DirectoryInfoProgressBar(Display parentDisplay, GuiParameters guiParameters) {
		
		this.guiParameters = guiParameters;

		sourceDirectory = guiParameters.getSourceDirectory(); 

		long numberOfFilesInAllDirs = 0;
		
		// The count is used only by openGui's visibility test, so on Windows a failed walk that
		// leaves it at 0 keeps the dialog hidden.
		if (guiParameters.getIsShowExifList()) {
			numberOfFilesInAllDirs = Utils.getExifDataDropFileCollection().size();
		} else if (guiParameters.getIsDragAndDropMode()) {
			numberOfFilesInAllDirs = Utils.getDragAndDropFileCollection().size();			
		} else {
			if (Utils.isWinOs()) {
				try {
					// Files.walk descends recursively, so every regular file below the source
					// directory counts, whereas the walkReadable branch does not descend.
					numberOfFilesInAllDirs = Files.walk(Paths.get(sourceDirectory))
						 .parallel() 
						 .filter(p -> !p.toFile().isDirectory())
						 .count();
				} catch (IOException | UncheckedIOException e1) { // an unreadable subfolder throws while walking
					e1.printStackTrace();
				}
			} else {
				Path path = Paths.get(sourceDirectory);
				// closing the stream closes the directory listing it holds
				try (Stream<Path> paths = walkReadable(path)) {
					// Counts p's direct non-directory entries. An unreadable or unlistable
					// directory gives 0, because only p itself remains and the filter drops it.
					numberOfFilesInAllDirs = paths
						 .parallel() 
						 .filter(p -> !p.toFile().isDirectory())
						 .count();
				}
			}
		}
			
		openGui(parentDisplay, numberOfFilesInAllDirs);

	}

	/**
	 * Yields p followed by its direct entries from Files.list; deeper levels are not walked. If p
	 * is a readable plain file, the result is just p, so the count becomes 1.
	 */
	private Stream<Path> walkReadable(Path p) {
		if (Files.isReadable(p)) {
			if (Files.isDirectory(p)) {
				try {
					return Stream.concat(Stream.of(p), Files.list(p));
				} catch (IOException ioe) { // unlistable directory: count only the directory itself
					return Stream.of(p);
				}
			} else {
				return Stream.of(p);
			}
		} else {
			return Stream.of(p);
		}
	}

	/**
	 * Blocks the caller in its own event loop until the shell is disposed, by the worker
	 * finishing, by Cancel or close, or by the loop noticing the worker is dead. Only then is the
	 * display key filter removed.
	 */
	public void openGui(Display parentDisplay, long numberOfFilesInAllDirs) {

		display = parentDisplay;
		shell = new Shell(parentDisplay, SWT.APPLICATION_MODAL | SWT.ON_TOP | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);

		int[] xySize = Utils.getScaleDependentSize("DirectoryInfoProgressBar");
		shell.setMinimumSize(new Point(xySize[0], xySize[1]));
		shell.setSize(xySize[0], xySize[1]);

		shell.setText("Reorganisationsfortschritt");
		shell.setLayout(new GridLayout(1, false));
		Image imageReorg = new Image(display, "images/reorg.png");
		shell.setImage(imageReorg);

		Composite compBase = new Composite(shell, SWT.FLAT);
		GridLayout gl_compBase = new GridLayout(1, false);
		gl_compBase.marginTop = 5;
		compBase.setLayout(gl_compBase);
		GridData gd_compBase = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_compBase.minimumHeight = 110;
		gd_compBase.minimumWidth = 515;
		compBase.setLayoutData(gd_compBase);

		lblCurrentTask = new Label(compBase, SWT.NONE);
		lblCurrentTask.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblCurrentTask.setText("Ermittlung der Ordnerinhalte...");

		// The bar is indeterminate because no total or per-file progress is passed to it; it only
		// shows that work is going on.
		dirInfoProgressBar = new ProgressBar(compBase, SWT.INDETERMINATE);

		GridData gd_dirInfoProgressBar = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd_dirInfoProgressBar.minimumWidth = 200;
		dirInfoProgressBar.setLayoutData(gd_dirInfoProgressBar);

		btnCancel = new Button(compBase, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1);
		gd_btnCancel.verticalIndent = 10;
		gd_btnCancel.minimumHeight = 27;
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.setText("&Abbrechen");
		Image imageCancel = new Image(display, "images/cancel_small.png");
		btnCancel.setImage(imageCancel);
		// Both images are created per dialog, so they are freed when the shell goes away.
		shell.addDisposeListener(event -> {
			imageReorg.dispose();
			imageCancel.dispose();
		});

		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {

				// Interrupting alone lets the worker stop at its next file. The flag is also set
				// here so the caller sees the cancellation even if the worker has already passed
				// its last check.
				dirInfoThread.interrupt();
				Utils.setIsDirInfoInterrupted(true);
				shell.close();
			}
		});

		// Started before the shell opens, so dirInfoThread is set before Cancel, close or ESC can
		// reach it.
		dirInfoThread = new DirContentInfoThread();
		dirInfoThread.start();

		centerDialogInFrontOfApplication(display, shell);

		shell.addShellListener(new ShellListener() {
			public void shellClosed(ShellEvent event) {
				// The caller reads the flag as soon as the shell is gone, so it is set here and not
				// only by the worker when it notices the interrupt.
				if (dirInfoThread.isAlive()) {
					dirInfoThread.interrupt();
					Utils.setIsDirInfoInterrupted(true);
				}
			}

			public void shellActivated(ShellEvent event) {
			}

			public void shellDeactivated(ShellEvent event) {
			}

			public void shellDeiconified(ShellEvent event) {
			}

			public void shellIconified(ShellEvent event) {
			}
		});

		// Registered on the whole display while the dialog is open: ESC interrupts the worker and
		// every other key release is swallowed. It is removed again when the dialog is gone.
		Listener keyFilter = new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.keyCode == SWT.ESC){
					dirInfoThread.interrupt();
				} else {
					event.doit = false;
				}
			}
		};
		display.addFilter(SWT.KeyUp, keyFilter);

		// On Windows a small job stays invisible: with 40 files the shell is never opened, yet the
		// loop below still runs until the worker disposes it. On other systems the dialog is
		// always shown.
		if (numberOfFilesInAllDirs >= 100 || !Utils.isWinOs()) {
			shell.open();
			shell.forceActive();
		}

		// readAndDispatch returns false when no events are pending, and the thread then sleeps
		// until one arrives. The worker's asyncExec counts as such an event, so it wakes the loop.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
			// Catches a worker that has ended without its asyncExec dispose having run yet, so the
			// loop cannot wait on a dead thread.
			if (!dirInfoThread.isAlive()) shell.dispose();
		}
		display.removeFilter(SWT.KeyUp, keyFilter);

	}

	private class DirContentInfoThread extends Thread {

		@Override
		public void run() {
			// Runs the whole scan on this background thread. The UI thread stays in openGui's loop
			// meanwhile, so widgets are touched here only through asyncExec.
			GetDirectoryInfo getDirectoryInfo = new GetDirectoryInfo(guiParameters);
			getDirectoryInfo.getDirectoryInfo(guiParameters);
			// disposes the dialog on the UI thread, which ends its loop even while that sleeps
			display.asyncExec(shell::dispose);
		}

	}

	public void centerDialogInFrontOfApplication(Display parentDisplay, Shell shell) {
		if (!shell.isDisposed() && parentDisplay.getActiveShell() != null) {
			Rectangle parentSize = parentDisplay.getActiveShell().getBounds();
			Rectangle shellSize = shell.getBounds();
			// Centres on the active shell, e.g. parent x=100, width=1000 and dialog width=500 give
			// (1000-500)/2+100 = 350. With no active shell, the dialog keeps its default position.
			int locationX = (parentSize.width - shellSize.width) / 2 + parentSize.x;
			int locationY = (parentSize.height - shellSize.height) / 2 + parentSize.y;
			shell.setLocation(new Point(locationX, locationY));
		}
	}

	class GetDirectoryInfo {
		int fileCount = 1;
		GuiParameters guiParameters = new GuiParameters();

		public GetDirectoryInfo(GuiParameters guiParameters) {
			this.guiParameters = guiParameters;
		}

		/**
		 * Reads the parameter rather than the field set by the constructor, though both come from
		 * the same caller here. Results go out through Utils only: filesToReorganize and
		 * dirContentInfo on completion, or just a partial dirContentInfo and the interrupted flag
		 * on cancel.
		 */
		public void getDirectoryInfo(GuiParameters guiParameters) {

			if (guiParameters.getIsDragAndDropMode()){
				allFiles = Utils.getDragAndDropFileCollection();
			} else if (guiParameters.getIsShowExifList()) {
				allFiles = Utils.getExifDataDropFileCollection();
			} else {
				allFiles = FileUtils.listFiles(new File(sourceDirectory), null, true);
			}

			HashMap<File, ExifInfo> filesToReorganize = new HashMap<File, ExifInfo>();

			DirectoryContentInfo dirContentInfo = new DirectoryContentInfo();
			dirContentInfo.setFileCount(0);
			dirContentInfo.setContentSize(new BigDecimal("0"));

			int fileCount = 0;
			BigDecimal dirSize = new BigDecimal("0");

			DateFormat originalExifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.GERMAN);
			DateFormat dateFormat = new SimpleDateFormat(guiParameters.getRenamePattern());

			filesToReorganize.clear();
			List<String> descSingleList = new ArrayList<String>();

			String fileNameForExifList = "";
			// Called before the loop because the rejection branches below add entries through
			// FileSummary for this run.
			FileSummary.clearSummaries();
			File singleFile = null;

			for (File file : allFiles){
				ExifInfo exifInfo = new ExifInfo();

				// Checked once per file, so a slow metadata read is not cut short. isInterrupted
				// leaves the flag set. The early return publishes count and size so far but no
				// filesToReorganize.
				if (dirInfoThread.isInterrupted()) {
					dirContentInfo.setFileCount(fileCount);
					dirContentInfo.setContentSize(dirSize);
					Utils.setDirContentInfo(dirContentInfo);
					Utils.setIsDirInfoInterrupted(true);
					return;
				}

				// Files whose extension fails this test are neither read nor counted nor sized.
				if (Utils.hasFileCorrectExtension(FilenameUtils.getExtension(file.getName()))){

					try {

						Metadata metadata = ImageMetadataReader.readMetadata(file);
						Date originalDate = null;

						String tagName;
						String desc;
						// Each placeholder ending in n-a survives into the result when its tag is
						// missing.
						String aperture = "f-n-a";
						String apertureValue = "";
						String shutterTime = "t-n-a";
						String shutterSpeed = "";
						String isoValue = "iso-n-a";
						String flashFired = "bl-n-a";
						String cameraName = "model-n-a";
						String make = "";
						String lens = "ob-n-a";
						String lensMore = "";
						
						// Single-file EXIF-list mode: every tag of the one file is also collected
						// as text to be written and opened after the loop.
						if (guiParameters.getIsShowExifList() && allFiles.size() == 1) {

							fileNameForExifList = "Dateiname:  - " + file.getAbsolutePath() + "\n\n";
						}

						for (Directory directory : metadata.getDirectories()) {

							for (Tag tag : directory.getTags()) {
								tagName = tag.getTagName();
								desc = tag.getDescription();
								// A tag whose value cannot be described, such as a GPS latitude
								// without its longitude, has nothing to list or to turn into a token.
								if (desc == null) {
									continue;
								}
								if (guiParameters.getIsShowExifList() && allFiles.size() == 1) {
									descSingleList.add(tagName + " - " + desc.trim());
									singleFile = file;
								}
								switch (tagName) {

								case "Make":
									// Spaces become underscores after lower-casing, e.g. "NIKON
									// CORPORATION" turns into "nikon_corporation".
									make = desc.trim().toLowerCase().replaceAll(" ", "_");
									break;
								case "Model":
									cameraName = desc.trim().toLowerCase().replaceAll(" ", "_");
									break;
								case "Date/Time Original":
									// A date that does not fit yyyy:MM:dd HH:mm:ss throws
									// ParseException, which skips the remaining tags and rejects
									// the file.
									originalDate = originalExifDateFormat.parse(desc);
									break;
								case "F-Number":
									// E.g. "f/2,8" becomes "f2,8", then "f2-8", then "f-2-8".
									aperture = desc.replaceAll("/", "").replace(",", "-").replace("f", "f-");
									break;
								case "ISO Speed Ratings":
									isoValue = "iso-" + desc.replaceAll(" ", "");
									break;
								case "Exposure Time":									
									// E.g. "1/250 sec" becomes "1/250sec", then "1_250sec", and
									// finally "t-1_250s".
									shutterTime = "t-" + desc.replaceAll(" ", "").replaceAll("\\.", "-").replaceAll("/", "_").replace("sec", "s");
									break;
								case "Shutter Speed Value":
									// Only values without a dot are kept; otherwise Exposure Time
									// is used.
									if (!desc.contains(".")) {
										shutterSpeed = "t-" + desc.replaceAll(" ", "").replaceAll("\\.", "-").replaceAll("/", "_").replace("sec", "s");
									}
									break;
								case "Flash":
									// Any description containing "not" counts as no flash, so the
									// token is "bl-nein"; every other description gives "bl-ja".
									flashFired = "bl-" + (desc.contains("not") ? "nein" : "ja");
									break;
								case "Focal Length":
									lens = "ob-" + desc.trim().toLowerCase().replaceAll("\\.", "-").replaceAll(" ", "").replaceAll(",", "-");
									break;
								case "Lens":
									lensMore = desc.trim().toLowerCase().replaceAll("\\.", "-").replaceAll(" ", "").replaceAll(",", "-").replaceAll("mmf", "mm-f");
									break;
								case "Lens Specification":
									// Used only when no Lens tag has been seen yet in the tag
									// order, so a Lens tag read earlier wins.
									if (lensMore.length() == 0) {
										lensMore = desc.trim().toLowerCase().replaceAll("\\.", "-").replaceAll(" ", "").replaceAll(",", "-").replaceAll("mmf", "mm-f");
									}
									break;
								case "Aperture Value":
									apertureValue = desc.replaceAll("/", "").replace(",", "-");
									break;
								default: 
									break;

								}
							}
						}
						
						// The original date is the one required tag; without it the file is
						// rejected even if other tags were found.
						if (originalDate!= null){
							exifInfo.setOriginalDateAsString(dateFormat.format(originalDate));
							exifInfo.setFullOriginalDateAsString(originalExifDateFormat.format(originalDate));
							// Falls back to the Aperture Value only when the F-Number result is at
							// most one character. Likewise the Shutter Speed Value, empty by
							// default, wins only once it is set.
							exifInfo.setAperture( aperture.length() <= 1 ? apertureValue : aperture);
							exifInfo.setShutterSpeed( shutterSpeed.length() <= 1? shutterTime : shutterSpeed );
							exifInfo.setIsoValue(isoValue);
							exifInfo.setFlashFired(flashFired);
							// Make is cut to 6 characters and removed from the model, e.g.
							// "nikon_corporation" becomes "nikon_", then "nikon_d750" becomes
							// "d750", and "nikon__d750" collapses to "nikon_d750".
							make = make.length() > 6 ? make.substring(0, 6) : make;
							exifInfo.setCameraName((make + "_" + cameraName.replaceAll(make, "")).replaceAll("__", "_"));
							// E.g. "ob-50-0mm" plus lens "50mm-f1-8" gives "ob-50-0mm-50mm-f1-8";
							// with no lens text only the focal part stays.
							exifInfo.setLens(lens + (lensMore.length() > 0 ? "-" + lensMore : "" ) );

							filesToReorganize.put(file, exifInfo);
						} else {
							FileSummary.setExtensionRejectedFilesCount(FilenameUtils.getExtension(file.getName()).toUpperCase());
							if (guiParameters.getIsMoveFileWithoutExifToFolder()){
								FileSummary.setRejectedFilesWithNoExifData(file, 
										guiParameters.getDestDirectory() + File.separator + Utils.getFolderToMoveNoexifdatafilesTo() + File.separator + file.getName()); 
							}
						}

					} catch (ImageProcessingException | IOException e) {
						// Unreadable files are recorded like files without a date: counted per
						// upper-cased extension, and queued for the no-EXIF folder when that
						// option is on.
						FileSummary.setExtensionRejectedFilesCount(FilenameUtils.getExtension(file.getName()).toUpperCase());
						if (guiParameters.getIsMoveFileWithoutExifToFolder()){
							FileSummary.setRejectedFilesWithNoExifData(file, 
									guiParameters.getDestDirectory() + File.separator + Utils.getFolderToMoveNoexifdatafilesTo() + File.separator + file.getName()); 
						}
						e.printStackTrace();

					} catch (ParseException e) {
						FileSummary.setExtensionRejectedFilesCount(FilenameUtils.getExtension(file.getName()).toUpperCase());
						if (guiParameters.getIsMoveFileWithoutExifToFolder()){
							FileSummary.setRejectedFilesWithNoExifData(file, 
									guiParameters.getDestDirectory() + File.separator + Utils.getFolderToMoveNoexifdatafilesTo() + File.separator + file.getName()); 
						}
						e.printStackTrace();
					}

					// Runs after the try and its catches, so rejected files with a matching
					// extension still add to the count and the byte total.
					fileCount++;
					dirSize = dirSize.add(new BigDecimal(file.length()));
				}
			}
			
			if (guiParameters.getIsShowExifList() && allFiles.size() == 1) {

				// Tags are sorted by name text, then written below the file path header to the
				// temp list file. Both that file and the image are opened in the desktop's default
				// applications.
				Collections.sort(descSingleList);
				String exifListAsString = "";

				for (String desc : descSingleList) {
					exifListAsString += desc + "\n";
				}
				exifListAsString = fileNameForExifList + exifListAsString;
				try {
					File exifFileToShow = new File(Utils.fileTmpExifList);
					if (!exifFileToShow.getParentFile().exists()) {
						FileUtils.forceMkdir(exifFileToShow.getParentFile());
					}
					Files.write(Paths.get(exifFileToShow.getAbsolutePath()), exifListAsString.getBytes());
					if (exifFileToShow.exists()){
						Desktop.getDesktop().open(exifFileToShow);
						if (singleFile != null) {
							Desktop.getDesktop().open(singleFile);
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// Reached only when the loop was not interrupted; the caller reads these values from
			// Utils once the dialog is gone.
			dirContentInfo.setFileCount(fileCount);
			dirContentInfo.setContentSize(dirSize);
			Utils.setFilesToReorganize(filesToReorganize);
			Utils.setDirContentInfo(dirContentInfo);
		}
	} 
}
