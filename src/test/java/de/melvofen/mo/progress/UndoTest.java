/*
 * Reorganizes JPEG fixtures, reads the undo record back, and runs ReorgProgressBarUndoAction on
 * it, setting the Utils values that UndoGui would set. The checks cover files put back in place,
 * emptied destination folders deleted, a file that cannot go back, and the undo info text.
 */
package de.melvofen.mo.progress;

import static de.melvofen.mo.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import de.melvofen.mo.GuiParameters;
import de.melvofen.mo.UndoData;
import de.melvofen.mo.info.NewFileNameInfo;
import de.melvofen.mo.util.Utils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class UndoTest {

	@TempDir
	Path tmp;
	Path src;
	Path dest;

	@BeforeEach
	void setUp() throws Exception {
		// A clean ~/.mo means undoRecords()[0] is the one record written by this test.
		cleanMoHome();
		src = images(tmp.resolve("src"), "IMG_1234.jpg");
		images(src.resolve("sub"), "IMG_3003.jpg");
		dest = tmp.resolve("dest");
	}

	/** Runs the undo of the newest record as MoGui does after UndoGui handed it over. */
	private void undoNewestRecord(boolean noCopyOfIdenticalFiles) {
		UndoData undoData = undoData(undoRecords()[0]);
		// The undo reads these statics, so they must be set before the constructor.
		Utils.setDestDirAsStringUndoAction(undoData.getDestFolder());
		Utils.setIsNoOverrideExistingFileUndoAction(noCopyOfIdenticalFiles);
		Utils.setIsUndoInterrupted(false);
		// The record's map size is passed as the file count.
		new ReorgProgressBarUndoAction(display(), undoData.getFilesForUndoAction(),
				undoData.getFilesForUndoAction().size());
	}

	@Test
	void undoMovesFilesBackAndDeletesEmptiedDestinationFolders() {
		GuiParameters guiParameters = params(src, dest);
		guiParameters.setIsMoveFiles(true);
		scanAndReorganize(guiParameters, new NewFileNameInfo());
		assertFalse(Files.exists(src.resolve("sub/IMG_3003.jpg")));

		undoNewestRecord(false);

		assertTrue(Files.isRegularFile(src.resolve("IMG_1234.jpg")));
		assertTrue(Files.isRegularFile(src.resolve("sub/IMG_3003.jpg")));
		assertTrue(Files.isDirectory(dest), "the destination itself stays");
		// The emptied year folders are deleted, but dest itself is kept.
		assertEquals(0, dest.toFile().list().length);
		assertFalse(Utils.getIsUndoInterrupted());
		Shell mainWindow = new Shell(display());
		assertTrue(keyUpGetsThrough(mainWindow), "the closed dialog swallows no more key releases");
		mainWindow.dispose();
	}

	@Test
	void undoTellsOfAFileThatCannotBeMovedBack() throws Exception {
		GuiParameters guiParameters = params(src, dest);
		guiParameters.setIsMoveFiles(true);
		scanAndReorganize(guiParameters, new NewFileNameInfo());
		// a file now stands where the folder to move IMG_3003.jpg back into was
		Files.delete(src.resolve("sub"));
		// A file named sub now stands where a folder is needed, so IMG_3003.jpg cannot go back.
		Files.writeString(src.resolve("sub"), "x");

		undoNewestRecord(false);

		assertTrue(Files.isRegularFile(src.resolve("IMG_1234.jpg")));
		assertTrue(Files.isRegularFile(dest.resolve("2020/IMG_3003.jpg")));
		assertTrue(Utils.getIsUndoInterrupted());
		// Only IMG_1234.jpg was moved back, and the undo counts as interrupted.
		assertEquals(1, Utils.getFileNumberReorganized());
	}

	@ParameterizedTest
	@ValueSource(booleans = { true, false })
	void undoOfACopyDeletesIdenticalFilesOnlyWithTheNoCopyOption(boolean noCopyOfIdenticalFiles) {
		scanAndReorganize(params(src, dest), new NewFileNameInfo());

		undoNewestRecord(noCopyOfIdenticalFiles);

		assertTrue(Files.isRegularFile(src.resolve("IMG_1234.jpg")));
		// Undoing a copy meets the identical source file: without the option it is kept under a
		// numbered _undoExistingFile name, with it the destination copy is removed.
		assertEquals(!noCopyOfIdenticalFiles, Files.isRegularFile(src.resolve("IMG_1234_000001_undoExistingFile.jpg")));
		assertFalse(Files.exists(dest.resolve("2019")));
	}

	@Test
	void undoInfoShowsRenameFlagAndFolderPatternFlagApart() {
		GuiParameters guiParameters = params(src, dest);
		guiParameters.setIsRenameFiles(true);
		UndoData undoData = new UndoData();

		undoData.setGuiParameters(guiParameters, false);

		// The rename flag and the folder pattern flag get separate lines in the info text, here ja
		// and nein.
		assertTrue(undoData.getUndoInfo().contains("Datei umbenennen:\n\t\tja"), undoData.getUndoInfo());
		assertTrue(undoData.getUndoInfo().contains("Dateiname mit Muster:\n\t\tnein"), undoData.getUndoInfo());
	}
}
