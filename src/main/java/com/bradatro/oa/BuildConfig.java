package com.bradatro.oa;

public final class BuildConfig {

	public final static boolean DEBUG = true;
}
