/*
 * Runs the directory scan and the reorganization, each through its progress window, on copies of
 * JPEG fixtures and checks the destination tree, the counts kept in FileSummary and Utils, and the
 * undo record that is written. The source holds two dated images at its top and one dated image
 * plus noexif.jpg in sub, so a scan finds four files of which three have a capture date. Cancel
 * tests hold the worker on chosen files by wrapping them in a File whose isFile waits on a
 * semaphore, then cancel from whenOpen while another thread opens the gate a little later. The
 * checks right after each constructor expect its run to be over by then.
 */
package de.melvofen.mo.progress;

import static de.melvofen.mo.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import de.melvofen.mo.GuiParameters;
import de.melvofen.mo.UndoData;
import de.melvofen.mo.info.ExifInfo;
import de.melvofen.mo.info.NewFileNameInfo;
import de.melvofen.mo.util.FileSummary;
import de.melvofen.mo.util.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ReorganizeTest {

	@TempDir
	Path tmp;
	Path src;
	Path dest;

	@BeforeEach
	void setUp() throws Exception {
		// A clean ~/.mo means undoRecords finds only the record written by this test.
		cleanMoHome();
		src = images(tmp.resolve("src"), "IMG_1234.jpg", "IMG_2001.jpg");
		images(src.resolve("sub"), "IMG_3003.jpg", "noexif.jpg");
		dest = tmp.resolve("dest");
	}

	@Test
	void copiesDatedImagesIntoPatternFoldersAndWritesUndoRecord() {
		int numberOfFiles = scanAndReorganize(params(src, dest), new NewFileNameInfo());

		// Four files are scanned, noexif.jpg among them.
		assertEquals(4, numberOfFiles);
		assertTrue(Files.isRegularFile(dest.resolve("2019/IMG_1234.jpg")));
		assertTrue(Files.isRegularFile(dest.resolve("2019/IMG_2001.jpg")));
		assertTrue(Files.isRegularFile(dest.resolve("2020/IMG_3003.jpg")));
		// The noExifData folder exists only when files without a date are moved there.
		assertFalse(Files.exists(dest.resolve("noExifData")));
		assertTrue(Files.exists(src.resolve("IMG_1234.jpg")), "copy keeps the source");
		// Three accepted JPEGs under the key "JPG" and one rejection, noexif.jpg.
		assertEquals(3, FileSummary.getExtensionAcceptedFilesCount().get("JPG"));
		assertEquals(1, FileSummary.getSumOfRejectedFiles());
		assertEquals(3, Utils.getFileNumberReorganized());

		File[] records = undoRecords();
		assertEquals(1, records.length);
		UndoData undoData = undoData(records[0]);
		assertEquals(src.resolve("IMG_1234.jpg").toFile(),
				undoData.getFilesForUndoAction().get(dest.resolve("2019/IMG_1234.jpg").toFile()));
		assertEquals(3, undoData.getFilesForUndoAction().size());
		assertFalse(undoData.getUndoInfo().contains("abgebrochene Aktion"));
	}

	@Test
	void escapeAfterReorganizationNeitherFailsNorWritesAnotherRecord() {
		scanAndReorganize(params(src, dest), new NewFileNameInfo());
		Shell mainWindow = new Shell(display());
		Event escape = new Event();
		escape.keyCode = SWT.ESC;

		// Sent after the run has ended, to the window that is left open.
		mainWindow.notifyListeners(SWT.KeyUp, escape);

		assertEquals(1, undoRecords().length);
		assertFalse(Utils.getIsReorgInterrupted());
		assertTrue(keyUpGetsThrough(mainWindow), "the closed dialogs swallow no more key releases");
		mainWindow.dispose();
	}

	/** A file whose checks wait at the gate, as a large file's copy or a slow disk holds the worker. */
	private static File held(File file, Semaphore gate) {
		return new File(file.getPath()) {
			@Override
			public boolean isFile() {
				gate.acquireUninterruptibly();
				gate.release();
				return super.isFile();
			}

			@Override
			public boolean exists() {
				// exists waits through isFile too, so code that checks exists instead of isFile is
				// held as well.
				return isFile() || super.exists();
			}
		};
	}

	/** Opens the gate a little after the cancel has begun, as the file at hand gets done. */
	private static void openLater(Semaphore gate) {
		// A separate thread, because the test thread is busy running the dialog and cannot release
		// the gate.
		new Thread(() -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			gate.release();
		}).start();
	}

	@Test
	void closingTheScanWindowMarksTheScanInterruptedBeforeTheCallerGoesOn() throws Exception {
		GuiParameters guiParameters = params(src, dest);
		// In drag-and-drop mode the scan takes the collection, so the held file is the one it
		// reaches.
		guiParameters.setIsDragAndDropMode(true);
		// No permits: the worker stays blocked until the gate is released.
		Semaphore gate = new Semaphore(0);
		Utils.getDragAndDropFileCollection().add(held(src.resolve("IMG_1234.jpg").toFile(), gate));
		// The scan window has the same title as the reorganization window.
		whenOpen("Reorganisationsfortschritt", Shell::close);
		Utils.setIsDirInfoInterrupted(false);

		boolean interrupted;
		try {
			new DirectoryInfoProgressBar(display(), guiParameters);
			// Read right after the constructor returns, while the worker may still be held.
			interrupted = Utils.getIsDirInfoInterrupted();
		} finally {
			// Released in finally, so the blocked worker can end even when the constructor throws.
			gate.release();
			Utils.clearDragAndDropFileCollection();
		}

		assertTrue(interrupted);
	}

	@ParameterizedTest
	@CsvSource({ "true", "false" })
	void cancelDuringACopyWritesOneCancelledRecordAndReturns(boolean cancelButton) throws Exception {
		GuiParameters guiParameters = params(src, dest);
		scan(guiParameters);
		// every file's copy is held up until the gate opens, as a large file's copy is
		Semaphore gate = new Semaphore(0);
		HashMap<File, ExifInfo> held = new HashMap<>();
		// java.io.File compares by path, so the wrapped files still match wherever the scan's
		// results are looked up.
		Utils.getFilesToReorganize().forEach((file, info) -> held.put(held(file, gate), info));
		Utils.setFilesToReorganize(held);
		whenOpen("Reorganisationsfortschritt", dialog -> {
			// The gate opens about 500 ms after the cancel begins, letting the file at hand
			// finish.
			openLater(gate);
			if (cancelButton) {
				find(dialog, Button.class, "&Abbrechen").notifyListeners(SWT.Selection, new Event());
			} else {
				dialog.close();
			}
		});
		Utils.setIsReorgInterrupted(false);

		ReorgProgressBar progressBar;
		try {
			// 4 is the count the scan found.
			progressBar = new ReorgProgressBar(display(), guiParameters, new NewFileNameInfo(), 4);
		} finally {
			// Released in finally, so a worker still waiting is not left blocked.
			gate.release();
		}
		Field worker = ReorgProgressBar.class.getDeclaredField("reorgThread");
		worker.setAccessible(true);
		((Thread) worker.get(progressBar)).join(10000);

		assertTrue(Utils.getIsReorgInterrupted());
		File[] records = undoRecords();
		assertEquals(1, records.length);
		UndoData undoData = undoData(records[0]);
		assertTrue(undoData.getUndoInfo().contains("abgebrochene Aktion"));
		// the file that was being copied at the cancel is copied and in the record
		assertEquals(1, undoData.getFilesForUndoAction().size());
		assertEquals(1, org.apache.commons.io.FileUtils.listFiles(dest.toFile(), null, true).size());
	}

	@Test
	void cancelWhileFilesWithoutExifDateAreMovedStopsThereAndRecordsWhatWasMoved() throws Exception {
		// A second file without a date, so the cancel can stop between the two.
		Files.copy(src.resolve("sub/noexif.jpg"), src.resolve("noexif2.jpg"));
		GuiParameters guiParameters = params(src, dest);
		guiParameters.setIsMoveFiles(true);
		guiParameters.setIsMoveFileWithoutExifToFolder(true);
		scan(guiParameters);
		Semaphore gate = new Semaphore(0);
		HashMap<File, String> noExif = FileSummary.getRejectedFilesWithNoExifData();
		// Iterates over a copy because the map itself is changed inside the loop.
		new HashMap<>(noExif).forEach((file, destination) -> {
			noExif.remove(file);
			noExif.put(held(file, gate), destination);
		});
		whenOpen("Reorganisationsfortschritt", dialog -> {
			openLater(gate);
			find(dialog, Button.class, "&Abbrechen").notifyListeners(SWT.Selection, new Event());
		});
		Utils.setIsReorgInterrupted(false);

		// 5 is the three dated files plus the two without a date.
		new ReorgProgressBar(display(), guiParameters, new NewFileNameInfo(), 5);

		File[] records = undoRecords();
		assertEquals(1, records.length);
		UndoData undoData = undoData(records[0]);
		assertTrue(undoData.getUndoInfo().contains("abgebrochene Aktion"));
		assertEquals(4, undoData.getFilesForUndoAction().size(), "three dated files and the one being moved");
		// Only the file held at the cancel reaches noExifData; the dated files were all done
		// before it.
		assertEquals(1, dest.resolve("noExifData").toFile().list().length);
	}

	@Test
	void newNameTakesCounterDatePatternAndExifPlaceholders() {
		NewFileNameInfo newFileNameInfo = new NewFileNameInfo();
		newFileNameInfo.setIsGiveNewFileName(true);
		newFileNameInfo.setMode("ERSETZEN ZÄHLER VORNE");
		// Placeholders with no value in an image come out as n-a, as the third expected name
		// shows.
		newFileNameInfo.setNewFileName("Urlaub_{yyyy-MM-dd}_$ISO_$KAMERA_$BLENDE_$ZEIT_$BLITZ_$OBJEKTIV");

		scanAndReorganize(params(src, dest), newFileNameInfo);

		// numbered in capture order: IMG_1234 (May 2019), IMG_2001 (Dec 2019), IMG_3003 (2020)
		assertTrue(Files.isRegularFile(dest.resolve(
				"2019/1-Urlaub_2019-05-17_iso-200_canon_eos_5d_f-2-8_t-1_250s_bl-nein_ob-50mm.jpg")), list(dest));
		assertTrue(Files.isRegularFile(dest.resolve(
				"2019/2-Urlaub_2019-12-31_iso-100_nikon_d750_f-5-6_t-0-01s_bl-ja_ob-n-a.jpg")), list(dest));
		assertTrue(Files.isRegularFile(dest.resolve(
				"2020/3-Urlaub_2020-02-18_iso-n-a__model-n-a_f-n-a_t-n-a_bl-n-a_ob-n-a.jpg")), list(dest));
	}

	@ParameterizedTest
	@CsvSource({
		"true,  true,  false, false, 2019/2019_IMG_1234.jpg",
		"true,  false, false, false, 2019/IMG_1234_2019.jpg",
		"false, false, true,  false, 2019/IMG_1234_t-1_250s_f-2-8_iso-200.jpg",
		"false, false, false, true,  IMG_1234.jpg" })
	void folderPatternAndExposureGoIntoTheName(boolean additionToFileName, boolean prefix,
			boolean apertureShutterTime, boolean renameFilesOnly, String expected) {
		GuiParameters guiParameters = params(src, dest);
		guiParameters.setIsAdditionToFileName(additionToFileName);
		guiParameters.setIsPrefix(prefix);
		guiParameters.setIsAddApertureShutterTime(apertureShutterTime);
		guiParameters.setIsRenameFilesOnly(renameFilesOnly);

		scanAndReorganize(guiParameters, new NewFileNameInfo());

		assertTrue(Files.isRegularFile(dest.resolve(expected)), list(dest));
	}

	@Test
	void moveDeletesEmptiedSourceFoldersAndMovesFilesWithoutExifDate() {
		GuiParameters guiParameters = params(src, dest);
		guiParameters.setIsMoveFiles(true);
		guiParameters.setIsDeleteEmptySourceDirs(true);
		// With this on, noexif.jpg also leaves the source, so the source folder ends up empty.
		guiParameters.setIsMoveFileWithoutExifToFolder(true);

		scanAndReorganize(guiParameters, new NewFileNameInfo());

		assertTrue(Files.isRegularFile(dest.resolve("2019/IMG_1234.jpg")));
		assertTrue(Files.isRegularFile(dest.resolve("2020/IMG_3003.jpg")));
		assertTrue(Files.isRegularFile(dest.resolve("noExifData/noexif.jpg")));
		assertFalse(Files.exists(src.resolve("sub")), "emptied folder below the source is deleted");
		assertTrue(Files.isDirectory(src), "the source folder itself stays");
		// All four files have been moved out and sub has been deleted.
		assertEquals(0, src.toFile().list().length);
	}

	@Test
	void dragAndDropScanTakesTheCollectionInsteadOfTheSourceFolder() {
		GuiParameters guiParameters = params(src, dest);
		guiParameters.setIsDragAndDropMode(true);
		File dropped = src.resolve("sub/IMG_3003.jpg").toFile();
		Utils.getDragAndDropFileCollection().add(dropped);
		try {
			new DirectoryInfoProgressBar(display(), guiParameters);
		} finally {
			// Cleared in finally, because the collection is static and would carry into other
			// tests.
			Utils.clearDragAndDropFileCollection();
		}

		assertEquals(java.util.Set.of(dropped), Utils.getFilesToReorganize().keySet());
		// Only the dropped file is scanned, not the three other files in the source.
		assertEquals(1, Utils.getDirContentInfo().getFileCount());
	}

	// IMG_4004.jpg holds a GPS latitude without longitude, a tag that has no description
	@ParameterizedTest
	@CsvSource({ "IMG_1234.jpg", "IMG_4004.jpg" })
	void exifListOfOneDroppedImageIsWrittenSorted(String name) throws Exception {
		GuiParameters guiParameters = params(src, dest);
		guiParameters.setIsShowExifList(true);
		File image = images(tmp.resolve("list"), name).resolve(name).toFile();
		// Cleared first so no file from another test is listed.
		Utils.clearExifDataDropFileCollection();
		Utils.getExifDataDropFileCollection().add(image);
		try {
			new DirectoryInfoProgressBar(display(), guiParameters);
		} finally {
			Utils.clearExifDataDropFileCollection();
		}

		java.util.List<String> lines = Files.readAllLines(Path.of(Utils.fileTmpExifList));
		assertEquals("Dateiname:  - " + image.getAbsolutePath(), lines.get(0));
		// The first two lines are the header; the EXIF tags follow.
		java.util.List<String> tags = lines.subList(2, lines.size());
		assertTrue(tags.contains("Date/Time Original - 2019:05:17 10:20:30"), tags.toString());
		// Sorting the tags must leave their order unchanged.
		assertEquals(tags.stream().sorted().toList(), tags);
	}

	private static String list(Path dir) {
		// Used as the failure message, listing every file under the destination.
		return org.apache.commons.io.FileUtils.listFiles(dir.toFile(), null, true).toString();
	}
}
