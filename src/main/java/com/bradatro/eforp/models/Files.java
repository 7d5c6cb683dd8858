/*
 * Read-only data for one attachment of a post: display name, download URL and dotted extension.
 */
package com.bradatro.eforp.models;

/** 动态的附件 */
public class Files {

	private String Name;
	private String FileUrl;
	/** 带点的扩展名, 如 ".txt" */
	private String FileType;

	public String getName() {
		return Name;
	}

	public String getFileUrl() {
		return FileUrl;
	}

	public String getFileType() {
		return FileType;
	}
}
