/*
 * Holds fixed portal URLs as string constants, each in a general and an adult variant, for the
 * download page and the home page.
 */
package com.galratix.asdk.core;

final class Constants {
	
	/** PORTAL SITE DOWNLOAD */
	public static final String PORTAL_DOWNLOAD_GENERAL			= "http://www.general-portal.example/app/-/android-portal/download";
	public static final String PORTAL_DOWNLOAD_ADULT			= "http://www.adult-portal.example/app/-/android-portal/download";
	
	/** WEBSITE URLs */
	public static final String PORTAL_HOME_GENERAL				= "http://sp.general-portal.example/netgame/home/";
	public static final String PORTAL_HOME_ADULT				= "http://sp.adult-portal.example/netgame/home/";
	
	/**
	 * The private constructor keeps this class from being instantiated, so its constants are read
	 * statically, and only from code in this package.
	 */
	private Constants() {}
}
