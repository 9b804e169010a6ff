package de.melvofen.mo.progress;

import static de.melvofen.mo.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import de.melvofen.mo.GuiParameters;
import de.melvofen.mo.UndoData;
import de.melvofen.mo.info.NewFileNameInfo;
import de.melvofen.mo.util.FileSummary;
import de.melvofen.mo.util.SerializeDeserializeGuiData;
import de.melvofen.mo.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReorganizeTest {

	@TempDir
	Path tmp;
	Path src;
	Path dest;

	@BeforeEach
	void setUp() throws Exception {
		cleanMoHome();
		src = images(tmp.resolve("src"), "IMG_1234.jpg", "IMG_2001.jpg");
		images(src.resolve("sub"), "IMG_3003.jpg", "noexif.jpg");
		dest = tmp.resolve("dest");
	}

	@Test
	void copiesDatedImagesIntoPatternFoldersAndWritesUndoRecord() {
		int numberOfFiles = scanAndReorganize(params(src, dest), new NewFileNameInfo());

		assertEquals(4, numberOfFiles);
		assertTrue(Files.isRegularFile(dest.resolve("2019/IMG_1234.jpg")));
		assertTrue(Files.isRegularFile(dest.resolve("2019/IMG_2001.jpg")));
		assertTrue(Files.isRegularFile(dest.resolve("2020/IMG_3003.jpg")));
		assertFalse(Files.exists(dest.resolve("noExifData")));
		assertTrue(Files.exists(src.resolve("IMG_1234.jpg")), "copy keeps the source");
		assertEquals(3, FileSummary.getExtensionAcceptedFilesCount().get("JPG"));
		assertEquals(1, FileSummary.getSumOfRejectedFiles());
		assertEquals(3, Utils.getFileNumberReorganized());

		File[] records = undoRecords();
		assertEquals(1, records.length);
		UndoData undoData = new SerializeDeserializeGuiData()
				.getDeserializedUndoData(FilenameUtils.removeExtension(records[0].getName()));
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

		mainWindow.notifyListeners(SWT.KeyUp, escape);

		assertEquals(1, undoRecords().length);
		assertFalse(Utils.getIsReorgInterrupted());
		mainWindow.dispose();
	}
}
