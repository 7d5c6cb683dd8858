/*
 * Read-only data for one post: id, author, creation date, text, location, comment count, images
 * and attached files. There are no setters, so the fields can only be filled by reflection, such
 * as JSON mapping that matches these field names. The nested CreateUser holds the author's id and
 * name in the same way.
 */
package com.bradatro.eforp.models;

import java.util.ArrayList;
import java.util.List;

/** 一条动态(字段名与服务器的JSON键相同) */
public class DynamicMessage {

	private String DynUid;
	private CreateUser CreateUser;
	private String CreateDate;
	private String Content;
	private String Location;
	/**
	 * Held as a String, not a number.
	 */
	private String CommentCount;
	/**
	 * Starts as an empty list when the object is constructed normally, while Files has no default
	 * and is null until assigned.
	 */
	private List<Images> Images = new ArrayList<Images>();
	private List<Files> Files;

	/** 发布人 */
	public static class CreateUser {
		private String ID;
		private String Name;

		public String getID() {
			return ID;
		}

		public String getName() {
			return Name;
		}
	}

	public String getDynUid() {
		return DynUid;
	}

	public CreateUser getCreateUser() {
		return CreateUser;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public String getContent() {
		return Content;
	}

	public String getLocation() {
		return Location;
	}

	public String getCommentCount() {
		return CommentCount;
	}

	public List<Images> getImages() {
		return Images;
	}

	public List<Files> getFiles() {
		return Files;
	}
}
