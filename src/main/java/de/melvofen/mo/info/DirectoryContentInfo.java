/*
 * Holds a file count and a total content size, both starting at zero, for one scan of a directory.
 */
package de.melvofen.mo.info;

import java.math.BigDecimal;

public class DirectoryContentInfo {
	private int fileCount = 0;
	private BigDecimal contentSize = new BigDecimal("0");
	
	public DirectoryContentInfo() {
		super();
	}
	public int getFileCount() {
		return fileCount;
	}
	public void setFileCount(int numfiles) {
		this.fileCount = numfiles;
	}
	public BigDecimal getContentSize() {
		return contentSize;
	}
	public void setContentSize(BigDecimal size) {
		this.contentSize = size;
	}
}
