/*
 * Drives a profile-editing screen: it loads province and city lists from a bundled plist, fills
 * the inputs from the stored user info, counts filled inputs into a progress bar, validates the
 * edits and submits them in a background task. initData must run before initDC, since initDC reads
 * the character arrays that initData creates. The static Flag_Press fields decide whether the
 * second and third education and job blocks are shown, loaded and sent, so the toggle buttons,
 * setShowData, getInputData and saveData all read them. Date picks and the save result come back
 * through handleMessage under message codes this class also sends.
 */
package com.ralnenix.manager;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.ImageUtils;
import com.ralnenix.common.PercentProcessBar;
import com.ralnenix.common.PlistParser;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.dc.MyInfoEditDC;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamUpdateMyBasicInfo;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Relies on inherited members it does not define, such as context, sendMessage, sendEmptyMessage,
 * showAlertDialog, showLoading, hideLoading, back and getUserInfo, so those come from
 * CommonManager or its ancestors.
 */
public class MyInfoEditManager extends CommonManager {
	/**
	 * View container built in initDC; every findViewById lookup in this class goes through it, so
	 * it must exist before any widget or block-visibility code runs.
	 */
	MyInfoEditDC mainDC;
	private Spinner provinceSpinner, citySpinner, genderSpinner, ageSpinner, somatotypeSpinner, degreeSpinner,
			occupationSpinner, salarySpinner, maritalSpinner, bloodtypeSpinner, horoscopeSpinner;
	private EditText  nickNameEdit,QQEdit, phoneEdit,MSNEdit,characterEdit,idolEdit,songEdit;
	private EditText petEdit,travelEdit,foodEdit,sexualEdit;
	private EditText annoyingPersonEdit,troubleEdit,annoyingPlaceEdit;
	private EditText wantToMakeEdit,favoriteBooksEdit,favoriteMovieEdit,favoriteTVEdit; 
	private EditText mottoEdit,lastWishEdit,livingEdit,birthdayEdit;
	private EditText faculty1,faculty2,faculty3;
	private EditText shortIntroductionEdit ;
	private EditText schoolYear1,schoolYear2,schoolYear3;
	private EditText companyLocation1,companyLocation2,companyLocation3;
	private EditText companyName1,companyName2,companyName3;
	private EditText workBegin1,workBegin2,workBegin3;
	private EditText workEnd1,workEnd2,workEnd3;
	private EditText department1,department2,department3;
	private EditText position1,position2,position3;
	private Spinner schoolType1,schoolType2,schoolType3;
	private EditText schoolName1,schoolName2,schoolName3; 
	
	private ImageView headImgView;
	private Button changeImageButton,EdumoreDownload1,EdumoreDownload2,JobmoreDownload1,JobmoreDownload2;

	/**
	 * Parallel to characterSelect: index i of characterSelect tells whether characterArray[i] is
	 * chosen, and the multi-choice dialog edits characterSelect in place.
	 */
	private String[] characterArray;
	private boolean[] characterSelect;
	/**
	 * Top-level array parsed from the plist, holding maps that initDC reads by the keys "name" and
	 * "state"; it stays null if parsing in the constructor fails.
	 */
	private List<?> rawCountryList;
	/**
	 * The "state" list of the country named CHINA, set in initDC. The province listener indexes it
	 * by spinner position, which lines up because the province adapter lists the same entries in
	 * the same order.
	 */
	private List<?> rawProviceList;
	private CommandEngine httpCmd;
	private PercentProcessBar progressBar;
	
	
	
	/**
	 * Asset file name opened in the constructor.
	 */
	private final String PROPERTIES_FILE = "city.plist";
	/**
	 * Compared with each country's "name" value to pick the one whose provinces fill the spinner.
	 */
	private final String CHINA = "中国";
	/**
	 * The age list holds a placeholder at index 0 and ages 1 to 119 after it, 120 entries, so a
	 * spinner index equals the age it shows.
	 */
	private final int MAX_AGE = 119;
	/**
	 * Only the first maximum of the progress bar; progressRecount replaces it with the widget
	 * count minus one on every recount.
	 */
	private final int MAX_PROGRESS = 25;
	private Calendar calendar;
	/**
	 * Last date string built by dateformat in onDateSet and sent as the message object.
	 */
	private String settimestring;
	/**
	 * Id of the last date button clicked; onDateSet copies it into arg1 so handleMessage knows
	 * which field to fill. A single field means only the most recent picker is tracked.
	 */
	private int  whichbtnpress;

	/**
	 * Kept so onLoadingCancel can cancel the submit while it runs.
	 */
	private AsyncTask<ParamUpdateMyBasicInfo, Void, Integer> submitAsyn;
	/**
	 * Set when the image picker opens and cleared in doInBackground; only while it is true does
	 * the submit compare the head image against drawableBeforePick.
	 */
	private boolean hasChanged = false;
	/**
	 * The head image drawable at the moment the picker opened, compared by reference in
	 * doInBackground to detect that a new image was set.
	 */
	private Drawable drawableBeforePick;
	/**
	 * Ends up equal to progressRecount's result after setShowData, which overwrites the increments
	 * made earlier in that method.
	 */
	private int completeCount = 0;

	/**
	 * Snapshot of the form taken by saveData; the validation checks read dates from it rather than
	 * from param.
	 */
	private MyBasicInfo newInfo;

	/**
	 * Parses the plist once per instance. Any exception is only printed, leaving rawCountryList
	 * null, and initDC needs this list to build the province spinner.
	 */
	public MyInfoEditManager(Context c) {
		super(c);
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			PlistParser parser = new PlistParser();
			xr.setContentHandler(parser);
			InputStream inputStream = context.getResources().getAssets()
					.open(PROPERTIES_FILE);
			xr.parse(new InputSource(inputStream));
			inputStream.close();
			// The parser's array result becomes the country list; each element is later cast to a
			// HashMap in initDC.
			rawCountryList = parser.getArrayResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on msg.what; every branch opens a dialog or fills a field, so it must run where
	 * widgets can be touched.
	 */
	@Override
	public void handleMessage(Message msg) {
		// Posted by onPostExecute when the server answers 200.
		if (msg.what == 61460) {
			// Marks the parent manager with update type 1 before the dialog appears, so the mark
			// is set even if OK is never tapped.
			getParentManager().setUpdateType(1);
			
			TlcyDialog dialog = new TlcyDialog(context);
			dialog.setTitle(R.string.hint);
			dialog.setMessageText(context.getResources().getString(
					R.string.dataSaveSuccess));

			dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt),
					new TlcyDialog.TlcyDialogListener() {

						@Override
						public void onClick() {
							// Leaves the screen only after the user confirms the success dialog.
							back();

						}
					});
			dialog.show();
		} else if (msg.what == 61462) {	
			switch (msg.arg1) {
			case R.id.btntimeset:
				birthdayEdit.setText((CharSequence) msg.obj);
				break;
			case R.id.schoolYear1timeset:
				schoolYear1.setText((CharSequence) msg.obj);
				break;
			case R.id.schoolYear2timeset:
				schoolYear2.setText((CharSequence) msg.obj);
				break;
			case R.id.schoolYear3timeset:
				schoolYear3.setText((CharSequence) msg.obj);
				break;
			case R.id.workBegin1timeset:
				workBegin1.setText((CharSequence) msg.obj);
				break;
			case R.id.workEnd1timeset:
				workEnd1.setText((CharSequence) msg.obj);
				break;
			case R.id.workBegin2timeset:
				workBegin2.setText((CharSequence) msg.obj);
				break;
			case R.id.workEnd2timeset:
				workEnd2.setText((CharSequence) msg.obj);
				break;
			case R.id.workBegin3timeset:
				workBegin3.setText((CharSequence) msg.obj);
				break;
			case R.id.workEnd3timeset:
				workEnd3.setText((CharSequence) msg.obj);
				break;
			default:
				break;
			}			
		} else if (msg.what == CommandEngine.NETWORK_NOT_FOUND) {
			showAlertDialog(context.getResources().getString(R.string.networkerror));
		} else if (msg.what == 61461) {
			showAlertDialog(context.getResources().getString(R.string.unknowError));
		}
	}

	@Override
	public void initDC() {
		mainDC = new MyInfoEditDC(context, SpaceActivity.getLayoutId(R.layout.myinfo_edit), this);
		calendar = Calendar.getInstance();
		// The flags are static and so outlive any one instance; resetting them here keeps blocks
		// opened on an earlier screen from counting as open before setShowData decides from the
		// stored counts.
		Flag_Press_Edu1 = false;
		Flag_Press_Edu2 = false;
		Flag_Press_Job1 = false;
		Flag_Press_Job2 = false;
		progressBar = (PercentProcessBar) mainDC.findViewById(R.id.progressBar);
		headImgView = (ImageView) mainDC.findViewById(R.id.headImag);
		changeImageButton = (Button) mainDC.findViewById(R.id.headImagButton);
		// Opens the image picker activity; the head image view is later read back in
		// doInBackground to decide whether to upload.
		changeImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ImageUtils.class);
				// ImageUtils is configured through static setters because the intent carries no
				// extras: an 80 by 80 size, the view to receive the result and the ALL take
				// method.
				ImageUtils.setCustomWidth(80);
				ImageUtils.setCustomHeight(80);
				ImageUtils.setImageViewData(headImgView);
				ImageUtils.setTakeMethod(ImageUtils.TakeMethod.ALL);
				// Remembering the drawable and raising hasChanged lets doInBackground upload only
				// when the view ends up holding a different bitmap drawable.
				drawableBeforePick = headImgView.getDrawable();
				hasChanged = true;
				context.startActivity(intent);
			}
		});

		nickNameEdit = (EditText) mainDC.findViewById(R.id.nickName);
		genderSpinner = (Spinner) mainDC.findViewById(R.id.gender);
		ageSpinner = (Spinner) mainDC.findViewById(R.id.age);
		maritalSpinner = (Spinner) mainDC.findViewById(R.id.maritalStatus);
		provinceSpinner = (Spinner) mainDC.findViewById(R.id.province);
		citySpinner = (Spinner) mainDC.findViewById(R.id.city);		
		somatotypeSpinner = (Spinner) mainDC.findViewById(R.id.somatotype);
		degreeSpinner = (Spinner) mainDC.findViewById(R.id.degree);
		occupationSpinner = (Spinner) mainDC.findViewById(R.id.occupation);
		salarySpinner = (Spinner) mainDC.findViewById(R.id.salary);
		bloodtypeSpinner = (Spinner) mainDC.findViewById(R.id.bloodType);
		horoscopeSpinner = (Spinner) mainDC.findViewById(R.id.horoscope);
				
		QQEdit = (EditText) mainDC.findViewById(R.id.QQ);
		phoneEdit = (EditText) mainDC.findViewById(R.id.phone);
		MSNEdit = (EditText) mainDC.findViewById(R.id.MSN);
		characterEdit = (EditText) mainDC.findViewById(R.id.character);
		
		songEdit = (EditText) mainDC.findViewById(R.id.favoriteSong);
		idolEdit = (EditText) mainDC.findViewById(R.id.favoriteSinger);
		petEdit = (EditText) mainDC.findViewById(R.id.favoritePet);
		foodEdit = (EditText) mainDC.findViewById(R.id.favoriteFood);
		travelEdit = (EditText) mainDC.findViewById(R.id.favoriteTravelDist);
		sexualEdit = (EditText) mainDC.findViewById(R.id.sexualPreference);
		annoyingPersonEdit = (EditText) mainDC.findViewById(R.id.annoyingPerson);
		troubleEdit = (EditText) mainDC.findViewById(R.id.trouble);
		annoyingPlaceEdit = (EditText) mainDC.findViewById(R.id.annoyingPlace);
		wantToMakeEdit = (EditText) mainDC.findViewById(R.id.wantToMake);
		favoriteBooksEdit = (EditText) mainDC.findViewById(R.id.favoriteBooks);
		favoriteMovieEdit = (EditText) mainDC.findViewById(R.id.favoriteMovie);
		favoriteTVEdit = (EditText) mainDC.findViewById(R.id.favoriteTV);
		mottoEdit = (EditText) mainDC.findViewById(R.id.motto);
		lastWishEdit = (EditText) mainDC.findViewById(R.id.lastWish);
		livingEdit = (EditText) mainDC.findViewById(R.id.living);
		birthdayEdit = (EditText) mainDC.findViewById(R.id.birthday);
		shortIntroductionEdit = (EditText)mainDC.findViewById(R.id.shortIntroduction);
		EdumoreDownload1 = (Button) mainDC.findViewById(R.id.EdumoreDownload1);
		EdumoreDownload2 = (Button) mainDC.findViewById(R.id.EdumoreDownload2);
		JobmoreDownload1 = (Button) mainDC.findViewById(R.id.JobmoreDownload1);
		JobmoreDownload2 = (Button) mainDC.findViewById(R.id.JobmoreDownload2);
		
		schoolType1 = (Spinner) mainDC.findViewById(R.id.schoolType1);
		schoolType2 = (Spinner) mainDC.findViewById(R.id.schoolType2);
		schoolType3 = (Spinner) mainDC.findViewById(R.id.schoolType3);
		schoolName1 = (EditText) mainDC.findViewById(R.id.schoolName1);
		schoolName2 = (EditText) mainDC.findViewById(R.id.schoolName2);
		schoolName3 = (EditText) mainDC.findViewById(R.id.schoolName3);
		schoolYear1 = (EditText) mainDC.findViewById(R.id.schoolYear1);
		schoolYear2 = (EditText) mainDC.findViewById(R.id.schoolYear2);
		schoolYear3 = (EditText) mainDC.findViewById(R.id.schoolYear3);
		faculty1 = (EditText) mainDC.findViewById(R.id.faculty1);
		faculty2 = (EditText) mainDC.findViewById(R.id.faculty2);
		faculty3 = (EditText) mainDC.findViewById(R.id.faculty3);
		companyLocation1 = (EditText) mainDC.findViewById(R.id.companyLocation1);
		companyLocation2 = (EditText) mainDC.findViewById(R.id.companyLocation2);
		companyLocation3 = (EditText) mainDC.findViewById(R.id.companyLocation3);
		
		companyName1 = (EditText) mainDC.findViewById(R.id.companyName1);
		companyName2 = (EditText) mainDC.findViewById(R.id.companyName2);
		companyName3 = (EditText) mainDC.findViewById(R.id.companyName3);
		workBegin1 = (EditText) mainDC.findViewById(R.id.workBegin1);
		workBegin2 = (EditText) mainDC.findViewById(R.id.workBegin2);
		workBegin3 = (EditText) mainDC.findViewById(R.id.workBegin3);
		
		workEnd1 = (EditText) mainDC.findViewById(R.id.workEnd1);
		workEnd2 = (EditText) mainDC.findViewById(R.id.workEnd2);
		workEnd3 = (EditText) mainDC.findViewById(R.id.workEnd3);
		department1 = (EditText) mainDC.findViewById(R.id.department1);
		department2 = (EditText) mainDC.findViewById(R.id.department2);
		department3 = (EditText) mainDC.findViewById(R.id.department3);
		position1 = (EditText) mainDC.findViewById(R.id.position1);
		position2 = (EditText) mainDC.findViewById(R.id.position2);
		position3 = (EditText) mainDC.findViewById(R.id.position3);
		
		// Toggles the second education block and relabels the button between cancel and more.
		EdumoreDownload1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Flag_Press_Edu1 == false){
					Flag_Press_Edu1 = true;
					EdumoreDownload1.setText(context.getString(R.string.CANCEL_Txt));
					EdumoreDownload2.setVisibility(View.VISIBLE);
					((TextView)mainDC.findViewById(R.id.education2)).setVisibility(View.VISIBLE);
					((LinearLayout)mainDC.findViewById(R.id.schoolType02)).setVisibility(View.VISIBLE);
					((LinearLayout)mainDC.findViewById(R.id.schoolName02)).setVisibility(View.VISIBLE);
					((LinearLayout)mainDC.findViewById(R.id.schoolYear02)).setVisibility(View.VISIBLE);
					((LinearLayout)mainDC.findViewById(R.id.faculty02)).setVisibility(View.VISIBLE);					
				} else {
					// Closing block two also closes block three, because EdumoreDownload2 is
					// hidden with block two and could no longer close it; clearing Flag_Press_Edu2
					// keeps getInputData and saveData from sending block three.
					Flag_Press_Edu1 = false;
					EdumoreDownload1.setText(context.getString(R.string.moreDownload));
					EdumoreDownload2.setVisibility(View.GONE);
					((TextView)mainDC.findViewById(R.id.education2)).setVisibility(View.GONE);
					((LinearLayout)mainDC.findViewById(R.id.schoolType02)).setVisibility(View.GONE);
					((LinearLayout)mainDC.findViewById(R.id.schoolName02)).setVisibility(View.GONE);
					((LinearLayout)mainDC.findViewById(R.id.schoolYear02)).setVisibility(View.GONE);
					((LinearLayout)mainDC.findViewById(R.id.faculty02)).setVisibility(View.GONE);

					//同样将第三个控件隐藏并复位					
					Flag_Press_Edu2 = false;
					EdumoreDownload2.setText(context.getString(R.string.moreDownload));
					((TextView)mainDC.findViewById(R.id.education3)).setVisibility(View.GONE);
					((LinearLayout)mainDC.findViewById(R.id.schoolType03)).setVisibility(View.GONE);
					((LinearLayout)mainDC.findViewById(R.id.schoolName03)).setVisibility(View.GONE);
					((LinearLayout)mainDC.findViewById(R.id.schoolYear03)).setVisibility(View.GONE);
					((LinearLayout)mainDC.findViewById(R.id.faculty03)).setVisibility(View.GONE);
					}
			}
		});
		
		 // Toggles the third education block; this button is only visible while block two is open.
		 EdumoreDownload2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Flag_Press_Edu2 == false){
						Flag_Press_Edu2 = true;
						EdumoreDownload2.setText(context.getString(R.string.CANCEL_Txt));
						((TextView)mainDC.findViewById(R.id.education3)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.schoolType03)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.schoolName03)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.schoolYear03)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.faculty03)).setVisibility(View.VISIBLE);					
					} else {
						Flag_Press_Edu2 = false;
						EdumoreDownload2.setText(context.getString(R.string.moreDownload));
						((TextView)mainDC.findViewById(R.id.education3)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.schoolType03)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.schoolName03)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.schoolYear03)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.faculty03)).setVisibility(View.GONE);
						}					
				}
			});
		 
			// Toggles the second job block, mirroring the education toggle.
			JobmoreDownload1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Flag_Press_Job1 == false){
						Flag_Press_Job1 = true;LogInfo.LogOut("1111111111111111Flag_Press_Job1="+Flag_Press_Job1);
						JobmoreDownload1.setText(context.getString(R.string.CANCEL_Txt));
						JobmoreDownload2.setVisibility(View.VISIBLE);
						((TextView)mainDC.findViewById(R.id.jobs2)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.companyLocation02)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.companyName02)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.workBegin02)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.workEnd02)).setVisibility(View.VISIBLE);	
						((LinearLayout)mainDC.findViewById(R.id.department02)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.position02)).setVisibility(View.VISIBLE);
					} else {
						// As with education, closing job block two also closes and resets job
						// block three, since JobmoreDownload2 is hidden along with block two.
						Flag_Press_Job1 = false;LogInfo.LogOut("22222222222222222Flag_Press_Job1="+Flag_Press_Job1);
						JobmoreDownload1.setText(context.getString(R.string.moreDownload));
						JobmoreDownload2.setVisibility(View.GONE);
						((TextView)mainDC.findViewById(R.id.jobs2)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.companyLocation02)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.companyName02)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.workBegin02)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.workEnd02)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.department02)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.position02)).setVisibility(View.GONE);
						
						//同样将第三个控件隐藏并复位					
						Flag_Press_Job2 = false;
						JobmoreDownload2.setText(context.getString(R.string.moreDownload));
						((TextView)mainDC.findViewById(R.id.jobs3)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.companyLocation03)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.companyName03)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.workBegin03)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.workEnd03)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.department03)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.position03)).setVisibility(View.GONE);						
						}
				}
			});
		 
			// Toggles the third job block; reachable only while job block two is open.
			JobmoreDownload2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Flag_Press_Job2 == false){
						Flag_Press_Job2 = true;
						JobmoreDownload2.setText(context.getString(R.string.CANCEL_Txt));
						((TextView)mainDC.findViewById(R.id.jobs3)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.companyLocation03)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.companyName03)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.workBegin03)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.workEnd03)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.department03)).setVisibility(View.VISIBLE);
						((LinearLayout)mainDC.findViewById(R.id.position03)).setVisibility(View.VISIBLE);
					} else {
						Flag_Press_Job2 = false;
						JobmoreDownload2.setText(context.getString(R.string.moreDownload));
						((TextView)mainDC.findViewById(R.id.jobs3)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.companyLocation03)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.companyName03)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.workBegin03)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.workEnd03)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.department03)).setVisibility(View.GONE);
						((LinearLayout)mainDC.findViewById(R.id.position03)).setVisibility(View.GONE);
						}					
				}
			});
			
		// Stored profile used for the saved location and character choices below; this code calls
		// methods on it without a null check, unlike setShowData.
		MyBasicInfo userInfo = getUserInfo();

		ArrayList<String> ageList = new ArrayList<String>();
		// 年龄初始化
		for (int i = 0; i <= MAX_AGE; i++) {
			// Index 0 holds the placeholder "请选择", which progressRecount counts as empty and
			// getInputData turns into age "0".
			if (i == 0) {
				ageList.add("请选择");
			} else {
				ageList.add(String.valueOf(i));
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, ageList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ageSpinner.setAdapter(adapter);

		// 省市初始化
		ArrayList<String> proviceList = new ArrayList<String>();
		// Scans for the country named CHINA and stops after copying its province names; if none
		// matches, rawProviceList stays null and the city setup below cannot run.
		int countryCount = rawCountryList.size();
		for (int i = 0; i < countryCount; i++) {
			// 查找中国的数据
			HashMap countrys = (HashMap) rawCountryList.get(i);
			if (!CHINA.equals(countrys.get("name"))) {
				continue;
			}
			// 获取中国的省份
			rawProviceList = (ArrayList<?>) countrys.get("state");
			int provinceCount = rawProviceList.size();
			for (int j = 0; j < provinceCount; j++) {
				// 查找中国的省份数据
				HashMap province = (HashMap) rawProviceList.get(j);
				proviceList.add((String) province.get("name"));
			}
			break;
		}
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, proviceList);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSpinner.setAdapter(adapter1);

		// The stored location uses the "province-city" form that getInputData writes. For "A-B",
		// province A is selected if present and B is kept for reselection once the city list for
		// that province loads.
		String location = userInfo.getLocation();
		String temp = "";
		if (!TextUtils.isEmpty(location)) {
			String[] values = location.split("-");
			if (values.length > 0) {
				String provinceString = values[0];
				if (proviceList.contains(provinceString)) {
					provinceSpinner.setSelection(proviceList.indexOf(provinceString));
				}
			}
			if (values.length > 1) {
				temp = values[1];
			}
		}
		
		// A final copy is needed because the anonymous listener below captures it.
		final String city = temp;
		
		// Replaces the city list on every province change, including the spinner's first
		// selection, then recounts progress since initWidgetList does not give this spinner the
		// shared listener.
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						// The cast list is the parsed object, so edits below change the stored
						// data and persist across later selections.
						ArrayList<String> cityList = (ArrayList<String>) ((HashMap) rawProviceList.get(position)).get("city");
						// Separate entries "海" and "西" are replaced by one entry "海西"; because the
						// list is edited in place, this runs at most once per province, as
						// afterwards "海" is gone and the check fails.
						if (cityList.contains("海") && cityList.contains("西")) {
							cityList.remove("海");
							cityList.remove("西");
							cityList.add("海西");
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								context,
								android.R.layout.simple_spinner_item, cityList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						citySpinner.setAdapter(adapter);	
						// Reselects the saved city whenever the new list contains it, so choosing
						// the stored province again restores its city.
						if (cityList.contains(city)) {
							citySpinner.setSelection(cityList.indexOf(city));
						}
						progressRecount();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		
		// Fills the city spinner from the first province so it has items before the province
		// listener first fires; this requires rawProviceList to be set and non-empty.
		HashMap rawCityList = (HashMap) rawProviceList.get(0);
		ArrayList<String> cityList = (ArrayList<String>) rawCityList.get("city");
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, cityList);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(adapter2);

		// Stored choices are joined by "、"; each part that exactly equals an entry of
		// characterArray marks that index selected, and unknown parts are ignored. For "A、C" with
		// A at index 0 and C at index 2, indices 0 and 2 become true.
		String characters = userInfo.getCharacter();
		if (!TextUtils.isEmpty(characters)) {
			String[] split = characters.split("、");
			for (String s : split) {
				for (int i=0;i<characterArray.length;i++) {
					if (s.equals(characterArray[i])){
						characterSelect[i]=true;
					}
				}
			}
		}
		
		// Opens a multi-choice dialog over the character resource array, backed by
		// characterSelect.
		characterEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						songEdit.requestFocus();
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.character);

						// Ticks are written into characterSelect immediately, so they persist into
						// the next opening even if the dialog is dismissed without OK.
						DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which, boolean isChecked) {
								characterSelect[which] = isChecked;
							}
						};
						
						builder.setMultiChoiceItems(R.array.character,
								characterSelect, mutiListener);

						DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {

								// Walks characterSelect in index order, appending each chosen name
								// and a trailing "、", while position counts how many were chosen.
								StringBuilder text = new StringBuilder();
								int position = 0;
								int i = 0;
								int arrayLength = characterSelect.length;
								for (; i<arrayLength; i++) {
									if (characterSelect[i] == true) {
										// Reached on the fourth chosen item, when three are
										// already appended: warns that at most three are allowed
										// and stops scanning.
										if (position > 2) {
											TlcyDialog dialog = new TlcyDialog(context);
											dialog.setTitle(R.string.hint);
											dialog.setMessageText(context.getResources().getString(R.string.underthree));

											dialog.setOnlyOkPositiveMethod(
													context.getString(R.string.OK_Txt),
													new TlcyDialog.TlcyDialogListener() {

														@Override
														public void onClick() {
															songEdit.requestFocus();
														}
													});
											dialog.show();
											// Raising position to 4 makes the check after the loop
											// clear every choice.
											position++;
											break;
										}

										text.append(characterArray[i]).append("、");
										position++;
									}
								}
								int length = text.length();
								// Zero choices, or more than three, clear all flags and the field,
								// so a fourth tick discards the whole selection rather than
								// keeping the first three.
								if (position==0 || position > 3){
									//没选或超过三项删除所有项
									for (i=0;i<arrayLength;i++) {
										characterSelect[i] = false;
									}
									characterEdit.setText("");	
								} else {
									// Drops the trailing separator: choices A and C give "A、C、",
									// which becomes "A、C".
									text.delete(length-1, length);
									characterEdit.setText(text.toString());
								}
							}
						};
						builder.setMultiChoiceItems(R.array.character,characterSelect, mutiListener);
						builder.setPositiveButton(R.string.OK_Txt, btnListener);
						builder.show();
					}
				});
		
		
		// Must follow every widget lookup and adapter setup, since it attaches listeners to the
		// widgets and the listeners call progressRecount.
		initWidgetList();
		// Temporary maximum; progressRecount sets the real one when setShowData calls it.
		progressBar.setMax(MAX_PROGRESS);
		
		// Runs last so the restored values trigger listeners that are already in place, and ends
		// by recounting progress.
		setShowData();
		
	}

	@Override
	public void initData() {
		
		characterArray = context.getResources().getStringArray(R.array.character);
		characterSelect = new boolean[characterArray.length];
	}

	@Override
	public void showDC() {
		enterDC(mainDC);
	}

	@Override
	public void onClicked(int id) {
		super.onClicked(id);
		if (id == R.id.returnButton) {
			// Sends a 61462 message with arg1 0, which handleMessage passes to its default branch,
			// then leaves the screen.
			sendEmptyMessage(61462);
			back();
		} else if (id == R.id.homebtn) {
			// Quits the whole application through the shared application object.
			SpaceActivity.application.quit();
		} else if (id == R.id.editButton) {
		    // An empty MSN field skips the check; otherwise the whole text must match the pattern
		    // before the save confirmation appears.
		    String text = MSNEdit.getText().toString();		   
			    if (!TextUtils.isEmpty(text)) {
				    Pattern pattern = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+",Pattern.CASE_INSENSITIVE);
					Matcher match = pattern.matcher(text);
					if(!match.matches()) {
					TlcyDialog dialog = new TlcyDialog(context);
					dialog.setTitle(R.string.hint);
					dialog.setMessageText(context.getResources().getString(R.string.formaterror));

					dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {

						@Override
						public void onClick() {
							MSNEdit.requestFocus();
						}
					});
					dialog.show();
					// Returning here skips the confirmation dialog, so nothing is saved until the
					// MSN field is corrected or cleared.
					return;
					}
				} 
			    
			// Declared final so the listeners below can cancel this same dialog.
			final TlcyDialog dialog = new TlcyDialog(context);
			dialog.setTitleText(context.getString(R.string.hint));
			dialog.setMessageText(context.getString(R.string.SaveDatainfoYesOrNot));
			dialog.setPositiveMethod(context.getString(R.string.OK_Txt),
					context.getString(R.string.CANCEL_Txt),
					new TlcyDialog.TlcyDialogListener() {

						@Override
						public void onClick() {
							dialog.cancel();
							// Validation of the other fields happens inside saveData, after the
							// user has already confirmed.
							saveData();
						}
					}, new TlcyDialog.TlcyDialogListener() {

						@Override
						public void onClick() {
							dialog.cancel();
						}
					});
			dialog.show();
			
		}else {
			// Recorded for every other id before the switch, so a date button's id is in place
			// when onDateSet builds its message.
			whichbtnpress = id;			
			// All ten date buttons open the same picker; the stored id alone decides which field
			// receives the result.
			switch (id) {
			case R.id.btntimeset:
				settingTimeWitch();
				break;
			case R.id.schoolYear1timeset:
				settingTimeWitch();
				break;
			case R.id.schoolYear2timeset:
				settingTimeWitch();
				break;
			case R.id.schoolYear3timeset:
				settingTimeWitch();
				break;
			case R.id.workBegin1timeset:
				settingTimeWitch();
				break;
			case R.id.workEnd1timeset:
				settingTimeWitch();
				break;
			case R.id.workBegin2timeset:
				settingTimeWitch();
				break;
			case R.id.workEnd2timeset:
				settingTimeWitch();
				break;
			case R.id.workBegin3timeset:
				settingTimeWitch();
				break;
			case R.id.workEnd3timeset:
				settingTimeWitch();
				break;
			default:
				break;
			}		
		}
	}

	/**
	 * Opens a date picker preset to the current day; the chosen date comes back through
	 * DatePickerListener.
	 */
	private void settingTimeWitch() {   
       int mYear, mMonth, mDay;
       calendar.setTimeInMillis(System.currentTimeMillis());
       mYear = calendar.get(Calendar.YEAR);
       mMonth = calendar.get(Calendar.MONTH); 
       mDay = calendar.get(Calendar.DAY_OF_MONTH);
    	DatePickerDialog mDatePickerDialog = new DatePickerDialog(context,  
                new DatePickerListener(), mYear, mMonth, mDay);                
		mDatePickerDialog.show();		
	}
	
	/**
	 * Turns the chosen date into a message so the field update happens in handleMessage, routed by
	 * whichbtnpress.
	 */
	private class DatePickerListener implements DatePickerDialog.OnDateSetListener{  
		  
        @Override  
        public void onDateSet(DatePicker view, int year, int monthOfYear,   
                int dayOfMonth) {  
            long systemTime = System.currentTimeMillis();  
            calendar.setTimeInMillis(systemTime);  
            calendar.set(Calendar.YEAR, year);  
            calendar.set(Calendar.MONTH, monthOfYear);  
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);  
                      
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);  
            // DatePicker months are zero-based, so one is added before formatting: the picker's
            // month 2 becomes "03".
            settimestring = dateformat(year,monthOfYear+1,dayOfMonth);
            Message respMsg = new Message();
			respMsg.what = 61462;
			respMsg.arg1 = whichbtnpress;
			respMsg.obj = settimestring;
			// Sent as a message rather than set directly so one switch in handleMessage maps the
			// button id to its field.
			sendMessage(respMsg);
        }  
    }  

	/**
	 * Builds "year-month-day", zero-padding month and day but not the year: year Y, month 3 and
	 * day 7 give "Y-03-07", while 12 and 25 stay "12" and "25". The result always has three
	 * dash-separated parts, which isTimeValid accepts.
	 */
	private String dateformat(int year, int month, int day) {
		StringBuilder sb = new StringBuilder();
		String y = String.valueOf(year);
		String m = String.valueOf(month);
		String d = String.valueOf(day);
		sb.append(y).append("-");
		if (m.length()==1) {
			sb.append("0");
		}
		sb.append(m).append("-");
		if (d.length()==1) {
			sb.append("0");
		}
		sb.append(d);
		return sb.toString();
	}
	
	/**
	 * Returns the index of the first entry equal to the string, or 0 when the string is null,
	 * empty or absent, so the spinner falls back to its first entry.
	 */
	private int getIndexOfResArray(int ResID, String string) {
		int index = 0;
		if (!TextUtils.isEmpty(string)) {
			String[] resArray = context.getResources().getStringArray(ResID);			
			int count = resArray.length;
			for(int i= 0; i<count; i++) {
				if (resArray[i].equals(string)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	/**
	 * Tells progressRecount how to read a registered widget; it reads the EDITTEXT, SPINNER and
	 * IMAGEVIEW kinds.
	 */
	enum VIEW_TYPE {
		TEXTVIEW, EDITTEXT, BUTTON, IMAGEVIEW, SPINNER
	}

	/**
	 * Pairs a view with its kind so the progress loop can cast it without instanceof checks.
	 */
	private class InputWidget {
		View widget;
		VIEW_TYPE type;

		public InputWidget(View widget, VIEW_TYPE type) {
			this.widget = widget;
			this.type = type;
		}
	}

	/**
	 * Static, so shared by every instance of this manager; initDC resets them, setShowData sets
	 * them from the stored counts, the toggle buttons flip them, and getInputData and saveData use
	 * them to decide which blocks to send.
	 */
	public static Boolean Flag_Press_Edu1 = false;
	
	public static Boolean Flag_Press_Edu2 = false;
	
	public static Boolean Flag_Press_Job1 = false;
	
	public static Boolean Flag_Press_Job2 = false;
	
	/**
	 * Widgets counted by progressRecount, filled by initWidgetList.
	 */
	ArrayList<InputWidget> widgetList = new ArrayList<InputWidget>();

	/**
	 * Registers 65 widgets in one pass and attaches a recount listener to each text field and each
	 * spinner but the province one; a second call would append every widget again and double both
	 * the count and the listeners.
	 */
	private void initWidgetList() {
		if (widgetList == null) {
			widgetList = new ArrayList<InputWidget>();
		}
		widgetList.add(new InputWidget(headImgView, VIEW_TYPE.IMAGEVIEW));
		widgetList.add(new InputWidget(nickNameEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(genderSpinner, VIEW_TYPE.SPINNER));
		widgetList.add(new InputWidget(maritalSpinner, VIEW_TYPE.SPINNER));
		widgetList.add(new InputWidget(ageSpinner, VIEW_TYPE.SPINNER));
		widgetList.add(new InputWidget(provinceSpinner, VIEW_TYPE.SPINNER));
		widgetList.add(new InputWidget(citySpinner, VIEW_TYPE.SPINNER));
		widgetList.add(new InputWidget(somatotypeSpinner, VIEW_TYPE.SPINNER));
		widgetList.add(new InputWidget(degreeSpinner, VIEW_TYPE.SPINNER));
		widgetList.add(new InputWidget(occupationSpinner, VIEW_TYPE.SPINNER));
		widgetList.add(new InputWidget(salarySpinner, VIEW_TYPE.SPINNER));
		widgetList.add(new InputWidget(bloodtypeSpinner, VIEW_TYPE.SPINNER));	
		widgetList.add(new InputWidget(horoscopeSpinner, VIEW_TYPE.SPINNER));		
		widgetList.add(new InputWidget(QQEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(phoneEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(MSNEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(characterEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(songEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(idolEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(foodEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(petEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(travelEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(sexualEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(annoyingPersonEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(troubleEdit, VIEW_TYPE.EDITTEXT));		
		widgetList.add(new InputWidget(annoyingPlaceEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(wantToMakeEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(favoriteBooksEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(favoriteMovieEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(favoriteTVEdit, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(mottoEdit, VIEW_TYPE.EDITTEXT));		
		widgetList.add(new InputWidget(lastWishEdit, VIEW_TYPE.EDITTEXT));		
		widgetList.add(new InputWidget(livingEdit, VIEW_TYPE.EDITTEXT));		
		widgetList.add(new InputWidget(birthdayEdit, VIEW_TYPE.EDITTEXT));		
        widgetList.add(new InputWidget(shortIntroductionEdit, VIEW_TYPE.EDITTEXT));        
        
        widgetList.add(new InputWidget(schoolType1, VIEW_TYPE.SPINNER));
		widgetList.add(new InputWidget(schoolType2, VIEW_TYPE.SPINNER));
		widgetList.add(new InputWidget(schoolType3, VIEW_TYPE.SPINNER));
		widgetList.add(new InputWidget(schoolName1, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(schoolYear1, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(faculty1, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(schoolName2, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(schoolYear2, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(faculty2, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(schoolName3, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(schoolYear3, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(faculty3, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(companyLocation1, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(companyLocation2, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(companyLocation3, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(companyName1, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(companyName2, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(companyName3, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(workBegin1, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(workBegin2, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(workBegin3, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(workEnd1, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(workEnd2, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(workEnd3, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(department1, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(department2, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(department3, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(position1, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(position2, VIEW_TYPE.EDITTEXT));
		widgetList.add(new InputWidget(position3, VIEW_TYPE.EDITTEXT));
        
		// Attaches listeners after the list is complete, so each recount sees every registered
		// widget.
		int count = widgetList.size();
		for (int i = 0; i < count; i++) {
			VIEW_TYPE type = widgetList.get(i).type;
			if (type == VIEW_TYPE.EDITTEXT) {
				EditText edit = (EditText) widgetList.get(i).widget;
				edit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Recounts after each edit, including the setText calls in setShowData.
						progressRecount();
					}
				});
			} else if (type == VIEW_TYPE.SPINNER) {
				Spinner spinner = (Spinner) widgetList.get(i).widget;
				// A spinner holds one item-selected listener, so giving the province spinner this
				// one would replace its own city-loading listener, which already recounts.
				if (spinner != provinceSpinner){
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View arg1,
							int arg2, long arg3) {
						progressRecount();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			  }
			}
			}		
	}

	/**
	 * Counts registered widgets that hold a value and shows the count in the progress bar;
	 * setShowData stores the returned count.
	 */
	private int progressRecount() {
		String dataStr = "";
		int progressNum = 0;
		int count = widgetList.size();
		// The maximum follows the widget count: with 65 widgets it is 64.
		progressBar.setMax(count-1);
		
		for (int i = 0; i < count; i++) {
			VIEW_TYPE type = widgetList.get(i).type;
			if (type == VIEW_TYPE.EDITTEXT) {
				EditText edit = (EditText) widgetList.get(i).widget;
				if(edit.getText() != null){
					dataStr = edit.getText().toString();
				}
			} else if (type == VIEW_TYPE.SPINNER) {
				Spinner spinner = (Spinner) widgetList.get(i).widget;
				if(spinner.getSelectedItem() != null)   {		
					// The placeholder "请选择" counts as empty, as do spinners with no selected item.
					if (!"请选择".equals(spinner.getSelectedItem().toString())){
					dataStr = spinner.getSelectedItem().toString();
					} else {
						dataStr = "";
					}
				}				
			} else if (type == VIEW_TYPE.IMAGEVIEW) {
				// The head image view counts whenever the view exists, whether or not a picture is
				// loaded.
				ImageView headImgView = (ImageView)widgetList.get(i).widget;
				if (headImgView != null) {
					dataStr = "ImageView";
				}
			}

			if (!TextUtils.isEmpty(dataStr)) {
				progressNum++;
			}
		}
		progressBar.setProgress(progressNum);
		 return progressNum;
	}

	/**
	 * Reads the form into a new MyBasicInfo. Spinners at position 0 become "" (age becomes "0"),
	 * text is trimmed except the picked dates, and blocks two and three are read only while their
	 * flags are set.
	 */
	private MyBasicInfo getInputData() {
		MyBasicInfo data = new MyBasicInfo();
		// The id comes from the stored profile, not the form.
		data.setId(getUserInfo().getId());
		data.setNickName(nickNameEdit.getText().toString().trim());
		if (genderSpinner.getSelectedItemPosition() > 0) {
			data.setGender(genderSpinner.getSelectedItem().toString().trim());
		} else {
			data.setGender("");
		}
		if (ageSpinner.getSelectedItemPosition() > 0) {
			data.setAge(ageSpinner.getSelectedItem().toString());
		} else {
			data.setAge("0");
		}
		if (maritalSpinner.getSelectedItemPosition() > 0) {
			data.setMaritalStatus(maritalSpinner.getSelectedItem().toString());	
		} else {
			data.setMaritalStatus("");
		}
		
		// Joins province and city with "-", the form initDC splits when restoring the location.
		String inputStr = provinceSpinner.getSelectedItem().toString();
		inputStr += "-";
		inputStr += citySpinner.getSelectedItem().toString();
		data.setLocation(inputStr);
		
		if (somatotypeSpinner.getSelectedItemPosition() > 0) {
			data.setSomatotype(somatotypeSpinner.getSelectedItem().toString());
		} else {
			data.setSomatotype("");
		}
		if (degreeSpinner.getSelectedItemPosition() > 0) {
			data.setDegree(degreeSpinner.getSelectedItem().toString());
		} else{
			data.setDegree("");
		}
		if (occupationSpinner.getSelectedItemPosition() > 0) {
			data.setOccupation(occupationSpinner.getSelectedItem().toString());
		} else {
			data.setOccupation("");
		}
		if (bloodtypeSpinner.getSelectedItemPosition() > 0) {
			data.setBloodtype(bloodtypeSpinner.getSelectedItem().toString());
		} else {
			data.setBloodtype("");
		}
		if (salarySpinner.getSelectedItemPosition() > 0) {
			data.setSalary(salarySpinner.getSelectedItem().toString());
		} else {
			data.setSalary("");
		}
		if (horoscopeSpinner.getSelectedItemPosition() > 0) {
			data.setHoroscope(horoscopeSpinner.getSelectedItem().toString());
		} else {
			data.setHoroscope("");
		}
		data.setQq(QQEdit.getText().toString().trim());
		data.setPhoneNumber(phoneEdit.getText().toString().trim());
		data.setMsn(MSNEdit.getText().toString().trim());
		data.setCharacter(characterEdit.getText().toString().trim());
		data.setSong(songEdit.getText().toString().trim());
		data.setIdol(idolEdit.getText().toString().trim());
		data.setPet(petEdit.getText().toString().trim());
		data.setFineFood(foodEdit.getText().toString().trim());
		data.setTravel(travelEdit.getText().toString().trim());
		data.setSexualpreference(sexualEdit.getText().toString().trim());
		data.setAnnoyingPerson(annoyingPersonEdit.getText().toString().trim());
		data.setTrouble(troubleEdit.getText().toString().trim());
		data.setAnnoyingPlace(annoyingPlaceEdit.getText().toString().trim());
		data.setwantToMake(wantToMakeEdit.getText().toString().trim());
		data.setfavoriteBooks(favoriteBooksEdit.getText().toString().trim());
		data.setfavoriteMovie(favoriteMovieEdit.getText().toString().trim());
		data.setfavoriteTV(favoriteTVEdit.getText().toString().trim());
		data.setmotto(mottoEdit.getText().toString().trim());
		data.setlastWish(lastWishEdit.getText().toString().trim());
		data.setliving(livingEdit.getText().toString().trim());
		data.setbirthday(birthdayEdit.getText().toString().trim());    
		data.setshortIntroduction(shortIntroductionEdit.getText().toString().trim()); 
		// Block one is always read; the blocks below are read only while open, so closed blocks
		// keep whatever MyBasicInfo starts with.
		if (schoolType1.getSelectedItemPosition() > 0) {
			data.setschoolType(schoolType1.getSelectedItem().toString(),0);
		} else {
			data.setschoolType("",0);
		}
		data.setschoolName(schoolName1.getText().toString().trim(),0);
		data.setschoolYear(schoolYear1.getText().toString(),0);
		data.setfaculty(faculty1.getText().toString().trim(),0);
		if(Flag_Press_Edu1){
			if (schoolType2.getSelectedItemPosition() > 0) {
				data.setschoolType(schoolType2.getSelectedItem().toString(),1);
			} else {
				data.setschoolType("",1);
			}
			data.setschoolName(schoolName2.getText().toString().trim(),1);
			data.setschoolYear(schoolYear2.getText().toString(),1);
			data.setfaculty(faculty2.getText().toString().trim(),1);
		}
		if(Flag_Press_Edu2){
			if (schoolType3.getSelectedItemPosition() > 0) {
				data.setschoolType(schoolType3.getSelectedItem().toString(),2);
			} else {
				data.setschoolType("",2);
			}
			data.setschoolName(schoolName3.getText().toString().trim(),2);
			data.setschoolYear(schoolYear3.getText().toString(),2);
			data.setfaculty(faculty3.getText().toString().trim(),2);
		 }
		data.setcompanyLocation(companyLocation1.getText().toString().trim(),0);
		data.setcompanyName(companyName1.getText().toString().trim(),0);
		data.setworkBegin(workBegin1.getText().toString(),0);
		data.setworkEnd(workEnd1.getText().toString(),0);
		data.setdepartment(department1.getText().toString().trim(),0);
		data.setposition(position1.getText().toString().trim(),0);		
		if(Flag_Press_Job1){
			data.setcompanyLocation(companyLocation2.getText().toString().trim(),1);
			data.setcompanyName(companyName2.getText().toString().trim(),1);
			data.setworkBegin(workBegin2.getText().toString(),1);
			data.setworkEnd(workEnd2.getText().toString(),1);
			data.setdepartment(department2.getText().toString().trim(),1);
			data.setposition(position2.getText().toString().trim(),1);
		}
		if(Flag_Press_Job2){
			data.setcompanyLocation(companyLocation3.getText().toString().trim(),2);
			data.setcompanyName(companyName3.getText().toString().trim(),2);
			data.setworkBegin(workBegin3.getText().toString(),2);
			data.setworkEnd(workEnd3.getText().toString(),2);
			data.setdepartment(department3.getText().toString().trim(),2);
			data.setposition(position3.getText().toString().trim(),2);
		}		
		return data;
	}
	
	/**
	 * Trims a string; null is logged and passed through unchanged.
	 */
	private String DeleteSpaceChar(String sourcestr){
		String deststr;
	    if(sourcestr != null){
	    	deststr = sourcestr.trim();
	    } else {
	    	deststr = sourcestr;
	    	LogInfo.LogOut("-----------------------------sourcestr equal null---------------------------------------");
	    }
		return deststr;
	}
	//基本信息现实函数
	private void setShowData() {
		// Restores every widget from the stored profile, opens blocks two and three to match the
		// stored counts, then recounts progress. Does nothing if no profile is stored.
		MyBasicInfo userInfo = getUserInfo();
		String tmpStr = "";
		
		if (userInfo != null) {
			// A stored image URL counts toward completeCount; the loader then supplies the bitmap
			// for the head view.
			tmpStr = DeleteSpaceChar(userInfo.getImageURL());
			if (!TextUtils.isEmpty(tmpStr)) {
				completeCount++;
			} 
			ImageLoader loader = new ImageLoader();
			headImgView.setImageBitmap(loader.loadImg(tmpStr, headImgView));
			
			tmpStr = userInfo.getNickName().trim();
			if (!TextUtils.isEmpty(tmpStr)) {
				completeCount++;
			}
			nickNameEdit.setText(tmpStr);
			tmpStr = userInfo.getGender();
			genderSpinner.setSelection(getIndexOfResArray(R.array.genderinfo, tmpStr));
			tmpStr = userInfo.getAge();
			if (!TextUtils.isEmpty(tmpStr)) {
				// Selects by index because index equals age in the age list; the stored age must
				// be a whole number from 0 to 119, where 0 selects the placeholder.
				ageSpinner.setSelection(Integer.parseInt(tmpStr));
			}
			tmpStr = userInfo.getMaritalStatus();
			maritalSpinner.setSelection(getIndexOfResArray(R.array.maritalStatusInfo, tmpStr));
			tmpStr = userInfo.getSomatotype();
			somatotypeSpinner.setSelection(getIndexOfResArray(R.array.somatotype, tmpStr));
		   	tmpStr = userInfo.getDegree();
			degreeSpinner.setSelection(getIndexOfResArray(R.array.degreeinfo, tmpStr));
			tmpStr = userInfo.getOccupation();
			occupationSpinner.setSelection(getIndexOfResArray(R.array.occupation, tmpStr));
		    tmpStr = userInfo.getSalary();
			salarySpinner.setSelection(getIndexOfResArray(R.array.salary, tmpStr));
		    tmpStr = userInfo.getBloodtype();
			bloodtypeSpinner.setSelection(getIndexOfResArray(R.array.bloodType, tmpStr));
			tmpStr = userInfo.getHoroscope();
			horoscopeSpinner.setSelection(getIndexOfResArray(R.array.horoscopeinfo, tmpStr));
			
			tmpStr = DeleteSpaceChar(userInfo.getQq());
			QQEdit.setText(tmpStr);
			tmpStr = DeleteSpaceChar(userInfo.getPhoneNumber());
			phoneEdit.setText(tmpStr);
			tmpStr = DeleteSpaceChar(userInfo.getMsn());
			MSNEdit.setText(tmpStr);			
			tmpStr = DeleteSpaceChar(userInfo.getCharacter());
			characterEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getSong());
			songEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getIdol());
			idolEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getFineFood());
			foodEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getPet());
			petEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getTravel());
			travelEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getSexualpreference());
			sexualEdit.setText(tmpStr);			
			tmpStr = DeleteSpaceChar(userInfo.getAnnoyingPerson());
			annoyingPersonEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getTrouble());
			troubleEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getAnnoyingPlace());
			annoyingPlaceEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getwantToMake());
			wantToMakeEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getfavoriteBooks());
			favoriteBooksEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getfavoriteMovie());
			favoriteMovieEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getfavoriteTV());
			favoriteTVEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getmotto());
			mottoEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getlastWish());
			lastWishEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getliving());
			livingEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getbirthday());
			birthdayEdit.setText(tmpStr);						
			tmpStr = DeleteSpaceChar(userInfo.getshortIntroduction());
			shortIntroductionEdit.setText(tmpStr);			
			
			
	    	//教育	    	
		    tmpStr = userInfo.getschoolType(0);
		    schoolType1.setSelection(getIndexOfResArray(R.array.schoolType, tmpStr));
		    tmpStr = DeleteSpaceChar(userInfo.getschoolName(0));
			schoolName1.setText(tmpStr);	
			tmpStr = userInfo.getschoolYear(0);
			schoolYear1.setText(tmpStr);	
			tmpStr = DeleteSpaceChar(userInfo.getfaculty(0));
			faculty1.setText(tmpStr);	
			// A count of 2 opens block two only, more than 2 opens blocks two and three, and 0 or
			// 1 leaves the closed state set in initDC.
			if(userInfo.geteducationnum() == 2){
				Flag_Press_Edu1 = true;
				EdumoreDownload1.setText(context.getString(R.string.CANCEL_Txt));
				EdumoreDownload2.setVisibility(View.VISIBLE);
				((TextView)mainDC.findViewById(R.id.education2)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.schoolType02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.schoolName02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.schoolYear02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.faculty02)).setVisibility(View.VISIBLE);
			} else if(userInfo.geteducationnum() > 2){
				Flag_Press_Edu1 = true;Flag_Press_Edu2 = true;
				EdumoreDownload1.setText(context.getString(R.string.CANCEL_Txt));
				EdumoreDownload2.setVisibility(View.VISIBLE);
				((TextView)mainDC.findViewById(R.id.education2)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.schoolType02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.schoolName02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.schoolYear02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.faculty02)).setVisibility(View.VISIBLE);
				
				EdumoreDownload2.setText(context.getString(R.string.CANCEL_Txt));
				((TextView)mainDC.findViewById(R.id.education3)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.schoolType03)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.schoolName03)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.schoolYear03)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.faculty03)).setVisibility(View.VISIBLE);
			}
			// Blocks two and three are filled only when open, so stored entries past the stored
			// count are never shown.
			if(Flag_Press_Edu1){
				tmpStr = userInfo.getschoolType(1);
			    schoolType2.setSelection(getIndexOfResArray(R.array.schoolType, tmpStr));
			    tmpStr = DeleteSpaceChar(userInfo.getschoolName(1));
				schoolName2.setText(tmpStr);	
				tmpStr = userInfo.getschoolYear(1);
				schoolYear2.setText(tmpStr);	
				tmpStr = DeleteSpaceChar(userInfo.getfaculty(1));
				faculty2.setText(tmpStr);
			}
			if(Flag_Press_Edu2){
				tmpStr = userInfo.getschoolType(2);
			    schoolType3.setSelection(getIndexOfResArray(R.array.schoolType, tmpStr));
			    tmpStr = DeleteSpaceChar(userInfo.getschoolName(2));
				schoolName3.setText(tmpStr);	
				tmpStr = userInfo.getschoolYear(2);
				schoolYear3.setText(tmpStr);	
				tmpStr = DeleteSpaceChar(userInfo.getfaculty(2));
				faculty3.setText(tmpStr);	
			}
						
			//工作经历
			
			tmpStr = DeleteSpaceChar(userInfo.getcompanyLocation(0));
			companyLocation1.setText(tmpStr);	
			tmpStr = DeleteSpaceChar(userInfo.getcompanyName(0));
			companyName1.setText(tmpStr);	
			tmpStr = userInfo.getworkBegin(0);
			workBegin1.setText(tmpStr);	
			tmpStr = userInfo.getworkEnd(0);
			workEnd1.setText(tmpStr);	
			tmpStr = DeleteSpaceChar(userInfo.getdepartment(0));
			department1.setText(tmpStr);	
			tmpStr = DeleteSpaceChar(userInfo.getposition(0));
			position1.setText(tmpStr);
			
			// Job blocks follow the same rule as education: 2 opens block two, more than 2 opens
			// blocks two and three.
			if(userInfo.getjobsnum() == 2){
				Flag_Press_Job1 = true;
				JobmoreDownload1.setText(context.getString(R.string.CANCEL_Txt));
				JobmoreDownload2.setVisibility(View.VISIBLE);
				((TextView)mainDC.findViewById(R.id.jobs2)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.companyLocation02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.companyName02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.workBegin02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.workEnd02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.department02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.position02)).setVisibility(View.VISIBLE);
			} else if(userInfo.getjobsnum() > 2){
				Flag_Press_Job1 = true;Flag_Press_Job2 = true;
				JobmoreDownload1.setText(context.getString(R.string.CANCEL_Txt));
				JobmoreDownload2.setVisibility(View.VISIBLE);
				((TextView)mainDC.findViewById(R.id.jobs2)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.companyLocation02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.companyName02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.workBegin02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.workEnd02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.department02)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.position02)).setVisibility(View.VISIBLE);
				
				JobmoreDownload2.setText(context.getString(R.string.CANCEL_Txt));
				((TextView)mainDC.findViewById(R.id.jobs3)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.companyLocation03)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.companyName03)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.workBegin03)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.workEnd03)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.department03)).setVisibility(View.VISIBLE);
				((LinearLayout)mainDC.findViewById(R.id.position03)).setVisibility(View.VISIBLE);
			}
			if(Flag_Press_Job1){
				tmpStr = DeleteSpaceChar(userInfo.getcompanyLocation(1));
				companyLocation2.setText(tmpStr);	
				tmpStr = DeleteSpaceChar(userInfo.getcompanyName(1));
				companyName2.setText(tmpStr);	
				tmpStr = userInfo.getworkBegin(1);
				workBegin2.setText(tmpStr);	
				tmpStr = userInfo.getworkEnd(1);
				workEnd2.setText(tmpStr);	
				tmpStr = DeleteSpaceChar(userInfo.getdepartment(1));
				department2.setText(tmpStr);	
				tmpStr = DeleteSpaceChar(userInfo.getposition(1));
				position2.setText(tmpStr);
			}
			if(Flag_Press_Job2){
				tmpStr = DeleteSpaceChar(userInfo.getcompanyLocation(2));
				companyLocation3.setText(tmpStr);	
				tmpStr = DeleteSpaceChar(userInfo.getcompanyName(2));
				companyName3.setText(tmpStr);	
				tmpStr = userInfo.getworkBegin(2);
				workBegin3.setText(tmpStr);	
				tmpStr = userInfo.getworkEnd(2);
				workEnd3.setText(tmpStr);	
				tmpStr = DeleteSpaceChar(userInfo.getdepartment(2));
				department3.setText(tmpStr);	
				tmpStr = DeleteSpaceChar(userInfo.getposition(2));
				position3.setText(tmpStr);
			}
			
			// Replaces the counts made above with the full recount over all registered widgets.
			completeCount = progressRecount();
		}
	}

	/**
	 * Collects the form, copies it into a request, checks the fields in a fixed order, and on the
	 * first failure shows its message and stops; only when all pass does it submit in the
	 * background.
	 */
	private void saveData() {
		newInfo = getInputData();
			
		ParamUpdateMyBasicInfo param = new ParamUpdateMyBasicInfo();
		
		param.id = newInfo.getId();
		param.nickName = newInfo.getNickName();
		param.gender = newInfo.getGender();
		param.age = newInfo.getAge();
		param.maritalStatus = newInfo.getMaritalStatus();
		param.location = newInfo.getLocation();
		param.somatotype = newInfo.getSomatotype();
		param.degree = newInfo.getDegree();
		param.occupation = newInfo.getOccupation();
		param.salary = newInfo.getSalary();
		param.bloodtype = newInfo.getBloodtype();
		param.horoscope = newInfo.getHoroscope();
		param.qq = newInfo.getQq();
		param.phoneNumber = newInfo.getPhoneNumber();
		param.msn = newInfo.getMsn();
		// getInputData never sets email or image URL, so these carry MyBasicInfo's starting
		// values; doInBackground later replaces the image URL.
		param.email = newInfo.getEmail();
		param.imageURL = newInfo.getImageURL();
		param.character = newInfo.getCharacter();
		param.idol = newInfo.getIdol();
		param.fineFood = newInfo.getFineFood();
		param.sexualpreference = newInfo.getSexualpreference();
		param.trouble = newInfo.getTrouble();
		param.song = newInfo.getSong();
		param.pet = newInfo.getPet();
		param.travel = newInfo.getTravel();
		
		param.annoyingPerson = newInfo.getAnnoyingPerson();
		param.annoyingPlace = newInfo.getAnnoyingPlace();
	    param.wantToMake = newInfo.getwantToMake();
	    param.favoriteBooks = newInfo.getfavoriteBooks();
	    param.favoriteMovie = newInfo.getfavoriteMovie();
	    param.favoriteTV = newInfo.getfavoriteTV();
	    param.motto = newInfo.getmotto();       
	    param.lastWish = newInfo.getlastWish();
	    param.living = newInfo.getliving();
	    param.birthday = newInfo.getbirthday();
	    param.shortIntroduction = newInfo.getshortIntroduction();
	    
	    // Index 0 is always sent; indices 1 and 2 only while their blocks are open, matching what
	    // getInputData filled.
	    param.schoolType[0] = newInfo.getschoolType(0);
	    param.schoolName[0] = newInfo.getschoolName(0);
	    param.schoolYear[0] = newInfo.getschoolYear(0);
	    param.faculty[0] = newInfo.getfaculty(0);
	    if(Flag_Press_Edu1){
		    param.schoolType[1] = newInfo.getschoolType(1);
		    param.schoolName[1] = newInfo.getschoolName(1);
		    param.schoolYear[1] = newInfo.getschoolYear(1);
		    param.faculty[1] = newInfo.getfaculty(1);
	    }
	    if(Flag_Press_Edu2){
	    	param.schoolType[2] = newInfo.getschoolType(2);
		    param.schoolName[2] = newInfo.getschoolName(2);
		    param.schoolYear[2] = newInfo.getschoolYear(2);
		    param.faculty[2] = newInfo.getfaculty(2);
		} 	    
	    
	    param.companyLocation[0] = newInfo.getcompanyLocation(0);
	    param.companyName[0] = newInfo.getcompanyName(0);
	    param.workBegin[0] = newInfo.getworkBegin(0);
	    param.workEnd[0] = newInfo.getworkEnd(0);
		param.department[0] = newInfo.getdepartment(0);
		param.position[0] = newInfo.getposition(0);
		if(Flag_Press_Job1){
		    param.companyLocation[1] = newInfo.getcompanyLocation(1);
		    param.companyName[1] = newInfo.getcompanyName(1);
		    param.workBegin[1] = newInfo.getworkBegin(1);
		    param.workEnd[1] = newInfo.getworkEnd(1);
			param.department[1] = newInfo.getdepartment(1);
			param.position[1] = newInfo.getposition(1);
		}
		if(Flag_Press_Job2){
		    param.companyLocation[2] = newInfo.getcompanyLocation(2);
		    param.companyName[2] = newInfo.getcompanyName(2);
		    param.workBegin[2] = newInfo.getworkBegin(2);
		    param.workEnd[2] = newInfo.getworkEnd(2);
			param.department[2] = newInfo.getdepartment(2);
			param.position[2] = newInfo.getposition(2);
		}
        // An empty or blank nickname stops the save first.
        if(param.nickName.trim().length() <=0){
        	ShowDialogMessage("昵称不能为空！");
		} else if(isNumberValid(param.qq) == true){
			ShowDialogMessage("QQ号码格式有误！");
		} else if(isPhoneNumberValid(param.phoneNumber) == true){
			ShowDialogMessage("电话号码号码格式有误！");
		} else if(isTimeValid(newInfo.getbirthday()) == true){
			ShowDialogMessage("生日时间格式有误！");
		} else if(isTimeValid(newInfo.getschoolYear(0)) == true){
			ShowDialogMessage("教育经历（一）入学年份格式有误！");
		} else if((Flag_Press_Edu1 == true)&&(isTimeValid(newInfo.getschoolYear(1)) == true)){
			ShowDialogMessage("教育经历（二）入学年份格式有误！");
		} else if((Flag_Press_Edu2 == true)&&(isTimeValid(newInfo.getschoolYear(2)) == true)){
			ShowDialogMessage("教育经历（三）入学年份格式有误！");
		} else if(isTimeValid(newInfo.getworkBegin(0)) == true){
			ShowDialogMessage("工作经历（一）工作开始时间格式有误！");
		} else if(isTimeValid(newInfo.getworkEnd(0)) == true){
			ShowDialogMessage("工作经历（一）工作结束时间格式有误！");
		} else if((Flag_Press_Job1 == true)&&(isTimeValid(newInfo.getworkBegin(1)) == true)){
			ShowDialogMessage("工作经历（二）工作开始时间格式有误！");
		} else if((Flag_Press_Job1 == true)&&(isTimeValid(newInfo.getworkEnd(1)) == true)){
			ShowDialogMessage("工作经历（二）工作结束时间格式有误！");
		} else if((Flag_Press_Job2 == true)&&(isTimeValid(newInfo.getworkBegin(2)) == true)){
			ShowDialogMessage("工作经历（三）工作开始时间格式有误！");
		} else if((Flag_Press_Job2 == true)&&(isTimeValid(newInfo.getworkEnd(2)) == true)){
			ShowDialogMessage("工作经历（三）工作结束时间格式有误！");
		} else {
		// The loading indicator stays up until onPostExecute hides it.
		showLoading();
			// The engine is built on the calling thread with the request and this manager, then
			// run synchronously inside the background task.
			httpCmd = new CommandEngine(167,	param, null,this);
			submitAsyn = new AsyncTask<ParamUpdateMyBasicInfo, Void, Integer>() {
				@Override
				protected Integer doInBackground(ParamUpdateMyBasicInfo... params) {
					// The stored image URL is sent unless a new head image was picked. hasChanged
					// is set as soon as the picker opens; the bitmap is uploaded only if headImgView
					// then holds a new bitmap drawable. The flag is cleared before
					// the request, so a later save sends the stored URL unless another image is
					// picked.
					params[0].imageURL = getUserInfo().getImageURL();
					if (hasChanged) {
						String path = null;
						Bitmap image = null;
						Drawable current = headImgView.getDrawable();
						BitmapDrawable mDrawable = null;
						if (current != drawableBeforePick && current instanceof BitmapDrawable) {
							mDrawable = (BitmapDrawable) current;
						}
						if (mDrawable != null) {
							image = mDrawable.getBitmap();
						}
						if (image != null) {
							path = ImageUtils.uploadImage(image);
							params[0].imageURL = path;
						}
						hasChanged = false;
					}
					// Returns the response status that onPostExecute compares with 200.
					return httpCmd.sendSync();
				}

				@Override
				protected void onPostExecute(Integer result) {
					hideLoading();
					// Success goes through handleMessage, which shows the confirmation and leaves
					// on OK; any other status shows the network error.
					if (result == 200) {
						sendEmptyMessage(61460);
					} else {
						showAlertDialog(context.getString(R.string.networkerror));
					}
				}
			};
			// The request object arrives as params[0], which is where doInBackground writes the
			// image URL.
			submitAsyn.execute(param);
		}
	}

	@Override
	public void onLoadingCancel() {
		super.onLoadingCancel();
		if (submitAsyn != null) {
			submitAsyn.cancel(true);
		}
	}
	
	//数字匹配用到的格式
	public boolean isNumberValid(String Number) {
		boolean isValid = false;
		if(Number == null){
			return isValid;
		}
		String[] Numbersplit = Number.split("[^0-9]", -1);
		if(Numbersplit.length > 1){
			isValid = true;
		}
		return isValid;
	}

	//电话号码数字匹配用到的格式
	public boolean isPhoneNumberValid(String Number) {
		boolean isValid = false;
		if(Number == null){
			return isValid;
		}
		String[] Numbersplit = Number.split("[^0-9]", -1);
		if(Numbersplit.length > 1){
			isValid = true;
		}
		return isValid;
	}
	
	//时间日期匹配格式
	public boolean isTimeValid(String time) {
		boolean isValid = true;
		LogInfo.LogOut("time ="+ time.length());
		if(time.length() <= 0){
			return false;
		}
		// split drops trailing empty parts, so "Y-03-" gives two parts and returns true, while
		// "Y-03-07" gives three and returns false.
		String[] timesplit = time.split("-");
		if(timesplit.length >= 3){
			isValid = false;
		}
		return isValid;
	}	
	
	/**
	 * Shows a hint dialog with one OK button whose listener does nothing; saveData uses it for
	 * each validation message.
	 */
	private void ShowDialogMessage(String tips){
		TlcyDialog dialog = new TlcyDialog(context);
		dialog.setTitleText(context.getString(R.string.hint));
		dialog.setMessageText(tips);
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt),
				new TlcyDialog.TlcyDialogListener() {					
					@Override
					public void onClick() {
					}
				});
		dialog.show();
	}
}
