package de.melvofen.mo;

import de.melvofen.mo.info.NewFileNameInfo;
import de.melvofen.mo.progress.DirectoryInfoProgressBar;
import de.melvofen.mo.progress.ReorgProgressBar;
import de.melvofen.mo.util.SerializeDeserializeGuiData;
import de.melvofen.mo.util.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Test helpers: the JPEG fixtures (three dated by EXIF, noexif.jpg without, IMG_4004.jpg for the
 * EXIF list), a clean ~/.mo under target/ (surefire sets user.home), a run of scan and
 * reorganization as MoGui joins them, the reading of undo records and the finding of dialogs and
 * their buttons.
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

	/** The scan that MoGui's "Reorganisieren" runs first; it fills Utils' files to reorganize. */
	public static int scan(GuiParameters guiParameters) {
		Utils.setIsDirInfoInterrupted(false);
		new DirectoryInfoProgressBar(display(), guiParameters);
		return Utils.getDirContentInfo().getFileCount();
	}

	/** Scan, then reorganize with the scanned file count, as MoGui's "Reorganisieren" does. */
	public static int scanAndReorganize(GuiParameters guiParameters, NewFileNameInfo newFileNameInfo) {
		int numberOfFiles = scan(guiParameters);
		Utils.setIsReorgInterrupted(false);
		new ReorgProgressBar(display(), guiParameters, newFileNameInfo, numberOfFiles);
		return numberOfFiles;
	}

	/** Whether a key release on the widget reaches it, or a display-wide filter swallows it. */
	public static boolean keyUpGetsThrough(Widget widget) {
		Event key = new Event();
		key.keyCode = 'a';
		widget.notifyListeners(SWT.KeyUp, key);
		return key.doit;
	}

	/** Reads an undo record back as UndoGui does, by its name without ".undo". */
	public static UndoData undoData(File record) {
		return new SerializeDeserializeGuiData().getDeserializedUndoData(FilenameUtils.removeExtension(record.getName()));
	}

	public static File[] undoRecords() {
		File[] records = new File(Utils.pathToSerializeUndoData).listFiles();
		return records == null ? new File[0] : records;
	}

	/** Runs the action once the dialog with this title is open; the caller then opens it. */
	public static void whenOpen(String title, java.util.function.Consumer<Shell> action) {
		display().timerExec(200, () -> {
			for (Shell open : display().getShells()) {
				if (!open.isDisposed() && title.equals(open.getText())) {
					action.accept(open);
					return;
				}
			}
			whenOpen(title, action);
		});
	}

	public static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
