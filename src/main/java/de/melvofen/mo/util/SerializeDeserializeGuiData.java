package de.melvofen.mo.util;

import de.melvofen.mo.GuiParameters;
import de.melvofen.mo.UndoData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * Stores GUI data with Java object serialization. Each reader must cast to exactly the type its
 * writer stored.
 */
public class SerializeDeserializeGuiData {
	private static final long serialVersionUID = 1508114644465335237L;
	private String pathToSerialize = Utils.pathToSerialize;
	private String fileToSerializeSourceDirsAsString =  Utils.fileToSerializeSourceDirsAsString;
	private String fileToSerializeDestDirsAsString =  Utils.fileToSerializeDestDirsAsString;
	private String fileToSerializeNewNamesAsString =  Utils.fileToSerializeNewNamesAsString;
	private String fileToSerializeFolderPatternAsString =  Utils.fileToSerializeFolderPatternAsString;
	private String fileToSerializeRenamedProfilesAsString =  Utils.fileToSerializeRenamedProfileAsString;
	private String pathToSerializeProfile =  Utils.pathToSerializeProfile;
	private String pathToSerializeUndoData =  Utils.pathToSerializeUndoData;
	private String fileToSerializeAppPosition =  Utils.fileToSerializeAppPosition;
	private static final int COMBO_ENTRIES_LIMIT = 50;
	private static final int UNDO_DATA_LIMIT = 10;
	
	/**
	 * serialize all combo selections or combo entries
	 * @param entries
	 * @param type
	 */
	public void serializePaths(String[] entries, String type) {
		try {
			if (!new File(pathToSerialize).exists()) {
				FileUtils.forceMkdir(new File(pathToSerialize));
			}
			// The parent directory of the source-dirs file is created for every type, not only
			// "sourcePath".
			if (!new File(fileToSerializeSourceDirsAsString).getParentFile().exists()) {
				FileUtils.forceMkdir(new File(fileToSerializeSourceDirsAsString).getParentFile());
			}
			
			FileOutputStream fileOut = null;
			
			// check, if the entries count is less than the allowed limited count
			entries = Arrays.copyOf(entries, entries.length > COMBO_ENTRIES_LIMIT ? COMBO_ENTRIES_LIMIT : entries.length);

			// check, which item should be serialized
			switch (type) {
			// serialze the source directories
			case "sourcePath":
				fileOut = new FileOutputStream(fileToSerializeSourceDirsAsString);
				break;
			// serialze the destination directories
			case "destPath":
				fileOut = new FileOutputStream(fileToSerializeDestDirsAsString);
				break;
			// serialze the new filenames 
			case "newFileName":
				fileOut = new FileOutputStream(fileToSerializeNewNamesAsString);
				break;
			// The default items are appended after the cut to 50, so the stored array can be
			// longer than 50 and may contain duplicates.
			case "folderPattern":
				// add all default items to the last COMBO_ENTRIES_LIMIT items of the combo
				List<String> list = new ArrayList<String>(Arrays.asList(entries));		
				list.addAll(Arrays.asList(Utils.cboFolderPatternDefaultItems));
				entries = list.stream().toArray(String[]::new);
				fileOut = new FileOutputStream(fileToSerializeFolderPatternAsString);
				break;
			case "renamedProfiles":
				fileOut = new FileOutputStream(fileToSerializeRenamedProfilesAsString);
				break;
			}

			// An unknown type opens no stream, so nothing is written.
			if (fileOut != null) {
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				out.writeObject(entries);
				out.close();
			}
		} catch (IOException i) {
			i.printStackTrace();
		}
	}
	
	/**
	 * deserialize all combo selections or combo entries
	 * @param type
	 * @return the deserialized entries
	 */
	public String[] getDeserializedPaths(String type) 
	{
		try {
			FileInputStream fileIn = null;
			// check, which item should be deserialized
			switch (type) {
			// deserialize the source directories
			case "sourcePath":
				fileIn = new FileInputStream(fileToSerializeSourceDirsAsString);
				break;
			// deserialize the destination directories
			case "destPath":
				fileIn = new FileInputStream(fileToSerializeDestDirsAsString);
				break;
			// deserialize the new filenames 
			case "newFileName":
				fileIn = new FileInputStream(fileToSerializeNewNamesAsString);
				break;
				// deserialize the folder patterns 
			case "folderPattern":
				fileIn = new FileInputStream(fileToSerializeFolderPatternAsString);
				break;
			case "renamedProfiles":
				fileIn = new FileInputStream(fileToSerializeRenamedProfilesAsString);
				break;
			}

			// An unknown type yields an empty array. A missing file throws FileNotFoundException,
			// which the catch also turns into an empty array.
			String[] s = new String[0];
			if (fileIn != null) {
				// closes the file also when an empty or corrupt one throws
				try (FileInputStream stream = fileIn; ObjectInputStream in = new ObjectInputStream(stream)) {
					s = (String[]) in.readObject();
				}
			}
			return s;

		} catch (ClassNotFoundException | IOException i) {
			i.printStackTrace();
			return new String[0];
		}
	}
	
	/**
	 * Serialize the application's coordinates for persist the application's position on screen
	 * @param appPositionAsInt
	 */
	public void serializeAppPosition(Integer[] appPositionAsInt) {
		try {
			if (!new File(pathToSerialize).exists()) {
				FileUtils.forceMkdir(new File(pathToSerialize));
			}
			if (!new File(fileToSerializeAppPosition).getParentFile().exists()) {
				FileUtils.forceMkdir(new File(fileToSerializeAppPosition).getParentFile());
			}
			
			FileOutputStream fileOut = new FileOutputStream(fileToSerializeAppPosition);

			if (fileOut != null) {
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				out.writeObject(appPositionAsInt);
				out.close();
			}
		} catch (IOException i) {
			i.printStackTrace();
		}
	}
	
	
	/**
	 * Deserialize the application's coordinates for persistent the application's position on screen
	 * @return the application's position
	 */
	public Integer[] getDeserializedAppPosition() {
		// The file is closed also when an empty or corrupt one throws.
		try (FileInputStream fileIn = new FileInputStream(fileToSerializeAppPosition)) {
			// Fallback position is the top-left corner of the desktop.
			Integer[] appPosition = {0, 0};
			if (fileIn != null) {
				ObjectInputStream in = new ObjectInputStream(fileIn);
				appPosition = (Integer[]) in.readObject();
				in.close();
			}
			return appPosition;

		} catch (ClassNotFoundException | IOException i) {
			i.printStackTrace();
			// the app position is the top/left corner of the desktop
			return new Integer[] { 0, 0 };
		}
	}
	
	/**
	 * @return the serialversionuid
	 */
	public static long getSerialVersionUid() {
		return serialVersionUID;
	}

	/**
	 * serialize an record of entries for saving the gui parameters. The whole profiles
	 * are stored in pathToSerializeProfile
	 * @param guiParameters
	 * @return false if the profile could not be written
	 */
	public boolean serializeProfile(GuiParameters guiParameters, String recordName) {
		try {
			if (!new File(pathToSerializeProfile).exists()) {
				FileUtils.forceMkdir(new File(pathToSerializeProfile));
			}

			// recordName becomes the file name directly. Saving under an existing name overwrites
			// that profile.
			FileOutputStream fileOut = new FileOutputStream(pathToSerializeProfile + File.separator + recordName + ".profile");
			
			if (fileOut != null) {
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				out.writeObject(guiParameters);
				out.close();
			}
		} catch (IOException i) {
			i.printStackTrace();
			return false;
		}
		return true;
	}
	
	public GuiParameters getDeserializedProfile(String profileNameToDeserialize) {
		// If the file is missing or unreadable, a freshly constructed GuiParameters is returned
		// instead. The file is closed in either case.
		GuiParameters guiParameters = new GuiParameters();
		try (FileInputStream fileIn = new FileInputStream(pathToSerializeProfile + File.separator + profileNameToDeserialize + ".profile"))
		{
			if (fileIn != null) {
				ObjectInputStream in = new ObjectInputStream(fileIn);
				guiParameters = (GuiParameters) in.readObject();
				in.close();
			}
		} catch (ClassNotFoundException | IOException i) {
			i.printStackTrace();
		}
		return guiParameters;
	}
	
	/**
	 * Serialize all UndoData to an undoObject and store it to the system
	 * @param undoData all data for perform the undo action
	 * @param recordName name for the undo data
	 */
	public void serializeUndoData(UndoData undoData, String recordName) {
		try {
			if (!new File(pathToSerializeUndoData).exists()) {
				FileUtils.forceMkdir(new File(pathToSerializeUndoData));
			}

			FileOutputStream fileOut = new FileOutputStream(pathToSerializeUndoData + File.separator + recordName + ".undo");
			
			if (fileOut != null) {
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				out.writeObject(undoData);
				out.close();
				
				// remove all but x items to hold the system clean
				Collection<File> undoDataCollection = FileUtils.listFiles(new File(pathToSerializeUndoData), 
						new WildcardFileFilter("*.undo"), TrueFileFilter.TRUE);
				List<File> list = new ArrayList<File>(undoDataCollection);
				// Sort collection
				list.sort((object1, object2) -> object2.getName().compareTo(object1.getName()));
				int counter = 0;
				for (File undoFile : list) {
					counter++;
					// keep max. 10 undo data
					if(counter > UNDO_DATA_LIMIT) {
						FileUtils.forceDelete(undoFile);
					}
				}
			}
		} catch (IOException i) {
			i.printStackTrace();
		}
	}

	/**
	 * read the saved data from the storage for performing the undo action.
	 * @param undoDataNameToDeserialize
	 * @return the last retrieved data for undo action
	 */
	public UndoData getDeserializedUndoData(String undoDataNameToDeserialize) {
		// If the file is missing or unreadable, a freshly constructed UndoData is returned
		// instead. The file is closed in either case.
		UndoData undoData = new UndoData();
		try (FileInputStream fileIn = new FileInputStream(pathToSerializeUndoData + File.separator + undoDataNameToDeserialize + ".undo"))
		{
			if (fileIn != null) {
				ObjectInputStream in = new ObjectInputStream(fileIn);
				undoData = (UndoData) in.readObject();
				in.close();
			}
		} catch (ClassNotFoundException | IOException i) {
			i.printStackTrace();
		}
		return undoData;
	}

	/**
	 * add elements to an array of strings
	 * @param arr
	 * @param elements
	 * @return
	 */
	public static String[] add(String[] arr, String... elements) {
		// The temporary array contains all elements of original array and all of added items
	    String[] tempArr = new String[arr.length + elements.length];
	    // store the original array into the temporary array
	    System.arraycopy(arr, 0, tempArr, 0, arr.length);
	    // store the added items to the temporary array
	    for (int i = 0; i < elements.length; i++) {
	    	tempArr[arr.length + i] = elements[i];
	    }	// return the combined temporary array
	    return tempArr;
	}
}
