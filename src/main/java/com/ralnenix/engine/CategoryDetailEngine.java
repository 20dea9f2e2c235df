/*
 * Runs the network calls of a category detail screen on background AsyncTasks: loading a
 * category's detail, its comments, the replies to one comment and the comment authors' photos, and
 * publishing comments and replies. Each public method stops the running task of its own kind,
 * stores a new one in a field and executes it, so at most one task of each kind is held at a time.
 * Each task appends a Json request to a host URL, parses the response and reports back to the
 * CategoryDetailManager from onPostExecute. The publish methods put the text in a field before
 * starting the task that reads it.
 */
package com.ralnenix.engine;

import android.os.AsyncTask;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.dc.CategoryCommendReplyDC;
import com.ralnenix.dc.CategoryDetailDC;
import com.ralnenix.manager.CategoryDetailManager;
import com.ralnenix.model.CategoryDetailModel;
import com.ralnenix.model.CommentModel;
import com.ralnenix.model.ReplyModel;
import com.ralnenix.player.Configs;

public class CategoryDetailEngine {

	/**
	 * Filled from the reply response's "total" by GetCommentReplys and handed to the reply data
	 * holder when that task finishes.
	 */
	public int totalReplys;
	/**
	 * Set by pubComment just before PublishComment starts, and read in that task's doInBackground.
	 */
	String commentContent = "";
	/**
	 * Set by pubReply just before PublishReply starts, and read in that task's doInBackground.
	 */
	String replyContent = "";

	CategoryDetailManager manager;
	public CategoryDetailEngine(CategoryDetailManager manager) {
		this.manager = manager;
	}

	/**
	 * Stops only the detail-loading task; each other task is stopped and replaced inside its own
	 * start method.
	 */
	public void cancel() {
		if(getDetails != null) {
			getDetails.stop();
			getDetails = null;
		}
	}

	/**
	 * Cancels any detail load still running first, because AsyncTask.cancel(true) keeps an old
	 * load's onPostExecute from reaching the manager.
	 */
	public void getDetails(CategoryDetailModel m) {
		cancel();
		getDetails = new GetDetails();
		getDetails.execute(m);
	}
	GetDetails getDetails;
	/**
	 * Fills the given model in place and returns it; errorCode carries the outcome: null means
	 * success, "-1" means an empty response or an exception, and any other value is the server's
	 * text.
	 */
	class GetDetails extends AsyncTask<CategoryDetailModel, Void, CategoryDetailModel> {
		boolean isStop = false;
		@Override
		protected CategoryDetailModel doInBackground(CategoryDetailModel... params) {
			CategoryDetailModel m = params[0];
			errorCode = null;
			String url = Configs.HostNameTest[8] + "/tlcy/content/category.action";
			try {
				Json json = new Json(0);
				json.put("id", m.id);
				json.put("detail", 1);
				json.put("detailtype", m.type);

				LogInfo.LogOut(url + json.toNormalString());
				// The Json's string form goes straight after the path, so the request parameters
				// travel in the URL.
				String rsString = HttpUtils.getServerString(url + json.toString(), "", false, 1);
				if (rsString == null || rsString.length() < 1) {
					errorCode = "-1";
					m = null;
				} else {
					Json rs = new Json(rsString);
					// A result of 0 means the server refused the request; its "text" is passed to
					// the manager unchanged.
					if (rs.getInt("result") == 0) {
						errorCode = rs.getString("text");
					} else {
						m.iconUrl = rs.getString("smallimage");
						m.detailText = rs.getString("summary");
						m.detialTextMore = rs.getString("detail");
						// "comment" is a nested JSON string that is parsed again; its type
						// replaces m.type, which the comment requests later send as "commenttype".
						Json comment = new Json(rs.getString("comment"));
						m.commentId = String.valueOf(comment.getInt("id"));
						m.commentNumber = comment.getInt("count");
						m.type = comment.getInt("type");
						Json[] imgs = rs.getJsonArray("image");
						// The cover arrays are only replaced when the response has at least one
						// image; an empty list keeps whatever the model held.
						if (imgs.length > 0) {
							m.coversId = new String[imgs.length];
							m.coversUrl = new String[imgs.length];
							m.coversText = new String[imgs.length];
							for (int i = 0; i < imgs.length; i++) {
								m.coversId[i] = String.valueOf(imgs[i].getInt("id"));
								m.coversUrl[i] = imgs[i].getString("url");
							}
						}
					}
				}
			} catch (Exception e) {
				// After an exception the partly filled model is still returned, but the manager
				// only gets the no-argument onDataResult.
				errorCode = "-1";
				e.printStackTrace();
				LogInfo.LogOut("dataException:" + e.getMessage());
			}
			return m;
		}

		String errorCode = null;

		@Override
		protected void onPostExecute(CategoryDetailModel result) {
			if (errorCode == null) {
				manager.onDetailDataResult(result);
			} else if (errorCode.equals("-1")) {
				manager.onDataResult();
			} else {
				manager.onDataResult(errorCode);
			}
		}

		public boolean isFinished() {
			return this.getStatus() == AsyncTask.Status.FINISHED;
		}

		public void stop() {
			isStop = true;
			super.cancel(true);
		}
	}

	public void getDetailComment(CategoryDetailDC dc) {
		if(getDetailComments != null) {
			getDetailComments.stop();
			getDetailComments = null;
		}
		getDetailComments = new GetDetailComments();
		getDetailComments.execute(dc);
	}

	GetDetailComments getDetailComments;
	/**
	 * Returns a status string rather than data: null for no response or an exception, "-1" for
	 * success with the comments written into dc.comments, and any other value is the server's
	 * refusal text.
	 */
	class GetDetailComments extends AsyncTask<CategoryDetailDC, Void, String> {
		CategoryDetailDC dc;
		boolean isStop = false;
		private int total =0;

		@Override
		protected String doInBackground(CategoryDetailDC... params) {
			try {
				dc = params[0];

				Json request = new Json(0);
				request.put("type", 1);
				// commentId is stored as a string and parsed back to an int; a non-numeric value
				// throws, and the catch turns that into a null result.
				request.put("id", Integer.parseInt(dc.model.commentId));
				request.put("commenttype", dc.model.type);
				// Asks for one page starting at 0 with room for 200 comments; total may be larger
				// than the number of comments actually returned.
				request.put("start", 0);//开始
				request.put("length", 200);//长度

				String rs = HttpUtils.getServerString(Configs.HostNameTest[8] + "/tlcy/content/comment.action" + request.toString());

				if(rs == null || rs.length() < 1) {
					return  null;
				} else {
					Json result = new Json(rs);
					if (result.getInt("result") == 0) {
						return result.getString("text");
					} else {
						total = result.getInt("total");
						Json[] json = result.getJsonArray("comment");
						for (int i = 0; i < json.length; i++) {
							CommentModel model = new CommentModel();
							model.id = String.valueOf(json[i].getInt("id"));
							model.text = json[i].getString("text");
							model.authorPhotoUrl = json[i].getString("image");
							model.authorName = json[i].getString("username");
							model.time = json[i].getString("time");
							model.readCount = json[i].getInt("readcount");
							model.replyCount = json[i].getInt("replycount");
							model.authorId = json[i].getString("userid");
							// Entries are stored by position, so dc.comments must already have
							// room for every returned comment; an out-of-range index falls into
							// the catch and is reported as no data.
							dc.comments[i] = model;
						}
					
					}
					// Here "-1" marks success, which is the opposite of its meaning in errorCode
					// in the other tasks.
					return "-1";
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogInfo.LogOut("dataException:" + e.getMessage());
			}
			return null;
		}

		protected void onPostExecute(String result) {

			if (result == null) {
				manager.onDataResult();
			} else if (result.equals("-1")) {

				manager.onDetailCommentResult();
				dc.setTotal(total);
			} else {
				manager.onDataResult(result);
			}
		}

		public boolean isFinished() {
			return this.getStatus() == AsyncTask.Status.FINISHED;
		}

		public void stop() {
			isStop = true;
			super.cancel(true);
		}
	}
	
	
	public void getCommentReply(CategoryCommendReplyDC dc) {

		if(getCommentReplys != null) {
			getCommentReplys.stop();
			getCommentReplys = null;
		}
		getCommentReplys = new GetCommentReplys();
		getCommentReplys.execute(dc);
	}

	GetCommentReplys getCommentReplys;
	/**
	 * Follows the same status-string scheme as GetDetailComments, with type 2 and up to 100
	 * replies for a single comment id; it writes into dc.replyModels and into the outer
	 * totalReplys.
	 */
	class GetCommentReplys extends AsyncTask<CategoryCommendReplyDC, Void, String> {
		boolean isStop = false;

		@Override
		protected String doInBackground(CategoryCommendReplyDC... params) {
			try {
				dc = params[0];

				Json request = new Json(0);
				request.put("type", 2);
				request.put("id", Integer.parseInt(dc.model.id));
				request.put("start", 0);//开始
				request.put("length", 100);//长度

				String rs = HttpUtils.getServerString(Configs.HostNameTest[8] + "/tlcy/content/comment.action" + request.toString());

				if(rs == null || rs.length() < 1) {
					return  null;
				} else {
					Json result = new Json(rs);
					if (result.getInt("result") == 0) {
						return result.getString("text");
					} else {
						totalReplys = result.getInt("total");
						Json[] json = result.getJsonArray("reply");
						for (int i = 0; i < json.length; i++) {
							ReplyModel model = new ReplyModel();
							model.id = String.valueOf(json[i].getInt("id"));
							model.text = json[i].getString("text");
							model.imageUrl = json[i].getString("image");
							model.userid = json[i].getString("userid");
							model.username = json[i].getString("username");
							model.time = json[i].getString("time");
							dc.replyModels[i] = model;
						}
					
					}
					return "-1";
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogInfo.LogOut("dataException:" + e.getMessage());
			}
			return null;
		}

		CategoryCommendReplyDC dc;

		protected void onPostExecute(String result) {

			if (result == null) {
				manager.onCommendReplyDCDataResult();
			} else if (result.equals("-1")) {
				
				// The total is set on the holder before the manager is told, so the callback sees
				// the new count.
				dc.setTotal(totalReplys);
				manager.onCommentReplyResult();
			} else {
				manager.onCommendReplyDCDataResult(result);
			}
		}

		public boolean isFinished() {
			return this.getStatus() == AsyncTask.Status.FINISHED;
		}

		public void stop() {
			isStop = true;
			super.cancel(true);
		}
	}
	public void getCommentIcon(CategoryDetailDC dc) {
		if(getCommentBitMaps != null) {
			getCommentBitMaps.stop();
			getCommentBitMaps = null;
		}
		getCommentBitMaps = new GetCommentBitMaps();
		getCommentBitMaps.execute(dc);
	}
	GetCommentBitMaps getCommentBitMaps;
	/**
	 * Downloads each comment author's photo in array order and sends message 3 to the manager
	 * after every index, including skipped ones, so the list can redraw as photos arrive.
	 */
	class GetCommentBitMaps extends AsyncTask<CategoryDetailDC, Void, Void> {
		boolean isStop = false;
		@Override
		protected Void doInBackground(CategoryDetailDC... params) {
			try {
				CategoryDetailDC dc = params[0];


				for (int i = 0; i < dc.comments.length; i++) {
					// Checked once per index, so stop() ends the loop between downloads but not
					// during one.
					if(isStop) {
						break;
					}
					// Empty, null or very short URLs (five characters or fewer) are skipped and
					// leave authorPhoto unchanged.
					if(dc.comments[i] != null && dc.comments[i].authorPhotoUrl != null && dc.comments[i].authorPhotoUrl.length() > 5){
						dc.comments[i].authorPhoto = HttpUtils.getBitmap(dc.comments[i].authorPhotoUrl);
					}
					manager.sendEmptyMessage(3);
				}
				
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				LogInfo.LogOut("dataException:" + e.getMessage());
			}
			return null;
		}


		public boolean isFinished() {
			return this.getStatus() == AsyncTask.Status.FINISHED;
		}

		public void stop() {
			isStop = true;
			super.cancel(true);
		}
	}

	/**
	 * The text goes in a field instead of the task's parameters, so a second call replaces it
	 * before the new task reads it.
	 */
	public void pubComment(CategoryDetailDC dc, String commentContent) {
		this.commentContent = commentContent;

		if(publishComment != null) {
			publishComment.stop();
			publishComment = null;
		}
		publishComment = new PublishComment();
		publishComment.execute(dc);
	}

	public void pubReply(CategoryCommendReplyDC dc, String replyContent) {
		this.replyContent = replyContent;
		if(publishReply != null) {
			publishReply.stop();
			publishReply = null;
		}
		publishReply = new PublishReply();
		publishReply.execute(dc);
	}

	PublishComment publishComment;
	PublishReply publishReply;//评论回复
	/**
	 * Sends the text as a type 3 request on the model's commentId; on success it raises the local
	 * commentNumber and returns the same model, which onPubComResult receives.
	 */
	class PublishComment extends AsyncTask<CategoryDetailDC, Void, CategoryDetailModel> {
		boolean isStop = false;
		CategoryDetailDC dc;
		@Override
		protected CategoryDetailModel doInBackground(CategoryDetailDC... params) {
			try {
				dc = params[0];

				Json request = new Json(0);
				request.put("type", 3);
				request.put("commenttype", dc.model.type);
				request.put("id", Integer.parseInt(dc.model.commentId));
				request.put("text", commentContent);

				String rs = HttpUtils.getServerString(Configs.HostNameTest[8] + "/tlcy/content/comment.action" + request.toString());

				if(rs == null || rs.length() < 1) {
					errorCode = "-1";
					return null;
				} else {
					Json result = new Json(rs);
					if (result.getInt("result") == 0) {
						errorCode = result.getString("text");
					} else {
						// The count only goes up when the server accepts; a refusal still returns
						// the model, with errorCode set.
						dc.model.commentNumber++;
					}
					return dc.model;
				}
			} catch (Exception e) {
				e.printStackTrace();

				errorCode = "-1";
				LogInfo.LogOut("dataException:" + e.getMessage());
			}
			return dc.model;
		}

		String errorCode = null;

		@Override
		protected void onPostExecute(CategoryDetailModel result) {
			if (errorCode == null) {
				manager.onPubComResult(result);
			} else if (errorCode.equals("-1")) {
				manager.onDataResult();
			} else {
				
				manager.onDataResult(errorCode);
			}
		}

		public void stop() {
			isStop = true;
			super.cancel(true);
		}

		public boolean isFinished() {
			return this.getStatus() == AsyncTask.Status.FINISHED;
		}
	}

	/**
	 * Sends a type 4 reply to one comment and returns that comment's model, with failures reported
	 * through errorCode in the same way as PublishComment.
	 */
	class PublishReply extends AsyncTask<CategoryCommendReplyDC, Void, CommentModel> {
		boolean isStop = false;
		@Override
		protected CommentModel doInBackground(CategoryCommendReplyDC... params) {

			try {
				dc = params[0];

				Json request = new Json(0);
				request.put("type", 4);
				request.put("id", Integer.parseInt(dc.model.id));
				request.put("text", replyContent);

				String rs = HttpUtils.getServerString(Configs.HostNameTest[8] + "/tlcy/content/comment.action" + request.toString());
				if(rs == null || rs.length() < 1) {
					errorCode = "-1";
					return null;
				} else {
					Json result = new Json(rs);	
					if (result.getInt("result") == 0) {
						errorCode = result.getString("text");
					}					
				
				}

			} catch (Exception e) {
				e.printStackTrace();
				errorCode = "-1";
				LogInfo.LogOut("dataException:" + e.getMessage());
			}
			
			// The reply count only rises when the response was non-empty, had a non-zero result
			// and raised no exception; for example a refused reply keeps replyCount at its old
			// value.
			if (errorCode == null) {
				dc.model.replyCount ++;
			}
			return dc.model;
		}

		String errorCode = null;
		CategoryCommendReplyDC dc = null;
		@Override
		protected void onPostExecute(CommentModel result) {
			if (errorCode == null) {
				manager.onCommendReplyResult(result);
			} else if (errorCode.equals("-1")) {
				manager.onCommendReplyDCDataResult();
			} else {
				
				manager.onCommendReplyDCDataResult(errorCode);
			}
		}

		public void stop() {
			isStop = true;
			super.cancel(true);
		}

		public boolean isFinished() {
			return this.getStatus() == AsyncTask.Status.FINISHED;
		}
	}


}
