/*
 * Holds settings for giving a file a new name: an on/off flag, a mode string, the new name and a
 * map of masked additions. Every field starts non-null, as false, empty strings or an empty map.
 */
package de.melvofen.mo.info;

import java.util.HashMap;

public class NewFileNameInfo {

	private boolean isGiveNewFileName = false;
	private String mode = "";
	private String newFileName = "";
	private HashMap<String, String> maskedAdditions = new HashMap<String, String>();

	public boolean getIsGiveNewFileName() {
		return isGiveNewFileName;
	}

	public void setIsGiveNewFileName(boolean isGiveNewFileName) {
		this.isGiveNewFileName = isGiveNewFileName;
	}

	public String getNewFileName() {
		return newFileName;
	}

	public void setNewFileName(String newFileName) {
		this.newFileName = newFileName;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Returns the held map itself rather than a copy, so a caller's changes to it show up here.
	 */
	public HashMap<String, String> getMaskedAdditions() {
		return maskedAdditions;
	}

	public void setMaskedAdditions(HashMap<String, String> maskedAdditions) {
		this.maskedAdditions = maskedAdditions;
	}

}
