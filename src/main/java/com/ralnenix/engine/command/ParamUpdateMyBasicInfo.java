/*
 * Gathers the user's editable profile and turns it into the update request. toJson copies the
 * scalar fields under server key names. It then builds an education array and a jobs array from
 * the three-slot arrays: slot 0 is always sent, and slots 1 and 2 are added only when the matching
 * static press flags on MyInfoEditManager are set. Finally it logs the whole object. Those flags
 * are read at call time, so the edit screen must set them before toJson runs.
 */
package com.ralnenix.engine.command;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.engine.Utils;
import com.ralnenix.manager.MyInfoEditManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamUpdateMyBasicInfo implements IParam {

	/*****************公有属性***********************/
	public String id; // 用户ID
	public String nickName; // 用户昵称
	public String gender;
	public String age;
	public String maritalStatus;
	public String location;
	public String somatotype;
	public String degree;
	public String occupation;
	public String salary;
	public String bloodtype;
	public String horoscope;
	public String qq;
	public String phoneNumber;
	public String msn;
	public String email;
	public String imageURL;
	public String name;
	public String isUpdated;
	public String isFriend;
	public String isAttention;
	public String msgNum;
	public String musiclistNum;
	public String originalCount;
	public String fansNum;
	public String attentionNum;
	public String commentsNum;
	public String moodCount;
	/** 性格 */
	public String character;
	/** 偶像 */
	public String idol;
	/** 喜欢的美食 */
	public String fineFood;
	public String sexualpreference;
	/** 烦心事 */
	public String trouble;
	/** 喜欢唱的歌 */
	public String song;
	/** 最喜欢的宠物 */
	public String pet;
	/** 旅行距离 */
	public String travel;
	/** 最讨厌的人 */
	public String annoyingPerson;
	/** 最讨厌的地方 */
    public String annoyingPlace;
    /** 想要做什么事情 */
    public String wantToMake;
    /** 最喜爱的书了 */
    public String favoriteBooks;
    /** 最喜爱的电影 */
    public String favoriteMovie;
    /** 喜欢的电视剧 */
    public String favoriteTV;
	/** 格言 */
	public String motto;
	/** 最希望的事 */
	public String lastWish;
	/** 居住地 */
	public String living;
	/** 生日 */
	public String birthday;
	/** 用户自我介绍*/
	public String shortIntroduction;
	// 教育背景
	public String[] eduID = new String[3];
	/**
	 * The education arrays are parallel: index i of schoolType, schoolName, schoolYear and faculty
	 * describes the same school, and there are three slots (0 to 2).
	 */
	public String[] schoolType = new String[3];
	public String[] schoolName = new String[3];
	public String[] schoolYear = new String[3];
	public String[] faculty = new String[3];
	public int educationnum;
	
	// 工作
	public String[] jobsID = new String[3];
	/**
	 * The job arrays are parallel in the same way, so slot i of each array forms one job entry.
	 */
	public String[] companyLocation = new String[3];
	public String[] companyName = new String[3];
	public String[] workBegin = new String[3];
	public String[] workEnd = new String[3];
	public String[] department = new String[3];
	public String[] position = new String[3];
	public int jobsnum;

	@Override
	public JSONObject toJson() {
		// Fields left null are not sent, because JSONObject.put with a null value removes the key
		// rather than storing it.
		JSONObject json = new JSONObject();
		try {
			json.put("uid", id); 
			json.put("nickname", nickName); 
			json.put("gender", gender);
			json.put("age", age);
			json.put("maritalstatus", maritalStatus);
			json.put("location", location);
			json.put("somatotype", somatotype);
			json.put("degree", degree);
			json.put("occupation", occupation);
			json.put("salary", salary);
			json.put("bloodtype", bloodtype);
			json.put("horoscope", horoscope);
			json.put("qq", qq);
			json.put("phonenumber", phoneNumber);
			json.put("msn", msn);
			json.put("email", email);
			// headimg holds the result of Utils.getRelativePath on imageURL, not imageURL itself.
			json.put("headimg", Utils.getRelativePath(imageURL));
			json.put("characterinfo", character);
			json.put("idol", idol);
			json.put("finefood", fineFood);
			json.put("sexualpreference", sexualpreference);
			json.put("trouble", trouble);
			json.put("song", song);
			json.put("pet", pet);
			json.put("traveldist", travel);
			json.put("annoyingperson", annoyingPerson);
			json.put("annoyingplace", annoyingPlace);
			json.put("wantToMake", wantToMake);
			json.put("favoriteBooks", favoriteBooks);
			json.put("favoriteMovie", favoriteMovie);
			json.put("favoriteTV", favoriteTV);
			json.put("motto", motto);
			json.put("lastWish", lastWish);
			json.put("living", living);
			json.put("birthday", birthday);
			json.put("shortIntroduction", shortIntroduction);

			/**
			 * 教育背景 
			 */
			JSONArray educations = new JSONArray();

			// Slot 0 is always included, so the array has at least one element even when every
			// field of that slot is null; that entry is then an empty object.
			JSONObject edu = new JSONObject();
			edu.put("schoolType", schoolType[0]);
			edu.put("schoolName", schoolName[0]);
			edu.put("schoolYear", schoolYear[0]);
			edu.put("faculty", faculty[0]);
			
			educations.put(edu);

			// Slots are chosen by flag, not by content: with Flag_Press_Edu1 false and
			// Flag_Press_Edu2 true, the array holds slots 0 and 2, which is two entries.
			if (MyInfoEditManager.Flag_Press_Edu1) {
				JSONObject edu1 = new JSONObject();
				edu1.put("schoolType", schoolType[1]);
				edu1.put("schoolName", schoolName[1]);
				edu1.put("schoolYear", schoolYear[1]);
				edu1.put("faculty", faculty[1]);
				
				educations.put(edu1);
			}
			if (MyInfoEditManager.Flag_Press_Edu2) {
				JSONObject edu1 = new JSONObject();
				edu1.put("schoolType", schoolType[2]);
				edu1.put("schoolName", schoolName[2]);
				edu1.put("schoolYear", schoolYear[2]);
				edu1.put("faculty", faculty[2]);
				
				educations.put(edu1);
			}
			json.put("education", educations);

			/**
			 * 工作
			 */
			JSONArray jobs = new JSONArray();
			JSONObject job = new JSONObject();
			// Concatenating with "" turns a null id into the text "null". The id key is therefore
			// present on every job entry, unlike the other keys, which vanish when null.
			job.put("id", "" + jobsID[0]);
			job.put("companyLocation", companyLocation[0]);
			job.put("companyName", companyName[0]);
			job.put("workBegin", workBegin[0]);
			job.put("workEnd", workEnd[0]);
			job.put("department", department[0]);
			job.put("position", position[0]);
			
			jobs.put(job);

			// Jobs follow the same flag scheme as education: Job1 adds slot 1 and Job2 adds slot
			// 2, in that order.
			if (MyInfoEditManager.Flag_Press_Job1) {
				JSONObject job1 = new JSONObject();
				job1.put("id", "" + jobsID[1]);
				job1.put("companyLocation", companyLocation[1]);
				job1.put("companyName", companyName[1]);
				job1.put("workBegin", workBegin[1]);
				job1.put("workEnd", workEnd[1]);
				job1.put("department", department[1]);
				job1.put("position", position[1]);
				
				jobs.put(job1);
			}
			if (MyInfoEditManager.Flag_Press_Job2) {
				JSONObject job1 = new JSONObject();
				job1.put("id", "" + jobsID[2]);
				job1.put("companyLocation", companyLocation[2]);
				job1.put("companyName", companyName[2]);
				job1.put("workBegin", workBegin[2]);
				job1.put("workEnd", workEnd[2]);
				job1.put("department", department[2]);
				job1.put("position", position[2]);
				
				jobs.put(job1);
			}
			json.put("jobs", jobs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogInfo.LogOut("json = " + json);
		return json;
	}

}
