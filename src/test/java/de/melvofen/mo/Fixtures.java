package de.melvofen.mo;

import de.melvofen.mo.info.NewFileNameInfo;
import de.melvofen.mo.progress.DirectoryInfoProgressBar;
import de.melvofen.mo.progress.ReorgProgressBar;
import de.melvofen.mo.util.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Display;

/**
 * Test helpers: the JPEG fixtures (three dated by EXIF, noexif.jpg without), a clean ~/.mo under
 * target/ (surefire sets user.home) and a run of scan and reorganization as MoGui joins them.
 */
public class Fixtures {

	public static Display display() {
		return Display.getDefault();
	}

	/** Copies the named fixtures from src/test/resources/images into dir. */
	public static Path images(Path dir, String... names) throws IOException {
		Files.createDirectories(dir);
		for (String name : names) {
			Files.copy(Path.of("src/test/resources/images", name), dir.resolve(name));
		}
		return dir;
	}

	public static void cleanMoHome() throws IOException {
		FileUtils.deleteDirectory(new File(Utils.pathToSerialize));
	}

	public static GuiParameters params(Path source, Path dest) {
		GuiParameters guiParameters = new GuiParameters();
		guiParameters.setSourceDirectory(source.toString());
		guiParameters.setDestDirectory(dest.toString());
		guiParameters.setRenamePattern("yyyy");
		return guiParameters;
	}

	/** Scan, then reorganize with the scanned file count, as MoGui's "Reorganisieren" does. */
	public static int scanAndReorganize(GuiParameters guiParameters, NewFileNameInfo newFileNameInfo) {
		Utils.setIsDirInfoInterrupted(false);
		new DirectoryInfoProgressBar(display(), guiParameters);
		int numberOfFiles = Utils.getDirContentInfo().getFileCount();
		Utils.setIsReorgInterrupted(false);
		new ReorgProgressBar(display(), guiParameters, newFileNameInfo, numberOfFiles);
		return numberOfFiles;
	}

	public static File[] undoRecords() {
		File[] records = new File(Utils.pathToSerializeUndoData).listFiles();
		return records == null ? new File[0] : records;
	}
}
