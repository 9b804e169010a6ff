/*
 * Shows a modal dialog for managing named profiles, each stored as a file named after the profile
 * with the extension .profile in the directory Utils.pathToSerializeProfile. createContents builds
 * the combo and the buttons, and fillProfileCombo lists the profile files into the combo. The
 * button handlers then open, save, rename or delete the file for the name typed or selected there.
 * Opening deserializes the file and hands it to Utils.setGuiParametersForProfile before closing,
 * while the exit button stores null there; saving serializes the guiParameters given to the
 * constructor. The flag isFireModifyEvent is shared by the key, modify and save handlers to skip
 * autocompletion for one modify event, and open blocks in its event loop until the shell is
 * disposed.
 */
package de.melvofen.mo.gui;

import de.melvofen.mo.GuiParameters;
import de.melvofen.mo.util.SWTResourceManager;
import de.melvofen.mo.util.SerializeDeserializeGuiData;
import de.melvofen.mo.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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

public class ProfilesGui extends Dialog {
	protected Object result;
	/**
	 * Created in createContents, which open calls first; every handler and the centering code work
	 * on this shell.
	 */
	protected Shell shell;
	private GuiParameters guiParameters; // Aktuelle Informationen der Gui
	/**
	 * Base directory for profile files; a profile's path is this directory, File.separator, the
	 * name and ".profile".
	 */
	private String pathToSerializeProfile = Utils.pathToSerializeProfile;
	
	private SerializeDeserializeGuiData serializeGuiData = new SerializeDeserializeGuiData();

	/**
	 * When false, the next modify event skips autocompletion and sets this back to true, so each
	 * reset suppresses exactly one event.
	 */
	private boolean isFireModifyEvent = true;

	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 * @param guiParameters
	 */
	public ProfilesGui(Shell parent, int style, GuiParameters guiParameters) {
		super(parent, style);
		setText("Profile verwalten");
		this.guiParameters = guiParameters;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// The contents must exist before centering, because centering reads the shell's bounds set
		// in createContents.
		createContents();
		centerDialogInFrontOfApplication(shell.getDisplay(), shell );
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// A nested event loop keeps open blocking until a handler or the window's close control
		// disposes the shell; only then is result returned.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * fillProfileCombo adds its items to this field rather than to its parameter, so the field
	 * must be assigned before that call.
	 */
	private Combo cboProfiles;
	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.MIN | SWT.MAX | SWT.APPLICATION_MODAL);
		// The size comes from Utils for the key "ProfilesGui" and also serves as the minimum size,
		// so the dialog cannot be shrunk below its start size.
		int xySize[] = Utils.getScaleDependentSize("ProfilesGui");
		shell.setMinimumSize(new Point(xySize[0], xySize[1]));
		shell.setSize(xySize[0], xySize[1]);
		shell.setText("Profile verwalten");
		
		// The images are loaded from relative file paths; because SWT images hold native
		// resources, all six are disposed together when the shell is disposed.
		Image imageReorg = new Image(shell.getDisplay(), "images/reorg.png");
		Image imageSaveProfile = new Image(shell.getDisplay(), "images/profile.png");
		Image imageDeleteProfile = new Image(shell.getDisplay(), "images/delete_profile.png");
		Image imageTakeProfile = new Image(shell.getDisplay(), "images/take_profile.png");
		Image imageRenameProfile = new Image(shell.getDisplay(), "images/rename_profile.png");
		Image imageExit = new Image(shell.getDisplay(), "images/cancel_small.png");
		
		shell.setImage(imageReorg);
		shell.addDisposeListener(event -> {
			imageReorg.dispose();
			imageSaveProfile.dispose();
			imageDeleteProfile.dispose();
			imageTakeProfile.dispose();
			imageRenameProfile.dispose();
			imageExit.dispose();
		});
	
		
		GridLayout gl_shell = new GridLayout(1, false);
		gl_shell.marginBottom = 10;
		gl_shell.marginRight = 10;
		gl_shell.marginLeft = 10;
		shell.setLayout(gl_shell);
		
		// Two columns: the right-aligned label, and the combo taking the remaining width.
		Composite compProfiles = new Composite(shell, SWT.NONE);
		compProfiles.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		GridLayout gl_compProfiles = new GridLayout(2, false);
		gl_compProfiles.marginBottom = 10;
		gl_compProfiles.marginTop = 10;
		compProfiles.setLayout(gl_compProfiles);
		
		Label lblSavedProfiles = new Label(compProfiles, SWT.NONE);
		lblSavedProfiles.setAlignment(SWT.RIGHT);
		GridData gd_lblSavedProfiles = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblSavedProfiles.horizontalIndent = 10;
		lblSavedProfiles.setLayoutData(gd_lblSavedProfiles);
		lblSavedProfiles.setText("Profile:");
		
		cboProfiles = new Combo(compProfiles, SWT.NONE);
		cboProfiles.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		fillProfileCombo(cboProfiles);
		// Reselects the name stored by the open button on an earlier use of the dialog; with
		// nothing stored the first entry is selected, which SWT ignores when the combo is empty.
		if (Utils.lastProfileComboItem.length() > 0) {
			cboProfiles.select(Utils.getComboItemIndex(cboProfiles, Utils.lastProfileComboItem));
		} else {
			cboProfiles.select(0);
		}
		cboProfiles.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Bei BackSpace oder Delete nicht Autocompletion
				if ( (e.keyCode == SWT.DEL) || (e.keyCode == SWT.BS) ) {
					isFireModifyEvent = false;					
				}
			}
		});

		/*
		 * Beim Erfassen der Texte passenden Eintrag automatisch vervollständigen
		 */
		cboProfiles.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				// Autocompletion feuert
				if (isFireModifyEvent) {
					// Finds the first item whose start, cut to the input's length, equals the
					// trimmed input ignoring case; cutting at the item's own length keeps
					// substring from throwing on short items.
					Combo combo = ((Combo)event.getSource());
					String input = combo.getText().trim();
					for (String item : combo.getItems()){
						if (input.equalsIgnoreCase(item.substring(0,(item.length() >= input.length() ? input.length():item.length())))){
							// Example: input "ab" matches item "Abend", the text becomes "Abend"
							// and characters 2 to 5 are selected, so further typing overwrites the
							// completed tail. setText fires this listener again, but then input
							// and item have equal length, which stops the recursion. An empty
							// input matches the first item and completes to it.
							if (input.length() < item.length()){
								combo.setText(item);
								combo.select(combo.getSelectionIndex());
								combo.setSelection(new Point(input.length(), item.length()));
							}
							break;
						}
					}					
				} else {
					// Re-arms autocompletion after the one suppressed event.
					isFireModifyEvent = true;
				}
			}
		});		
		
		// A single right-aligned column holding the action buttons one below the other.
		Composite compActionButtons = new Composite(shell, SWT.NONE);
		compActionButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false, 1, 1));
		GridLayout gl_compActionButtons = new GridLayout(1, false);
		gl_compActionButtons.marginTop = 15;
		gl_compActionButtons.marginHeight = 0;
		compActionButtons.setLayout(gl_compActionButtons);

		Button btnOpenProfile = new Button(compActionButtons, SWT.PUSH);
		GridData gd_btnOpenProfile = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_btnOpenProfile.minimumHeight = 27;
		gd_btnOpenProfile.minimumWidth = 195;
		btnOpenProfile.setLayoutData(gd_btnOpenProfile);
		btnOpenProfile.setFont(SWTResourceManager.getFont("Verdana", 8, SWT.BOLD));
		btnOpenProfile.setBounds(0, 0, 75, 25);
		btnOpenProfile.setText("&Profil übernehmen");
		btnOpenProfile.setToolTipText("Alt-P - Profildaten in Hauptdialog übernehmen");
		btnOpenProfile.setImage(imageTakeProfile);
		btnOpenProfile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The name is trimmed, so leading or trailing spaces typed in the combo do not
				// change which file is looked up.
				String profileToOpen = cboProfiles.getText().trim();
				if (profileToOpen.length() == 0) {
					MessageBox profileToOpenMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					profileToOpenMessage.setText("Kein Profil ausgewählt");
					profileToOpenMessage.setMessage("Es wurde kein Profilname ausgewählt.\n\nEs kann kein Profil übernommen werden!");	
					profileToOpenMessage.open();
				} else {
					// Prüfen ob vorhanden
					if (new File(pathToSerializeProfile + File.separator + profileToOpen + ".profile").exists()) {
						GuiParameters guiParametersForProfile = serializeGuiData.getDeserializedProfile(profileToOpen);
						// Hands the loaded parameters to Utils; the exit button stores null there
						// instead, so the two ways of leaving differ only in this value.
						Utils.setGuiParametersForProfile(guiParametersForProfile);
						// Profilnamen für das nächste Öffnen merken
						Utils.lastProfileComboItem = cboProfiles.getText();
						// Profildialog beenden
						shell.close();
						shell.dispose();				    	
					} else {
						MessageBox profileNameMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						profileNameMessage.setText("Profil nicht gespeichert");
						profileNameMessage.setMessage("Unter dem angezeigten Namen wurde noch kein Profil gespeichert.\n\nProfil kann nicht übernommen werden!");
						profileNameMessage.open();
					}
				}
			}
		});
		
		Button btnSaveNewProfile = new Button(compActionButtons, SWT.PUSH);
		btnSaveNewProfile.setFont(SWTResourceManager.getFont("Verdana", 8, SWT.BOLD));
		GridData gd_btnSaveNewProfile = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_btnSaveNewProfile.minimumHeight = 27;
		gd_btnSaveNewProfile.minimumWidth = 195;
		btnSaveNewProfile.setLayoutData(gd_btnSaveNewProfile);
		btnSaveNewProfile.setSize(75, 25);
		btnSaveNewProfile.setText("Profil &anlegen / ändern");
		btnSaveNewProfile.setToolTipText("Alt-A - Profil anlegen bzw. ändern falls bereits vorhanden");
		btnSaveNewProfile.setImage(imageSaveProfile);
		btnSaveNewProfile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String name = cboProfiles.getText().trim();
				if (name.length() == 0) {
					MessageBox profileNameMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					profileNameMessage.setText("Name des neuen Profils");
					profileNameMessage.setMessage("Es wurde kein Profilname erfasst.\n\nProfil kann nicht angelegt werden!");
					profileNameMessage.open();
				} else {
					// Prüfen ob vorhanden
					if (new File(pathToSerializeProfile + File.separator + name + ".profile").exists()) {
						MessageBox profileExistsMessage = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_WARNING);
						profileExistsMessage.setText("Anzulegendes Profil existiert bereits");
						profileExistsMessage.setMessage("Das Profil ist bereits vohanden.\nSoll das alte Profil überschrieben werden?\n");
						if (profileExistsMessage != null) {
							if(profileExistsMessage.open() == SWT.YES) {
								saveAndSerializeProfileAddToCombo(cboProfiles, name, true);
							}
						}						
					} else {
						// Suppresses autocompletion for one modify event before a new name is
						// added; the overwrite branch above leaves the flag as it is.
						isFireModifyEvent = false;
						saveAndSerializeProfileAddToCombo(cboProfiles, name, true);
					}
				}
				// Focus goes back to the combo in every branch so the next name can be typed at
				// once.
				cboProfiles.setFocus();
			}
		});
		
		
		Button btnRenameProfile = new Button(compActionButtons, SWT.PUSH);
		btnRenameProfile.setFont(SWTResourceManager.getFont("Verdana", 8, SWT.BOLD));
		GridData gd_btnRenameProfile = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_btnRenameProfile.minimumWidth = 195;
		gd_btnRenameProfile.minimumHeight = 27;
		btnRenameProfile.setLayoutData(gd_btnRenameProfile);
		btnRenameProfile.setText("Profil(e) &umbenennen");
		btnRenameProfile.setToolTipText("Alt-U - Profil umbenennen - ggf. auch mehrere");
		btnRenameProfile.setImage(imageRenameProfile);
		btnRenameProfile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String oldNameOfProfile = cboProfiles.getText().trim();

				File oldProfileFile = new File(Utils.pathToSerializeProfile + File.separator + oldNameOfProfile + ".profile");
				// File.length() is 0 for a missing file, so a missing profile and an empty profile
				// file are both rejected with the same message.
				if ((oldProfileFile.length() > 0 ) && (oldProfileFile.exists())) {
					ProfileRenameGui renameGui = new ProfileRenameGui(shell, SWT.CLOSE | SWT.MIN | SWT.APPLICATION_MODAL, oldNameOfProfile);
					String newName = renameGui.open();
					// Nothing is renamed when the rename dialog yields null, an empty text, or the
					// old name differing only in case.
					if ( (newName != null) && ((newName.length() > 0 ) && (! newName.equalsIgnoreCase(oldNameOfProfile) ) )) {
						try {
							// Genau ein ";" im neuen Namen bedeutet Suchen;Ersetzen über mehrere Profile
							boolean isReplaceFileNameInBatch = (newName.length() - newName.replaceAll(";", "").length()) == 1;
							// An IOException from moving a file lands in the catch below, which
							// reports it; profiles already moved before the failure keep their new
							// names.
							renameFiles(cboProfiles, oldProfileFile, oldNameOfProfile, newName, isReplaceFileNameInBatch);
						} catch (IOException ioException) {
							// Fehlermeldung ausgeben: Fehler bei Umbenennen des Profils
							MessageBox profileNameMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							profileNameMessage.setText("Profil nicht umbenannt");
							profileNameMessage.setMessage("Beim Umbenennen des Profils trat ein Fehler auf.\nMöglicher Grund kann z. B. ein erfasstes Sonderzeichen sein, das nicht gültig für einen Dateinamen ist.\n\nDas Profil wurde nicht umbenannt!");
							profileNameMessage.open();
							ioException.printStackTrace();
						}
					}
				} else {
					// Fehlermeldung ausgeben: Keine Datei vorhanden
					MessageBox profileNotExistsMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					profileNotExistsMessage.setText("Ausgewähltes Profil nicht vorhanden");
					profileNotExistsMessage.setMessage("Das oben ausgewählte Profil ist nicht vorhanden und kann nicht umbenannt werden.\n\nBitte ein vorhandenes Profil auswählen!\n");
					profileNotExistsMessage.open();
				}
				cboProfiles.setFocus();
			}
		});
		
		
		Button btnDeleteProfile = new Button(compActionButtons, SWT.PUSH);
		btnDeleteProfile.setFont(SWTResourceManager.getFont("Verdana", 8, SWT.BOLD));
		GridData gd_btnDeleteProfile = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_btnDeleteProfile.minimumHeight = 27;
		gd_btnDeleteProfile.minimumWidth = 195;
		btnDeleteProfile.setLayoutData(gd_btnDeleteProfile);
		btnDeleteProfile.setText("Profil &löschen");
		btnDeleteProfile.setToolTipText("Alt-L - Profil löschen");
		btnDeleteProfile.setImage(imageDeleteProfile);
		btnDeleteProfile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String name = cboProfiles.getText().trim();
				if (name.length() == 0) {
					MessageBox profileNameMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					profileNameMessage.setText("Name des zu löschenden Profils");
					profileNameMessage.setMessage("Es wurde kein Profil zum Löschen ausgewählt.\n\nBitte das zu löschende Profil auswählen!");
					profileNameMessage.open();
				} else {
					// Only Yes deletes; No and Cancel return without changes.
					MessageBox deleteProfileMessage = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_WARNING);
					deleteProfileMessage.setText("Profil löschen");
					deleteProfileMessage.setMessage("Soll das gewählte Profil \"" + name + "\" tatsächlich gelöscht werden?");	
					if (deleteProfileMessage != null) {
						if(deleteProfileMessage.open() == SWT.YES) {
							File fileToDelete = new File(pathToSerializeProfile + File.separator + name + ".profile");
							// When no regular file exists under the name, nothing is deleted and
							// no message is shown.
							if (fileToDelete.exists() && fileToDelete.isFile()) {
								try {
									FileUtils.forceDelete(fileToDelete);
									
					    			// A typed instead of selected name gives index -1, so the loop
					    			// counts up from -1 to the first item equal ignoring case; for
					    			// example, a match at the third item yields 2.
					    			int selectionIndex = cboProfiles.getSelectionIndex();
					    			if (selectionIndex == -1) {
					    				for (String item : cboProfiles.getItems()) {
					    					selectionIndex++;
						    				if (item.equalsIgnoreCase(name)) { break; }
					    				}
					    			}
					    			// Aktuellen Eintrag in der Combo löschen
					    			cboProfiles.remove(fileToDelete.getName().substring(0, (fileToDelete.getName().length()-8)));
					    			// Example: deleting index 2 of five entries leaves four, 4 < 2
					    			// is false, so index 1 is selected; deleting index 0 gives
					    			// max(0, -1) = 0.
					    			if (cboProfiles.getItemCount() > 0) {
					    				// After the removal the item count never falls below the
					    				// old index, so the entry before the deleted one gets
					    				// selected, or the new first entry when the first one was
					    				// deleted.
					    				cboProfiles.select(Math.max(0, cboProfiles.getItemCount() < selectionIndex ? selectionIndex:(selectionIndex - 1)));
					    			} else {
					    				// With no profiles left the text is cleared so the deleted
					    				// name does not stay in the field.
					    				cboProfiles.setText("");
					    			}
								} catch (IOException ioException) {
									ioException.printStackTrace();
									MessageBox profileNotDeletedMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
									profileNotDeletedMessage.setText("Profil nicht gelöscht");
									profileNotDeletedMessage.setMessage("Beim Löschen des Profils \"" + name + "\" trat ein Fehler auf.\n\nDas Profil wurde nicht gelöscht!");
									profileNotDeletedMessage.open();
								}
							}
					   }
					}						
				}
				cboProfiles.setFocus();
			}
		});
		
		Button btnExit = new Button(compActionButtons, SWT.NONE);
		btnExit.setFont(SWTResourceManager.getFont("Verdana", 8, SWT.BOLD));
		GridData gd_btnExit = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_btnExit.minimumHeight = 27;
		gd_btnExit.minimumWidth = 195;
		gd_btnExit.verticalIndent = 10;
		btnExit.setLayoutData(gd_btnExit);
		btnExit.setText("&Schließen");
		btnExit.setToolTipText("Alt-S - Dialog schließen");
		btnExit.setImage(imageExit);
		btnExit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Beim Schließen kein Profil übernehmen
				Utils.setGuiParametersForProfile(null);
				shell.close();
				shell.dispose();				    	
			}
		});
		
		// Pressing Enter in the dialog triggers the open button.
		shell.setDefaultButton(btnOpenProfile);
		
	}
	
	/**
	 * Befüllt die Profilauswahl mit allen gespeicherten Profilen
	 * @param profileCombo
	 */
	private void fillProfileCombo(Combo profileCombo ) {
		// Wenn das Verzeichnis nicht existiert
		File profilePath = new File(pathToSerializeProfile);
		// Creates the profile directory on first use so the listing below has a directory to scan;
		// a failure is only printed.
		if (!profilePath.exists()) {
			try {
				FileUtils.forceMkdir(profilePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}				
		
		// TrueFileFilter as the directory filter makes the scan descend into every subdirectory;
		// each match contributes only its file name without extension.
		Collection<File> profiles = FileUtils.listFiles(profilePath, new WildcardFileFilter("*.profile"), TrueFileFilter.TRUE);
		for (File file : profiles) {
			Utils.addItemToCombo(cboProfiles, FilenameUtils.removeExtension(file.getName()), true, true );
		}
	}

	
	/**
	 * Serialisiert ggf. das Profil und ergänzt es in der Combo
	 * @param comboToAddTo Combo in der das neue Profil ergänzt werden soll
	 * @param name Name des neuen Profils
	 * @param isSerialize Wenn true, dann wird das Profil serialisiert (gespeichert)
	 */
	private void saveAndSerializeProfileAddToCombo(Combo comboToAddTo, String name, boolean isSerialize) {
		// renameFiles calls this with isSerialize false, which only updates the combo for a file
		// that was already moved.
		if (isSerialize) {
			// Saving writes the current main dialog data from guiParameters under this name,
			// whether the profile is new or overwritten. A profile that could not be written is
			// reported and not added.
			if (!serializeGuiData.serializeProfile(guiParameters, name)) {
				MessageBox profileNotSavedMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				profileNotSavedMessage.setText("Profil nicht gespeichert");
				profileNotSavedMessage.setMessage("Beim Speichern des Profils \"" + name + "\" trat ein Fehler auf.\n\nDas Profil wurde nicht gespeichert!");
				profileNotSavedMessage.open();
				return;
			}
		}
		// In Profile ergänzen
		Utils.addItemToCombo(comboToAddTo, name, true, true);
	}

	/**
	 * Benennt das ausgewählte Profil, ggf. auch per Suchen/Ersetzen mehrere Profile um
	 * @param cboToAddTo das SWT-Combo Objekt
	 * @param oldProfileFile das Profil das umbenannt werden soll
	 * @param oldNameOfProfile der alte Name des Profils
	 * @param newName der neue Name des Profils oder, bei mehreren Profilen, Suchmuster;Ersetzung
	 * @param isBatchRename Zeigt an, dass alle Profile mit passendem Namen umbenannt werden sollen
	 * @throws IOException
	 */
	private void renameFiles(Combo cboToAddTo, File oldProfileFile, String oldNameOfProfile, String newName, boolean isBatchRename) throws IOException {
		File renamedProfileFile;
		File renamedExistingFile;
		// Pseudobatch: alle Profile umbenennen, deren Name das Suchmuster enthält
		if (isBatchRename) { 
			// Example: "alt;neu" gives search "alt" and replacement "neu"; "alt;" splits into one
			// element because split drops trailing empty strings, so the replacement is empty and
			// the search text is removed from names.
			String[] searchReplaceString = newName.split(";");
			File parentFolder = oldProfileFile.getParentFile();
			String[] filesStringArray = parentFolder.list();
			String replaceString = (searchReplaceString.length == 2 ? searchReplaceString[1] : "");
			// The selected profile's name after replacement, computed before the loop and added to
			// the combo after it.
			String itemToSet = oldNameOfProfile.replace(".profile", "").replace(searchReplaceString[0], replaceString);
			cboToAddTo.setVisible(false); // Abschaltung der Visualisierung um Flackern zu verhindern
			for (String fileName : filesStringArray) {
				// The search text is matched and replaced literally, in the name without its
				// extension, so a text that also occurs in ".profile" matches no other profile.
				if (fileName.replace(".profile", "").contains(searchReplaceString[0])) {
					oldProfileFile = new File(Utils.pathToSerializeProfile + File.separator + fileName);
					String newFileName = fileName.replace(".profile", "").replace(searchReplaceString[0], replaceString);
					// A replacement that would empty the whole name is skipped, leaving that file
					// and its combo item unchanged.
					if (newFileName.length() > 0 ) {
						renamedProfileFile = new File(Utils.pathToSerializeProfile + File.separator + newFileName + ".profile");
						// The file moves to the name getRenamedExistingFile returns, and the new
						// combo item is taken from that returned name rather than from
						// newFileName, so file and item stay in step.
						renamedExistingFile = Utils.getRenamedExistingFile(renamedProfileFile, 2, '0', "");			
						FileUtils.moveFile(oldProfileFile, renamedExistingFile);
						// Eintrag aus Combo löschen und neuen Eintrag dazu fügen
						cboToAddTo.remove(fileName.replace(".profile", ""));
						saveAndSerializeProfileAddToCombo(cboToAddTo, renamedExistingFile.getName().replace(".profile", ""), false);
					}
				}
			}
			cboToAddTo.setVisible(true);
			Utils.addItemToCombo(cboToAddTo, itemToSet, true, true);
		// Normales Umbenennen eines Profils
		} else {
			if (newName.length() > 0 ) {
				renamedProfileFile = new File(Utils.pathToSerializeProfile + File.separator + newName + ".profile");
				// Same target handling as in batch mode: the combo item is built from the file
				// name actually used for the move.
				renamedExistingFile = Utils.getRenamedExistingFile(renamedProfileFile, 2, '0', "");			
				FileUtils.moveFile(oldProfileFile, renamedExistingFile);
				 // Eintrag aus Combo löschen und neuen Eintrag dazu fügen
				cboToAddTo.remove(oldNameOfProfile);
				saveAndSerializeProfileAddToCombo(cboToAddTo, renamedExistingFile.getName().replace(".profile", ""), false);
			}
		}
	}

	
	/**
	 * Positioniert den Dialog in der Mitte der aktiven Shell
	 * @param parentDisplay
	 * @param shell
	 */
	private void centerDialogInFrontOfApplication(Display parentDisplay, Shell shell) {
		if (!shell.isDisposed()) {
			// Without an active shell the dialog keeps the position the system gave it.
			if (parentDisplay.getActiveShell() != null) {
				Rectangle parentSize = parentDisplay.getActiveShell().getBounds();
				Rectangle shellSize = shell.getBounds();
				// Centers on the active shell: a parent of 1000 by 800 at (100, 50) and a dialog
				// of 400 by 300 give (300 + 100, 250 + 50) = (400, 300).
				int locationX = (parentSize.width - shellSize.width) / 2 + parentSize.x;
				int locationY = (parentSize.height - shellSize.height) / 2 + parentSize.y;
				shell.setLocation(new Point(locationX, locationY));
			}
		}
	}	
}
