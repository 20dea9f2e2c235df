package com.ralnenix.common;

import android.app.ProgressDialog;
import android.content.Context;

import com.ralnenix.dc.Space_BaseDC;

import java.util.ArrayList;
import java.util.HashMap;

/** State shared by the space screens: the signed-in user, the open spaces and update flags. */
public class AdminData {
	public static String loginUserID;
	public static String loginUserName;
	public static String loginUerNickName;
	public static String loginUserHeadImg;

	/** The signed-in user's own space and the other user's space last entered. */
	public static Space_BaseDC mySpace;
	public static Space_BaseDC otherSpace;

	public static Context context;
	/** Emoticons: "expression_text", "expression_image" (Bitmap), "expression_tip". */
	public static ArrayList<HashMap<String, Object>> expressionList;
	public static ProgressDialog loadingDialog;

	public static boolean hadService;
	public static boolean ATTENTION_UPDATE;
	public static boolean ADD_ATTENTION_UPDATE;
	public static boolean SPACE_UPDATE_FLAG;
}
