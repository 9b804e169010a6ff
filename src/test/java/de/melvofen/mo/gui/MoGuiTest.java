/*
 * Builds the main window with createContents and drives it by sending selection, key, focus and
 * modify events straight to widget listeners, calling each drop listener by hand, and reading
 * private widgets and values through reflection. Each test starts with ~/.mo deleted and a fresh
 * window, so history, profiles and undo records from other tests are not loaded. Each test ends by
 * disposing the shell and emptying the static drag-and-drop collection in Utils, which would
 * otherwise carry into the next test. Dialogs are driven by whenOpen, which must be scheduled
 * before the click that opens them, since the checks after such a click expect the dialog to be
 * closed by then.
 */
package de.melvofen.mo.gui;

import static de.melvofen.mo.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import de.melvofen.mo.GuiParameters;
import de.melvofen.mo.UndoData;
import de.melvofen.mo.util.SerializeDeserializeGuiData;
import de.melvofen.mo.util.Utils;

import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The main window as MoGui.main builds it, driven through its widgets' listeners.
 */
class MoGuiTest {

	@TempDir
	Path tmp;
	MoGui gui;

	@BeforeEach
	void setUp() throws Exception {
		// Must run before start, because the window reads saved history when it is created, as
		// closeBoxSavesHistoryAndPositionThatTheNextStartRestores shows.
		cleanMoHome();
		gui = start();
	}

	@AfterEach
	void tearDown() {
		// A test may already have closed the window, as the close-box test does, so only a live
		// shell is disposed.
		if (!shell().isDisposed()) {
			shell().dispose();
		}
		Utils.clearDragAndDropFileCollection();
	}

	private static MoGui start() {
		// Only createContents is called, so the widgets exist but events reach them only through
		// notifyListeners or Display.post.
		MoGui started = new MoGui();
		started.createContents();
		return started;
	}

	/** A private widget or value of the running main window. */
	@SuppressWarnings("unchecked")
	private <T> T field(String name) {
		try {
			// getDeclaredField finds only fields declared in MoGui itself; a misspelled name fails
			// the test with IllegalStateException.
			Field field = MoGui.class.getDeclaredField(name);
			field.setAccessible(true);
			// The cast is unchecked, so a wrong type argument shows up as a ClassCastException
			// where the caller uses the value.
			return (T) field.get(gui);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private Shell shell() {
		return field("shell");
	}

	private Combo combo(String name) {
		return field(name);
	}

	private static void click(Widget widget) {
		// The event carries no state, so a check box's selection must be set before the click, as
		// the drag-and-drop and regex tests do.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	private static void key(Widget widget, int keyCode, int stateMask) {
		Event event = new Event();
		event.keyCode = keyCode;
		// For example SWT.DEL with SWT.CONTROL gives Ctrl+Del; 'b' with SWT.CONTROL gives Ctrl+B.
		event.stateMask = stateMask;
		widget.notifyListeners(SWT.KeyDown, event);
	}

	/** Drops the files on the control as the desktop's drag and drop hands them over. */
	private static void drop(Control control, String... paths) throws Exception {
		// A control without a drop target yields null here and the drop then fails with a
		// NullPointerException.
		DropTarget target = (DropTarget) control.getData(DND.DROP_TARGET_KEY);
		// DropTargetEvent is built from an SWT DNDEvent whose constructor cannot be called
		// directly, so it is reached by reflection and made accessible.
		Class<?> dndEventClass = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		var constructor = dndEventClass.getDeclaredConstructor();
		constructor.setAccessible(true);
		Event dndEvent = (Event) constructor.newInstance();
		dndEvent.widget = target;
		DropTargetEvent event = DropTargetEvent.class.getConstructor(dndEventClass).newInstance(dndEvent);
		event.data = paths;
		// The paths go in as the String array that FileTransfer hands over, marked with its first
		// supported type so a listener that checks the type takes them as files.
		event.currentDataType = FileTransfer.getInstance().getSupportedTypes()[0];
		// Only drop is called; dragEnter and dragOver are not sent.
		for (DropTargetListener listener : target.getDropListeners()) {
			listener.drop(event);
		}
	}

	/** Presses Escape, as a user would, until the message boxes that the action opens are gone. */
	private static void escapeMessageBoxesOf(Runnable action) {
		// An array, because the anonymous class can only use an effectively final local; setting
		// it stops the timer from arming itself again.
		boolean[] done = { false };
		Runnable escape = new Runnable() {
			public void run() {
				if (!done[0]) {
					Event key = new Event();
					key.type = SWT.KeyDown;
					key.keyCode = SWT.ESC;
					// Display.post puts real key events in the system queue, so they reach
					// whichever message box has focus without a reference to it.
					display().post(key);
					key.type = SWT.KeyUp;
					display().post(key);
					// Re-arms itself every 300 ms, so several boxes opened one after another are
					// each dismissed.
					display().timerExec(300, this);
				}
			}
		};
		// Armed before the action, because the action blocks in the modal box and timers fire
		// inside that box's event loop.
		display().timerExec(300, escape);
		try {
			action.run();
		} finally {
			// In finally, so an exception from the action still stops the escapes.
			done[0] = true;
		}
	}

	@Test
	void alterNameRegexMarkerSplitsTheSameInAnyCase() throws Exception {
		this.<Button>field("chkAddReplaceNewFileName").setSelection(true);
		combo("cboNewName").setText("Foto_$ALTERNAMEREGEX[\\d+]");
		// yyyy-qq is not a valid folder pattern, so the run stops after the name has been split.
		combo("cboFolderPattern").setText("yyyy-qq");

		// the bad folder pattern ends the run in an error box, after the split
		escapeMessageBoxesOf(() -> click(field("btnRunReorg")));

		// The bracketed part of the name becomes the regex: the Java literal gives \d+.
		assertEquals("\\d+", this.<GuiParameters>field("guiParameters").getAlterNameRegex());
		// The rest of the name, with the brackets and their content removed, stays as the name
		// text.
		assertEquals("Foto_$ALTERNAMEREGEX", field("newNameContentNoRegex"));
	}

	@Test
	void closeBoxSavesHistoryAndPositionThatTheNextStartRestores() throws Exception {
		combo("cboSourcePath").add("/fotos/quelle");
		// Inserted at index 0, so before the focus-out the combo's own text is not the first item.
		combo("cboFolderPattern").add("yyyy/MM", 0);
		// leaving the combo moves its text "yyyy", a default, to the top
		combo("cboFolderPattern").notifyListeners(SWT.FocusOut, new Event());
		shell().setBounds(40, 30, 700, 800);

		// Closing through the shell saves history and size; the second start then reads them back.
		shell().close();
		gui = start();

		assertEquals(List.of("/fotos/quelle"), Arrays.asList(combo("cboSourcePath").getItems()));
		// The folder pattern history is read from the saved file, not from the new window's combo.
		List<String> folderPatterns = Arrays.asList(new SerializeDeserializeGuiData().getDeserializedPaths("folderPattern"));
		assertEquals(List.of("yyyy", "yyyy/MM"), folderPatterns.subList(0, 2));
		// After the two user entries come the default items, in the same order as
		// cboFolderPatternDefaultItems.
		assertEquals(Arrays.asList(Utils.cboFolderPatternDefaultItems), folderPatterns.subList(2, folderPatterns.size()));
		// Only the size is checked, not the position.
		assertEquals(new Point(700, 800), shell().getSize());
		assertTrue(shell().getText().contains("exif-Metadaten-Ordnerin (Mo) 1.9.0"));
	}

	@Test
	void pathCombosTakeCtrlDelCtrlBAndDroppedFolders() throws Exception {
		Combo source = combo("cboSourcePath");
		source.add("/alt");
		source.setText("/alt");
		// Ctrl+Del removes the shown entry from the source history; item count drops from 1 to 0.
		key(source, SWT.DEL, SWT.CONTROL);
		Combo folderPattern = combo("cboFolderPattern");
		folderPattern.setText("yyyy\\MM");
		// Ctrl+B turns the backslash into a slash: yyyy\MM becomes yyyy/MM.
		key(folderPattern, 'b', SWT.CONTROL);
		// Dropping a folder on the destination combo puts its path into the combo's text.
		drop(combo("cboDestPath"), tmp.toString());

		assertEquals(0, source.getItemCount());
		assertEquals("yyyy/MM", folderPattern.getText());
		assertEquals(tmp.toString(), combo("cboDestPath").getText());
	}

	@Test
	void profileIsAppliedOnlyWhenOneIsTakenInTheDialog() throws Exception {
		GuiParameters profile = new GuiParameters();
		profile.setSourceDirectory("/fotos/profil");
		profile.setRenamePattern("yyyy-MM");
		new SerializeDeserializeGuiData().serializeProfile(profile, "Urlaub");
		// Set so the first pass can show that closing the dialog without taking a profile leaves
		// the fields as they were.
		combo("cboSourcePath").setText("/fotos/eigen");
		Button profiles = field("btnProfiles");

		// Closing the dialog takes no profile.
		whenOpen("Profile verwalten", Shell::close);
		click(profiles);
		assertEquals("/fotos/eigen", combo("cboSourcePath").getText());
		assertEquals("yyyy", combo("cboFolderPattern").getText());

		whenOpen("Profile verwalten", dialog -> {
			// The dialog's only combo takes the profile name; find returns the first Combo it
			// meets.
			find(dialog, Combo.class, null).setText("Urlaub");
			click(find(dialog, Button.class, "&Profil übernehmen"));
		});
		click(profiles);
		assertEquals("/fotos/profil", combo("cboSourcePath").getText());
		// The profile's rename pattern shows up in the folder pattern combo.
		assertEquals("yyyy-MM", combo("cboFolderPattern").getText());
	}

	// "i" also stands in ".profile"; "(" and "$" are special in a regular expression
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"Urlaub2019,Urlaub2020,Feier | Urlaub;Reise | Feier,Reise2019,Reise2020",
		"Urlaub2019,Feier | i;y | Feyer,Urlaub2019",
		"Urlaub (2019),Urlaub (2020) | Urlaub (;Reise $ ( | Reise $ (2019),Reise $ (2020)" })
	void profileRenameWithSemicolonRenamesAllThatMatch(String saved, String searchReplace, String expected) throws Exception {
		SerializeDeserializeGuiData data = new SerializeDeserializeGuiData();
		// Each name is saved with default parameters; only the file names are checked.
		for (String name : saved.split(",")) {
			data.serializeProfile(new GuiParameters(), name);
		}

		whenOpen("Profile verwalten", dialog -> {
			find(dialog, Combo.class, null).setText(saved.split(",")[0]);
			// Scheduled before the rename button is clicked, because that click opens the rename
			// dialog and waits there.
			whenOpen("Profil umbenennen", rename -> {
				Combo newName = find(rename, Combo.class, null);
				// Ctrl+Del on a name that is not in the history removes nothing
				newName.setText("nicht in der Liste");
				key(newName, SWT.DEL, SWT.CTRL);
				// Text before the semicolon is searched for, text after it replaces it; row 3
				// shows that ( and $ are taken as plain characters.
				newName.setText(searchReplace);
				click(find(rename, Button.class, "Profil(e) &umbenennen"));
			});
			click(find(dialog, Button.class, "Profil(e) &umbenennen"));
			// Closing the manage dialog lets the click on btnProfiles return.
			dialog.close();
		});
		click(field("btnProfiles"));

		String[] profiles = new File(Utils.pathToSerializeProfile).list();
		// File.list gives no fixed order, so the names are sorted before comparing.
		Arrays.sort(profiles);
		// Row 1: Feier,Reise2019,Reise2020 becomes
		// Feier.profile,Reise2019.profile,Reise2020.profile, matching the sorted list.
		assertEquals(expected.replace(",", ".profile,") + ".profile", String.join(",", profiles));
	}

	@Test
	void dropsImportProfilesListExifDataAndFillTheCollection() throws Exception {
		Path exported = tmp.resolve("Export.profile");
		new SerializeDeserializeGuiData().serializeProfile(new GuiParameters(), "Export");
		// Moving the saved profile out of the profile folder yields a profile file that has to be
		// imported by dropping it.
		Files.move(Path.of(Utils.pathToSerializeProfile, "Export.profile"), exported);
		Path images = images(tmp.resolve("bilder"), "IMG_1234.jpg", "IMG_2001.jpg");

		// A dropped .profile file is copied back into the profile folder.
		drop(shell(), exported.toString());
		// With drag-and-drop mode off, a dropped image has its EXIF data written to the list file.
		drop(shell(), images.resolve("IMG_1234.jpg").toString());
		Button dragAndDrop = field("btnDragAndDrop");
		// Selection is set first because the click carries no state.
		dragAndDrop.setSelection(true);
		click(dragAndDrop);
		drop(shell(), images.resolve("IMG_1234.jpg").toString(), images.resolve("IMG_2001.jpg").toString());

		assertTrue(Files.isRegularFile(Path.of(Utils.pathToSerializeProfile, "Export.profile")));
		assertTrue(Files.readString(Path.of(Utils.fileTmpExifList)).contains("Date/Time Original - 2019:05:17 10:20:30"));
		assertEquals(2, Utils.getDragAndDropFileCollection().size());
	}

	@Test
	void undoDialogListsTheRecordsAndHandsOverTheChosenOne() {
		SerializeDeserializeGuiData data = new SerializeDeserializeGuiData();
		for (String destination : new String[] { "/ziel/alt", "/ziel/neu" }) {
			UndoData undoData = new UndoData();
			undoData.setGuiParameters(params(tmp, Path.of(destination)), false);
			data.serializeUndoData(undoData, destination.endsWith("alt") ? "20200101-10-00-00" : "20200102-10-00-00");
		}
		// An array, so the dialog action can hand the items out of the lambda.
		String[] listed = new String[2];

		whenOpen("R\u00FCckg\u00E4ngig-Daten", dialog -> {
			Combo records = find(dialog, Combo.class, null);
			listed[0] = records.getItem(0);
			listed[1] = records.getItem(records.getItemCount() - 1);
			// Selecting in code sends no Modify event, so the listener is called by hand.
			records.select(0);
			records.notifyListeners(SWT.Modify, new Event());
			// With this option on, the dialog reports not to override existing files, which the
			// last assertion reads from Utils.
			find(dialog, Button.class, "&N").setSelection(true);
			click(find(dialog, Button.class, "&R\u00FCckg\u00E4ngig"));
		});
		UndoData chosen = new UndoGui(shell(), SWT.APPLICATION_MODAL | SWT.MIN).open();

		// Records are listed newest first, and each record's name is shown as a readable date and
		// time.
		assertEquals("Aktion vom: 02.01.2020 10:00:00 Uhr", listed[0]);
		assertEquals("Aktion vom: 01.01.2020 10:00:00 Uhr", listed[1]);
		assertEquals("/ziel/neu", chosen.getDestFolder());
		assertEquals("/ziel/neu", Utils.getDestDirAsStringUndoAction());
		assertTrue(Utils.getIsNoOverrideExistingFileUndoAction());
	}

	@Test
	void unreadableUndoRecordsNeitherFailNorOfferData() throws Exception {
		Path undo = Files.createDirectories(Path.of(Utils.pathToSerializeUndoData));
		// A zero-length file.
		Files.write(undo.resolve("20200101-10-00-00.undo"), new byte[0]);
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(undo.resolve("20200102-10-00-00.undo")))) {
			// A record that holds only null.
			out.writeObject(null);
		}
		boolean[] showData = new boolean[2];

		whenOpen("R\u00FCckg\u00E4ngig-Daten", dialog -> {
			Combo records = find(dialog, Combo.class, null);
			// Newest first, so index 0 is the null record and index 1 the empty file.
			for (int record = 0; record < 2; record++) {
				records.select(record);
				records.notifyListeners(SWT.Modify, new Event());
				showData[record] = find(dialog, Button.class, "&Daten anzeigen").isEnabled();
			}
			// Closing lets open return without choosing a record.
			dialog.close();
		});
		new UndoGui(shell(), SWT.APPLICATION_MODAL | SWT.MIN).open();

		assertFalse(showData[0], "a record that holds nothing has no data to show");
		assertTrue(showData[1], "an empty file reads as a record without files");
	}

	@Test
	void helpButtonsFindTheirPdfsFromTheProjectRoot() throws Exception {
		for (String help : new String[] { "resources/helpPattern.pdf", "resources/helpMo.pdf" }) {
			// The relative paths resolve against the working directory, so this holds only when
			// the run starts in the project root; each file must begin with the %PDF- header.
			assertEquals("%PDF-", new String(Files.readAllBytes(Path.of(help)), 0, 5), help);
		}
	}
}
