/*
 * Tests three Utils helpers against real files in a JUnit temporary directory. They cover
 * date-pattern validation, removal of empty folders, and picking a numbered name that does not
 * clash with existing files.
 */
package de.melvofen.mo.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsTest {

	@TempDir
	Path tmp;

	@Test
	void isValidDateTellsGoodFromBadPatterns() {
		// Quoted literal text such as 'Urlaub' is accepted next to the pattern letters.
		assertTrue(Utils.isValidDate("yyyy/MM-dd 'Urlaub'"));
		assertFalse(Utils.isValidDate("yyyy-qq"));
	}

	@Test
	void deleteEmptyDirectoriesKeepsTheRootAndFoldersWithFiles() throws Exception {
		Files.createDirectories(tmp.resolve("leer/auch-leer"));
		Files.createDirectories(tmp.resolve("voll"));
		Files.writeString(tmp.resolve("voll/bild.jpg"), "x");

		// leer holds only an empty child, so both go, while voll keeps its file and the root
		// itself must remain.
		Utils.deleteEmptyDirectoriesOfFolder(tmp.toFile(), true);

		assertFalse(Files.exists(tmp.resolve("leer")));
		assertTrue(Files.exists(tmp.resolve("voll/bild.jpg")));
		assertTrue(Files.isDirectory(tmp));
	}

	@Test
	void renamedExistingFileCountsOnBehindTheSuffix() throws Exception {
		Files.writeString(tmp.resolve("a.jpg"), "x");
		Files.writeString(tmp.resolve("a_000001_undoExistingFile.jpg"), "x");

		// With counter width 6 and pad '0', 000001 is already taken, so the next number, 000002,
		// goes between the base name and the suffix, ahead of .jpg.
		File renamed = Utils.getRenamedExistingFile(tmp.resolve("a.jpg").toFile(), 6, '0', "_undoExistingFile");

		assertEquals(tmp.resolve("a_000002_undoExistingFile.jpg").toFile(), renamed);
	}
}
