/*
 * Builds and runs the main SWT window, which collects settings for reorganising image files by
 * date patterns and starts the work in progress-bar classes. Each action first copies the current
 * controls into the one shared GuiParameters object through fillParametersForGuiParameters. That
 * object then goes to DirectoryInfoProgressBar to count files and to ReorgProgressBar to do the
 * work. Results come back through static state in Utils (directory info, interrupt flags,
 * processed count) and in FileSummary, and showSummary reports them. Combo histories and window
 * bounds are loaded from serialized files at start and written back on Exit or when the window is
 * closed. Files dropped in drag-and-drop mode build up in a collection held by Utils.
 */
package de.melvofen.mo.gui;

import de.melvofen.mo.GuiParameters;
import de.melvofen.mo.UndoData;
import de.melvofen.mo.info.DirectoryContentInfo;
import de.melvofen.mo.info.NewFileNameInfo;
import de.melvofen.mo.progress.DirectoryInfoProgressBar;
import de.melvofen.mo.progress.ReorgProgressBar;
import de.melvofen.mo.progress.ReorgProgressBarUndoAction;
import de.melvofen.mo.util.FileSummary;
import de.melvofen.mo.util.SWTResourceManager;
import de.melvofen.mo.util.SerializeDeserializeGuiData;
import de.melvofen.mo.util.Utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Hauptklasse und Start der Gui
 *
 */

public class MoGui {
	
	/**
	 * Appended to the window title in createContents.
	 */
	private String version = "1.9.0 - 20200218";

	// Gui-Objekte
	
	private Shell shell;
	
	private Button btnResetDragAndDropFiles;
	private Button btnDragAndDrop;
	private Button btnDirChooserDest;
	private Button btnDirChooserSource;
	private Button chkAddReplaceNewFileName;
	private Button btnHelpPattern;
	private Button btnHelpNewName;
	private Button chkRenameFiles;
	private Button btnProfiles;
	private Button btnRunReorg;
	private Button rbPrefix;
	private Button rbSuffix;
	private Button chkFileNameApertureShutterTime;
	private Button chkRenameFilesOnly;
	private Button chkCopyFilesWithoutExifData;
	private Button chkMoveFiles;
	private Button chkDeleteEmptyFolders;
	private Button btnUndo;
	private Button btnDragAndDropCount;
	private Button btnExit;
	
	private Combo cboRenameMode;
	private Combo cboSourcePath;
	private Combo cboFolderPattern;
	private Combo cboNewName;
	private Combo cboDestPath;
	
	private Composite compRadioButtons;
	private Composite compActionButtons;
	
	private Label lblQuellpfad;
	private Label lblRenameMode;
	private Label lblNewName;
	private Label lblOrdnermuster;
	
	private Button chkAlwaysOnTop;
	private Label lblLine;
	
	/**
	 * One instance serves the whole window. It is refilled before the profile dialog, before each
	 * reorganisation and on single-file drops, and it is handed to ProfilesGui and the progress
	 * bars. showSummary later reads the drag-and-drop flag from it, so it reflects the most recent
	 * fill and not the live controls.
	 */
	private GuiParameters guiParameters = new GuiParameters();

	
	// Formate für Anzeigen
	
	private DecimalFormat decimalFormat = new DecimalFormat("#,##0");
	/**
	 * Always two decimals, used for sizes in megabytes. Like decimalFormat, the grouping and
	 * decimal separators come from the default locale, so 2345.678 prints as "2,345.68" in an
	 * English locale.
	 */
	private DecimalFormat decimalFormatSize = new DecimalFormat("#,##0.00");
	/**
	 * Used only for the timestamp heading the drag-and-drop buffer listing; the 'Uhr' suffix is a
	 * quoted literal.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm 'Uhr'");
	
	// Dateien / Pfade für Settings / Profile

	private SerializeDeserializeGuiData serializeGuiData = new SerializeDeserializeGuiData();
	
	/**
	 * Only the existence of these files is checked here. Their contents are read and written
	 * through serializeGuiData, using the keys "sourcePath", "destPath", "newFileName" and
	 * "folderPattern".
	 */
	private String fileToSerializeSourceDirsAsString = Utils.fileToSerializeSourceDirsAsString;
	private String fileToSerializeDestDirsAsString = Utils.fileToSerializeDestDirsAsString;
	private String fileToSerializeNewNamesAsString = Utils.fileToSerializeNewNamesAsString;
	private String fileToSerializeFolderPatternAsString = Utils.fileToSerializeFolderPatternAsString;
	private String fileToSerializeAppPosition = Utils.fileToSerializeAppPosition;
	
	// Flags und sonstige Variablen

	private String newNameContentRegex;
	private String newNameContentNoRegex;
	
	/**
	 * Reset to false at the start of every reorganisation run; when true, showSummary appends a
	 * note that not all directories could be deleted.
	 */
	private boolean isNotAllDirsCleaned = false; 
	
	/**
	 * Main-Methode
	 */
	
	public static void main(String[] args) {
		
		// Any exception escaping window creation or the event loop is only printed, after which
		// main returns.
		try {
			
			// The constructor does no UI work; all widgets are created inside open.
			MoGui window = new MoGui();
			window.open();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Öffnet das Fenster Startseite-Gui
	 */
	
	public void open() {
		
		// createContents has to run before shell.open because it is what creates the shell. The
		// loop then dispatches events until the shell is disposed.
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		
		while (!shell.isDisposed()) {
			
			// readAndDispatch returns false when the queue is empty, and only then does the thread
			// sleep until the next event arrives.
			if (!display.readAndDispatch()) {
				
				display.sleep();
			}
		}
	}

	/**
	 * Erstellt den Gui-Inhalt
	 */
	
	protected void createContents() 
	{
		// The minimum size set here is replaced at the end of this method by a scale-dependent
		// size from Utils.getScaleDependentSize.
		shell = new Shell(SWT.PRIMARY_MODAL | SWT.SHELL_TRIM);
		shell.setMinimumSize(new Point(Utils.moGuiSizeX, Utils.moGuiSizeY));
		shell.setText("  exif-Metadaten-Ordnerin (Mo) " + version);
		
		GridLayout gl_shell = new GridLayout(1, false);
		gl_shell.marginRight = 10;
		shell.setLayout(gl_shell);

		// Image paths are relative, so they resolve against the working directory and the program
		// must be started from the folder that holds "images".
		Image imageReorg = new Image(shell.getDisplay(), "images/reorg.png");
		shell.setImage(imageReorg);
		
		// Titelkomposite
		
		Composite compTitle = new Composite(shell, SWT.NONE);
		compTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		compTitle.setLayout(new GridLayout(1, false));
		
		// Bilder für Buttons
		
		Image imageFolder = new Image(shell.getDisplay(), "images/folder.png");
		Image imageReorgSmall = new Image(shell.getDisplay(), "images/reorg_small.png");
		Image imageExit = new Image(shell.getDisplay(), "images/cancel.png");
		Image imageHelp = new Image(shell.getDisplay(), "images/help.png");
		Image imageDragAndDropMode = new Image(shell.getDisplay(), "images/drag_drop.png");
		Image imageClear = new Image(shell.getDisplay(), "images/clear.png");
		Image imageProfile = new Image(shell.getDisplay(), "images/profile.png");
		Image imageUndo = new Image(shell.getDisplay(), "images/undo.png");
	
		// Titel
		
		Label lblTitle = new Label(compTitle, SWT.NONE);
		lblTitle.setFont(SWTResourceManager.getFont("Verdana", 14, SWT.BOLD));
		lblTitle.setAlignment(SWT.CENTER);
		GridData gd_lblTitle = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_lblTitle.minimumWidth = 438;
		lblTitle.setLayoutData(gd_lblTitle);
		lblTitle.setText("      Mo - exif-Metadaten-Ordnerin");

		// Parameter-Komposite
		
		Composite compParameter = new Composite(shell, SWT.NONE);
		GridData gd_compParameter = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_compParameter.minimumHeight = 410;
		gd_compParameter.minimumWidth = 450;
		compParameter.setLayoutData(gd_compParameter);
		// Three columns per row: label, input control, helper button. The empty Label objects
		// created throughout fill unused cells so that later widgets land in the intended column.
		compParameter.setLayout(new GridLayout(3, false));
		
		// Quellpfad
		
		lblQuellpfad = new Label(compParameter, SWT.NONE);
		lblQuellpfad.setAlignment(SWT.RIGHT);
		GridData gd_lblQuellpfad = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_lblQuellpfad.horizontalIndent = 5;
		gd_lblQuellpfad.widthHint = 89;
		lblQuellpfad.setLayoutData(gd_lblQuellpfad);
		lblQuellpfad.setText("Quellpfad:");
		
		cboSourcePath = new Combo(compParameter, SWT.NONE);
		cboSourcePath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		addMouseHoverToolTipText(cboSourcePath);
		
		// The saved history is loaded only if its file exists; otherwise the combo starts empty.
		if(new File(fileToSerializeSourceDirsAsString).exists())
		{
		   cboSourcePath.setItems(serializeGuiData.getDeserializedPaths("sourcePath"));			
		}		
		
		// When focus leaves, the trimmed text is added to the history through Utils.addItemToCombo
		// and then written back as the combo text, so the field keeps what was typed. Empty or
		// blank text is ignored.
		cboSourcePath.addFocusListener(new FocusAdapter() 
		{
			@Override
			public void focusLost(FocusEvent evt) 
			{
				String comboContent = cboSourcePath.getText().trim();
				
				if(comboContent.length() > 0)
				{
					Utils.addItemToCombo(cboSourcePath, comboContent, true, false);	
					cboSourcePath.setText(comboContent);				
				}
			}
		});
			
		// Ctrl+Del removes the current text from the item list, but only if it exactly matches an
		// item. stateMask must equal SWT.CONTROL alone, so Ctrl+Shift+Del does nothing.
		cboSourcePath.addKeyListener(new KeyAdapter() 
		{
			@Override
			public void keyPressed(KeyEvent e) 
			{
				String toRemove = cboSourcePath.getText().trim();
				
				if (toRemove.length() > 0 && e.keyCode == SWT.DEL && e.stateMask == SWT.CONTROL && Arrays.asList(cboSourcePath.getItems()).contains(toRemove))
				{
	    			cboSourcePath.remove(toRemove);
	    		}
			}
		});		
		
		// SWT rejects subclasses of its widgets unless checkSubclass is emptied. getText is
		// overridden to return the mnemonic string, while the visible button shows only an image.
		btnDirChooserSource = new Button(compParameter, SWT.NONE) 
		{
			@Override
			protected void checkSubclass() {}
			@Override
			public String getText() { return "&Q"; }
		};
		
		btnDirChooserSource.setImage(imageFolder); 
		btnDirChooserSource.setToolTipText("ALT-Q - Quellpfad auswählen");
		
		btnDirChooserSource.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent ev) {
				
				// Button 3 is the right mouse button. A right-click opens the typed source path in
				// the desktop's file manager, and only if that path exists.
				if (ev.button == 3) {
					
					// Quellpfad in Explorer zeigen (rechte Maustaste)
					
					try {
						
						String sourcePathAsString = cboSourcePath.getText().trim();
						File sourcePathAsFile = new File(sourcePathAsString);
						Desktop.getDesktop();
						
						if (sourcePathAsFile.exists() && Desktop.isDesktopSupported()) {
							
						    Desktop.getDesktop().open(sourcePathAsFile);
						}
					
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {}

			@Override
			public void mouseDown(MouseEvent arg0) {}
		});
		
		btnDirChooserSource.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// The dialog starts in the combo's directory when that text names an existing
				// directory; open returns null when the user cancels, and then nothing changes.
				DirectoryDialog directoryDialog = new DirectoryDialog(shell, SWT.OPEN);
				File maybePath = new File(cboSourcePath.getText().trim());
				
				// Verzeichnis-Auswahldialog mit dem Verzeichnis aus der Kombobox starten
				
				if(maybePath.exists() && maybePath.isDirectory())
				{
					directoryDialog.setFilterPath(maybePath.getAbsolutePath());
				}
				
				String chosenFileAsString = directoryDialog.open();
				
				if(chosenFileAsString != null)
				{
					File chosenFile = new File(chosenFileAsString);
					
					// A drive or file-system root has no parent and is taken as it is.
					if(chosenFile != null && (chosenFile.getParentFile() == null || chosenFile.getParentFile().exists()))
					{
						// The chosen directory goes to the top of the history and becomes the
						// combo text.
						Utils.addItemToCombo(cboSourcePath, chosenFileAsString, true, false);	
						cboSourcePath.setText(chosenFileAsString);
					}
				}
		    }
		});		
		
		Label lblZielpfad = new Label(compParameter, SWT.NONE);
		GridData gd_lblZielpfad = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblZielpfad.horizontalIndent = 5;
		lblZielpfad.setLayoutData(gd_lblZielpfad);
		lblZielpfad.setText("Zielpfad:");
		lblZielpfad.setAlignment(SWT.RIGHT);
		
		cboDestPath = new Combo(compParameter, SWT.NONE);
		cboDestPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		addMouseHoverToolTipText(cboDestPath);
		
		cboDestPath.addKeyListener(new KeyAdapter() 
		{
			@Override
			public void keyPressed(KeyEvent e) 
			{
				String toRemove = cboDestPath.getText().trim();
				
				if (toRemove.length() > 0 && e.keyCode == SWT.DEL && e.stateMask == SWT.CONTROL && Arrays.asList(cboDestPath.getItems()).contains(toRemove))
				{
	    			cboDestPath.remove(toRemove);
	    		}
			}
		});
		
		if(new File(fileToSerializeDestDirsAsString).exists())
		{
			cboDestPath.setItems(serializeGuiData.getDeserializedPaths("destPath"));
		}		
		
		cboDestPath.addFocusListener(new FocusAdapter() 
		{
			@Override
			public void focusLost(FocusEvent evt) 
			{
				String comboContent = cboDestPath.getText().trim();
				
				if(comboContent.length() > 0)
				{
					Utils.addItemToCombo(cboDestPath, comboContent, true, false);	
					cboDestPath.setText(comboContent);				
				}
			}
		});


		
		// Behaves like the source chooser, with the same right-click and dialog handling, but
		// works on the destination combo.
		btnDirChooserDest = new Button(compParameter, SWT.PUSH) 
		{
			@Override
			protected void checkSubclass() {}
			@Override
			public String getText() { return "&Z"; }
		};
		
		btnDirChooserDest.setImage(imageFolder); 
		btnDirChooserDest.setToolTipText("ALT-Z - Zielpfad auswählen");
		
		btnDirChooserDest.addMouseListener(new MouseListener() 
		{			
			
			@Override
			public void mouseUp(MouseEvent ev) 
			{
				// A right-click opens the typed destination path in the file manager if it exists;
				// left-clicks reach the selection listener below.
				if (ev.button == 3) 
				{				
					// Zielpfad in Explorer zeigen (rechte Maustaste)
					
					try 
					{						
						String destPathAsString = cboDestPath.getText().trim();
						File destPathAsFile = new File(destPathAsString);
						Desktop.getDesktop();
						
						if (destPathAsFile.exists() && Desktop.isDesktopSupported()) 
						{							
						    Desktop.getDesktop().open(destPathAsFile);
						}
					
					} catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {}

			@Override
			public void mouseDown(MouseEvent arg0) {}
		});		
		
		btnDirChooserDest.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				DirectoryDialog directoryDialog = new DirectoryDialog(shell, SWT.OPEN);
				File maybePath = new File(cboDestPath.getText().trim());

				// Verzeichnis-Auswahldialog mit dem Verzeichnis aus der Kombobox starten
				
				if(maybePath.exists() && maybePath.isDirectory())
				{
					directoryDialog.setFilterPath(maybePath.getAbsolutePath());
				}
				
				String chosenFileAsString = directoryDialog.open();
				
				if(chosenFileAsString != null)
				{
					File chosenFile = new File(chosenFileAsString);
					
					// A drive or file-system root has no parent and is taken as it is.
					if(chosenFile != null && (chosenFile.getParentFile() == null || chosenFile.getParentFile().exists()))
					{
						// The chosen destination is added to the history and shown.
						Utils.addItemToCombo(cboDestPath, chosenFileAsString, true, false);	
						cboDestPath.setText(chosenFileAsString);
					}
				}
		    }
		});
		
		new Label(compParameter, SWT.NONE);
		
		// A toggle button: while it is pressed, the source path is replaced by the drag-and-drop
		// file collection.
		btnDragAndDrop = new Button(compParameter, SWT.TOGGLE);
		
		GridData gd_btnDragAndDrop = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnDragAndDrop.verticalIndent = 5;
		gd_btnDragAndDrop.heightHint = 30;
		btnDragAndDrop.setLayoutData(gd_btnDragAndDrop);
		btnDragAndDrop.setText("Drag-And-Drop-&Modus");
		btnDragAndDrop.setToolTipText("ALT-M - Drag-And-Drop an/ausschalten");
		btnDragAndDrop.setImage(imageDragAndDropMode);
		
		btnDragAndDrop.addSelectionListener( new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{	
				// The source combo, its chooser and its label are disabled while drag mode is on;
				// the reset and count buttons are tied to the opposite state.
				cboSourcePath.setEnabled(!btnDragAndDrop.getSelection());
				btnDirChooserSource.setEnabled(!btnDragAndDrop.getSelection());
				btnResetDragAndDropFiles.setEnabled(btnDragAndDrop.getSelection());
				
				btnDragAndDropCount.setVisible(btnDragAndDrop.getSelection());
				lblQuellpfad.setEnabled(!btnDragAndDrop.getSelection());
				
				if(btnDragAndDropCount.getText().length() == 15)
				{
					btnDragAndDropCount.setText("Drag-And-Drop: 0 Bilddateien");
				}
				
				if(btnDragAndDrop.getSelection())
				{
					cboDestPath.setFocus();
				}
				
				// Deleting empty folders only makes sense when moving from a real source path, so
				// it is enabled only when drag mode is off and move is checked. The move checkbox
				// handler and fillParametersFromProfile keep the same rule.
				chkDeleteEmptyFolders.setEnabled(!btnDragAndDrop.getSelection() && chkMoveFiles.getSelection());
			}
		});
		
		btnResetDragAndDropFiles = new Button(compParameter, SWT.PUSH)
		{
			@Override
			protected void checkSubclass() {}
			@Override
			public String getText() { return "&C"; }
		};
		
		GridData gd_btnResetDragAndDropFiles = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnResetDragAndDropFiles.verticalIndent = 5;
		btnResetDragAndDropFiles.setLayoutData(gd_btnResetDragAndDropFiles);
		btnResetDragAndDropFiles.setImage(imageClear);
		btnResetDragAndDropFiles.setToolTipText("ALT-C - Reset Drag-And-Drop-Dateien");
		btnResetDragAndDropFiles.setEnabled(false);
		
		btnResetDragAndDropFiles.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				// Clears only the in-memory collection held by Utils, never files on disk, and
				// only when the user answers Yes; No and Cancel keep the collection.
				MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
	    		messageBox.setText("Drag-And-Drop-Bilder-Sammlung löschen?");
	    		messageBox.setMessage("Sollen die über Drag-And-Drop gesammelte Bilder-Sammlung"
	    							+ "gelöscht werden?\n\n"
	    							+ "Dies löscht nicht die Bilder im Dateisystem, sondern die anwendungsinterne Sammlung!\n\n"
	    							+ "Diese beinhaltet momentan " + decimalFormat.format(Utils.getDragAndDropFileCollection().size()) +" Bilder.");

				if(messageBox != null && messageBox.open() == SWT.YES)
				{           
					Utils.clearDragAndDropFileCollection();
	    			btnDragAndDropCount.setText("Drag-And-Drop: 0 Bilddateien");
				}				
			}
		});
		
		lblOrdnermuster = new Label(compParameter, SWT.NONE);
		GridData gd_lblOrdnermuster = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblOrdnermuster.horizontalIndent = 5;
		gd_lblOrdnermuster.verticalIndent = 5;
		lblOrdnermuster.setLayoutData(gd_lblOrdnermuster);
		lblOrdnermuster.setAlignment(SWT.RIGHT);
		lblOrdnermuster.setText("Ordner-Muster:");
		
		cboFolderPattern = new Combo(compParameter, SWT.NONE);
		GridData gd_cboFolderPattern = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_cboFolderPattern.verticalIndent = 5;
		cboFolderPattern.setLayoutData(gd_cboFolderPattern);
		addMouseHoverToolTipText(cboFolderPattern);
		
		cboFolderPattern.addFocusListener(new FocusAdapter() 
		{
			@Override
			public void focusLost(FocusEvent evt) 
			{
				String comboContent = cboFolderPattern.getText().trim();
				
				if(comboContent.length() > 0)
				{
					// Utils.cboFolderPatternDefaultItems[0] is the separator line that starts the
					// default block; it is never re-added as a history entry. The second argument
					// to Utils.addItemToCombo depends on whether the selected index lies before
					// the last 18 items. Typed text has index -1, so it takes the first branch
					// once the list holds 18 or more items.
					if(!comboContent.equals(Utils.cboFolderPatternDefaultItems[0]))
					{
						if(cboFolderPattern.getSelectionIndex() < cboFolderPattern.getItemCount() - 18)
						{
							Utils.addItemToCombo(cboFolderPattern, comboContent, true, false);
						}
						else
						{
							Utils.addItemToCombo(cboFolderPattern, comboContent, false, false);
						}
					}
					
					// The trimmed text is written back whether or not an item was added.
					cboFolderPattern.setText(comboContent);			
				}
			}
		});
		
		// The built-in default patterns are used only when no saved file exists; a saved list
		// already carries them, because serializePaths appends them again.
		if(new File(fileToSerializeFolderPatternAsString).exists())
		{
			cboFolderPattern.setItems(serializeGuiData.getDeserializedPaths("folderPattern"));
		}
		else
		{
			// neu hinzufügen Default-Ordner-Muster
			
			cboFolderPattern.setItems(Utils.cboFolderPatternDefaultItems);
		}
		
		// "yyyy" is always the starting text, whatever the loaded list holds.
		cboFolderPattern.setText("yyyy");
		
		cboFolderPattern.addKeyListener(new KeyAdapter() 
		{
			@Override
			public void keyPressed(KeyEvent e) 
			{
				String comboContent = cboFolderPattern.getText().trim();
				
				// Ctrl+Del removes a pattern only if it is not the separator line, lies before the
				// last 18 items and is present in the list. Because of this the default block and
				// its separator stay in place, which the Arrays.copyOf cut on exit depends on.
				if(comboContent.length() > 0 && e.keyCode == SWT.DEL && e.stateMask == SWT.CONTROL)
				{
					if(!comboContent.equals(Utils.cboFolderPatternDefaultItems[0]))
					{
						if(cboFolderPattern.getSelectionIndex() < cboFolderPattern.getItemCount() - 18)
						{
							if(Arrays.asList(cboFolderPattern.getItems()).contains(comboContent))
							{
								cboFolderPattern.remove(comboContent);
							}
						}
					}
				}
				else if(comboContent.length() > 0 && (e.keyCode == 66 || e.keyCode == 98) && e.stateMask == SWT.CONTROL)
				{
					// The regex "\\\\" matches one backslash, so "yyyy\MM" becomes "yyyy/MM".
					String newContent = comboContent.replaceAll("\\\\", "/");
					
					Utils.addItemToCombo(cboFolderPattern, newContent, true, false);
					cboFolderPattern.setText(newContent);
					
					// For "yyyy/MM" the last slash is at index 4 and the selection becomes (4,5),
					// which highlights just the slash. The length check is always true because
					// index is below the length. Without a slash the whole text is selected.
					int index = newContent.lastIndexOf("/");
					
					if(index != -1)
					{
						cboFolderPattern.setSelection(new Point(index,  newContent.length() >= index + 1 ? index + 1 : index));	
					}
					else
					{
						cboFolderPattern.setSelection(new Point(0,  newContent.length()));	
					}
				}
			}
		});		
		
		btnHelpPattern = new Button(compParameter, SWT.PUSH)
		{
			@Override
			protected void checkSubclass() {}
			@Override
			public String getText() { return "&P"; }
		};
		
		GridData gd_btnHelpPattern = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnHelpPattern.verticalIndent = 5;
		btnHelpPattern.setLayoutData(gd_btnHelpPattern);
		btnHelpPattern.setToolTipText("ALT-P - Hilfe Datums-Muster");
		btnHelpPattern.setImage(imageHelp);
		
		btnHelpPattern.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				try 
				{
				    // The PDF path is relative to the working directory; if the file is missing,
				    // the click does nothing.
				    File helpFile = new File("resources/helpPattern.pdf");
				
				    if(helpFile.exists())
						Desktop.getDesktop().open(helpFile);
				
				} catch (IOException e1) 
				{
				    e1.printStackTrace();
				}
			}
		});
		
		new Label(compParameter, SWT.NONE);
		
		chkAddReplaceNewFileName = new Button(compParameter, SWT.CHECK);
		chkAddReplaceNewFileName.setText("Datei &umbenennen");
		
		chkAddReplaceNewFileName.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// welche entspr. Objekte abschalten wg. chkAddReplaceNewFileName
				
				lblNewName.setEnabled(chkAddReplaceNewFileName.getSelection());
				lblRenameMode.setEnabled(chkAddReplaceNewFileName.getSelection());
				cboRenameMode.setEnabled(chkAddReplaceNewFileName.getSelection());
				cboNewName.setEnabled(chkAddReplaceNewFileName.getSelection());
				
				if(chkAddReplaceNewFileName.getSelection())
				{
					cboNewName.setFocus();
				}
			}
		});
		
		new Label(compParameter, SWT.NONE);
		
		lblNewName = new Label(compParameter, SWT.NONE);
		lblNewName.setEnabled(false);
		
		GridData gd_lblNewName = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewName.horizontalIndent = 5;
		lblNewName.setLayoutData(gd_lblNewName);
		lblNewName.setText("Neuer Name:");
		
		cboNewName = new Combo(compParameter, SWT.NONE);
		cboNewName.setEnabled(false);
		cboNewName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		addMouseHoverToolTipText(cboNewName);
		
		cboNewName.addFocusListener(new FocusAdapter() 
		{
			@Override
			public void focusLost(FocusEvent evt) 
			{
				String comboContent = cboNewName.getText().trim();
				
				if(comboContent.length() > 0)
				{
					Utils.addItemToCombo(cboNewName, comboContent, true, false);
					
					cboNewName.setText(comboContent);
				}
			}
		});
		
		cboNewName.addKeyListener(new KeyAdapter() 
		{
			@Override
			public void keyPressed(KeyEvent e) 
			{
				String toRemove = cboNewName.getText().trim();
				
				if (toRemove.length() > 0 && e.keyCode == SWT.DEL && e.stateMask == SWT.CONTROL && Arrays.asList(cboNewName.getItems()).contains(toRemove))
				{
	    			cboNewName.remove(toRemove);
	    		}
			}
		});
		
		// The saved name history is loaded only if its file exists.
		if(new File(fileToSerializeNewNamesAsString).exists())
		{
		   cboNewName.setItems(serializeGuiData.getDeserializedPaths("newFileName"));			
		}
		
		new Label(compParameter, SWT.NONE);
		
		lblRenameMode = new Label(compParameter, SWT.NONE);
		lblRenameMode.setEnabled(false);
		
		GridData gd_lblRenameMode = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblRenameMode.horizontalIndent = 5;
		lblRenameMode.setLayoutData(gd_lblRenameMode);
		lblRenameMode.setText("Ersetzen-Modus:");
		
		cboRenameMode = new Combo(compParameter, SWT.NONE);
		cboRenameMode.setEnabled(false);
		
		// The chosen text itself is passed as the mode to NewFileNameInfo, and profiles restore
		// the entry by index. Renaming or reordering these entries therefore changes what both the
		// rename step and saved profiles receive.
		cboRenameMode.setItems(new String[] 
		{
			"ERSETZEN ZÄHLER VORNE", 
			"ERSETZEN ZÄHLER HINTEN", 
			"ERSETZEN KEIN ZÄHLER",
			"VOR ALTEM NAMEN ZÄHLER VORNE", 
			"VOR ALTEM NAMEN ZÄHLER HINTEN", 
			"VOR ALTEM NAMEN KEIN ZÄHLER", 
			"NACH ALTEM NAMEN ZÄHLER VORNE", 
			"NACH ALTEM NAMEN ZÄHLER HINTEN", 
			"NACH ALTEM NAMEN KEIN ZÄHLER" 
		});
		
		cboRenameMode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Starts with the first mode selected, so getSelectionIndex is never -1 unless the user
		// types free text.
		cboRenameMode.select(0);
		
		addMouseHoverToolTipText(cboRenameMode);
		
		btnHelpNewName = new Button(compParameter, SWT.PUSH)
		{
			@Override
			protected void checkSubclass() {}
			@Override
			public String getText() { return "&H"; }
		};
		
		btnHelpNewName.setToolTipText("ALT-H - Hilfe MO");
		btnHelpNewName.setImage(imageHelp);
		
		btnHelpNewName.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				try 
				{
				    // Same relative-path handling as the pattern help: a missing PDF is ignored.
				    File helpFile = new File("resources/helpMo.pdf");
				
				    if(helpFile.exists())
				    {
				    	Desktop.getDesktop().open(helpFile);
				    }
				
				} catch (IOException e1) 
				{
				    e1.printStackTrace();
				}
			}
		});		
		
		new Label(compParameter, SWT.NONE);
		
		chkAlwaysOnTop = new Button(compParameter, SWT.CHECK);
		chkAlwaysOnTop.setText("&Immer im Vordergrund");
		// setAlwaysOnTop uses a Win32 call, so the checkbox is enabled only on Windows.
		chkAlwaysOnTop.setEnabled(Utils.isWinOs());		// aktuell nur von Windows unterstützt
		
		chkAlwaysOnTop.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				
			    // Applied immediately on each toggle; fillParametersFromProfile calls the same
			    // method after restoring the checkbox.
			    setAlwaysOnTop();
			}
		});
		
		new Label(compParameter, SWT.NONE);
		new Label(compParameter, SWT.NONE);
		
		lblLine = new Label(compParameter, SWT.SEPARATOR | SWT.HORIZONTAL);
		
		GridData gd_lblLine = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// The negative indent pulls the separator up against the row above.
		gd_lblLine.verticalIndent = -5;	
		lblLine.setLayoutData(gd_lblLine);
		
		new Label(compParameter, SWT.NONE);
		new Label(compParameter, SWT.NONE);
	
		chkRenameFiles = new Button(compParameter, SWT.CHECK);
		chkRenameFiles.setText("Datei&namen mit \"Ordner Muster\" versehen");
		
		chkRenameFiles.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{			
				// entspreched Radiobutons Prae- bzw. Suffix behandelnd bzw. gegebenenfalls abschalten
				
				rbPrefix.setEnabled(chkRenameFiles.getSelection());
				rbSuffix.setEnabled(chkRenameFiles.getSelection());
				
				if(chkRenameFiles.getSelection())
				{
					if(rbPrefix.getSelection())
					{
						rbPrefix.setFocus();
					}
					else
					{
						rbSuffix.setFocus();
					}
				}
			}
		});
		
		new Label(compParameter, SWT.NONE);
		new Label(compParameter, SWT.NONE);
		
		compRadioButtons = new Composite(compParameter, SWT.NONE);
		GridData gd_compRadioButtons = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		gd_compRadioButtons.minimumHeight = 15;
		gd_compRadioButtons.verticalIndent = -5;
		compRadioButtons.setLayoutData(gd_compRadioButtons);
		compRadioButtons.setLayout(new GridLayout(2, false));
		
		rbPrefix = new Button(compRadioButtons, SWT.RADIO);
		rbPrefix.setEnabled(false);
		GridData gd_rbPrefix = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_rbPrefix.horizontalIndent = 15;
		rbPrefix.setLayoutData(gd_rbPrefix);
		// The GridLayout of compRadioButtons sets bounds again whenever it lays out, so these
		// fixed bounds do not survive a layout.
		rbPrefix.setBounds(0, 0, 90, 16);
		rbPrefix.setText("Pr&äfix");
		
		rbSuffix = new Button(compRadioButtons, SWT.RADIO);
		// Suffix is the default choice; fillParametersFromProfile always selects exactly one of
		// the two radios.
		rbSuffix.setSelection(true);
		rbSuffix.setEnabled(false);
		rbSuffix.setText("Suffi&x");
	
		new Label(compParameter, SWT.NONE);
		new Label(compParameter, SWT.NONE);

		chkFileNameApertureShutterTime = new Button(compParameter, SWT.CHECK);
		GridData gd_chkFileNameApertureShutterTime = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_chkFileNameApertureShutterTime.verticalIndent = -5;	
		chkFileNameApertureShutterTime.setLayoutData(gd_chkFileNameApertureShutterTime);
		chkFileNameApertureShutterTime.setText("Verschlusszeit, Blende, ISO in Dateinamen &aufnehmen");
		
		new Label(compParameter, SWT.NONE);
		new Label(compParameter, SWT.NONE);

		chkRenameFilesOnly = new Button(compParameter, SWT.CHECK);
		chkRenameFilesOnly.setText("Nur &Dateien umbenennen ohne Ordner-Gruppierung");
		
		new Label(compParameter, SWT.NONE);
		new Label(compParameter, SWT.NONE);
		
		chkCopyFilesWithoutExifData = new Button(compParameter, SWT.CHECK);
		chkCopyFilesWithoutExifData.setText("Dateien &ohne Exif-Daten nach \"noExifData\" kopieren");
		
		new Label(compParameter, SWT.NONE);
		new Label(compParameter, SWT.NONE);
		
		chkMoveFiles = new Button(compParameter, SWT.CHECK);
		chkMoveFiles.setText("Dateien &verschieben");
		
		chkMoveFiles.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// In drag mode the delete-empty-folders option stays disabled whatever the move
				// state. Disabling it does not clear its checked state, which
				// fillParametersForGuiParameters still reads.
				if(!btnDragAndDrop.getSelection())
				{
					chkDeleteEmptyFolders.setEnabled(chkMoveFiles.getSelection());
				}
			}
		});
		
		new Label(compParameter, SWT.NONE);
		new Label(compParameter, SWT.NONE);

		chkDeleteEmptyFolders = new Button(compParameter, SWT.CHECK);
		chkDeleteEmptyFolders.setEnabled(false);
		
		GridData gd_chkDeleteEmptyFolders = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_chkDeleteEmptyFolders.horizontalIndent = 20;
		chkDeleteEmptyFolders.setLayoutData(gd_chkDeleteEmptyFolders);
		chkDeleteEmptyFolders.setText("&Leere Ordner bis Quellpfad löschen");
		
		new Label(compParameter, SWT.NONE);
		
		// Button-Komposite
		
		compActionButtons = new Composite(shell, SWT.NONE);
		
		GridData gd_compActionButtons = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_compActionButtons.minimumHeight = 111;
		gd_compActionButtons.minimumWidth = 427;
		
		compActionButtons.setLayoutData(gd_compActionButtons);
		compActionButtons.setLayout(new GridLayout(2, false));
		
		btnProfiles = new Button(compActionButtons, SWT.PUSH);
		btnProfiles.setTouchEnabled(false);
		btnProfiles.setSelection(false);
		btnProfiles.setGrayed(false);
		btnProfiles.setEnabled(true);
		
		GridData gd_btnProfiles = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_btnProfiles.minimumHeight = 33;
		gd_btnProfiles.horizontalIndent = 97;
		
		btnProfiles.setLayoutData(gd_btnProfiles);
		btnProfiles.setText("Parameter-Pro&file");
		btnProfiles.setToolTipText("ALT-F - Verwaltungsdialog der Profile");
		btnProfiles.setImage(imageProfile);
		
		// The current controls are snapshotted into guiParameters before the dialog opens, so
		// ProfilesGui can save them. The Utils profile slot is cleared to null first; a non-null
		// value after the modal dialog closes means a profile was chosen, and it is then applied
		// to the controls.
		btnProfiles.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				fillParametersForGuiParameters(false);
				Utils.setGuiParametersForProfile(null);
				
				ProfilesGui profiles = new ProfilesGui(shell, SWT.APPLICATION_MODAL | SWT.MIN | SWT.CLOSE, guiParameters);
				profiles.open();
				
				if(Utils.getGuiParametersForProfile() != null)
				{
					fillParametersFromProfile(Utils.getGuiParametersForProfile());
				}
			}
		});

		btnRunReorg = new Button(compActionButtons, SWT.NONE);
		btnRunReorg.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		
		GridData gd_btnRunReorg = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_btnRunReorg.minimumHeight = 33;

		btnRunReorg.setLayoutData(gd_btnRunReorg);
		btnRunReorg.setText("&Reorganisieren");
		
		btnRunReorg.setToolTipText("ALT-R - Reorganisation von Bilddateien starten");
		btnRunReorg.setImage(imageReorgSmall);
		
		// The pipeline is: split the name text, snapshot the parameters, validate, count files
		// through DirectoryInfoProgressBar, confirm, create the destination, then run
		// openProgressBar. Any failed check shows one message box and stops.
		btnRunReorg.addSelectionListener( new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				String sourceDirectory = cboSourcePath.getText().trim();
				String destDirectory = cboDestPath.getText().trim();
				String renamePattern = cboFolderPattern.getText().trim();
				boolean isMoveFiles = chkMoveFiles.getSelection();
				String newNamePattern  = cboNewName.getText().trim();
				
				newNameContentNoRegex = cboNewName.getText().trim();
				newNameContentRegex = "";

				// The regex part is taken only when the marker and both brackets are present. For
				// "A_$alterNameRegex[x]" the marker starts at index 2. Adding 16 skips the
				// 15-character marker and the "[" to reach index 18, and the substring up to the
				// last "]" (index 19) is "x". Removing "[x]" then leaves "A_$alterNameRegex". Both
				// strings hold the same trimmed text here, so mixing their indexes is consistent.
				if(newNameContentNoRegex.toLowerCase().contains("$alternameregex") &&
						   newNamePattern.contains("[") &&
						   newNamePattern.contains("]"))
				{				
					// zwischen den "[]" liegt der Regex
					
					newNameContentRegex = newNameContentNoRegex.substring(newNamePattern.toLowerCase().indexOf("$alternameregex") + 16, 
																         newNamePattern.lastIndexOf("]"));
					
					newNameContentNoRegex = newNameContentNoRegex.replace("[" + newNameContentRegex + "]", "");
				}
				
				// Runs after the split so guiParameters receives the freshly extracted regex.
				fillParametersForGuiParameters(false);
				
				File destDirAsFile = new File(destDirectory);
				isNotAllDirsCleaned = false;
			
				// The date part is the text between the first "{" and the first "}". For
				// "Harvard_{yyyy-MM-dd}_", indexOpen 8 becomes 9 and indexClose is 19, giving
				// "yyyy-MM-dd". If "}" comes before "{", newNamePattern keeps the whole name text
				// and is validated as it stands.
				if(newNameContentNoRegex.contains("{") && newNameContentNoRegex.contains("}"))
				{
				   // Ermitteln ob Muster vom folgendem Typ {yy-MM-dd} im newName enthalten (Bsp.: Harvard_{yyyy-MM-dd}_)
				
				   int indexOpen = newNameContentNoRegex.indexOf("{");
				   int indexClose = newNameContentNoRegex.indexOf("}");
				  
				   indexOpen = indexOpen + 1;  
				   
				   if(indexOpen < indexClose)
				   {
					   // Datumsanteil raus, z.B.: aus "{yyyy-MM-dd}" "yyyy-MM-dd"
					   
				       newNamePattern  = newNameContentNoRegex.substring(indexOpen, indexClose);				 
				   }
				}
				else
				{
					// With no braces there is no date part, so the name date check below is
					// skipped.
					newNamePattern = "";
				}
				
				// Checks run in a fixed order: name date pattern (only when renaming), then folder
				// pattern, then paths and name text. Only the first failure is reported.
				if(chkAddReplaceNewFileName.getSelection() && newNamePattern.length() > 0 && !Utils.isValidDate(newNamePattern)) 
				{ 
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		    		messageBox.setText("Datums-Muster \"Neuer Name\" fehlerhaft");
		    		messageBox.setMessage("Die in der Kombobox \"Neuer Name\" erfasste Zeichenkette ist fehlerhaft!\n"
		    							+ "\n"
		    							+ "Die Fotos können nicht reorganisiert werden.");

		    		messageBox.open();
				}
				else if(!Utils.isValidDate(renamePattern)) 
				{ 
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		    		messageBox.setText("Ordner-Datums-Muster fehlerhaft");
		    		messageBox.setMessage("Die in der Kombobox \"Ordner-Muster\" erfasste Zeichenkette ist leer oder fehlerhaft!\n"
		    							+ "\n"
		    							+ "Die Fotos können nicht reorganisiert werden.");
		    		
		    		messageBox.open();
				}
				else if( (!btnDragAndDrop.getSelection() && ((sourceDirectory == null) || (sourceDirectory.length() == 0) || (!new File(sourceDirectory).exists()))) || 
						(destDirectory == null) || (destDirectory.length() == 0) || (Utils.isWinOs() && !destDirectory.contains(":")) || !destDirectory.contains(File.separator) || 
						(renamePattern == null) || (renamePattern.length() == 0) || 
						(chkAddReplaceNewFileName.getSelection() && newNameContentNoRegex.length() == 0) ||
						(chkAddReplaceNewFileName.getSelection() && ((newNameContentNoRegex.chars().filter(num -> num == '{').count() > 1) || 
						                                             (newNameContentNoRegex.chars().filter(num -> num == '}').count() > 1) ))) 
				{ 
					MessageBox messageBox = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_ERROR | SWT.OK);
					messageBox.setText("Nicht alle Parameter erfasst bzw. inkorrekt erfasst!");
					
					messageBox.setMessage("Einer der zu erfassenden Parameter wurde nicht oder nicht korrekt gefüllt.\n"
										+ "\n"
										+ "-Mögliche Ursachen können sein:\n"
										+ "\t- Quell-, Zielpfad leer\n"
										+ "\t- Quell-, Zielpfad existieren nicht\n"
										+ "\t- \"Ordner Muster\" leer\n"
										+ "\t- Doppelpunkt in \"Ordner Muster\"\n"
										+ "\t- \"Neuer Name\" leer\n"
										+ "\t- Doppelter Datumsstring in \"Neuer Name\"\n"
										+ "\n"
										+ "Die Reorganisation kann nicht durchgeführt werden!");

				  messageBox.open();
				}
				else
				{
				   // The flag is cleared before the scan so a cancel left over from an earlier run
				   // cannot abort this one.
				   Utils.setIsDirInfoInterrupted(false);				   
				   // The object is not kept: the code reads the scan results from Utils right
				   // after construction, so the scan must be finished when the constructor
				   // returns.
				   @SuppressWarnings("unused")
				   DirectoryInfoProgressBar directoryInfoProgressBar = new DirectoryInfoProgressBar(shell.getDisplay(), guiParameters);
				   
				   
				   // A cancelled scan ends the click silently, without a message.
				   if(Utils.getIsDirInfoInterrupted())
				   {
					   return;
				   }
				   
				   DirectoryContentInfo dirContentInfo = Utils.getDirContentInfo();
				   // setScale(0, HALF_UP) rounds to whole bytes before dividing by one million
				   // (decimal MB). For 2,345,678.4 bytes this gives 2345678 and then 2.345678,
				   // shown as "2.35". The division needs no MathContext because dividing by a
				   // power of ten always terminates.
				   BigDecimal dirSize = dirContentInfo.getContentSize();
				   dirSize = dirSize.setScale(0, RoundingMode.HALF_UP);
				   dirSize = dirSize.divide(new BigDecimal("1000000"));
				   int numberOfFiles = dirContentInfo.getFileCount();				   

				   // No counted files means there is nothing to do, so only an information box is
				   // shown.
				   if(numberOfFiles == 0)
				   {
		    			MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		    			messageBox.setText("Keine Bilddateien mit Exif-Daten gefunden");
		    			messageBox.setMessage("Es wurden keine Bilddateien mit Exif-Daten gefunden.\n" + 
		    									"\n" + 
		    								  "Somit kann keine Reorganisation durchgeführt werden.");

		    			messageBox.open();
				   }
				   else if(isMoveFiles)
				   {
					    MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES | SWT.NO | SWT.CANCEL);
					    messageBox.setText("Dateien tatsächlich verschieben?");
					    messageBox.setMessage("Die Option des Verschiebens der Dateien\n" +
					    		              "wurde gewählt!\n" +
					    					  "\n" +
					    		              "Anzahl zu reorganisierender Bild-Dateien: " + decimalFormat.format(numberOfFiles) + "." +
					    					  "\nGröße: ca. " + decimalFormatSize.format(dirSize) + " MB." + 
					    		              "\n\n" +
					    					  (numberOfFiles == 1 ? "Soll das Foto " : "Sollen die Fotos ") + 
					    					  "tatsächlich verschoben werden?");

					    if(messageBox != null && messageBox.open() == SWT.YES)
					    {
					       // A missing destination is created together with any missing parents. A
					       // failure is only printed, and the progress bar still starts.
					       if(!destDirAsFile.exists())
						   {
							  try 
							  {
								FileUtils.forceMkdir(destDirAsFile);
							  } catch (IOException e1) 
							  {
								e1.printStackTrace();
							  }
						   }
						   
						   openProgressBar(guiParameters, numberOfFiles);
					    }
				   }
				   else
				   {
					    MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					    messageBox.setText("Dateien reorganisieren?");
					    
					    String dirSizeAsString = "Größe: ca. " + decimalFormatSize.format(dirSize) + " MB.";
					    
					    if(dirSize == null)
					    {
					    	dirSizeAsString = "Größe der Bilder konnte nicht ermittelt werden.";
					    }
					    
					    messageBox.setMessage("Anzahl zu reorganisierender Bild-Dateien: " + decimalFormat.format(numberOfFiles) + "." +
					    					  "\n" + dirSizeAsString +
					    					  "\n" + 
					    					  "\n" + 
					    					  (numberOfFiles == 1 ? "Soll das Foto " : "Sollen die Fotos ") + 
					    					  "nun reorganisiert werden?");

					    if(messageBox != null && messageBox.open() == SWT.YES)
					    {
						   // Same destination creation as in the move branch.
						   if(!destDirAsFile.exists())
						   {
							  try 
							  {
								FileUtils.forceMkdir(destDirAsFile);
							  } catch (IOException e1) 
							  {
								e1.printStackTrace();
							  }
						   }
						   
						   openProgressBar(guiParameters, numberOfFiles);
					   }
					}				   				   
				 }
			  }
		});
	
		btnUndo = new Button(compActionButtons, SWT.PUSH)
		{
			@Override
			protected void checkSubclass() {}
			@Override
			public String getText() { return "&G"; }
		};
		
		GridData gd_btnUndo = new GridData(SWT.RIGHT, SWT.FILL, false, true, 1, 1);
		gd_btnUndo.minimumHeight = 33;
		
		btnUndo.setLayoutData(gd_btnUndo);
		btnUndo.setImage(imageUndo);
		btnUndo.setToolTipText("ALT-G - Aktionen rückgängig machen");
	
		btnUndo.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Marks the shared parameters as an undo action before the dialog opens.
				guiParameters.setIsUndoAction(true);
				
				UndoGui undoGui = new UndoGui(shell, SWT.APPLICATION_MODAL | SWT.MIN);
				// A null result means the dialog closed without choosing anything, and nothing
				// happens.
				UndoData undoData = undoGui.open();
				
				if(undoData != null)
				{	
					int numberOfFiles = undoData.getFilesForUndoAction().size();
					
					// An empty undo buffer only gets an information box; otherwise the user
					// confirms with the file count, "einer Datei" for one file and the number for
					// more.
					if(numberOfFiles == 0)
					{
		    			MessageBox messageBoxNoUndo = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		    			messageBoxNoUndo.setText("Rückgängig");
		    			messageBoxNoUndo.setMessage("Es befinden sich 0 Dateien im Rückgängig-Puffer.\n" +
		    				                        "Rückgängig nicht möglich!");

		    			messageBoxNoUndo.open();
					}
					else
					{
						MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
						messageBox.setText("Rückgängig");
						
						messageBox.setMessage("Soll die letzte Aktion (bestehend aus "
								              + 
								              (numberOfFiles == 1 ? " einer Datei) " : (numberOfFiles + " Dateien) "))
								              +
								              "rückgängig gemacht werden");
						
						if(messageBox != null && messageBox.open() == SWT.YES)
						{
						   openUndoProgressBar(undoData.getFilesForUndoAction(), numberOfFiles);
						}
					}
				}
			}
		});		
		
		btnExit = new Button(compActionButtons, SWT.NONE);
		btnExit.setToolTipText("ALT-B - Anwendung beenden");
		GridData gd_btnExit = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_btnExit.minimumHeight = 33;
		btnExit.setLayoutData(gd_btnExit);
		btnExit.setText("&Beenden");
		btnExit.setImage(imageExit);
		
		btnExit.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// System.exit below ends the JVM without closing the shell, so the shellClosed
				// listener never runs on this path and the same state is saved here explicitly.
				serializeGuiData.serializePaths(cboSourcePath.getItems(), "sourcePath");
				serializeGuiData.serializePaths(cboDestPath.getItems(), "destPath");
				serializeGuiData.serializePaths(cboNewName.getItems(), "newFileName");
				
				// The separator item must stay in the list. Without it indexOf returns -1 and
				// Arrays.copyOf throws NegativeArraySizeException, which is why the Ctrl+Del
				// handler refuses to remove it.
				String[] cboFolderPatternItems = cboFolderPattern.getItems();
				// Cuts the list at the separator line that starts the default block, so only the
				// entries in front of the defaults are written; serializePaths appends them again.
				cboFolderPatternItems = Arrays.copyOf(cboFolderPatternItems, cboFolderPattern.indexOf(Utils.cboFolderPatternDefaultItems[0]));

				serializeGuiData.serializePaths(cboFolderPatternItems, "folderPattern");
				
				// Position MO-App
				
				serializeGuiData.serializeAppPosition(new Integer[] {shell.getBounds().x, 
																shell.getBounds().y, 
																shell.getSize().x, 
																shell.getSize().y});
				
				System.exit(0);
			}
		});
		
		// Drag and Drop (bei neuem Drop werden alte Drop-Items nicht gelöscht)
		
		DropTarget dropTargetSourcePath = new DropTarget(cboSourcePath, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
	    DropTarget dropTargetDestPath = new DropTarget(cboDestPath, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
	    DropTarget dropTargetShell = new DropTarget(shell, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
	    
	    // With FileTransfer, event.data is a String array of absolute paths.
	    final FileTransfer fileTransfer = FileTransfer.getInstance();
	    Transfer[] types = new Transfer[] {fileTransfer};
	    
	    dropTargetSourcePath.setTransfer(types);
	    dropTargetDestPath.setTransfer(types);
	    dropTargetShell.setTransfer(types);	    
	    
	    dropTargetSourcePath.addDropListener(new DropTargetAdapter() {
	    	
			@Override
			public void drop(DropTargetEvent event) 
			{
				if (fileTransfer.isSupportedType(event.currentDataType)) 
				{
				   // Only the first dropped path is used, and only if it is a directory; any other
				   // drop onto the combo is ignored.
				   String[] files = (String[])event.data;
				   File maybeDirectory = new File(files[0]);
				   
				   if(maybeDirectory.isDirectory())
				   {
					   // ggf. altes Verzeichnis + Unterverzeichnis durch neues Verzeichnis ersetzen
					   
					   Utils.addItemToCombo(cboSourcePath, files[0], true, false);
					   cboSourcePath.setText(files[0]);
				   }				   
				}
			}
		});	    
	    
	    dropTargetDestPath.addDropListener(new DropTargetAdapter() {
	    	
			@Override
			public void drop(DropTargetEvent event) 
			{
				if (fileTransfer.isSupportedType(event.currentDataType)) 
				{
					   // Same rule as the source combo: only a first path that is a directory is
					   // taken.
					   String[] files = (String[])event.data;
					   File maybeDirectory = new File(files[0]);
					   
					   if(maybeDirectory.isDirectory())
					   {
						   // ggf. altes Verzeichnis + Unterverzeichnis durch neues Verzeichnis ersetzen
						   
						   Utils.addItemToCombo(cboDestPath, files[0], true, false);
						   cboDestPath.setText(files[0]);
					   }
				}
			}
		});
	    
	    dropTargetShell.addDropListener(new DropTargetAdapter() {
	    	
			@Override
			public void drop(DropTargetEvent event) 
			{		
				String[] files = (String[])event.data;
				
				// A single file ending in ".profile" switches the whole drop into profile import,
				// whatever else was dropped.
				boolean isContainingProfileFile = Arrays.asList(files).stream().anyMatch(x -> (x.endsWith(".profile")));
				
				// An exif-list drop is exactly one non-directory, non-profile file dropped while
				// drag mode is off. Any other drop with drag mode off falls into the error box
				// below.
				boolean isExifListDrop = !isContainingProfileFile && !btnDragAndDrop.getSelection() && !new File(files[0]).isDirectory() && files.length == 1;
				
				if (isContainingProfileFile || isExifListDrop || btnDragAndDrop.getSelection()) 
				{
					if (fileTransfer.isSupportedType(event.currentDataType)) 
					{
						if (isContainingProfileFile) 
						{
							// es wurde eine Profil-Exportdatei Drag-And-Droppt (hoffentlich)
							
							for(String profileFile : files)
							{	
								// Kopieren der sich in der Drop Liste befindlichen Dateien
								
								try 
								{
									// The profile directory is created on first import.
									if(!new File(Utils.pathToSerializeProfile).exists())
									{
										FileUtils.forceMkdir(new File(Utils.pathToSerializeProfile));
									}
									
									File droppedProfileFile = new File(profileFile);
									
									// Every dropped file is checked, and only files whose content
									// contains the GuiParameters class name are copied; the others
									// are skipped without notice.
									if(Utils.getFileContentAsString(droppedProfileFile).contains("de.melvofen.mo.GuiParameters"))
									{
										// Schutz vor ungewollten Profil-Einbindungen
										
										File destFile = new File(Utils.pathToSerializeProfile + File.separator + droppedProfileFile.getName());
										// The target is passed through
										// Utils.getRenamedExistingFile, and the profile is copied
										// to whatever file that returns.
										File dropProfileRenamedIfExists = Utils.getRenamedExistingFile(destFile,2 , '0', "");										
										FileUtils.copyFile(droppedProfileFile, dropProfileRenamedIfExists);
									}
								}
								catch (IOException e) 
								{
									e.printStackTrace();
								}
							}

							// Profile imports end here, so the drag-and-drop count label is not
							// touched.
							return;
						}
						
						// Bildersammlung starten aktiviert bzw. Einzelbild direkt in Drag-And-Drop-Steuerelement ablegen
						
						Collection<File> fileCollection = null;
						
						// An exif-list drop clears its collection and refills it with this one
						// file. In drag mode the existing collection is kept and extended, so
						// repeated drops accumulate.
						if(isExifListDrop)
						{
						   Utils.clearExifDataDropFileCollection();	
						   fileCollection = Utils.getExifDataDropFileCollection();
						}
						else
						{
						   fileCollection = Utils.getDragAndDropFileCollection();	
						}						
						
					    // Both flags make sure the recursion question is asked at most once per
					    // drop. Yes sets isTakeSubfolder, so later folders recurse without asking.
					    // No sets isQuestionAnsweredWithNo, which leaves messageBox null, so later
					    // folders take only their first level.
					    boolean isTakeSubfolder = false;
					    boolean isQuestionAnsweredWithNo = false;
		
					    for(String fileAsString : files)
					    {   
					      MessageBox messageBox = null;
					      File file = new File(fileAsString);
					    
					      if(file.isDirectory())
					      {
							// Verzeichnis mit Unterverzeichnissen rekursiv inkl. deren Bilddaten in Collection laden oder nur in Collection erste Ebene inkl. deren Bilddaten
					    	  
							if(!isTakeSubfolder && !isQuestionAnsweredWithNo)
							{
							   messageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					           messageBox.setText("Ordner rekursiv einbinden?");
					           messageBox.setMessage("Es wurde ein Ordner im Drag-And-Drop-Modus ausgewählt!\n" + 
								    		                "\n" +
							                            "Soll dieser mit allen Unterordnern eingefügt werden?" + 
							                            "\n\n" + "Bei \"Nein\" wird nur die erste Ordnerebene eingefügt." );
							}

							File[] allFiles = null;

						    if(isTakeSubfolder || (messageBox != null && messageBox.open() == SWT.YES))  
						    {
								isTakeSubfolder = true;
								// A null extension filter with recursive set to true makes
								// FileUtils.listFiles return every file below the folder.
								// Arrays.copyOf turns the Object array into a File array.
								Object[] allFilesAsObjectArray = FileUtils.listFiles(file, null, true).toArray();
								allFiles = Arrays.copyOf(allFilesAsObjectArray, allFilesAsObjectArray.length, File[].class);
						    } 
						    else
							{
								isQuestionAnsweredWithNo = true;
								// Only the folder's direct entries; subfolders among them are
								// dropped by the extension check below unless their names happen
								// to match.
								allFiles = file.listFiles();
							}
							
							for(File fileInDir : allFiles)
							{
								if(fileInDir.exists())
								{
								   // Only extensions accepted by Utils.hasFileCorrectExtension
								   // enter the collection; other files are ignored.
								   if(Utils.hasFileCorrectExtension(FilenameUtils.getExtension(fileInDir.getName())))
								   {
								      fileCollection.add(fileInDir);
								   }
								}
							}
						  }
					      else
					      {
					    	// ansonsten einfach Datei für Drag-And-Drop in entspr. Collection hinterlegen

					    	if(file.exists())
					    	{
								if(Utils.hasFileCorrectExtension(FilenameUtils.getExtension(file.getName())))
								{
								   fileCollection.add(file);
									
								   // A single accepted file triggers a parameter snapshot and a
								   // directory-info run with isShowExifList requested.
								   // fillGuiParameters keeps that flag only when drag mode is off,
								   // so in drag mode the file is merely collected.
								   if(files.length == 1)
								   {
 									   // Summary des GuiParameters (= aktueller Stand der Gui) befüllen
									   
									   fillParametersForGuiParameters(true);
									   
									   @SuppressWarnings("unused")
									   DirectoryInfoProgressBar directoryInfoProgressBar = new DirectoryInfoProgressBar(shell.getDisplay(), guiParameters);
								   }
									
								   // From here on fileCollection refers to the drag-and-drop
								   // collection, and that collection's size is what the label
								   // below reports.
								   fileCollection = Utils.getDragAndDropFileCollection();
							    }						    		
					    	}
					      }
					    }

					    // One file reads "1 Bilddatei"; any other count is locale-formatted with
					    // the plural "Bilddateien".
					    btnDragAndDropCount.setText("Drag-And-Drop: " + (fileCollection.size() == 1 ? "1 Bilddatei" : (decimalFormat.format(fileCollection.size()) + " Bilddateien")));
					}
				}
				else
				{
					MessageBox fileNoDropActiveMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					fileNoDropActiveMessage.setText("Drag-And-Drop-Aktion");
					fileNoDropActiveMessage.setMessage("Drag-And-Drop-Modus nicht aktiv!\n" + 
		    		                     			   "Es wurden keine Dateien hinzugefügt.");

					fileNoDropActiveMessage.open();
				}	
			}
		});
	    
	    btnDragAndDropCount = new Button(compActionButtons, SWT.PUSH)
	    {
			@Override
			protected void checkSubclass() {}
			@Override
			public String getText() { return "&E"; }
		};
		
		// Spans two columns and two rows under the action buttons; it stays hidden until drag mode
		// is switched on.
		GridData gd_btnDragAndDropCount = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2);
		gd_btnDragAndDropCount.minimumHeight = 20;
		gd_btnDragAndDropCount.horizontalIndent = 98;
		btnDragAndDropCount.setLayoutData(gd_btnDragAndDropCount);
		btnDragAndDropCount.setFont(SWTResourceManager.getFont("Segoe UI", 7, SWT.BOLD));
		btnDragAndDropCount.setVisible(false);
		btnDragAndDropCount.setText("Drag-And-Drop: 0 Bilddateien");
		
		btnDragAndDropCount.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				Collection<File> dragFiles = Utils.getDragAndDropFileCollection();
				
				// An empty buffer makes the click do nothing. Otherwise, after a Yes, the files
				// are sorted by absolute path, listed under a heading with the current time and
				// count, written to Utils.fileTmpDragAndDropFiles and opened.
				if(dragFiles.size() > 0)
				{
		    			MessageBox showDragAndDropFilesMessage = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		    			showDragAndDropFilesMessage.setText("Drag-And-Drop-Puffer zeigen");
		    			showDragAndDropFilesMessage.setMessage("Sollen die Bilddateien im Drag-And-Drop-Puffer nun gezeigt werden?\n" 
		    	                                             + "\n"
		    	                                             + "Abhängig von der Größe des Puffers kann dies einige Zeit in Anspruch nehmen.");
		    			
		    			if(showDragAndDropFilesMessage != null && showDragAndDropFilesMessage.open() == SWT.YES)
		    			{
		    				List<File> list = new ArrayList<File>(dragFiles);
		    				Date now = new Date();
		    				
		    				list.sort((o1, o2) -> o1.getAbsolutePath().compareTo(o2.getAbsolutePath()));
		    				
		    				String sortedFilesAsString = "Momentaner Inhalt (Stand vom " + dateFormat.format(now) + ") des Drag-And-Drop-Puffers mit " + decimalFormat.format(dragFiles.size()) +" Bilddatei"+ (dragFiles.size() == 1 ? "" : "en") + ":\n\n";		    				
		    				
		    				
		    				for(File file : list)
		    				{
		    					sortedFilesAsString += file.getAbsolutePath() + "\n";
		    				}
		    				
		    				Utils.writeDataToFileAndOpen(Utils.fileTmpDragAndDropFiles, sortedFilesAsString);
		    			}
				}
			}
		});

		
		new Label(compActionButtons, SWT.NONE);
		new Label(compActionButtons, SWT.NONE);
		
		// Listener für Dispose-Fenster
		
		shell.addShellListener(new ShellAdapter() 
		{
			@Override
			public void shellClosed(ShellEvent e) 
			{
				serializeGuiData.serializePaths(cboSourcePath.getItems(), "sourcePath");
				serializeGuiData.serializePaths(cboDestPath.getItems(), "destPath");
				serializeGuiData.serializePaths(cboNewName.getItems(), "newFileName");
				// Like the Exit button, this writes the folder-pattern items in front of the
				// default block, which serializePaths appends again.
				serializeGuiData.serializePaths(Arrays.copyOf(cboFolderPattern.getItems(), cboFolderPattern.indexOf(Utils.cboFolderPatternDefaultItems[0])), "folderPattern");		
				
				// Position MO-App
				
				serializeGuiData.serializeAppPosition(new Integer[] {shell.getBounds().x, 
																shell.getBounds().y, 
																shell.getSize().x, 
																shell.getSize().y});
			}
		});
		
		// Pressing Enter in the window triggers the reorganise button.
		shell.setDefaultButton(btnRunReorg);	
		
		// Größe + Position Gui
		
		Integer[] position = null;
		
		if(new File(fileToSerializeAppPosition).exists())
		{
			position = serializeGuiData.getDeserializedAppPosition();
		}
		
		// In both branches this scale-dependent size replaces the minimum size set when the shell
		// was created.
		int[] xySize = Utils.getScaleDependentSize("MoGui");	
		
		// Saved bounds are used only when exactly four values were read; otherwise the window gets
		// the scale-dependent size and is centred on the primary monitor.
		if(position != null && position.length == 4)
		{
			shell.setMinimumSize(new Point(xySize[0], xySize[1]));
			shell.setSize(position[2], position[3]);
			shell.setLocation(position[0], position[1]);
		}
		else
		{	
			shell.setMinimumSize(new Point(xySize[0], xySize[1]));
			shell.setSize(xySize[0], xySize[1]);		
			
			centerGuiOnScreen(shell);
		}
	}

	/**
	 * Startet den Fortschrittsbalken
	 * 
	 * @param guiParameters	der GuiParameters mit dem aktuellen Stand der Gui
	 * @param numberOfFiles	die Anzahl der im Verzeichnis befindlichen Bilddateien
	 */
	
	private void openProgressBar(GuiParameters guiParameters, int numberOfFiles) 
	{
		// The interrupt flag is cleared first so a cancel from an earlier run is not reported
		// again. showSummary is called right after construction and reads the processed count and
		// interrupt flag from Utils, so the reorganisation must be finished when the constructor
		// returns.
		Utils.setIsReorgInterrupted(false);
		@SuppressWarnings("unused")
		ReorgProgressBar reorgProgressBar = new ReorgProgressBar(shell.getDisplay(), guiParameters, getNewFileNameInfo(), numberOfFiles);
		showSummary(numberOfFiles);
	}
	
	/**
	 * Startet den Fortschrittsbalken für die Rückgängig-Aktion
	 * 
	 * @param numberOfFiles	die Anzahl der im Rückgängig befindlichen Bilddateien
	 */
	
	private void openUndoProgressBar(HashMap<File, File> filesForUndoAction, int numberOfFiles) 
	{
		// Both flags are cleared, because the undo run and the message below read them.
		Utils.setIsReorgInterrupted(false);
		Utils.setIsUndoInterrupted(false);
		
		@SuppressWarnings("unused")
		ReorgProgressBarUndoAction reorgProgressBarUndoAction = new ReorgProgressBarUndoAction(shell.getDisplay(), filesForUndoAction, numberOfFiles);
		
		MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		messageBox.setText("Rückgängig abgeschlossen");
		// A cancel or a file that could not be moved back leaves the undo incomplete.
		messageBox.setMessage("Rückgängig-Aktion abgeschlossen" + (Utils.getIsUndoInterrupted() ? " (jedoch nicht vollständig)." : "."));

		messageBox.open();
	}
	
	/**
	 * Zeigt eine Zusammenfassung nach der Reorganisation an
	 */
	
	public void showSummary(int numberOfFiles)
	{
		// The summary text takes the interrupt flag, processed count and per-extension maps from
		// the static state left by the last run.
		String interruptAddition = Utils.getIsReorgInterrupted() ? " (jedoch vorzeitig abgebrochen)." : ".";
		int reorgFileNumber = Utils.getFileNumberReorganized();  
		String extensionSummary = "";
		String notAllDirsCleaned = "";				
		
		// A null accepted map leaves the whole section out, while an empty map prints a single "0"
		// line.
		if(FileSummary.getExtensionAcceptedFilesCount() != null)
		{
			extensionSummary += "Anzahl reorganisierter Dateien:\n\n";
			
			if(FileSummary.getExtensionAcceptedFilesCount().keySet().size() != 0)
			{
				for(String extension : FileSummary.getExtensionAcceptedFilesCount().keySet())
				{
					extensionSummary += "\t" + extension + " :" + "\t" + decimalFormat.format(FileSummary.getExtensionAcceptedFilesCount().get(extension)) + "\n";				
				}
			}
			else
			{
				extensionSummary += "\t0\n";
		
			}
		}
		
		// The rejected section appears only when at least one extension has rejected files.
		if(FileSummary.getExtensionRejectedFilesCount() != null && FileSummary.getExtensionRejectedFilesCount().size() > 0)
		{
			extensionSummary += "\n\n" + 
							     "Anzahl nicht reorganisierter Dateien aufgrund fehlender Exif-Daten oder eines Fehlers in der Verarbeitung:\n\n";
			
			for(String extension : FileSummary.getExtensionRejectedFilesCount().keySet())
			{
				extensionSummary += "\t" + extension + " :" + "\t" + decimalFormat.format(FileSummary.getExtensionRejectedFilesCount().get(extension)) + "\n";				
			}		
		}

		if(isNotAllDirsCleaned)
		{
			notAllDirsCleaned += "\n\n" + "Anmerkung:\n" 
									    + "Es konnten nicht alle Zielverzeichnise gelöscht werden!\n" 
									    + "Der Grund hierfür können noch geöffnete Dateien im Zielverzeichnis sein.";
		}
		
		// Singular and plural forms depend on the counts. With 3 of 5 the line reads "Es wurden
		// insgesamt 3 Dateien von 5 Dateien verarbeitet."; with 1 it reads "Es wurde insgesamt 1
		// Datei von ...".
		String message =  "Die Exif-Reorganisation wurde abgeschlossen" + interruptAddition + "\n" + 
				"\n" +
				"Es wurde" + (reorgFileNumber == 1 ? " " : "n ") + 
				"insgesamt " + decimalFormat.format(reorgFileNumber) + " Datei" + (reorgFileNumber == 1 ? " " : "en ") + 
				"von " + 
				decimalFormat.format(numberOfFiles) + (numberOfFiles == 1 ? " Datei " : " Dateien ") + 
				"verarbeitet." +
				"\n" + 
				"\n" + "Zusammenfassung:" +
				"\n" + 
				"\n" + 
				extensionSummary + (notAllDirsCleaned.length() > 0 ? notAllDirsCleaned : "");

		MessageBox summaryMessage = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		// The drag-mode flag comes from guiParameters as it was filled before the run, not from
		// the toggle button.
		boolean isDragAndDrop = guiParameters.getIsDragAndDropMode();
		summaryMessage.setText("Exif-Reorganisation durchgeführt");
		
		// In drag mode the box is rebuilt with Yes/No so the user can clear the collection; only
		// Yes clears it and resets the count label.
		if(isDragAndDrop)
		{
		    // Entfernen Drag-And-Drop-Steuerelement-Inhalt, wenn Wunsch -> summaryMessage mit zusätzlichem MessageBox.YES | SWT.NO
		    
			summaryMessage = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.YES | SWT.NO);
			summaryMessage.setText("Exif-Reorganisation durchgeführt");
		    message += "\n"+ "\n" + "Soll die Drag-And-Drop-Bildersammlung geleert werden?";
			summaryMessage.setMessage(message);
			
			if(summaryMessage.open() == SWT.YES)
			{
			   Utils.clearDragAndDropFileCollection();
			   btnDragAndDropCount.setText("Drag-And-Drop: 0 Bilddateien");
			}
		}
		else
		{
		   // nur MessageBox.OK
			
		   summaryMessage.setMessage(message);
		   summaryMessage.open();
		}
	}
	
	/*
	 * fügt Mouse hover Tooltip zu (Combo)
	 */
	
	private void addMouseHoverToolTipText(Combo comboToAddToolTipText) 
	{
		// The tooltip is reset to the current text on every hover, so long paths that do not fit
		// the field can still be read in full.
		comboToAddToolTipText.addMouseTrackListener(new MouseTrackAdapter() 
		{
		   @Override
		   public void mouseHover(MouseEvent e) 
		   {
		      super.mouseHover(e);
		      comboToAddToolTipText.setToolTipText(comboToAddToolTipText.getText());
		   }
	   });
	}
	
	/**
	 * liefert die NewFileNameInfo mit dem aktuellen Stand der Gui
	 * 
	 * @return NewFileNameInfo
	 */
	
	private NewFileNameInfo getNewFileNameInfo()
	{
		// Without renaming, an empty NewFileNameInfo is returned. With renaming, the mode text and
		// the name text with the bracketed regex part already removed by the last reorganise click
		// are passed on.
		NewFileNameInfo newFileNameInfo = new NewFileNameInfo();
		
		if(chkAddReplaceNewFileName.getSelection())
		{
			newFileNameInfo.setIsGiveNewFileName(true);
			newFileNameInfo.setMode(cboRenameMode.getText());
			newFileNameInfo.setNewFileName(newNameContentNoRegex);
		}
		
		return newFileNameInfo;
	}
	
	/**
	 * füllt die GuiParameters mit dem aktuellen Stand der Gui
	 * 
	 * der Parameter isShowExifList wird nur übergeben, wenn man mit Drag-And-Drop agiert
	 */

	private void fillParametersForGuiParameters(boolean isShowExifList)
	{
		// Reads every control as it is now, including disabled ones, so a checkbox that is checked
		// but disabled is still passed on.
		String sourceDirectory = cboSourcePath.getText().trim();
		String destDirectory = cboDestPath.getText().trim();
		String renamePattern = cboFolderPattern.getText().trim();
		boolean isRenameFiles = chkAddReplaceNewFileName.getSelection();
		boolean isAdditionToSuffix = rbSuffix.getSelection();
		boolean isMoveFiles = chkMoveFiles.getSelection();		
		boolean isDeleteEmptySourceDirs = chkDeleteEmptyFolders.getSelection();
		boolean isPrefix = rbPrefix.getSelection();
		boolean isMoveFileWithoutExifToFolder = chkCopyFilesWithoutExifData.getSelection();
		boolean isRenameFilesOnly = chkRenameFilesOnly.getSelection();
		boolean isAdditionToFileName = chkRenameFiles.getSelection();
		boolean isAddApertureAndShutterTime = chkFileNameApertureShutterTime.getSelection();
		boolean isDragAndDropMode = btnDragAndDrop.getSelection();
		boolean isAlwaysOnTop = chkAlwaysOnTop.getSelection();
		
		int fileNameReplaceModeIndex = cboRenameMode.getSelectionIndex();
		String nameReplaceModeName = cboRenameMode.getText().trim();
		// The full name text, regex part included, goes into newName, and the extracted regex
		// travels separately as alterNameRegex.
		String newName = cboNewName.getText().trim();
		
		// The drag-and-drop collection is passed exactly as Utils returns it.
		fillGuiParameters(sourceDirectory, destDirectory, renamePattern, isRenameFiles, isPrefix, isMoveFiles,	isAdditionToFileName, isAdditionToSuffix,
		                  isMoveFileWithoutExifToFolder, isRenameFilesOnly, isAddApertureAndShutterTime, Utils.getDragAndDropFileCollection(), 
		                  isDragAndDropMode, newName, fileNameReplaceModeIndex, isAlwaysOnTop, nameReplaceModeName, isDeleteEmptySourceDirs, isShowExifList, newNameContentRegex);
	}
	
	/**
	 * füllt die Gui mit Parametern des GuiParameters eines Profils
	 * 
	 * @param guiParametersFromProfile	Referenz auf das Parameter-GuiParameters-Objekt
	 */
	
	private void fillParametersFromProfile(GuiParameters guiParametersFromProfile)
	{
		// Each restored path or text is added to its combo history first and then shown, the same
		// way user input is handled.
		Utils.addItemToCombo(cboSourcePath, guiParametersFromProfile.getSourceDirectory(), true, false);
		cboSourcePath.setText(guiParametersFromProfile.getSourceDirectory());
		
		Utils.addItemToCombo(cboDestPath, guiParametersFromProfile.getDestDirectory(), true, false);
		cboDestPath.setText(guiParametersFromProfile.getDestDirectory());
		
		btnDragAndDrop.setSelection(guiParametersFromProfile.getIsDragAndDropMode());
		// Applies the same enabling rule as the drag-mode toggle and the move checkbox handler.
		chkDeleteEmptyFolders.setEnabled(!guiParametersFromProfile.getIsDragAndDropMode() && guiParametersFromProfile.getIsMoveFiles());

		btnResetDragAndDropFiles.setEnabled(guiParametersFromProfile.getIsDragAndDropMode());
		
		// Mirrors what the drag-mode toggle handler does, because setSelection on the button does
		// not fire its selection listener.
		if(guiParametersFromProfile.getIsDragAndDropMode())
		{	
			cboSourcePath.setEnabled(false);
			lblQuellpfad.setEnabled(false);
			btnDirChooserSource.setEnabled(false);
			btnDragAndDropCount.setText("Drag-And-Drop: " + (Utils.getDragAndDropFileCollection().size() == 1 ? "1 Bilddat&ei" : (Utils.getDragAndDropFileCollection().size() + " Bilddateien")));
			btnDragAndDropCount.setVisible(true);
		}
		else
		{
			cboSourcePath.setEnabled(true);
			lblQuellpfad.setEnabled(true);
			btnDirChooserSource.setEnabled(true);
			btnDragAndDropCount.setVisible(false);
		}
		
		Utils.addItemToCombo(cboFolderPattern, guiParametersFromProfile.getRenamePattern(), true, false);
		cboFolderPattern.setText(guiParametersFromProfile.getRenamePattern());
		
		chkAddReplaceNewFileName.setSelection(guiParametersFromProfile.getIsRenameFiles());
		
		lblNewName.setEnabled(chkAddReplaceNewFileName.getSelection());
		lblRenameMode.setEnabled(chkAddReplaceNewFileName.getSelection());
		
		cboNewName.setEnabled(guiParametersFromProfile.getIsRenameFiles());
		cboRenameMode.setEnabled(guiParametersFromProfile.getIsRenameFiles());
		
		chkRenameFiles.setSelection(guiParametersFromProfile.getIsAdditionToFileName());
		rbPrefix.setEnabled(guiParametersFromProfile.getIsAdditionToFileName());
		rbSuffix.setEnabled(guiParametersFromProfile.getIsAdditionToFileName());
	
		Utils.addItemToCombo(cboNewName, guiParametersFromProfile.getNewName(), true, false);
		cboNewName.setText(guiParametersFromProfile.getNewName());
		// The mode is restored by index, so it depends on the order of the entries in
		// cboRenameMode.
		cboRenameMode.select(guiParametersFromProfile.getFileNameReplaceModeIndex());

		rbSuffix.setSelection(guiParametersFromProfile.getIsAdditionToSuffix());
		// Exactly one of the two radios ends up selected: prefix is the inverse of suffix.
		rbPrefix.setSelection(!guiParametersFromProfile.getIsAdditionToSuffix());

		chkRenameFilesOnly.setSelection(guiParametersFromProfile.getIsRenameFilesOnly());
		chkFileNameApertureShutterTime.setSelection(guiParametersFromProfile.getIsAddApertureShutterTime());
		chkCopyFilesWithoutExifData.setSelection(guiParametersFromProfile.getIsMoveFileWithoutExifToFolder());
		chkMoveFiles.setSelection(guiParametersFromProfile.getIsMoveFiles());
		chkMoveFiles.setSelection(guiParametersFromProfile.getIsMoveFiles());
		chkDeleteEmptyFolders.setSelection(guiParametersFromProfile.getIsDeleteEmptySourceDirs());
		chkAlwaysOnTop.setSelection(guiParametersFromProfile.getIsAlwaysOnTop());
		
		// setSelection on the checkbox sends no selection event, so the window flag is applied
		// here directly.
		setAlwaysOnTop();
	}
	
	/**
	 * setzt Flag always-on-top für Gui
	 */
	
	private void setAlwaysOnTop() 
	{
		if(Utils.isWinOs())
		{
			// 19 is 1 + 2 + 16, so the window's size, position and activation are left unchanged
			// and the zero coordinates below are ignored.
			int flagsOnTop = 19;	// SWP_NOSIZE | SWP_NOMOVE | SWP_NOACTIVATE
			
			if(chkAlwaysOnTop.getSelection())
			{		
				// -1 is the Win32 HWND_TOPMOST value, which puts the window into the topmost band.
				OS.SetWindowPos(shell.handle, -1L, 0, 0, 0, 0, flagsOnTop);
			}
			else
			{ 
				// -2 is the Win32 HWND_NOTOPMOST value, which takes the window out of the topmost
				// band again.
				OS.SetWindowPos(shell.handle, -2L, 0, 0, 0, 0, flagsOnTop );
			}
		}
	}
	
	/**
	 * fügt mittels den eingegebenen Parametern ein GuiParameters-Objekt dem globalen Objekt hinzu
	 */
	private void fillGuiParameters(String sourceDirectory, String destDirectory, String renamePattern, 
			                       boolean isRenameFiles, boolean isPrefix, boolean isMoveFiles, boolean isAdditionToFileName, 
			                       boolean isAdditionToSuffix, boolean isMoveFileWithoutExifToFolder, boolean isRenameFilesOnly, 
			                       boolean isAddApertureShutterTime, Collection<File> dragAndDropFileCollection, boolean isDragAndDropMode, 
			                       String newName, int fileNameReplaceModeIndex, boolean isAlwaysOnTop, String nameReplaceModeName, 
			                       boolean isDeleteEmptySourceDirs, boolean isShowExifList, String alterNameRegex)
	{
		// Overwrites every field of the shared guiParameters object, so the object always reflects
		// a complete snapshot and never a mix of two fills.
		guiParameters.setSourceDirectory(sourceDirectory);
		guiParameters.setDestDirectory(destDirectory);
		guiParameters.setRenamePattern(renamePattern);
		guiParameters.setIsRenameFiles(isRenameFiles);
		guiParameters.setIsAdditionToFileName(isAdditionToFileName);
		guiParameters.setIsAdditionToSuffix(isAdditionToSuffix);
		guiParameters.setIsPrefix(isPrefix);
		guiParameters.setIsMoveFiles(isMoveFiles);
		guiParameters.setIsMoveFileWithoutExifToFolder(isMoveFileWithoutExifToFolder);
		guiParameters.setIsRenameFilesOnly(isRenameFilesOnly);
		guiParameters.setIsAddApertureShutterTime(isAddApertureShutterTime);
		guiParameters.setDragAndDropFileCollection(dragAndDropFileCollection);
		guiParameters.setIsDragAndDropMode(isDragAndDropMode);
		guiParameters.setNewName(newName);
		guiParameters.setFileNameReplaceModeIndex(fileNameReplaceModeIndex);
		guiParameters.setIsAlwaysOnTop(isAlwaysOnTop);	
		guiParameters.setNameReplaceModeName(nameReplaceModeName);
		guiParameters.setIsDeleteEmptySourceDirs(isDeleteEmptySourceDirs);
		// The exif list is shown only outside drag mode: a true request in drag mode is stored as
		// false.
		guiParameters.setIsShowExifList(!isDragAndDropMode && isShowExifList);
		guiParameters.setAlterNameRegex(alterNameRegex);	
	}
	
	/**
	 * zentriert von Übergabe Shell die Gui
	 * 
	 * @param shell	gewünschte Shell
	 */
	
	private void centerGuiOnScreen(Shell shell)
	{
		// Primäre Monitor nehmen
		
		Monitor primary = shell.getDisplay().getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();

		// Places the shell in the middle of the primary monitor. For a 1920x1080 monitor at (0,0)
		// and an 800x600 shell, x = (1920 - 800) / 2 = 560 and y = (1080 - 600) / 2 = 240. A shell
		// larger than the monitor gets negative offsets.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		shell.setLocation(x, y);
	}
}
