/*
 * Builds one MyBasicInfo from the uinfo object of a profile reply. It copies required profile
 * strings, then optional text fields, then indexed education and job entries, then flags and
 * counters that may be absent, and finally a shop name from the top level. Inner try blocks let a
 * bad optional field or list entry fail without discarding the rest. The outer catch keeps
 * whatever was filled before a failure, so a partial object can be returned.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.data.MyBasicInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBasicInfoParser extends IParser {

	@Override
	public MyBasicInfo parse(JSONObject json) {
		// Returned as null only when uinfo cannot be read, because the object is created after
		// that lookup succeeds.
		MyBasicInfo userBasicInfo = null;
		try {
			JSONObject jsonObj = json.getJSONObject("uinfo");
			userBasicInfo = new MyBasicInfo();
			// Every key from here to annoyingplace is required: the first missing one jumps to the
			// outer catch, skipping the optional, education, job, flag and shop sections.
			userBasicInfo.setName(jsonObj.getString("name"));
			userBasicInfo.setNickName(jsonObj.getString("nickname"));
			userBasicInfo.setGender(jsonObj.getString("gender"));
			userBasicInfo.setAge(jsonObj.getString("age"));
			userBasicInfo.setMaritalStatus(jsonObj.getString("maritalStatus"));
			userBasicInfo.setLocation(jsonObj.getString("location"));
			userBasicInfo.setSomatotype(jsonObj.getString("somatotype"));
			userBasicInfo.setDegree(jsonObj.getString("degree"));
			userBasicInfo.setOccupation(jsonObj.getString("occupation"));
			userBasicInfo.setSalary(jsonObj.getString("salary"));
			userBasicInfo.setBloodtype(jsonObj.getString("bloodtype"));
			userBasicInfo.setHoroscope(jsonObj.getString("horoscope"));
			userBasicInfo.setQq(jsonObj.getString("qq"));
			userBasicInfo.setPhoneNumber(jsonObj.getString("phonenumber"));
			userBasicInfo.setMsn(jsonObj.getString("msn"));
			userBasicInfo.setEmail(jsonObj.getString("email"));
			userBasicInfo.setImageURL(jsonObj.getString("headimg"));
			userBasicInfo.setFansNum(jsonObj.getString("fansno"));
			userBasicInfo.setAttentionNum(jsonObj.getString("attentionno"));

			userBasicInfo.setCharacter(jsonObj.getString("character"));
			userBasicInfo.setIdol(jsonObj.getString("idol"));
			userBasicInfo.setFineFood(jsonObj.getString("finefood"));
			userBasicInfo.setSexualpreference(jsonObj.getString("sexualpreference"));
			userBasicInfo.setTrouble(jsonObj.getString("trouble"));
			userBasicInfo.setSong(jsonObj.getString("song"));
			userBasicInfo.setPet(jsonObj.getString("pet"));
			userBasicInfo.setTravel(jsonObj.getString("traveldist"));
			userBasicInfo.setAnnoyingPerson(jsonObj.getString("annoyingperson"));
			userBasicInfo.setAnnoyingPlace(jsonObj.getString("annoyingplace"));
			
			// These keys are optional as a group: a missing one skips itself and the keys after it
			// in this block, but parsing continues with education.
			try{
			userBasicInfo.setwantToMake(jsonObj.getString("wantToMake"));
			userBasicInfo.setfavoriteBooks(jsonObj.getString("favoriteBooks"));
			userBasicInfo.setfavoriteMovie(jsonObj.getString("favoriteMovie"));
			userBasicInfo.setfavoriteTV(jsonObj.getString("favoriteTV"));
			userBasicInfo.setmotto(jsonObj.getString("motto"));
			userBasicInfo.setlastWish(jsonObj.getString("lastWish"));
			userBasicInfo.setliving(jsonObj.getString("living"));
			// The birthday comes from the birthdayTwo key.
			userBasicInfo.setbirthday(jsonObj.getString("birthdayTwo"));
			userBasicInfo.setshortIntroduction(jsonObj.getString("shortIntroduction"));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// The education array is read outside the inner try, so a missing education key ends
			// the whole method; only failures inside individual entries are absorbed.
			JSONArray edu = jsonObj.getJSONArray("education");
			int num = edu.length();
			LogInfo.LogOut("edu--num = " + num);
			// The count is stored before any entry is read. For example, with 3 entries and a
			// failure in the third, educationnum stays 3 while only indexes 0 and 1 are complete.
			userBasicInfo.seteducationnum(num);
			try{
			for(int i = 0;i < num;i++){
				JSONObject edu1 = edu.getJSONObject(i);
				userBasicInfo.setfaculty(edu1.getString("faculty"), i);
				LogInfo.LogOut("faculty = " + userBasicInfo.getfaculty(i));
				userBasicInfo.setschoolName(edu1.getString("schoolName"),i);
				LogInfo.LogOut("schoolName = " + userBasicInfo.getschoolName(i));
				userBasicInfo.setschoolYear(edu1.getString("schoolYearTwo"),i);
				LogInfo.LogOut("schoolYear = " + userBasicInfo.getschoolYear(i));
				// schoolType is nested under userSchoolPK rather than on the entry itself.
				userBasicInfo.setschoolType(edu.getJSONObject(i).getJSONObject("userSchoolPK").getString("schoolType"),i);
				
			}
			}catch(Exception e){
				e.printStackTrace();
			}
			// As with education, a missing jobs key skips the remaining flag and shop sections. A
			// failure inside one job entry keeps the earlier entries and the stored count.
			JSONArray job = jsonObj.getJSONArray("jobs");
			num = job.length();
			LogInfo.LogOut("work---num = " + num);
			userBasicInfo.setjobsnum(num);
			try{
			for (int i = 0 ; i < num; i++){
				JSONObject job1 = job.getJSONObject(i);
				userBasicInfo.setcompanyLocation(job1.getString("companyLocation"), i);
				LogInfo.LogOut("companyLocation = " + userBasicInfo.getcompanyLocation(i));
				userBasicInfo.setcompanyName(job1.getString("companyName"), i);
				LogInfo.LogOut("companyName = " + userBasicInfo.getcompanyName(i));
				userBasicInfo.setdepartment(job1.getString("department"), i);
				LogInfo.LogOut("department = " + userBasicInfo.getdepartment(i));
				userBasicInfo.setposition(job1.getString("position"), i);
				LogInfo.LogOut("position = " + userBasicInfo.getposition(i));
				// Start and end values come from the keys ending in Two.
				userBasicInfo.setworkBegin(job1.getString("workBeginTwo"), i);
				LogInfo.LogOut("workBeginTwo = " + userBasicInfo.getworkBegin(i));
				userBasicInfo.setworkEnd(job1.getString("workEndTwo"), i);
				LogInfo.LogOut("workEndTwo = " + userBasicInfo.getworkEnd(i));
				userBasicInfo.setjobsID(job1.getString("id"), i);
			}
			}catch (Exception e){
				e.printStackTrace();
			}
			// The keys from here on are checked with has, so an absent one leaves its field unset
			// instead of aborting.
			if (jsonObj.has("isatt")) {
				userBasicInfo.setIsAttention(jsonObj.getString("isatt"));
			}
			if (jsonObj.has("isfriend")) {
				userBasicInfo.setIsFriend(jsonObj.getString("isfriend"));
			}
			if(jsonObj.has("isupdated")){
				userBasicInfo.setIsUpdated(jsonObj.getString("isupdated"));
			}
			if (jsonObj.has("fansno"))
			{
				userBasicInfo.setFansNum(jsonObj.getString("fansno"));
			}
			if (jsonObj.has("commentsnum"))
			{
				userBasicInfo.setcommentsNum(jsonObj.getString("commentsnum"));
			}
			if (jsonObj.has("moodCount"))
			{
				userBasicInfo.setMoodCount(jsonObj.getString("moodCount"));
			}
			if (jsonObj.has("attentionno"))
			{
				userBasicInfo.setAttentionNum(jsonObj.getString("attentionno"));
			}
			// shopinfo sits on the top-level reply, not inside uinfo; only the first user in its
			// userlist is read, and that user's username becomes shopUrl.
			if(json.has("shopinfo")){
				JSONObject tmp = json.getJSONObject("shopinfo");
				JSONArray sa = tmp.getJSONArray("userlist");
				if(sa != null && sa.length() > 0){
					tmp = sa.getJSONObject(0);
					userBasicInfo.shopUrl = tmp.getString("username");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userBasicInfo;
	}
}
