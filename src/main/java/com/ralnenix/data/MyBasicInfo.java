/*
 * Serializable profile of one user. It holds identity and contact fields, free-text answers about
 * tastes, relationship flags and activity counts, all as strings with plain getters and setters.
 * Education and work history are kept in parallel fixed arrays of three slots each, reached
 * through getters and setters that take the slot number. Two separate int counters, educationnum
 * and jobsnum, record how many entries a caller says exist and are set independently of the
 * arrays. No method validates, parses or copies anything, so values go in and come out exactly as
 * given.
 */
package com.ralnenix.data;

import java.io.Serializable;

public class MyBasicInfo implements Serializable {

    /**
     * Fixed stream version: serialized instances load only into a class declaring the same value,
     * otherwise deserialization fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String shortIntroduction;// 个人简介
    private String wantToMake;// 想要做
    private String favoriteBooks;// 喜爱的书
    private String favoriteMovie;// 喜爱的电影
    private String favoriteTV;// 喜爱的电视剧
    private String motto;// 人生格言
    private String lastWish;// 最后的愿望
    private String name;
    private String nickName;
    private String gender;
    private String age;
    private String birthday;
    private String maritalStatus;
    private String location;
    private String living;
    private String somatotype;
    private String degree;
    private String occupation;
    private String salary;
    private String bloodtype;
    private String horoscope;
    private String qq;
    private String phoneNumber;
    private String msn;
    private String email;
    private String imageURL;

    private String character; // 人物性格
    private String idol; // 偶像
    private String fineFood; // 美食
    private String sexualpreference; // 体位偏好
    private String trouble; // 麻烦事
    private String song; // 歌曲
    private String pet; // 宠物
    private String travel; // 旅行
    private String annoyingPerson; // 讨厌的人
    private String annoyingPlace; // 讨厌的地方
    private String isAttention;
    private String isFriend;
    private String isUpdated;
    private String badgeNum;
    private String attentionNum;
    private String fansNum;
    private String moodCount;
    private String originalCount;
    private String musiclistNum;
    private String msgNum;
    private String trackNum;
    private String commentsNum;

    /**
     * Three slots that start as empty strings rather than null, so reading a slot that was never
     * written gives "" instead of null; valid indexes are 0, 1 and 2.
     */
    private String eduID[] = { "", "", "" };

    /**
     * Returns the element at eduIDnum directly, with only Java's own bounds check; geteduId(3) or
     * geteduId(-1) throws ArrayIndexOutOfBoundsException.
     */
    public String geteduId(int eduIDnum) {
        return eduID[eduIDnum];
    }

    /**
     * Replaces one element in place; the array object stays the same three-slot instance, so slots
     * not written keep their earlier value.
     */
    public void seteduID(String eduID, int eduIDnum) {
        this.eduID[eduIDnum] = eduID;
    }

    /**
     * Same layout as eduID: three slots that start as empty strings, indexed 0 to 2.
     */
    private String jobsID[] = { "", "", "" };

    /**
     * Direct array read; the index must be 0, 1 or 2, otherwise ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public String getjobsId(int jobsIDnum) {
        return jobsID[jobsIDnum];
    }

    /**
     * Writes one slot and leaves the other two untouched.
     */
    public void setjobsID(String jobsID, int jobsIDnum) {
        this.jobsID[jobsIDnum] = jobsID;
    }

    /**
     * Kept apart from the arrays: nothing here ties this number to how many slots are filled, and
     * nothing caps it at 3, so callers reading slots must keep the index below 3 themselves.
     */
    private int educationnum;

    public int geteducationnum() {
        return educationnum;
    }

    public void seteducationnum(int educationnum) {
        this.educationnum = educationnum;
    }

    /**
     * Counterpart of educationnum for work entries; it is set independently, and a value above 3
     * does not make more slots available.
     */
    private int jobsnum;

    public int getjobsnum() {
        return jobsnum;
    }

    public void setjobsnum(int jobsnum) {
        this.jobsnum = jobsnum;
    }

    /**
     * Education history uses parallel arrays of three slots. Unlike eduID, their slots start as
     * null, so a getter returns null until the matching setter is called with that index.
     */
    private String schoolType[] = new String[3];
    private String schoolName[] = new String[3];
    private String schoolYear[] = new String[3];
    private String faculty[] = new String[3]; // 院系

    /**
     * Work history follows the same three-slot layout with null initial values. Index i in
     * companyLocation, companyName, workBegin, workEnd, department and position describes one job
     * only if callers write all of them with the same i.
     */
    private String companyLocation[] = new String[3]; // 公司所在地
    private String companyName[] = new String[3]; // 公司的名字
    private String workBegin[] = new String[3];

    private String workEnd[] = new String[3];
    private String department[] = new String[3]; // 所在部门
    private String position[] = new String[3]; // 职位

    /**
     * Each indexed accessor below reads or writes element i of its own array. i must be 0, 1 or 2,
     * and the other arrays are not touched, so changing one job's company does not clear its
     * dates.
     */
    public String getcompanyLocation(int i) {
        return companyLocation[i];
    }

    public void setcompanyLocation(String companyLocation, int i) {
        this.companyLocation[i] = companyLocation;
    }

    public String getcompanyName(int i) {
        return companyName[i];
    }

    public void setcompanyName(String companyName, int i) {
        this.companyName[i] = companyName;
    }

    /**
     * Start of job i, stored as text; no date format is parsed or checked.
     */
    public String getworkBegin(int i) {
        return workBegin[i];
    }

    public void setworkBegin(String workBegin, int i) {
        this.workBegin[i] = workBegin;
    }

    /**
     * End of job i, stored as text, with no check that it comes after workBegin for the same
     * index.
     */
    public String getworkEnd(int i) {
        return workEnd[i];
    }

    public void setworkEnd(String workEnd, int i) {
        this.workEnd[i] = workEnd;
    }

    public String getdepartment(int i) {
        return department[i];
    }

    public void setdepartment(String department, int i) {
        this.department[i] = department;
    }

    public String getposition(int i) {
        return position[i];
    }

    public void setposition(String position, int i) {
        this.position[i] = position;
    }

    /**
     * School accessors use the same index i as the other education arrays; for example slot 1 of
     * schoolType, schoolName, schoolYear and faculty describes the second school.
     */
    public String getschoolType(int i) {
        return schoolType[i];
    }

    public void setschoolType(String schoolType, int i) {
        this.schoolType[i] = schoolType;
    }

    public String getschoolName(int i) {
        return schoolName[i];
    }

    public void setschoolName(String schoolName, int i) {
        this.schoolName[i] = schoolName;
    }

    /**
     * Year is stored as text, not parsed.
     */
    public String getschoolYear(int i) {
        return schoolYear[i];
    }

    public void setschoolYear(String schoolYear, int i) {
        this.schoolYear[i] = schoolYear;
    }

    public String getfaculty(int i) {
        return faculty[i];
    }

    public void setfaculty(String faculty, int i) {
        this.faculty[i] = faculty;
    }

    /**
     * From here on each accessor returns or replaces one field. Nothing trims or checks the value,
     * and every field is null until set.
     */
    public String getliving() {
        return living;
    }

    public void setliving(String living) {
        this.living = living;
    }

    public String getbirthday() {
        return birthday;
    }

    public void setbirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getshortIntroduction() {
        return shortIntroduction;
    }

    public void setshortIntroduction(String shortIntroduction) {
        this.shortIntroduction = shortIntroduction;
    }

    public String getwantToMake() {
        return wantToMake;
    }

    public void setwantToMake(String wantToMake) {
        this.wantToMake = wantToMake;
    }

    public String getfavoriteBooks() {
        return favoriteBooks;
    }

    public void setfavoriteBooks(String favoriteBooks) {
        this.favoriteBooks = favoriteBooks;
    }

    public String getfavoriteMovie() {
        return favoriteMovie;
    }

    public void setfavoriteMovie(String favoriteMovie) {
        this.favoriteMovie = favoriteMovie;
    }

    public String getfavoriteTV() {
        return favoriteTV;
    }

    public void setfavoriteTV(String favoriteTV) {
        this.favoriteTV = favoriteTV;
    }

    public String getmotto() {
        return motto;
    }

    public void setmotto(String motto) {
        this.motto = motto;
    }

    public String getlastWish() {
        return lastWish;
    }

    public void setlastWish(String lastWish) {
        this.lastWish = lastWish;
    }

    /**
     * id is the only key field here; nothing enforces that it is set before the object is used.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Age is a String, so callers parse it themselves; null means it was never set, not zero.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSomatotype() {
        return somatotype;
    }

    public void setSomatotype(String somatotype) {
        this.somatotype = somatotype;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getBloodtype() {
        return bloodtype;
    }

    public void setBloodtype(String bloodtype) {
        this.bloodtype = bloodtype;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public void setHoroscope(String horoscope) {
        this.horoscope = horoscope;
    }

    /**
     * Contact fields such as qq, phoneNumber, msn and email are stored as given, with no format
     * checks.
     */
    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMsn() {
        return msn;
    }

    public void setMsn(String msn) {
        this.msn = msn;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getIdol() {
        return idol;
    }

    public void setIdol(String idol) {
        this.idol = idol;
    }

    public String getFineFood() {
        return fineFood;
    }

    public void setFineFood(String fineFood) {
        this.fineFood = fineFood;
    }

    public String getSexualpreference() {
        return sexualpreference;
    }

    public void setSexualpreference(String sexualpreference) {
        this.sexualpreference = sexualpreference;
    }

    public String getTrouble() {
        return trouble;
    }

    public void setTrouble(String trouble) {
        this.trouble = trouble;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getPet() {
        return pet;
    }

    public void setPet(String pet) {
        this.pet = pet;
    }

    public String getTravel() {
        return travel;
    }

    public void setTravel(String travel) {
        this.travel = travel;
    }

    public String getAnnoyingPerson() {
        return annoyingPerson;
    }

    public void setAnnoyingPerson(String annoyingPerson) {
        this.annoyingPerson = annoyingPerson;
    }

    public String getAnnoyingPlace() {
        return annoyingPlace;
    }

    public void setAnnoyingPlace(String annoyingPlace) {
        this.annoyingPlace = annoyingPlace;
    }

    /**
     * isAttention, isFriend and isUpdated are strings, not booleans; this class gives no meaning
     * to their values, so callers must agree on the text they compare against.
     */
    public String getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    public String getIsUpdated() {
        return isUpdated;
    }

    public void setIsUpdated(String isUpdated) {
        this.isUpdated = isUpdated;
    }

    /**
     * Counts from badgeNum through commentsNum are strings. A caller needs Integer.parseInt or
     * similar, and must treat null as unset rather than as zero.
     */
    public String getBadgeNum() {
        return badgeNum;
    }

    public void setBadgeNum(String badgeNum) {
        this.badgeNum = badgeNum;
    }

    public String getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(String attentionNum) {
        this.attentionNum = attentionNum;
    }

    public String getFansNum() {
        return fansNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public String getMoodCount() {
        return moodCount;
    }

    public void setMoodCount(String moodCount) {
        this.moodCount = moodCount;
    }

    public String getOriginalCount() {
        return originalCount;
    }

    public void setOriginalCount(String originalCount) {
        this.originalCount = originalCount;
    }

    public String getMusiclistNum() {
        return musiclistNum;
    }

    public void setMusiclistNum(String musiclistNum) {
        this.musiclistNum = musiclistNum;
    }

    public String getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(String msgNum) {
        this.msgNum = msgNum;
    }

    public String getTrackNum() {
        return trackNum;
    }

    public void setTrackNum(String trackNum) {
        this.trackNum = trackNum;
    }

    /**
     * The comment count is reached only through the lowercase-prefixed names getcommentsNum and
     * setcommentsNum.
     */
    public String getcommentsNum() {
        return commentsNum;
    }

    public void setcommentsNum(String commentsNum) {
        this.commentsNum = commentsNum;
    }

    /**
     * Static accessor for the stream version constant; it returns 1 and touches no instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Public field outside the getter and setter pattern: callers read and write it directly, and
     * it is null by default.
     */
    public String shopUrl;

}
