package com.ralnenix.common;

/** Pending-update types are bit flags (1, 8, 32, 1024, 2048...) merged into one int. */
public class Constants {
	public static int addUpdateType(int types, int type) {
		return types | type;
	}

	public static boolean hasUpdateType(int types, int type) {
		return (types & type) == type;
	}
}
