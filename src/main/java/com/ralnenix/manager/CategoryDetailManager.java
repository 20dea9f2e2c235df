/*
 * Controls a category detail page and the reply, image gallery and "more details" pages opened
 * from it. setPara must supply the model before getMainDC, which lazily creates the engine and
 * builds the detail screen titled with model.name; the enter-end message then asks the engine for
 * the details. The engine reports back through the on...Result callbacks, which touch a screen
 * only if it still exists, and detail results only if they are for the current model. floor marks
 * whether a sub-page is open, and back() uses it to either return to the detail screen or leave
 * the page.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.CategoryCommendReplyDC;
import com.ralnenix.dc.CategoryDetaiMorelDC;
import com.ralnenix.dc.CategoryDetailDC;
import com.ralnenix.dc.CategoryDetailImagesDC;
import com.ralnenix.engine.CategoryDetailEngine;
import com.ralnenix.model.CategoryDetailModel;
import com.ralnenix.model.CommentModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

/**
 * 栏目总控制
 */
public class CategoryDetailManager extends BaseManager {

	/**
	 * Set by setPara; detail callbacks compare results against it by reference, so a result for
	 * another model object is ignored.
	 */
	CategoryDetailModel model;
	CategoryDetailEngine detailEngine;
	CategoryDetailDC detailDC;
	CategoryCommendReplyDC commendReplyDC;
	CommentModel comment;
	CategoryDetailImagesDC imagesDC;
	CategoryDetaiMorelDC detaiMorelDC;
	/**
	 * 0 on the detail screen, 1 while a reply, gallery or more page has been entered.
	 */
	int floor = 0;
	
	/**
	 * Scroll position of the detail list, taken from message 10 (arg1 and arg2) when a reply page
	 * opens and restored in back().
	 */
	private int lastPosition;
	private int lastTop;

	private boolean isShowToast = true; // 是否提示发表留言成功，进入页面刷新时不提示
	public CategoryDetailManager(Context context) {
		super(context);
	}
	
	public void onDetailCommentResult() {
		if (detailDC != null) {
			detailDC.refreshComment();//刷新留言
			detailEngine.getCommentIcon(detailDC);//获得图标
			if(isShowToast){
				Toast.makeText(context, "发表留言已成功！", Toast.LENGTH_LONG).show();
			}
		}
	}
	public void onDetailDataResult(CategoryDetailModel m) {
		if (model == m && detailDC != null) {
			detailDC.disProgressDialog();
			detailDC.onDetailsRecived(m);
			// Comments are requested only after details arrive, so loading runs in order: details
			// first, then comments.
			detailEngine.getDetailComment(detailDC);
			if(detaiMorelDC != null)
			detaiMorelDC.setDetailMore(m.detialTextMore);
		}
	}
	public void onPubComResult(CategoryDetailModel m) {
		if (model == m) {
			detailEngine.getDetailComment(detailDC);
			if (detailDC != null) {
				detailDC.onDetailsRecived(m);
				detailDC.editText.setText("");
				detailDC.disProgressDialog();
			}
			if(detaiMorelDC != null){
				detaiMorelDC.setDetailMore(m.detialTextMore);
			}
		}
	}


	public void onCommentReplyResult() {
		if (commendReplyDC != null) {
			commendReplyDC.refreshComment();
			commendReplyDC.editText.setText("");
			commendReplyDC.disProgressDialog();
		}
	}

	public void onCommendReplyResult(CommentModel c) {
		if (commendReplyDC != null) {
			commendReplyDC.onReplysRecived(c);
			// Keeps the comment's entry on the detail screen in step with the reply page.
			detailDC.changeDetailDCReply(c);
			detailEngine.getCommentReply(commendReplyDC);
			commendReplyDC.editText.setText("");
			commendReplyDC.disProgressDialog();
		}
	}

	public void onDataResult(String rs) {
		if (detailDC != null){
			detailDC.disProgressDialog();
			detailDC.showAlert(rs);
		}
	}

	public void onCommendReplyDCDataResult(String rs) {
		if (commendReplyDC != null) {
			commendReplyDC.disProgressDialog();
			commendReplyDC.showAlert(rs);
		}
	}
	public void onDataResult() {
		if (detailDC != null){
			detailDC.disProgressDialog();
			detailDC.showAlert(context.getString(R.string.errOnlineLink));
		}
	}

	public void onCommendReplyDCDataResult() {
		if (commendReplyDC != null) {
			commendReplyDC.disProgressDialog();
			commendReplyDC.showAlert(context.getString(R.string.errOnlineLink));
		}
	}

	public void onCancel() {
		detailEngine.cancel();
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			back();
			break;
		case 2:
			if (imagesDC != null) {
				imagesDC.refreshImage();
			}
			break;
		case 3:
			if (detailDC != null) {
				detailDC.refreshComment();
			}
			break;
		case 10:
			// Message 10 carries the tapped comment in obj and the list's position and top offset
			// in arg1 and arg2.
			comment = (CommentModel)msg.obj;
			lastPosition = msg.arg1;
			lastTop = msg.arg2;
			commendReplyDC = new CategoryCommendReplyDC(context,
					Application.getLayoutId(R.layout.categorycommentreply), this, "留言");
			commendReplyDC.onReplysRecived(comment);
			floor = 1;
			enterSubDC(commendReplyDC);
			commendReplyDC.showProgressDialog();
			detailEngine.getCommentReply(commendReplyDC);
			
			comment.readCount++;//回复数加1
			detailDC.changeDetailDCReply(comment);
			break;
		case MSG_BACK_SELF_END:
			// The gallery and more pages are dropped here, so the next click on them builds new
			// ones.
			imagesDC = null;
			detaiMorelDC = null;
			break;
		case MSG_BACK_OUT_END:
			detailDC = null;
			break;
		case MSG_ENTER_IN_END:
			detailDC.showProgressDialog();
			detailEngine.getDetails(model);
			// Entering the page loads data without a toast; isShowToast becomes true again only
			// when the user submits a comment, so onDetailCommentResult shows the success message
			// only after a user post.
			isShowToast = false;
			break;
		case 29:
			floor = 0;
			quitToMainDC();
			break;
		}
	}

	public void onClicked(int id) {
		switch (id) {
		case R.id.back:
			back();
			break;
		case R.id.home:
			floor = 0;
			quitToMainDC();
			break;
		case R.id.cgdSumitReplyButton:
			//提交一个评论回复
			if (!Configs.isLogin) {
				commendReplyDC.showLogin();
				return;
			}
			// Reply submission requires login; the engine receives the reply screen together with
			// its replyContent text.
			if (commendReplyDC == null) {
				commendReplyDC = new CategoryCommendReplyDC(
						context,
						R.layout.categorycommentreply, this, "");
			}
			floor = 1;
			commendReplyDC.showProgressDialog();
			detailEngine.pubReply(commendReplyDC, commendReplyDC.replyContent);
			break;
		case R.id.cgdImage:
			//图集，如果有背景图的话
			if (model.coversUrl != null && model.coversUrl.length > 0) {
				floor = 1;
				if (imagesDC == null) {
					imagesDC = new CategoryDetailImagesDC(
							context,
							Application.getLayoutId(R.layout.categorydetailsimages),
							this, model);
				}
				floor = 1;
				enterSubDC(imagesDC);
			}
			break;
		case R.id.cgdMore:
			if (detaiMorelDC == null) {
				// On a first click, null or blank extra text shows an alert instead of a page;
				// once a more page exists, later clicks rebuild it with the current text and show
				// nothing when that text is blank.
				if(model.detialTextMore != null&&!model.detialTextMore.trim().equals("")){
					detaiMorelDC = new CategoryDetaiMorelDC(
							context,
							Application.getLayoutId(R.layout.categorydetailsmore),
							this);
					detaiMorelDC.setDetailMore(model.detialTextMore);
					floor = 1;
					enterSubDC(detaiMorelDC);
				}else{
					detailDC.showAlert("暂无更多详情");
				}
			}else{
				if(!model.detialTextMore.trim().equals("")){
					detaiMorelDC = new CategoryDetaiMorelDC(
							context,
							Application.getLayoutId(R.layout.categorydetailsmore),
							this);
					detaiMorelDC.setDetailMore(model.detialTextMore);
					floor = 1;
					enterSubDC(detaiMorelDC);
				}
			}
			break;
		case R.id.cgdSumitButton://发表评论
			if (!Configs.isLogin) {
				detailDC.showLogin();
				return;
			}
			isShowToast = true;
			detailDC.showProgressDialog();
			detailEngine.pubComment(detailDC, detailDC.comContent);
			break;
		}
	}

	// 后退
	public boolean back() {
		if (floor == 1){
			floor = 0;
			detailDC.setPositon(lastPosition, lastTop);//恢复原来的位置
			backSubDC(detailDC);
		}else{
			// At the top level, if a space screen exists, SpaceActivity is brought to the front
			// with a slide animation, and 500 ms later the screens are released and
			// toMain_from_space runs; otherwise the manager is simply left.
			if (Application.hasSpace()) {
				Intent intent = new Intent(context, SpaceActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				Application.application.startActivity(intent);
				Application.application.overridePendingTransition(
						R.anim.slideinleft, R.anim.slideoutright);
				postDelayed(new Runnable() {
					public void run() {
						imagesDC = null;
						detaiMorelDC = null;
						detailDC = null;
						Application.toMain_from_space();
					}
				}, 500);
			} else {
				Application.leaveManager();
			}
		}
		return super.back();
	}

	/**
	 * Must be called before getMainDC, which reads model.name when it creates the detail screen.
	 */
	public void setPara(CategoryDetailModel m) {
		model = m;
	}

	public BaseDC getMainDC() {
		if (detailEngine == null) {
			detailEngine = new CategoryDetailEngine(this);
		}
		// The detail screen is reused until MSG_BACK_OUT_END or the delayed action in back() sets
		// it to null.
		if (detailDC == null) {
			detailDC = new CategoryDetailDC(context,
					Application.getLayoutId(R.layout.categorydetails), this,
					model.name);
		}
		return detailDC;
	}

	@Override
	public BaseDC getLastDC() {
		return getMainDC();
	}
}
