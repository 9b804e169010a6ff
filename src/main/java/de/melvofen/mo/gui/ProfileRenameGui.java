/*
 * Dialog that asks for a new profile name and returns it from open. The combo box is prefilled
 * with the names saved under the key "renamedProfiles", when their file exists, and with the old
 * name. Names typed in are added when the combo loses focus, and Ctrl+Del removes the current
 * entry. Both buttons save the combo's whole list back under the same key and dispose the shell,
 * which ends the event loop in open. Only the rename button sets the returned name.
 */
package de.melvofen.mo.gui;

import de.melvofen.mo.util.SWTResourceManager;
import de.melvofen.mo.util.SerializeDeserializeGuiData;
import de.melvofen.mo.util.Utils;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Shell;

public class ProfileRenameGui extends Dialog{
	private Shell shell;

	/**
	 * Profile name passed in by the caller; used to prefill the combo and in its tooltip.
	 */
	private String oldName = "";
	/**
	 * Result of open. It stays "" unless the rename button is pressed.
	 */
	private String newName = "";
	private SerializeDeserializeGuiData serializeGuiData = new SerializeDeserializeGuiData();
	/**
	 * Used only to check whether saved names exist before loading them.
	 */
	private String fileToSerializeRenamedProfilesAsString = Utils.fileToSerializeRenamedProfileAsString; 

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ProfileRenameGui(Shell parent, int style, String oldName) {
		super(parent, style);
		setText("Profil umbenennen");
		this.oldName = oldName;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public String open() {
		// createContents must run first because it creates the shell that the later calls use.
		createContents();
		centerDialogInFrontOfApplication(shell.getDisplay(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed. The thread sleeps whenever
		// readAndDispatch finds no pending event.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The trimmed combo text, which can also be empty if the user cleared the field before
		// renaming.
		return newName;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// Uses the parent and style passed to the constructor.
		shell = new Shell(getParent(), getStyle());
		// Size is looked up by the class name: index 0 is the width, index 1 the height. It also
		// serves as the minimum size.
		int[] xySize = Utils.getScaleDependentSize("ProfileRenameGui");
		shell.setMinimumSize(new Point(xySize[0], xySize[1]));
		shell.setSize(xySize[0], xySize[1]);

		shell.setText("Profil umbenennen");

		// Files are loaded by relative path, so they are resolved against the working directory.
		final Image imageReorg = new Image(shell.getDisplay(),"images/reorg.png");
		final Image imageRenameProfile = new Image(shell.getDisplay(),"images/rename_profile.png");
		final Image imageExit = new Image(shell.getDisplay(),"images/cancel_small.png");

		shell.setImage(imageReorg);
		// SWT images hold native resources that are not released by garbage collection, so they
		// are freed together with the shell.
		shell.addDisposeListener(event -> {
			imageReorg.dispose();
			imageRenameProfile.dispose();
			imageExit.dispose();
		});
		shell.setLayout(new GridLayout(1, false));

		Composite compInput = new Composite(shell, SWT.NONE);
		GridData gd_compInput = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_compInput.minimumWidth = 396;
		gd_compInput.widthHint = 396;
		compInput.setLayoutData(gd_compInput);
		compInput.setLayout(new GridLayout(2, false));

		Label lblNewProfileName = new Label(compInput, SWT.NONE);
		GridData gd_lblNewProfileName = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewProfileName.verticalIndent = 10;
		lblNewProfileName.setLayoutData(gd_lblNewProfileName);
		lblNewProfileName.setText("Neuer Name:");

		final Combo cboNewProfileName = new Combo(compInput, SWT.NONE);
		GridData gd_cboNewProfileName = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_cboNewProfileName.verticalIndent = 10;
		cboNewProfileName.setLayoutData(gd_cboNewProfileName);

		// fülle Combo mit serialisierten Profilen...
		if ( new File(fileToSerializeRenamedProfilesAsString).exists() ) {
			// Loading only when the file exists avoids reading a file that was never written.
			cboNewProfileName.setItems(serializeGuiData.getDeserializedPaths("renamedProfiles"));
		}
		// ... und mit dem alten Profilnamen
		cboNewProfileName.setText(oldName);
		Utils.addItemToCombo(cboNewProfileName, oldName, true, false );

		cboNewProfileName.setToolTipText("Alter Profilname: "+oldName);
		cboNewProfileName.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// The exact match on stateMask means Ctrl+Shift+Del or other combinations do not
				// remove the entry. A text that is not in the list removes nothing.
				if ( e.keyCode == SWT.DEL
						&& e.stateMask == SWT.CTRL && cboNewProfileName.indexOf(cboNewProfileName.getText().trim()) != -1) {
					cboNewProfileName.remove(cboNewProfileName.getText().trim());
				}
			}
		});
		cboNewProfileName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				String comboContent = cboNewProfileName.getText().trim();
				// Blank input is ignored so that no empty entry gets into the saved list.
				if ( comboContent.length()>0 ) { 
					Utils.addItemToCombo(cboNewProfileName, comboContent, true, false );
				}

			}
		});

		// An empty cell in the first column places the hint under the combo in the two-column
		// grid.
		new Label(compInput, SWT.NONE);

		Label lblHint = new Label(compInput, SWT.WRAP);
		GridData gd_lblHint = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// Minimum sizes leave room for the wrapped hint text.
		gd_lblHint.minimumHeight = 68;
		gd_lblHint.minimumWidth = 312;
		lblHint.setLayoutData(gd_lblHint);
		lblHint.setText("Hinweis: Wird ein Ausdruck mit Semikolon erfasst (Beispiel: alt;neu), so werden sämtliche Profilnamen entsprechend des hierüber definierten Suchen-/Ersetzen-Ausdrucks umbenannt.");

		Composite compActionButtons = new Composite(shell, SWT.NONE);
		GridData gd_compActionButtons = new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
		gd_compActionButtons.verticalIndent = 5;
		compActionButtons.setLayoutData(gd_compActionButtons);
		compActionButtons.setLayout(new GridLayout(1, false));

		Button btnRenameProfile = new Button(compActionButtons, SWT.NONE);
		btnRenameProfile.setFont(SWTResourceManager.getFont("Verdana", 8, SWT.BOLD));
		GridData gd_btnRenameProfile = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_btnRenameProfile.minimumHeight = 27;
		gd_btnRenameProfile.minimumWidth = 195;
		btnRenameProfile.setLayoutData(gd_btnRenameProfile);
		btnRenameProfile.setToolTipText("Alt-U - Profil - ggf. auch mehrere - umbenennen");

		btnRenameProfile.setBounds(0, 0, 75, 25);
		// The ampersand makes Alt+U the mnemonic for this button.
		btnRenameProfile.setText("Profil(e) &umbenennen");
		btnRenameProfile.setToolTipText("Alt-U - Profil - ggf. auch mehrere - umbenennen");
		btnRenameProfile.setImage(imageRenameProfile);
		btnRenameProfile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Set before the shell is disposed, so open returns this value.
				newName = cboNewProfileName.getText().trim();	
				// Profilname ggf. serialisieren
				serializeGuiData.serializePaths(cboNewProfileName.getItems(), "renamedProfiles" );

				shell.close();
				// Disposing ends the loop in open.
				shell.dispose();
			}
		});

		Button btnExit = new Button(compActionButtons, SWT.NONE);
		btnExit.setFont(SWTResourceManager.getFont("Verdana", 8, SWT.BOLD));
		GridData gd_btnExit = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_btnExit.minimumHeight = 27;
		gd_btnExit.minimumWidth = 195;
		btnExit.setLayoutData(gd_btnExit);

		btnExit.setBounds(0, 0, 75, 25);
		btnExit.setText("&Schließen");
		btnExit.setToolTipText("ALT-S - Dialog schließen");
		btnExit.setImage(imageExit);

		btnExit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Also saves the list, but leaves newName unchanged, so open returns "".
				serializeGuiData.serializePaths(cboNewProfileName.getItems(), "renamedProfiles" );
				shell.close();
				shell.dispose();
			}
		});

		// Pressing Enter in the dialog triggers the rename button.
		shell.setDefaultButton(btnRenameProfile);

	}


	/** 
	 * Methode zum Zentrieren eines Fensters vor dem aktiven Fenster 
	 * @param parentDisplay Display des Elternfensters 
	 * @param shell Shell des Dialogs 
	 */ 
	private void centerDialogInFrontOfApplication(Display parentDisplay, Shell shell) { 
		// Without an active shell there is nothing to center on, so the dialog keeps its default
		// position.
		if (shell.isDisposed() || parentDisplay.getActiveShell() == null) { 
			return; 
		} 
		Rectangle parentSize = parentDisplay.getActiveShell().getBounds(); 
		Rectangle shellSize = shell.getBounds(); 
		int locationX, locationY; 
		// Example: a parent window at x=100 with width 800 and a dialog of width 400 gives
		// (800-400)/2+100 = 300. The y position is calculated the same way.
		locationX = (parentSize.width - shellSize.width) / 2 + parentSize.x; 
		locationY = (parentSize.height - shellSize.height) / 2 + parentSize.y; 
		shell.setLocation(new Point(locationX, locationY)); 
	} 

}
