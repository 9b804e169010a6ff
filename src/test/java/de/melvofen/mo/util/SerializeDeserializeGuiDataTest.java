/*
 * Checks that SerializeDeserializeGuiData gives saved state back as it was stored. A named profile
 * keeps its parameters, and path lists are cut to fifty entries. Folder-pattern lists gain the
 * default items, and only the ten newest undo records remain on disk. All tests share one
 * instance, and a home-cleaning fixture runs before each of them.
 */
package de.melvofen.mo.util;

import static de.melvofen.mo.Fixtures.cleanMoHome;
import static org.junit.jupiter.api.Assertions.*;

import de.melvofen.mo.GuiParameters;
import de.melvofen.mo.UndoData;

import java.io.File;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SerializeDeserializeGuiDataTest {

	private final SerializeDeserializeGuiData data = new SerializeDeserializeGuiData();

	@BeforeEach
	void setUp() throws Exception {
		// Runs before every test, since the undo-file count below depends on the state this
		// fixture leaves.
		cleanMoHome();
	}

	@Test
	void savedProfileComesBackWithItsParameters() {
		GuiParameters guiParameters = new GuiParameters();
		guiParameters.setSourceDirectory("/fotos/urlaub");
		guiParameters.setRenamePattern("yyyy-MM");
		guiParameters.setIsMoveFiles(true);

		data.serializeProfile(guiParameters, "Urlaub");
		GuiParameters back = data.getDeserializedProfile("Urlaub");

		assertEquals("/fotos/urlaub", back.getSourceDirectory());
		assertEquals("yyyy-MM", back.getRenamePattern());
		assertTrue(back.getIsMoveFiles());
	}

	@Test
	void comboEntriesAreCutToFiftyAndFolderPatternsGetTheDefaults() {
		// Sixty distinct entries is ten over the cap, so the check below shows that /pfad/0 to
		// /pfad/49 are kept in their order.
		String[] sixty = IntStream.range(0, 60).mapToObj(i -> "/pfad/" + i).toArray(String[]::new);

		data.serializePaths(sixty, "sourcePath");
		data.serializePaths(new String[] { "yyyy/MM" }, "folderPattern");

		assertArrayEquals(Arrays.copyOf(sixty, 50), data.getDeserializedPaths("sourcePath"));
		String[] folderPatterns = data.getDeserializedPaths("folderPattern");
		// One saved pattern plus every default item: the saved entry comes first and the defaults
		// follow, ending with ddMMyyyyHHmm.
		assertEquals(1 + Utils.cboFolderPatternDefaultItems.length, folderPatterns.length);
		assertEquals("yyyy/MM", folderPatterns[0]);
		assertEquals("ddMMyyyyHHmm", folderPatterns[folderPatterns.length - 1]);
	}

	@Test
	void onlyTheTenNewestUndoRecordsAreKept() {
		// Twelve records, seconds 10 to 21, whose names sort by time as text because every second
		// has two digits.
		for (int second = 10; second < 22; second++) {
			data.serializeUndoData(new UndoData(), "20200101-00-00-" + second);
		}

		String[] kept = new File(Utils.pathToSerializeUndoData).list();
		// File.list gives no fixed order, so sort before checking by index.
		Arrays.sort(kept);
		assertEquals(10, kept.length);
		// The two oldest, 10 and 11, are gone, and each kept name has gained the .undo extension.
		assertEquals("20200101-00-00-12.undo", kept[0]);
		assertEquals("20200101-00-00-21.undo", kept[9]);
	}
}
