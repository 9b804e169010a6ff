/*
 * Shows a modal dialog that lists the saved undo records in the undo directory, newest first, and
 * lets the user pick one, read its stored info, and optionally dump its file list to a text file.
 * open() builds the widgets, centres the shell and runs the event loop until the shell is
 * disposed. fillUndoCombo turns each record file name into a readable timestamp, and the combo's
 * modify listener turns the chosen text back into that name to load the record into the undoData
 * field. Only the Rückgängig button sets takeDataPressed, so open() hands back the loaded record
 * only after that button closes the dialog.
 */
package de.melvofen.mo.gui;

import de.melvofen.mo.UndoData;
import de.melvofen.mo.util.SWTResourceManager;
import de.melvofen.mo.util.SerializeDeserializeGuiData;
import de.melvofen.mo.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UndoGui extends Dialog {

	protected String result;
	protected Shell shell;
	private Text undoInfo;
	/**
	 * The directory is read from the static Utils value when the dialog object is built, not when
	 * it opens.
	 */
	private String pathToSerializeUndoData = Utils.pathToSerializeUndoData;
	private SerializeDeserializeGuiData serializeGuiData = new SerializeDeserializeGuiData();
	private UndoData undoData;
	/**
	 * Record file names, without extension, follow this pattern; its fields run from year down to
	 * second, so name order is also time order.
	 */
	private SimpleDateFormat originalUndoFileFormat = new SimpleDateFormat("yyyyMMdd-HH-mm-ss");
	/**
	 * Display form shown in the combo; parsing it and formatting with originalUndoFileFormat
	 * rebuilds the file name stem.
	 */
	private SimpleDateFormat readableUndoFileFormat = new SimpleDateFormat("'Aktion vom: 'dd.MM.yyyy HH:mm:ss 'Uhr'");
	/**
	 * Set only by the Rückgängig button; open() returns null while it is false.
	 */
	boolean takeDataPressed = false;
	private Button chkNoOverrideInCopyMode;
	private Button btnShowData;
	/**
	 * Groups thousands, so a count of 1234 prints with a separator, such as 1,234, per the default
	 * locale.
	 */
	private DecimalFormat df = new DecimalFormat("#,##0");
	/**
	 * Create the dialog.
	 */
	public UndoGui(Shell parent, int style) {
		super(parent, style);
		setText("R\u00FCckg\u00E4ngig-Daten");
	}

	/**
	 * Open the dialog.
	 * @return the selected undo data, or null if the dialog was closed without taking it
	 */
	public UndoData open() {
		// createContents creates the shell itself, so it must run before the shell is centred or
		// opened.
		createContents();
		centerDialogInFrontOfApplication(shell.getDisplay(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks here until a button handler or the window close disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Closing through Schließen or the window frame returns null even if a record was already
		// loaded by the combo.
		return takeDataPressed ?  undoData : null;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		
		shell = new Shell(getParent(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		// Index 0 is the width and 1 the height, used both as the minimum and as the starting
		// size.
		int[] xySize = Utils.getScaleDependentSize("UndoGui");
		shell.setMinimumSize(new Point(xySize[0], xySize[1]));
		shell.setSize(xySize[0], xySize[1]);
		shell.setText("R\u00FCckg\u00E4ngig-Daten");
	
		// Images load from a path relative to the working directory and are freed in the dispose
		// listener, since SWT images hold OS resources.
		Image imageReorg = new Image(shell.getDisplay(), "images/reorg.png");
		Image imageShowData = new Image(shell.getDisplay(), "images/show_data.png"); 
		Image imageTakeUndoData = new Image(shell.getDisplay(), "images/undo_small.png"); 
		Image imageExit = new Image(shell.getDisplay(), "images/cancel_small.png"); 
		shell.setImage(imageReorg);
		shell.addDisposeListener(event -> {
			imageReorg.dispose();
			imageShowData.dispose();
			imageTakeUndoData.dispose();
			imageExit.dispose();
		});
		GridLayout gl_shell = new GridLayout(2, false);
		gl_shell.marginBottom = 10;
		gl_shell.marginRight = 10;
		shell.setLayout(gl_shell);
	
		// Empty labels fill the first column of the two-column grid so the real content sits in
		// the second column.
		new Label(shell, SWT.NONE);
	
		Composite compLabel = new Composite(shell, SWT.NONE);
		GridLayout gl_compLabel = new GridLayout(1, false);
		gl_compLabel.marginTop = 5;
		compLabel.setLayout(gl_compLabel);
		GridData gd_compLabel = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_compLabel.minimumWidth = 431;
		compLabel.setLayoutData(gd_compLabel);
		
		Label lblTitle = new Label(compLabel, SWT.NONE);
		lblTitle.setAlignment(SWT.CENTER);
		lblTitle.setFont(SWTResourceManager.getFont("Verdana", 10, SWT.BOLD));
		GridData gd_lblTitle = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
		gd_lblTitle.widthHint = 442;
		lblTitle.setLayoutData(gd_lblTitle);
		lblTitle.setText("Vorgehaltene R\u00FCckg\u00E4ngig-Daten (max. 10)");
	
		new Label(shell, SWT.NONE);
		
		Composite compInput = new Composite(shell, SWT.NONE);
		compInput.setLayout(new GridLayout(2, false));
		compInput.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Label lblSavedUndoData = new Label(compInput, SWT.NONE);
		lblSavedUndoData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSavedUndoData.setAlignment(SWT.RIGHT);
		lblSavedUndoData.setText("Vorhandene Daten: ");
		
		Combo cboUndoData = new Combo(compInput, SWT.READ_ONLY);
		cboUndoData.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		cboUndoData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The combo starts with no selection, so undoData stays null until the user picks an
		// entry.
		fillUndoCombo(cboUndoData);
		cboUndoData.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					String fileNameInCombo = cboUndoData.getText().trim();
					if(fileNameInCombo.length()>0) {
						btnShowData.setEnabled(true);
					}
					else {
						btnShowData.setEnabled(false);
					}
						
					// Reverses the conversion done in fillUndoCombo: display text to Date to the
					// file name stem that the deserializer looks up.
					Date date = readableUndoFileFormat.parse(fileNameInCombo);
					undoData = serializeGuiData.getDeserializedUndoData(originalUndoFileFormat.format(date));
					if(undoData!=null) {
						// The chosen record's destination folder is pushed to Utils as soon as it
						// is selected, before any button is pressed.
						Utils.setDestDirAsStringUndoAction(undoData.getDestFolder());
						// An unreadable record comes back as an empty UndoData without info.
						undoInfo.setText(undoData.getUndoInfo() == null ? "" : undoData.getUndoInfo());
					} else {
						// a record that holds no data has none to show
						btnShowData.setEnabled(false);
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		Label lblUndoInfo = new Label(compInput, SWT.NONE);
		lblUndoInfo.setAlignment(SWT.RIGHT);
		lblUndoInfo.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		lblUndoInfo.setText("Aktions-Infos: ");
		
		undoInfo = new Text(compInput, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		undoInfo.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.BOLD));
		GridData gd_undoInfo = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_undoInfo.minimumHeight = 343;
		undoInfo.setLayoutData(gd_undoInfo);
		new Label(compInput, SWT.NONE);
		
		// SWT throws on widget subclasses unless checkSubclass is overridden; getText here always
		// reports "&N" while the visible label comes from setText below.
		chkNoOverrideInCopyMode = new Button(compInput, SWT.CHECK) {
			@Override
			public String getText()
			{
				return "&N";
			}
			protected void checkSubclass() 
			{
			};
		};
		chkNoOverrideInCopyMode.setFont(SWTResourceManager.getFont("Segoe UI", 7, SWT.BOLD));
		GridData gd_chkNoOverrideInCopyMode = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_chkNoOverrideInCopyMode.minimumWidth = 318;
		chkNoOverrideInCopyMode.setLayoutData(gd_chkNoOverrideInCopyMode);
		chkNoOverrideInCopyMode.setText("Bei Namens- u. Pr\u00FCfsummengleichheit Dateien nicht kopieren");
		chkNoOverrideInCopyMode.setToolTipText("Alt-N - Dateien nicht zur\u00FCckkopieren falls vorhanden und Pr\u00FCfsumme gleich");
		new Label(shell, SWT.NONE);
	
		Composite compActionButtons = new Composite(shell, SWT.NONE);
		GridData gd_compActionButtons = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_compActionButtons.heightHint = 42;
		compActionButtons.setLayoutData(gd_compActionButtons);
		compActionButtons.setLayout(new GridLayout(3, false));
		
		// The combo listener reads btnShowData, which is safe because that listener only fires on
		// user input after createContents has finished.
		btnShowData = new Button(compActionButtons, SWT.PUSH);
		GridData gd_btnShowData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_btnShowData.minimumHeight = 30;
		btnShowData.setLayoutData(gd_btnShowData);
		btnShowData.setEnabled(false);
		btnShowData.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageBox showUndoDataMessage = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				showUndoDataMessage.setText("R\u00FCckg\u00E4ngig-Daten anzeigen");
				showUndoDataMessage.setMessage("Sollen die Daten des gew\u00E4hlten R\u00FCckg\u00E4ngig-Puffers nun gezeigt werden?\n\nAbh\u00E4ngig von der Gr\u00F6\u00DFe des Puffers kann dies einige Zeit in Anspruch nehmen.");
				if(showUndoDataMessage!=null) {
					if(showUndoDataMessage.open()==SWT.YES) {
						String dataString = undoData.getUndoInfo() + "\n\nZusammenfassung der Daten:\n\n";
						// Keys are target files and values are origin files; the result is ordered
						// by origin path.
						HashMap<File, File> filesForUndoAction = sortByValue(undoData.getFilesForUndoAction());
						int fileCount = 0;
						for(File file: filesForUndoAction.keySet()) {
							fileCount++;
							// Numbering starts at 1, so the third entry is written as "Datei 3".
							dataString += "Datei " + df.format(fileCount) + " - Zieldatei: " + file.getAbsolutePath()+"\n\tUrsprungsdatei: "+filesForUndoAction.get(file)+"\n\n";
						}
						// The whole summary is written to one temporary file that Utils then
						// opens.
						Utils.writeDataToFileAndOpen(Utils.fileTmpUndoData, dataString);
					}
				}
			}
		});
		btnShowData.setToolTipText("Alt-D - R\u00FCckg\u00E4ngig-Daten-Puffer anzeigen");
		btnShowData.setImage(imageShowData);
		btnShowData.setFont(SWTResourceManager.getFont("Verdana", 8, SWT.BOLD));
		btnShowData.setText("&Daten anzeigen");
		
		Button btnTakeUndoData = new Button(compActionButtons, SWT.PUSH);
		GridData gd_btnTakeUndoData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_btnTakeUndoData.minimumHeight = 30;
		btnTakeUndoData.setLayoutData(gd_btnTakeUndoData);
		btnTakeUndoData.setFont(SWTResourceManager.getFont("Verdana", 8, SWT.BOLD));
		btnTakeUndoData.setText("&R\u00FCckg\u00E4ngig");
		btnTakeUndoData.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no entry chosen, an error box is shown and the dialog stays open.
				String undoDataToOpen = cboUndoData.getText().trim();
				if(undoDataToOpen.length()==0) {
					MessageBox undoDataToOpenMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					undoDataToOpenMessage.setText("Keine R\u00FCckg\u00E4ngig-Daten gew\u00E4hlt");
					undoDataToOpenMessage.setMessage("Es wurde kein R\u00FCckg\u00E4ngig-Daten ausgew\u00E4hlt.\n\nDie Aktion \"R\u00FCckg\u00E4ngig\" kann nicht ausgef\u00FChrt werden!");
					undoDataToOpenMessage.open();
				}
				else {
					takeDataPressed = true;
					// The checkbox state is handed to Utils here, only when the user confirms.
					Utils.setIsNoOverrideExistingFileUndoAction(chkNoOverrideInCopyMode.getSelection());
					shell.close();
					shell.dispose();
				}
			}
		});
		btnTakeUndoData.setToolTipText("ALT-R - R\u00FCckg\u00E4ngig durchf\u00FChren");
		btnTakeUndoData.setImage(imageTakeUndoData);
		
		Button btnExit = new Button(compActionButtons, SWT.PUSH);
		GridData gd_btnExit = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_btnExit.minimumHeight = 30;
		btnExit.setLayoutData(gd_btnExit);
		btnExit.setFont(SWTResourceManager.getFont("Verdana", 8, SWT.BOLD));
		btnExit.setText("&Schlie\u00DFen");
		btnExit.setToolTipText("Alt-S - Dialog schlie\u00DFen");
		btnExit.setImage(imageExit);
		btnExit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
				shell.dispose();
			}
		});
		// Pressing Enter triggers Rückgängig.
		shell.setDefaultButton(btnTakeUndoData);
	}

	private void fillUndoCombo(Combo undoCombo) {
		// The directory is created when absent so that the listing below has a folder to scan.
		File undoPath = new File(pathToSerializeUndoData);
		if(!undoPath.exists()) {
			try {
				FileUtils.forceMkdir(undoPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// TrueFileFilter makes the search descend into every subdirectory, matching only names
		// ending in .undo.
		Collection<File> undoDataCollection = FileUtils.listFiles(undoPath, new WildcardFileFilter("*.undo"), TrueFileFilter.TRUE);
		List<File> list = new ArrayList<>(undoDataCollection);
		// Descending name order; because names start with the year and run down to seconds, this
		// puts the newest record first.
		list.sort((o1, o2) -> (o2.getName().compareTo(o1.getName()))) ;
		for(File file: list) {
			try {
				String fileNameInFilesystem = FilenameUtils.removeExtension(file.getName());
				// A file whose stem does not match the pattern throws here, gets its trace printed
				// and is left out of the combo.
				Date date = originalUndoFileFormat.parse(fileNameInFilesystem);
				undoCombo.add(readableUndoFileFormat.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Zentriert den Dialog über dem aktiven Fenster
	 */
	private void centerDialogInFrontOfApplication(Display parentDisplay, Shell shell) {
		// With no active shell the dialog keeps its default position. Example: parent at x=100
		// with width 1000 and dialog width 600 gives (1000-600)/2+100 = 300.
		if(!shell.isDisposed() && parentDisplay.getActiveShell()!=null) {
			Rectangle parentSize = parentDisplay.getActiveShell().getBounds();
			Rectangle shellSize = shell.getBounds();
			int locationX, locationY;
			locationX = (parentSize.width - shellSize.width) / 2 + parentSize.x;
			locationY = (parentSize.height - shellSize.height) / 2 + parentSize.y;
			shell.setLocation(new Point(locationX, locationY));
		}	
	}
	/**
	 * Returns a LinkedHashMap behind the HashMap type so iteration follows the sorted order; keys
	 * stay unique because they come from a map.
	 */
	private HashMap<File, File> sortByValue(HashMap<File, File> hashMapToSort) 
    { 
        // Create a list from elements of HashMap 
        List<Map.Entry<File, File> > list =  new LinkedList<Map.Entry<File, File> >(hashMapToSort.entrySet()); 
  
        // Sort the list 
        Collections.sort(list, new Comparator<Map.Entry<File, File> >() 
        { 
            @Override
			public int compare(Map.Entry<File, File> o1,  
                               Map.Entry<File, File> o2) 
            { 
                // Compares lower-cased absolute paths, so an origin under "a" sorts before one
                // under "B".
                return (o1.getValue().getAbsolutePath().toLowerCase()).compareTo((o2.getValue().getAbsolutePath().toLowerCase())); 
            } 
        }); 
          
        // put data from sorted list to hashmap  
        HashMap<File, File> sortedMap = new LinkedHashMap<File, File>(); 
        for (Map.Entry<File, File> entry : list) { 
            sortedMap.put(entry.getKey(), entry.getValue()); 
        } 
        return sortedMap; 
    } 
	
	
}
