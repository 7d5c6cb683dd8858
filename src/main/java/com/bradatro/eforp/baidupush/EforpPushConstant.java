/*
 * Holds the push service API and secret keys; not instantiable.
 */
package com.bradatro.eforp.baidupush;

public class EforpPushConstant {
	public static final String API_KEY = "YOUR_API_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
	private EforpPushConstant() {
	}
}
