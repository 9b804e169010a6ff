package de.melvofen.mo.progress;

import com.twmacinta.util.MD5;

import de.melvofen.mo.util.FileSummary;
import de.melvofen.mo.util.SWTResourceManager;
import de.melvofen.mo.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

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
 * Modal progress dialog for undoing a file reorganization. The constructor blocks in its own event
 * loop until the undo thread has finished or the dialog is closed.
 */
public class ReorgProgressBarUndoAction {
	private Display display = null;
	private Shell shell = null;
	private Label lblProgressInformation;
	private ProgressBar progressBarReorg; 
	private double percent = 0.0;
	private String displayedState = "";
	private Label lblCurrentTask;
	private Button btnCancel;
	private CopyFilesThread undoThread;
	private int numberOfFiles = 0;
	private DecimalFormat decimalFormat = new DecimalFormat("#,##0");
	private HashMap<File, File> filesForUndoAction;
	private Label lblDestDir;

	/**
	 * filesForUndoAction maps each file's current location to the location it is moved back to.
	 * numberOfFiles is only used for the progress ratio and the 25-file threshold.
	 */
	public ReorgProgressBarUndoAction(Display parentDisplay, HashMap<File, File> filesForUndoAction, final int numberOfFiles) {
		this.numberOfFiles = numberOfFiles;
		this.filesForUndoAction = filesForUndoAction;
		openGui(parentDisplay);
	}
	/**
	 * Open the progress information dialog.
	 */
	public void openGui(Display parentDisplay) {
		display = parentDisplay;
		shell = new Shell(parentDisplay, SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		int[] xySize = Utils.getScaleDependentSize("ReorgProgressBarUndoAction");
		shell.setMinimumSize(new Point(xySize[0], xySize[1]));
		shell.setSize(xySize[0], xySize[1]);
		shell.setText("Rückgängig-Fortschritt");
		shell.setLayout(new GridLayout(1, false));
		Image imageReorg = new Image(display, "images/reorg.png");
		shell.setImage(imageReorg);
		
		Composite compBase = new Composite(shell, SWT.FLAT);
		compBase.setLayout(new GridLayout(2, false));
		GridData gd_compBase = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_compBase.minimumHeight = 140;
		gd_compBase.minimumWidth = 520;
		compBase.setLayoutData(gd_compBase);

		lblCurrentTask = new Label(compBase, SWT.NONE);
		GridData gd_lblCurrentTask = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		gd_lblCurrentTask.minimumHeight = 25;
		lblCurrentTask.setLayoutData(gd_lblCurrentTask);
		lblCurrentTask.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblCurrentTask.setText("Aktuelle Rückgängig-Aktion: ");
		new Label(compBase, SWT.NONE);

		lblProgressInformation = new Label(compBase, SWT.NONE);
		GridData gd_lblProgressInformation = new GridData(SWT.FILL, SWT.CENTER, true, true, 3, 1);
		gd_lblProgressInformation.minimumHeight = 15;
		lblProgressInformation.setLayoutData(gd_lblProgressInformation);
		lblDestDir = new Label(compBase, SWT.NONE);
		GridData gd_lblDestDir = new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1);
		gd_lblDestDir.minimumHeight = 15;
		lblDestDir.setLayoutData(gd_lblDestDir);

		progressBarReorg = new ProgressBar(compBase, SWT.NONE);
		GridData gd_progressBarReorg = new GridData(SWT.FILL, SWT.CENTER, true, true);
		gd_progressBarReorg.minimumWidth = 200;
		progressBarReorg.setLayoutData(gd_progressBarReorg);
		progressBarReorg.setMinimum(0);
		progressBarReorg.setMaximum(100);
		
		new Label(compBase, SWT.NONE);
		btnCancel = new Button(compBase, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.RIGHT, SWT.TOP, true, true, 1, 1);
		gd_btnCancel.verticalIndent = 10;
		gd_btnCancel.minimumHeight = 27;
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.setText("&Abbrechen");
		Image imageCancel = new Image(display, "images/cancel_small.png");
		btnCancel.setImage(imageCancel);
		shell.addDisposeListener(event -> {
			imageReorg.dispose();
			imageCancel.dispose();
		});
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Interrupting makes the worker stop before its next file. The file being moved at
				// that moment is still completed.
				undoThread.interrupt();
				Utils.setIsReorgInterrupted(true);
				shell.close();
			}
		});
		new Label(compBase, SWT.NONE);
		
		undoThread = new CopyFilesThread();
		undoThread.start();
	
		centerDialogInFrontOfApplication(display, shell);

		shell.addShellListener(new ShellListener() {
			@Override
			public void shellIconified(ShellEvent event) {}

			@Override
			public void shellDeiconified(ShellEvent event) {}

			@Override
			public void shellDeactivated(ShellEvent event) {}

			@Override
			public void shellClosed(ShellEvent event) {
        		if (undoThread.isAlive()) {
        			undoThread.interrupt();
        		}
			}

			@Override
			public void shellActivated(ShellEvent event) {}
		});
		
		// This filter applies to the whole display, not just this dialog, while the dialog is open.
		// It suppresses every key release except ESC, and ESC interrupts the undo thread. It is
		// removed again when the dialog is gone.
		Listener keyFilter = new Listener() {
	        public void handleEvent(Event event) {
	        	if (event.keyCode != SWT.ESC) {
					event.doit = false;
	        	} else {
	        		undoThread.interrupt();
	        	}
	        }
	      };
		display.addFilter(SWT.KeyUp, keyFilter);
		

		// open the progress bar only if there are at least 25 files
		if (numberOfFiles >= 25) {
			shell.open();
			shell.forceActive();
		}
		// wait until the undo thread has finished
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
			if (!undoThread.isAlive()) {
				shell.dispose();
			}
		}
		display.removeFilter(SWT.KeyUp, keyFilter);
	}
	
    private class CopyFilesThread extends Thread {
        @Override
        public void run() {
        	try {
        		ReorganizeFiles reorganizeFiles = new ReorganizeFiles(filesForUndoAction);
        		reorganizeFiles.undoFilesMove();
        	} finally {
        		// disposes the dialog on the UI thread, which ends its loop even while that sleeps,
        		// and also when the worker fails, e.g. on a destination folder deleted meanwhile
        		display.asyncExec(shell::dispose);
        	}
        }
        
        /**
         * Notify getting new progress information and display them into the swt progress bar.
         * @param currentSize
         * @param endSize
         * @param mode
         * @param state
         * @param reorganizedFile 
         */
        public void reorgProgressBar(long currentSize, long endSize, String mode, String state, File reorganizedFile) {
    		// Example: 30 of 120 files gives 25.0 %.
    		percent = (double) currentSize / endSize * 100;
    		// Create a String representation of the ratio
    		int modeLength = mode.length() + 9;
    		int stateLength = state.length();
    		int fullLength = modeLength + stateLength;
        	// shorten the state string if it's too long
    		displayedState = fullLength > 85 ? 
    				mode + "(" + Math.round(percent) + " %)" + ": ..." + state.substring(state.length() - (85 - modeLength), state.length()) :
    				mode + "(" + Math.round(percent) + " %)" + ": " + state;
    		String reorganizedFileFullPathAsString = reorganizedFile.getAbsolutePath();
			// The runnable reads percent and displayedState when it executes, not when it is
			// queued. A later call may overwrite them first, so it always shows the latest values.
			// The target path is captured in a local instead.
			if (display != null && !display.isDisposed() && !this.isInterrupted()) {
				display.asyncExec(() -> {
					// Queued updates can run after the dialog has been disposed, so they must
					// check before touching widgets.
					if (!progressBarReorg.isDisposed()) {
		    			progressBarReorg.setSelection((int) Math.round(percent));
						lblProgressInformation.setText(displayedState);
						// Paths longer than 79 characters show only their last 74 characters after
						// "Zieldatei: ...".
						lblDestDir.setText(reorganizedFileFullPathAsString.length() > 79 ?
								"Zieldatei: ..." + reorganizedFileFullPathAsString.substring(reorganizedFileFullPathAsString.length() - 74, reorganizedFileFullPathAsString.length()) :
									"Zieldatei: " + reorganizedFileFullPathAsString);
		    		}
				});
			}
        }
    }

	/**
	 * centers the dialog in front of the application
	 * @param display 
	 * @param dialog 
	 */
	public void centerDialogInFrontOfApplication(Display display, Shell dialog) {
		// Centers over whichever shell is active at call time. If none is active, the dialog keeps
		// its default position. Example: parent x=100, width 1000, dialog width 520 gives x=340.
		if (!dialog.isDisposed() && display.getActiveShell() != null) {
			Rectangle parent = display.getActiveShell().getBounds();
			final Rectangle shellRect = dialog.getBounds();
			final int x = ((parent.width - shellRect.width) / 2) + parent.x;
			final int y = (parent.height - shellRect.height) / 2 + parent.y;
			dialog.setLocation(new Point (x, y));
		}
	}
	
	class ReorganizeFiles {
		private HashMap<File, File> undoFiles = null;
		/**
		 * Starts at 1 so it is the 1-based number of the file being processed.
		 */
		private int fileCount = 1;
		
		public ReorganizeFiles(HashMap<File, File> undoFiles) {
			this.undoFiles = undoFiles;
		}
		
		public void undoFilesMove() {
			// HashMap order is unspecified, so files are restored in no particular order.
			for (File file : undoFiles.keySet()) {
				// The interrupt check happens once per file, before the file is touched.
				if (undoThread.isInterrupted()) {
					FileSummary.setExtensionAcceptedFilesCount(FilenameUtils.getExtension(file.getName()).toUpperCase());
					Utils.setIsUndoInterrupted(true);
					return;
				}
				// Entries that are not existing regular files are skipped and not counted.
				if (file.isFile()) {
					if (file.exists()) {
						try {
							// check, if the destination file exists
							File renamedExistingFile = undoFiles.get(file);
							// If the original location is free, the file is simply moved back.
							if (!undoFiles.get(file).exists()) {
								FileUtils.moveFile(file, undoFiles.get(file));
							} else {
								// which option is active
								String md5Orig = MD5.asHex(MD5.getHash(file));
								String md5Existing = MD5.asHex(MD5.getHash(renamedExistingFile));
								// The source is deleted only when the option is set and both files
								// have the same MD5. Otherwise it is moved under a new name so the
								// existing file is kept.
								if (Utils.getIsNoOverrideExistingFileUndoAction() && md5Orig.equals(md5Existing)) {
									// original and existing file are identical, so delete the original file
									FileUtils.forceDelete(file);
								} else {
									// if the renamed existing file still exists, increase the counter
									if (renamedExistingFile.exists()) {
										renamedExistingFile = Utils.getRenamedExistingFile(renamedExistingFile, 6, '0', "_undoExistingFile");
									}
									FileUtils.moveFile(file, renamedExistingFile);
								}
							}
							// Progress shows the file's destination, which is the renamed one if a
							// clash occurred.
							undoThread.reorgProgressBar(fileCount, numberOfFiles, "Rückgängig Bilddatei " + decimalFormat.format(fileCount) + "/" + decimalFormat.format(numberOfFiles) + " ", file.getAbsolutePath(),
									renamedExistingFile);
						} catch (IOException e) {
							e.printStackTrace();
							// The file stays where it is: the undo is incomplete, and the file is
							// not counted.
							Utils.setIsUndoInterrupted(true);
							continue;
						}
					}
					
					// set the number of files reorganized until now or prior it has been interrupted
					Utils.setFileNumberReorganized(fileCount);
					fileCount++;
				}
			}
			// while undo action delete all empty directories
			Utils.deleteEmptyDirectoriesOfFolder(new File(Utils.getDestDirAsStringUndoAction()), true);
		}
	}
}
