package de.melvofen.mo.info;

/**
 * EXIF values of one accepted image, already turned into file-name tokens by the directory scan.
 * Every field starts as an empty string.
 */
public class ExifInfo {

	private String originalDateAsString = "";
	private String fullOriginalDateAsString = "";
	private String aperture = "";
	private String shutterSpeed = "";
	private String isoValue = "";
	private String flashFired = "";
	private String cameraName = "";
	private String lens = "";

	/**
	 * The capture date formatted with the folder pattern, e.g. "2019" for "yyyy".
	 */
	public String getOriginalDateAsString() {
		return originalDateAsString;
	}

	public void setOriginalDateAsString(String originalDateAsString) {
		this.originalDateAsString = originalDateAsString;
	}

	/**
	 * The capture date in the EXIF form "yyyy:MM:dd HH:mm:ss".
	 */
	public String getFullOriginalDateAsString() {
		return fullOriginalDateAsString;
	}

	public void setFullOriginalDateAsString(String fullOriginalDateAsString) {
		this.fullOriginalDateAsString = fullOriginalDateAsString;
	}

	public String getAperture() {
		return aperture;
	}

	public void setAperture(String aperture) {
		this.aperture = aperture;
	}

	public String getShutterSpeed() {
		return shutterSpeed;
	}

	public void setShutterSpeed(String shutterSpeed) {
		this.shutterSpeed = shutterSpeed;
	}

	public String getIsoValue() {
		return isoValue;
	}

	public void setIsoValue(String isoValue) {
		this.isoValue = isoValue;
	}

	public String getFlashFired() {
		return flashFired;
	}

	public void setFlashFired(String flashFired) {
		this.flashFired = flashFired;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public String getLens() {
		return lens;
	}

	public void setLens(String lens) {
		this.lens = lens;
	}

}
