/*
 * Fills a user profile detail screen from a MyBasicInfo record and sets up its three header
 * buttons. The constructor finds the return, edit and home buttons, gives each the base class
 * typeface and a label, and registers this object as their click listener, so their clicks go to
 * the inherited handler. refreshBasicInfo is called later with the data. It copies each field into
 * its TextView, uses the record's counts to decide which optional school and job blocks to show,
 * and hides the hobby and detail sections when another user's settings ask for it. Whether the
 * viewer owns the profile is decided by comparing AdminData.loginUserID with the manager's user
 * id, and the same test controls the edit button.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.data.UserAuthSettingInfo;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.manager.MyInfoDetailManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

/**
 * A screen controller whose manager must be a MyInfoDetailManager, because the constructor casts
 * the Space_BaseManager it receives to that type.
 */
public class MyInfoDetailDC extends Space_BaseDC {
	/**
	 * Same object as the manager handed to the superclass, kept with its concrete type so
	 * refreshBasicInfo can read the viewed user's id from it.
	 */
	private MyInfoDetailManager myManager;
	/**
	 * Field initializers run after the superclass constructor returns and before the constructor
	 * body continues, so this lookup depends on the layout being available once the base
	 * constructor has finished.
	 */
	Button back = (Button) findViewById(R.id.returnButton);
	/**
	 * Looked up again by the same id at the end of refreshBasicInfo, which shows it only to the
	 * profile owner.
	 */
	Button edit;
	Button homebtn;

	/**
	 * layoutId is passed straight to the superclass. The cast of manager is the last step, so a
	 * manager of another type fails only after all three buttons are already wired.
	 */
	public MyInfoDetailDC(Context context, int layoutId,
			Space_BaseManager manager) {
		super(context, layoutId, manager);
		// Every header button gets the same base class typeface before its label is set.
		back.setTypeface(getTypeFace());
		back.setText("返回");
		// Registering this object on all three buttons sends every click to one inherited handler.
		back.setOnClickListener(this);

		edit = (Button) findViewById(R.id.editButton);
		edit.setTypeface(getTypeFace());
		edit.setText("编辑");
		edit.setOnClickListener(this);
		
		homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		// Unlike the other two labels, this one is read from a string resource through the
		// context.
		homebtn.setText(context.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);
		// Assigned after the buttons are set up; nothing else in the constructor reads it.
		this.myManager = (MyInfoDetailManager) manager;
	}

	/**
	 * Overwrites every profile field on screen with values from basicInfo. basicInfo and the
	 * manager's user info are dereferenced without checks, so neither may be null. userAuth may be
	 * null, and then no section is hidden. Each optional section is shown or hidden by switching
	 * its row layouts and its title TextView together. The last step makes the edit button VISIBLE
	 * for the owner and INVISIBLE for anyone else, so the header keeps the button's space either
	 * way.
	 */
	public void refreshBasicInfo(MyBasicInfo basicInfo,
			UserAuthSettingInfo userAuth) {
		// Privacy settings are checked only when the logged-in user is viewing someone else's
		// profile; for the owner this block is skipped. A value of -1 from getHobby or getUserinfo
		// hides that section, any other value leaves it as it is, and nothing in this method makes
		// a hidden section visible again.
		if (!(AdminData.loginUserID).equals(this.myManager.getUserInfo()
				.getId())) {

			// 不显示兴趣爱好模块
			if (userAuth != null && userAuth.getHobby() == -1) {
				((LinearLayout) findViewById(R.id.hobbyID))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.hobbyTitleID))
						.setVisibility(View.GONE);
			}
			// 不显示详细资料
			if (userAuth != null && userAuth.getUserinfo() == -1) {
				((LinearLayout) findViewById(R.id.detailInfoID))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.detailInfoTitleID))
						.setVisibility(View.GONE);
			}
		}

		// The head image view is passed to the loader and also receives the bitmap the loader
		// returns.
		ImageView singerImage = (ImageView) findViewById(R.id.headimg);
		// A new loader is created on every refresh.
		ImageLoader loader = new ImageLoader();

		Bitmap bitmap = loader
				.loadImg(basicInfo.getImageURL(), singerImage);
		// The returned bitmap replaces the current head image right away.
		singerImage.setImageBitmap(bitmap);
		// 个人基本信息
		((TextView) findViewById(R.id.name)).setText(basicInfo.getNickName());
		((TextView) findViewById(R.id.gender)).setText(basicInfo.getGender());
		// An age of "0" is treated as unknown and shown as blank. Calling equals on the literal
		// means a null age does not throw in this comparison.
		if ("0".equals(basicInfo.getAge())) {
			((TextView) findViewById(R.id.age)).setText("");
		} else {
			((TextView) findViewById(R.id.age)).setText(basicInfo.getAge());
		}
		((TextView) findViewById(R.id.maritalstatus)).setText(basicInfo
				.getMaritalStatus());
		((TextView) findViewById(R.id.location)).setText(basicInfo
				.getLocation());
		((TextView) findViewById(R.id.somatotype)).setText(basicInfo
				.getSomatotype());
		((TextView) findViewById(R.id.degree)).setText(basicInfo.getDegree());
		((TextView) findViewById(R.id.occupation)).setText(basicInfo
				.getOccupation());
		((TextView) findViewById(R.id.salary)).setText(basicInfo.getSalary());
		((TextView) findViewById(R.id.bloodtype)).setText(basicInfo
				.getBloodtype());
		((TextView) findViewById(R.id.horoscope)).setText(basicInfo
				.getHoroscope());
		((TextView) findViewById(R.id.qq)).setText(basicInfo.getQq());
		((TextView) findViewById(R.id.phonenumber)).setText(basicInfo
				.getPhoneNumber());
		((TextView) findViewById(R.id.msn)).setText(basicInfo.getMsn());
		((TextView) findViewById(R.id.character)).setText(basicInfo
				.getCharacter());
		((TextView) findViewById(R.id.song)).setText(basicInfo.getSong());
		((TextView) findViewById(R.id.idol)).setText(basicInfo.getIdol());
		((TextView) findViewById(R.id.pet)).setText(basicInfo.getPet());
		((TextView) findViewById(R.id.finefood)).setText(basicInfo
				.getFineFood());
		((TextView) findViewById(R.id.traveldist)).setText(basicInfo
				.getTravel());
		((TextView) findViewById(R.id.sexualpreference))
				.setText(basicInfo.getSexualpreference());
		((TextView) findViewById(R.id.annoyingperson)).setText(basicInfo
				.getAnnoyingPerson());
		((TextView) findViewById(R.id.trouble)).setText(basicInfo.getTrouble());
		((TextView) findViewById(R.id.annoyingplace)).setText(basicInfo
				.getAnnoyingPlace());

		// 兴趣爱好
		((TextView) findViewById(R.id.wantToMake)).setText(basicInfo
				.getwantToMake());
		((TextView) findViewById(R.id.favoriteBooks)).setText(basicInfo
				.getfavoriteBooks());
		((TextView) findViewById(R.id.favoriteMovie)).setText(basicInfo
				.getfavoriteMovie());
		((TextView) findViewById(R.id.favoriteTV)).setText(basicInfo
				.getfavoriteTV());

		((TextView) findViewById(R.id.motto)).setText(basicInfo.getmotto());
		((TextView) findViewById(R.id.lastWish)).setText(basicInfo
				.getlastWish());

		// 详细资料
		((TextView) findViewById(R.id.living)).setText(basicInfo.getliving());
		((TextView) findViewById(R.id.birthday)).setText(basicInfo
				.getbirthday());
		((TextView) findViewById(R.id.shortIntroduction))
				.setText(basicInfo.getshortIntroduction());
		// 学校背景1
		((TextView) findViewById(R.id.schoolType1)).setText(basicInfo
				.getschoolType(0));
		((TextView) findViewById(R.id.schoolName1)).setText(basicInfo
				.getschoolName(0));
		((TextView) findViewById(R.id.schoolYear1)).setText(basicInfo
				.getschoolYear(0));
		((TextView) findViewById(R.id.faculty1)).setText(basicInfo
				.getfaculty(0));

		// 学校背景2、3
		LogInfo.LogOut("0000000000000basicInfo().geteducationnum() = "
				+ basicInfo.geteducationnum());
		// The bounds are exclusive, so only a count of exactly 2 takes this branch, and it shows
		// the second school block from index 1. A count of 3 or more takes the next branch, which
		// shows the second and third blocks from indexes 1 and 2. A count of 0, 1 or below hides
		// both blocks. With a count of 2, the third block's views are not touched and keep
		// whatever visibility the layout or an earlier call gave them. The first block, index 0,
		// is filled whatever the count. The job blocks below apply the same three-way rule to
		// getjobsnum, using the jobs2 and jobs3 titles.
		if (basicInfo.geteducationnum() > 1 && basicInfo.geteducationnum() < 3) {
			// Logs the count that selected the exactly-2 branch; the 222 marker below marks the
			// branch for 3 or more.
			LogInfo.LogOut("1111111111111111111basicInfo().geteducationnum() = "
					+ basicInfo.geteducationnum());
			((LinearLayout) findViewById(R.id.schoolType02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.schoolName02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.schoolYear02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.faculty02))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.education2))
					.setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.schoolType2)).setText(basicInfo
					.getschoolType(1));
			((TextView) findViewById(R.id.schoolName2)).setText(basicInfo
					.getschoolName(1));
			((TextView) findViewById(R.id.schoolYear2)).setText(basicInfo
					.getschoolYear(1));
			((TextView) findViewById(R.id.faculty2))
					.setText(basicInfo.getfaculty(1));
		} else if (basicInfo.geteducationnum() >= 3) {
			LogInfo.LogOut("222222222222222222basicInfo().geteducationnum() = "
					+ basicInfo.geteducationnum());
			((LinearLayout) findViewById(R.id.schoolType02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.schoolName02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.schoolYear02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.faculty02))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.education2))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.schoolType2)).setText(basicInfo
					.getschoolType(1));
			((TextView) findViewById(R.id.schoolName2)).setText(basicInfo
					.getschoolName(1));
			((TextView) findViewById(R.id.schoolYear2)).setText(basicInfo
					.getschoolYear(1));
			((TextView) findViewById(R.id.faculty2))
					.setText(basicInfo.getfaculty(1));

			((LinearLayout) findViewById(R.id.schoolType03))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.schoolName03))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.schoolYear03))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.faculty03))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.education3))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.schoolType3)).setText(basicInfo
					.getschoolType(2));
			((TextView) findViewById(R.id.schoolName3)).setText(basicInfo
					.getschoolName(2));
			((TextView) findViewById(R.id.schoolYear3)).setText(basicInfo
					.getschoolYear(2));
			((TextView) findViewById(R.id.faculty3))
					.setText(basicInfo.getfaculty(2));
		} else {
			((LinearLayout) findViewById(R.id.schoolType02))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.schoolName02))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.schoolYear02))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.faculty02))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.education2)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.schoolType03))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.schoolName03))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.schoolYear03))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.faculty03))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.education3)).setVisibility(View.GONE);
		}

		// 在职背景1
		((TextView) findViewById(R.id.companyLocation1)).setText(basicInfo
				.getcompanyLocation(0));
		((TextView) findViewById(R.id.companyName1)).setText(basicInfo
				.getcompanyName(0));
		((TextView) findViewById(R.id.workBegin1)).setText(basicInfo
				.getworkBegin(0));
		((TextView) findViewById(R.id.workEnd1)).setText(basicInfo
				.getworkEnd(0));
		((TextView) findViewById(R.id.department1)).setText(basicInfo
				.getdepartment(0));
		((TextView) findViewById(R.id.position1)).setText(basicInfo
				.getposition(0));

		// 在职背景2、3
		if (basicInfo.getjobsnum() > 1 && basicInfo.getjobsnum() < 3) {
			((LinearLayout) findViewById(R.id.companyLocation02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.companyName02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.workBegin02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.workEnd02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.department02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.position02))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.jobs2)).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.companyLocation2)).setText(basicInfo
					.getcompanyLocation(1));
			((TextView) findViewById(R.id.companyName2)).setText(basicInfo
					.getcompanyName(1));
			((TextView) findViewById(R.id.workBegin2)).setText(basicInfo
					.getworkBegin(1));
			((TextView) findViewById(R.id.workEnd2)).setText(basicInfo
					.getworkEnd(1));
			((TextView) findViewById(R.id.department2)).setText(basicInfo
					.getdepartment(1));
			((TextView) findViewById(R.id.position2)).setText(basicInfo
					.getposition(1));
		} else if (basicInfo.getjobsnum() >= 3) {
			((LinearLayout) findViewById(R.id.companyLocation02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.companyName02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.workBegin02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.workEnd02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.department02))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.position02))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.jobs2)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.companyLocation2)).setText(basicInfo
					.getcompanyLocation(1));
			((TextView) findViewById(R.id.companyName2)).setText(basicInfo
					.getcompanyName(1));
			((TextView) findViewById(R.id.workBegin2)).setText(basicInfo
					.getworkBegin(1));
			((TextView) findViewById(R.id.workEnd2)).setText(basicInfo
					.getworkEnd(1));
			((TextView) findViewById(R.id.department2)).setText(basicInfo
					.getdepartment(1));
			((TextView) findViewById(R.id.position2)).setText(basicInfo
					.getposition(1));

			((LinearLayout) findViewById(R.id.companyLocation03))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.companyName03))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.workBegin03))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.workEnd03))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.department03))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.position03))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.jobs3)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.companyLocation3)).setText(basicInfo
					.getcompanyLocation(2));
			((TextView) findViewById(R.id.companyName3)).setText(basicInfo
					.getcompanyName(2));
			((TextView) findViewById(R.id.workBegin3)).setText(basicInfo
					.getworkBegin(2));
			((TextView) findViewById(R.id.workEnd3)).setText(basicInfo
					.getworkEnd(2));
			((TextView) findViewById(R.id.department3)).setText(basicInfo
					.getdepartment(2));
			((TextView) findViewById(R.id.position3)).setText(basicInfo
					.getposition(2));
		} else {
			((LinearLayout) findViewById(R.id.companyLocation02))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.companyName02))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.workBegin02))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.workEnd02))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.department02))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.position02))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.jobs2)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.companyLocation03))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.companyName03))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.workBegin03))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.workEnd03))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.department03))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.position03))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.jobs3)).setVisibility(View.GONE);

		}

		// 徽记、关注、粉丝、心情、音乐、足迹、评论
		((TextView) findViewById(R.id.badge)).setText(basicInfo.getBadgeNum());
		((TextView) findViewById(R.id.concern)).setText(basicInfo
				.getAttentionNum());
		((TextView) findViewById(R.id.fans)).setText(basicInfo.getFansNum());
		((TextView) findViewById(R.id.myMood)).setText(basicInfo.getMoodCount());
		((TextView) findViewById(R.id.myCreation)).setText(basicInfo
				.getOriginalCount());
		((TextView) findViewById(R.id.myMusic))
				.setText(basicInfo.getMusiclistNum());
		((TextView) findViewById(R.id.myFootprint)).setText(basicInfo
				.getTrackNum());
		((TextView) findViewById(R.id.myMessage)).setText(basicInfo
				.getMsgNum());
		((TextView) findViewById(R.id.comments)).setText(basicInfo
				.getcommentsNum());

		// 编辑按钮
		if ((AdminData.loginUserID).equals(this.myManager.getUserInfo().getId())) {
			((Button) findViewById(R.id.editButton))
					.setVisibility(View.VISIBLE);
		} else {
			((Button) findViewById(R.id.editButton)).setVisibility(View.INVISIBLE);
		}

	}

}
