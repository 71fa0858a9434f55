package com.dradavan.aceoffix;

/**
 * The version of this server side. It is shown in the control's placeholder, logged by
 * aceserver.Server and part of the client installer file names that Server serves.
 */
public final class PoSysInfo {

	private static final String SERVER_VERSION = "7.0.0.1";

	private PoSysInfo() {
	}

	public static String getServerVersion() {
		return SERVER_VERSION;
	}
}
