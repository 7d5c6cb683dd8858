/*
 * Plain data holder pairing a small-file URL with a file URL, filled through either constructor or
 * the setters, with no validation.
 */
package com.bradatro.eforp.models;

public class Images {
	
		private String SmallFileUrl;
		private String FileUrl;
		public String getSmallFileUrl() {
			return SmallFileUrl;
		}
		public void setSmallFileUrl(String smallFileUrl) {
			SmallFileUrl = smallFileUrl;
		}
		public String getFileUrl() {
			return FileUrl;
		}
		public void setFileUrl(String fileUrl) {
			FileUrl = fileUrl;
		}
		
		public Images(String smallFileUrl, String fileUrl) {
			super();
			this.SmallFileUrl = smallFileUrl;
			this.FileUrl = fileUrl;
		}
		public Images() {
			super();
		}
}
