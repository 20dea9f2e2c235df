/*
 * Sends command requests to a JSON service and hands back a result code and a parsed object. A
 * command ID and an IParam's JSON become a request, the reply's "res" field becomes the result
 * code, and an IParser turns a reply with res HTTP_OK into the object that getResult returns. The
 * asynchronous senders show a progress dialog and run the request on a new thread. They then post
 * a message to mainHandler, which dismisses the dialog and forwards the message kind, the command
 * ID and arg2 to the caller's Handler. The synchronous senders block and return the code directly,
 * and the static helpers upload files and return the server's file name, or an empty string when
 * the reply is missing.
 */
package com.ralnenix.engine.command;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.Utils.XmlBase64;
import com.ralnenix.common.AdminData;
import com.ralnenix.common.ImageUtils;
import com.ralnenix.common.NetConnection;
import com.ralnenix.engine.parser.IParser;
import com.ralnenix.player.R;

import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * CommandEngine 逻辑(业务)命令引擎
 */
public class CommandEngine {
	/**
	 * Written only by uploadImage(InputStream), from the reply's "filelen" field; being static, it
	 * keeps the value from the latest image upload whose reply carried both "filename" and
	 * "filelen", whichever instance or thread made it.
	 */
	public static long FileLenStr = 0;
	// HTTP 200 成功
	public static final int HTTP_OK = 200;
	// HTTP 400 成功但关注过了
	public static final int HTTP_OK_CONCERNED = 400;
	// http地址为空或错误
	public static final int HTTP_ADDRESS_ERROR = 404;
	// http 服务器错误
	public static final int HTTP_SERVER_ERROR = 500;
	// http 未知错误
	public static final int HTTP_UNKNOW_ERROR = 0;

	public static final int LIST_NO_DATA_FOUND = 300;
	/**
	 * Returned or posted as the message kind whenever NetConnection.netCheck() reports no network,
	 * in which case no request is attempted.
	 */
	public static final int NETWORK_NOT_FOUND = 301;
	public static final int SELECTED_LIST = 501;

	/** 单独发送语音类型 **/
	public static final String FILE_TYPE_AUDIO = "audio";
	/** 单独发送图片类型 **/
	public static final String FILE_TYPE_IMAGE = "image";
	/** 同时发送多文件时，图片和语音类型 **/
	public static final String FILE_TYPE_LIST = "listfile";

	/* 上传类型 */
	public static enum UploadFileType {
		IMAGE, AUDIO, VIDEO
	};

	// ---------------- 执行动作 方面的常量 begin-------------------
	// 插入
	public static final String ACTION_INSERT = "insert";
	// 更新
	public static final String ACTION_UPDATE = "update";
	// 删除
	public static final String ACTION_DELETE = "Delete";
	// ----------------- 执行动作 方面的常量 end -------------------

	// 私密留言
	public static final String PRIVATE_MESSAGE = "1";
	// 公开留言
	public static final String PUBLIC_MESSAGE = "0";
	// -------------------------------------- 业务命令 方面常量
	// begin---------------------------
	public static final int CMD_GET_USER_BASE_INFO = 101;
	/**
	 * Every CMD_ value is put into the cmd query parameter by the common-endpoint senders, and
	 * mainHandler copies it into arg1 of the message the caller receives.
	 */
	public static final int CMD_GET_USER_EXTRA_INFO = 102;

	/** 获取最近的音乐目录 **/
	public static final int CMD_GET_RECENT_MUSIC_LIST = 103;
	/** 获取最近的心情目录 **/
	public static final int CMD_GET_RECENT_MOOD_LIST = 104;
	/** 获取最近的原创及转载目录 **/
	public static final int CMD_GET_RECENT_CREATION_LIST = 105;
	/** 获取我的关注 **/
	public static final int CMD_GET_MY_ATTENTION = 106;
	public static final int CMD_ADD_MY_ATTENTION = 107;
	public static final int CMD_DELETE_MY_ATTENTION = 108;
	public static final int CMD_GET_MY_FANS = 109;
	/** 获取最近新鲜事目录 **/
	public static final int CMD_GET_RECENT_MESSAGE_LIST = 110;

	/** 获取心情列表 **/
	public static final int CMD_GET_MOOD_LIST = 111;

	public static final int CMD_GET_CREATION_LIST = 112;
	/** 得到歌单 列表 **/
	public static final int CMD_GET_MUSIC_LIST = 113;

	/** 获取留言列表 **/
	public static final int CMD_GET_MESSAGE_LIST = 114;
	/** 添加心情 **/
	public static final int CMD_EDIT_MOOD = 115;
	/** 添加原创或转载 **/
	public static final int CMD_EDIT_CREATION = 116;
	// 创建歌单列表
	public static final int CMD_EDIT_MUSIC_LIST = 117;
	/** 创建新鲜事或音频留言 **/
	public static final int CMD_ADD_MESSAGE = 118;

	// 获取心情内容
	public static final int CMD_GET_MOOD = 119;
	// 获取原创或转载内容
	public static final int CMD_GET_CREATION = 120;
	// 获取歌单内容
	public static final int CMD_GET_MUSIC = 121;
	// 获取留言
	public static final int CMD_GET_MESSAGE = 122;

	// 获取系统消息
	public static final int CMD_GET_SYSTEM_MESSAGE = 123;
	// 获取加好友验证消息
	public static final int CMD_GET_VERIFY_MESSAGE = 124;
	// 同意加好友
	public static final int CMD_AGREE_VERIFY_REQUEST = 125;
	// 获取留言列表
	public static final int CMD_GET_COMMENT_LIST = 126;
	// 获取回复列表
	public static final int CMD_GET_REPLY_LIST = 127;
	// 获取好友列表
	public static final int CMD_GET_MY_FRIEND_LIST = 128;
	// 获取推荐好友
	public static final int CMD_GET_FRIEND_BY_RECOMMEND = 129;
	// 精确查询
	public static final int CMD_GET_FRIEND_BY_PRECISION = 130;
	// 条件查询
	public static final int CMD_GET_FRIEND_BY_CONDITION = 131;
	// 兴趣搜索
	public static final int CMD_GET_FRIEND_BY_INTEREST = 132;
	// 请求加好友
	public static final int CMD_SEND_VERIFY_REQUEST = 133;
	// 编辑分组
	public static final int CMD_EDIT_FRIEND_GROUP = 134;
	// 删除分组
	public static final int CMD_DELETE_FRIEND_GROUP = 135;
	// 移到组
	public static final int CMD_ADD_TO_GROUP = 136;
	// 从组删除好友
	public static final int CMD_DELETE_FROM_GROUP = 137;
	// 获取群组推荐
	public static final int CMD_GET_GROUP_BY_RECOMMEND = 138;
	// 搜索相应的群组
	public static final int CMD_GET_GROUP_BY_CONDITION = 139;
	// 群组详细资料查询
	public static final int CMD_GET_GROUP_DETAIL = 140;
	// 群组资料更改
	public static final int CMD_EDIT_GROUP = 141;
	// 设置群管理员
	public static final int CMD_SET_GROUP_ADMIN = 142;
	// 获取群成员列表
	public static final int CMD_GET_GROUP_MEMBER_LIST = 143;
	// 删除群组成员
	public static final int CMD_DELTE_GROUP_MEMBERS = 144;
	// 邀请加入群
	public static final int CMD_INVITE_GROUP_MEMBER = 145;
	// 转让群管理员
	public static final int CMD_TRANSFER_GROUP = 146;
	// 解散群
	public static final int CMD_DISMISS_GROUP = 147;
	// 退出群
	public static final int CMD_EXIT_GROUP = 148;
	// 移动成员到组
	public static final int CMD_CHANGE_MEMBER_GROUP = 149;
	// 取消黑名单用户
	public static final int CMD_CANCEL_BLACKLIST_MEMBER = 150;
	// 更改好友
	public static final int CMD_EDIT_FRIEND = 151;
	// 获取我加入的群
	public static final int CMD_GET_GROUP_LIST = 152;

	// 推荐转发心情
	public static final int CMD_RECOMMEND_CONTENT_MOOD = 153;
	// 编辑好友设置
	public static final int CMD_EDIT_FRIEND_SETTING = 154;
	// 添加评论
	public static final int CMD_ADD_COMMENT = 155;
	// 添加留言回复
	public static final int CMD_ADD_REPLY = 156;
	// 删除回复评论
	public static final int CMD_DELETE_COMMENTS_REPLY = 157;
	// 删除留言回复
	public static final int CMD_DELETE_MESSAGE_REPLY = 158;
	// 添加回复评论
	public static final int CMD_ADD_MESSAGE_REPLY = 159;
	// 获取留言评论
	public static final int CMD_GET_MSG_REPLY = 160;
	// 删除我的心情
	public static final int CMD_DELETE_MY_MOOD = 161;
	// 删除我的原创
	public static final int CMD_DELETE_MY_CREATION = 162;
	// 删除我的歌单
	public static final int CMD_DELETE_MY_MUSICLIST = 163;

	// 转载心情
	public static final int CMD_REPRINT_MOOD = 164;
	// 转载原创
	public static final int CMD_REPRINT_CREATION = 165;
	// 转载歌单
	public static final int CMD_REPRINT_MUSICLIST = 166;
	// 更新用户信息
	public static final int CMD_UPDATE_USER_INFO = 167;

	// 取得关注与粉丝最新信息
	public static final int CMD_GET_RECENT_INFO_LIST = 170;

	// 推荐原创信息
	public static final int CMD_RECOMMEND_CONTENT_ORIGINAL = 171;
	// 推荐歌单信息
	public static final int CMD_RECOMMEND_CONTENT_MUSICLIST = 172;

	public static final int CMD_OBTAIN_SETTING_INFO_CONTENT = 173;

	public static final int CMD_CREATE_SETTING_ROOM_IMAGE = 175;

	public static final int CMD_SET_PARTLY_FRIEND_VISIBLE = 176;

	// 用户权限设置
	public static final int CMD_USER_AUTH_SETTING = 177;
	/** 取得具体某好友可见性设置 **/
	public static final int CMD_OBTAIN_PARTLY_FRIEND_VISIBLE = 178;

	/**
	 * Not sent to the server: cancel() places it in arg1 of the message it gives the caller, where
	 * a normal reply carries the real command ID instead.
	 */
	public static final int CMD_CANCEL = 179;

	/** 搜索音乐 **/
	public static final int CMD_SEARCH_MUSIC = 0x07d0;
	/**
	 * 获取浏览足迹列表
	 */
	public static final int CMD_GET_FOOTPTINT_LIST = 0x01f4;

	/**
	 * 访问他人的音乐台
	 */
	public static final int CMD_VISIT_MUSIC = 0x03e9;
	/**
	 * 获取我的相册
	 */
	public static final int CMD_GET_MY_MYPHOTOS = 0x05e6;
	/**
	 * 进入相册
	 */
	public static final int ENTER_ALBUM_PICTURE = 0x03e8;
	/**
	 * 上传相册内容
	 */
	public static final int UPLOAD_ALBUM_PICTURE = 0x05e7;
	/**
	 * 删除相册中内容
	 */
	public static final int DEL_ALBUM_PICTURE = 0x05e8;
	/**
	 * 相册投票
	 */
	public static final int ALBUM_PICTURE_VOTE = 0x05e9;
	/**
	 * 上传用户头像
	 */
	public static final int UPLOAD_USER_HEAD_IMAGE = 0x0687;
	
	/** 上传相册图片成功的标识 **/
	public static final String SUCCESS_PHOTO_UPLOAD = "success_photo_upload";


	// -------------------------------------- 业务命令 方面常量 end
	// -------------------------------------

	/** 工具，窗体的Handler对象，用于异步消息通知 **/
	private Handler mainHandler;
	/** 工具类的回调讯息接收者 */
	private Handler caller;
	/** 工具类运行的Thread对象，防止阻塞UI线程 **/
	private Thread httpThread;
	/** 读取时的转轮对象 loading对象 */
	private ProgressDialog loadingDialog;
	/**
	 * Set from parser.parse only when res equals HTTP_OK and a parser exists; a failed request
	 * leaves the earlier value in place, so this can still be null or a stale object.
	 */
	private Object result;
	/**
	 * Copied from AdminData.context by both constructors; it is used for the dialog and the error
	 * strings.
	 */
	private Context context;
	private int cmdID;
	private IParam param;
	private IParser parser;
	/**
	 * The GET form of the request, rebuilt by each send; in sendSync and sendForSharePhoto it is
	 * only logged.
	 */
	private String paramStr;
	/**
	 * The raw reply of the latest request. Like result, it is written on the worker thread before
	 * the worker posts its message, so read both only after that message arrives.
	 */
	private JSONObject resp;

	/**
	 * 获取一个CommandEngine
	 * 
	 * @param cmdID
	 *            请求命令ID
	 * @param param
	 *            请求参数
	 * @param parser
	 *            解析器
	 */
	public CommandEngine(int cmdID, IParam param, IParser parser) {
		// This constructor creates no handler or dialog, so only sendSync, sendForPhotos and the
		// static helpers work with it; the asynchronous senders call loadingDialog.show() and
		// mainHandler.sendMessage.
		this.cmdID = cmdID;
		this.param = param;
		this.parser = parser;
		this.context = AdminData.context;
	}

	/**
	 * 获取一个CommandEngine
	 * 
	 * @param cmdID
	 *            请求命令ID
	 * @param param
	 *            请求参数
	 * @param parser
	 *            解析器
	 * @param caller
	 *            请求调用者Handler
	 */
	@SuppressWarnings("deprecation")
	public CommandEngine(int cmdID, IParam param, IParser parser, Handler caller) {
		// The caller Handler receives one message per asynchronous request. Construct this on a
		// thread with a Looper, since mainHandler binds to the constructing thread's Looper.
		this.cmdID = cmdID;
		this.param = param;
		this.parser = parser;
		this.context = AdminData.context;
		this.caller = caller;
		if (mainHandler == null) {
			// The no-argument Handler constructor uses the current thread's Looper, so
			// handleMessage, the dialog dismissal and the forwarding to caller all run on the
			// thread that built this engine.
			mainHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						// After the first result the dialog is dropped, so a later asynchronous
						// send on the same engine finds loadingDialog null; use one engine per
						// asynchronous request.
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						// 服务器错误
						if (msg.what == 61461) {
							String messageString = "";
							if (msg.arg1 == HTTP_ADDRESS_ERROR) {
								messageString = context.getResources()
										.getString(R.string.httpAddressError);
							} else if (msg.arg1 == HTTP_SERVER_ERROR) {
								messageString = context.getResources()
										.getString(R.string.httpServerError);
							} else {
								messageString = context.getResources()
										.getString(R.string.unknowError);
							}
							LogInfo.LogOut("server_error_messageString="
									+ messageString);
						}
						// The caller gets the worker's message kind unchanged, but arg1 becomes
						// cmdID, so the raw result code is not passed on; the parsed object has to
						// be fetched with getResult.
						if (caller != null) {
							Message respMsg = new Message();
							// 通知原始调用者
							respMsg.what = msg.what;
							respMsg.arg1 = cmdID; // 请求命令ID
							respMsg.arg2 = msg.arg2;// 请求数据索引(列表等)
							caller.sendMessage(respMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}
		// Because the dialog is cancelable, back is handled by the key listener below, which
		// routes it to cancel().
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setMessage(context.getResources().getString(
					R.string.serverLoading));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
		}
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)// 按下back键时
				{
					cancel();
				}
				// Returning true consumes every key while the dialog shows, not only back. Back is
				// routed through cancel(), so the caller gets the cancel message and the worker
				// thread is interrupted, instead of the dialog just closing.
				return true;
			}
		};
		loadingDialog.setOnKeyListener(keyListener);
	}

	/**
	 * 先上传图片和语音文件，再异步发送请求，当前的调用线程直接返回
	 */
	public void sendOriginal(final Bitmap bitmap, final String audioPath) {
		// Whenever a bitmap or audio path is given, param must be a ParamEditCreation, because the
		// uploaded names are written into its imgUrl and audiourl before its JSON is built.
		loadingDialog.show();
		final Bitmap bm = bitmap;
		final String audioFile = audioPath;
		httpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message resutlMsg = new Message();
				int retCode = HTTP_UNKNOW_ERROR;
				boolean uploadFailed = false;	// 是否上传失败
				// 上传多媒体文件
				if (bm != null) {
					String imagePathString = ImageUtils.uploadImage(bm);
					if ("".equals(imagePathString)) {
						uploadFailed = true;
					} else {
						((ParamEditCreation) param).imgUrl = imagePathString;
					}
				}
				// Audio is uploaded only if the image step did not fail or there was no image; its
				// empty-name result is handled the same way.
				if (!uploadFailed && audioFile != null) {
					String audiPathString = uploadAudioFile(audioFile);
					if ("".equals(audiPathString)) {
						uploadFailed = true;
					} else {
						((ParamEditCreation) param).audiourl = audiPathString;
					}
				}
				if (!uploadFailed) {
					try {
						paramStr = "http://api.example/teana/common?cmd="
								+ String.valueOf(cmdID);
						JSONObject json = param.toJson();
						// The key "ctype" with value "2" is added to the request JSON after
						// param.toJson(), so it overrides any ctype the param produced.
						json.put("ctype", "2");
						// The single-argument URLEncoder.encode uses the platform default charset
						// to percent-encode the whole JSON text into the rd parameter.
						paramStr += "&rd=" + URLEncoder.encode(json.toString());
						LogInfo.LogOut("request:" + paramStr);
						if (NetConnection.netCheck()) {
							resp = NetConnection.getJSON(paramStr);
							LogInfo.LogOut("response:" + resp);
							if (resp != null) {
								// getInt throws JSONException if "res" is missing or not numeric.
								// The catch below turns that into HTTP_UNKNOW_ERROR, and a null
								// reply also leaves that code.
								retCode = resp.getInt("res");
								if (retCode == HTTP_OK && parser != null) {
									result = parser.parse(resp);
								}
							}
						} else {
							retCode = NETWORK_NOT_FOUND;
						}
					} catch (Exception e) {
						e.printStackTrace();
						retCode = HTTP_UNKNOW_ERROR;
					}
				}
				resutlMsg.arg1 = retCode;
				// Unlike send(), this mapping has no branch for HTTP_OK_CONCERNED, so a res of 400
				// reaches the caller as kind 61461.
				if (retCode == HTTP_OK) {
					resutlMsg.what = 61460;
				} else if (retCode == NETWORK_NOT_FOUND) {
					resutlMsg.what = NETWORK_NOT_FOUND;
				} else {
					resutlMsg.what = 61461;
				}
				mainHandler.sendMessage(resutlMsg);
			}
		});
		httpThread.start();
	}

	/**
	 * 发送请求，同步调用，当前调用线程阻塞等待
	 */
	public int sendSync() {
		// Runs entirely on the calling thread and blocks for the whole round trip; it shows no
		// dialog and posts no message.
		int retCode = HTTP_UNKNOW_ERROR;
		try {
			paramStr = "http://api.example/teana/common?cmd=" + String.valueOf(cmdID);
			// The request actually goes to this URL with the separate "rd=..." body through
			// getJSONResult; paramStr, with rd appended, is only logged.
			String paramPostUrl = "http://api.example/teana/common?cmd=" + String.valueOf(cmdID);
			JSONObject json = param.toJson();
			json.put("ctype", "2");
			paramStr += "&rd=" + URLEncoder.encode(json.toString());
			String paramPost = "rd=" + URLEncoder.encode(json.toString());
			Log.e("CommandEngine", json.toString());
			LogInfo.LogOut("requestSync:" + paramStr + ":" + json.toString());
			if (NetConnection.netCheck()) {
				resp = NetConnection.getJSONResult(paramPostUrl, paramPost);
				LogInfo.LogOut("responseSync:" + resp);
				if (resp != null) {
					retCode = resp.getInt("res");
					if ((retCode == HTTP_OK) && parser != null) {
						result = parser.parse(resp);
					}
				}
			} else {
				retCode = NETWORK_NOT_FOUND;
			}
		} catch (Exception e) {
			e.printStackTrace();
			retCode = HTTP_UNKNOW_ERROR;
		}
		// Returns the server's res, NETWORK_NOT_FOUND when offline, or HTTP_UNKNOW_ERROR (0) on a
		// null reply or any exception; result is set only when res is HTTP_OK and a parser exists.
		return retCode;
	}

	/**
	 * 发送请求，异步调用，当前的调用线程直接返回
	 */
	public void send() {
		// Requires the four-argument constructor, and at most one asynchronous send per engine,
		// since mainHandler nulls loadingDialog after the first result.
		loadingDialog.show();
		httpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message resutlMsg = new Message();
				int retCode = HTTP_UNKNOW_ERROR;
				try {
					paramStr = "http://api.example/teana/common?cmd="
							+ String.valueOf(cmdID);
					JSONObject json = param.toJson();
					json.put("ctype", "2");
					LogInfo.LogOut("MyConcernListManager encode before request send:" + json.toString());
					paramStr += "&rd=" + URLEncoder.encode(json.toString());
					LogInfo.LogOut("request send:" + paramStr);
					if (NetConnection.netCheck()) {
						resp = NetConnection.getJSON(paramStr);
						LogInfo.LogOut("response send:" + resp);
						if (resp != null) {
							retCode = resp.getInt("res");
							if (retCode == HTTP_OK
									&& parser != null) {
								result = parser.parse(resp);
							}
						}
					} else {
						retCode = NETWORK_NOT_FOUND;
					}
				} catch (Exception e) {
					e.printStackTrace();
					retCode = HTTP_UNKNOW_ERROR;
				}
				resutlMsg.arg1 = retCode;
				// For example, res 200 posts kind 61460 with result already set, res 400 posts
				// 61469, no network posts NETWORK_NOT_FOUND, and res 500 posts 61461; mainHandler
				// then forwards the kind with arg1 replaced by cmdID.
				if (retCode == HTTP_OK) {
					resutlMsg.what = 61460;
				} else if (retCode == HTTP_OK_CONCERNED) {
					resutlMsg.what = 61469;
				} else if (retCode == NETWORK_NOT_FOUND) {
					resutlMsg.what = NETWORK_NOT_FOUND;
				} else {
					resutlMsg.what = 61461;
				}
				mainHandler.sendMessage(resutlMsg);
			}
		});
		httpThread.start();
	}

	/**
	 * 发送请求，异步调用，当前的调用线程直接返回
	 */
	public void send(final String key, final String type) {
		// Builds a request to a separate search host instead of the common command endpoint, so
		// cmdID and param are not sent. key must be non-null, since key.getBytes would otherwise
		// throw and end as HTTP_UNKNOW_ERROR.
		loadingDialog.show();
		httpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message resutlMsg = new Message();
				int retCode = HTTP_UNKNOW_ERROR;
				try {
					// The keyword is the UTF-8 bytes of key encoded by XmlBase64, and resolution
					// is the screen width and height joined by "X", for example 480X800.
					paramStr = "http://search.example:1433"
							+ "/tlcy/content/searchmusic.request?"
							+ "keyword="
							+ XmlBase64.encode(key.getBytes("utf-8")) + "&type="
							+ type + "&resolution=" + Utils.getScreenWidth()
							+ "X" + Utils.getScreenHeight();
					LogInfo.LogOut("requst music:" + paramStr);
					if (NetConnection.netCheck()) {
						resp = NetConnection.getJSON(paramStr);
						LogInfo.LogOut("response music:" + resp);
						// This path never reads "res": any non-null reply is parsed and counted as
						// HTTP_OK. parser must therefore be non-null here, or the
						// NullPointerException becomes HTTP_UNKNOW_ERROR.
						if (resp != null) {
							result = parser.parse(resp);
							retCode = HTTP_OK;
						}
					} else {
						retCode = NETWORK_NOT_FOUND;
					}
				} catch (Exception e) {
					e.printStackTrace();
					retCode = HTTP_UNKNOW_ERROR;
				}
				resutlMsg.arg1 = retCode;
				if (retCode == HTTP_OK) {
					resutlMsg.what = 61460;
				} else if (retCode == HTTP_OK_CONCERNED) {
					resutlMsg.what = 61469;
				} else if (retCode == NETWORK_NOT_FOUND) {
					resutlMsg.what = NETWORK_NOT_FOUND;
				} else {
					resutlMsg.what = 61461;
				}
				mainHandler.sendMessage(resutlMsg);
			}
		});
		httpThread.start();
	}

	/**
	 * 取消发送请求
	 */
	public void cancel() {
		// The caller is told once, with kind 61460 and arg1 CMD_CANCEL, and is then cleared, so a
		// worker message arriving later reaches mainHandler but is not forwarded.
		if (caller != null) {
			Message resutlMsg = new Message();
			// 通知原始调用者
			resutlMsg.what = 61460;
			resutlMsg.arg1 = CMD_CANCEL; // 请求命令ID
			caller.sendMessage(resutlMsg);
			caller = null;
		}
		if (httpThread != null) {
			// interrupt() only sets the thread's interrupt flag. The run bodies here never check
			// it, so a running request still posts its message if it finishes.
			httpThread.interrupt();
			httpThread = null;
		}
		// Clearing the dialog means this engine cannot start another asynchronous send afterwards.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 获取返回值
	 * 
	 * @return 解析器的解析结果
	 */
	public Object getResult() {
		// Read this only after the caller gets kind 61460 for a real command, or after sendSync
		// returns HTTP_OK; otherwise it may be null or left over from an earlier request.
		return this.result;

	}

	/**
	 * 发送文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @param type
	 *            文件类型
	 * @return 服务器返回的文件名，失败时为空串
	 */
	public static String uploadFile(String filePath, String type) {
		// The type becomes the uType query parameter, so uploadAudioFile posts to the upload URL
		// ending in "?uType=audio". A null reply or a missing "filename" returns the empty string.
		String retFilePath = "";
		String url = "http://api.example/TeanaFileServer/upload!uploadFile";
		JSONObject ret = NetConnection.uploadFile(url + "?uType=" + type, filePath,
				type);
		if (ret != null) {
			try {
				retFilePath = ret.getString("filename");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retFilePath;
	}

	/**
	 * 发送语音文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 服务器返回的文件名，失败时为空串
	 */
	public static String uploadAudioFile(String filePath) {
		// Callers such as sendOriginal treat the returned empty string as upload failure.
		return uploadFile(filePath, FILE_TYPE_AUDIO);
	}

	/**
	 * 发送图片文件
	 * 
	 * @param inputStream
	 *            图片数据流
	 * @return 服务器返回的文件名，失败时为空串
	 */
	public static String uploadImage(InputStream inputStream) {
		// The image type is fixed to FILE_TYPE_IMAGE, and the stream is passed as is to
		// NetConnection.uploadImageFile.
		String retFilePath = "";
		String url = "http://api.example/TeanaFileServer/upload!uploadFile" + "?uType=" + FILE_TYPE_IMAGE
				;
		JSONObject ret = NetConnection.uploadImageFile(url, inputStream);
		if (ret != null) {
			try {
				retFilePath = ret.getString("filename");
				// This runs only after "filename" was read, so a reply with a filename but no
				// "filelen" still returns the filename through the catch, while FileLenStr keeps
				// its previous value.
				FileLenStr = Integer.parseInt(ret.getString("filelen"));
				LogInfo.LogOut("-------------------ret = "+ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retFilePath;
	}

	/**
	 * Returns whatever NetConnection.getDataBuffer returns for the URL, with no checking.
	 */
	public static byte[] getFile(String url) {
		return NetConnection.getDataBuffer(url);
	}

	/**
	 * 发送文件
	 * 
	 * @param dataBuffer
	 *            文件数据
	 * @param type
	 *            文件类型
	 * @return 服务器返回的文件名，失败时为空串
	 */
	public static String uploadFile(byte[] dataBuffer, String type) {
		// Same as the path-based uploadFile, but it sends an in-memory buffer instead of reading a
		// file path.
		String retFilePath = "";
		String url = "http://api.example/TeanaFileServer/upload!uploadFile";
		JSONObject ret = NetConnection.uploadFile(url + "?uType=" + type,
				dataBuffer, type);
		if (ret != null) {
			try {
				retFilePath = ret.getString("filename");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retFilePath;
	}
	
	
	/**
	 * 发送上传相册图片
	 */
	public void sendForAlbulm() {
		// Asynchronous like send(), but "ctype" is not added to the JSON. As in send(), result is
		// parsed only for res HTTP_OK with a parser, and 400 posts kind 61469.
		loadingDialog.show();
		httpThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message resutlMsg = new Message();
				int retCode = HTTP_UNKNOW_ERROR;
				try {
					paramStr = "http://api.example/teana/common?cmd="
							+ String.valueOf(cmdID);
					JSONObject json = param.toJson();
					
					LogInfo.LogOut("request" + paramStr);
					paramStr += "&rd=" + URLEncoder.encode(json.toString());
					LogInfo.LogOut("request send:" + paramStr);
					if (NetConnection.netCheck()) {
						resp = NetConnection.getJSON(paramStr);
						LogInfo.LogOut("response send:" + resp);
						if (resp != null) {	
							retCode = resp.getInt("res");
							if (retCode == HTTP_OK
									&& parser != null) {
								result = parser.parse(resp);
							}
						}
					} else {
						retCode = NETWORK_NOT_FOUND;
					}
				} catch (Exception e) {
					e.printStackTrace();
					retCode = HTTP_UNKNOW_ERROR;
				}
				resutlMsg.arg1 = retCode;
				if (retCode == HTTP_OK) {
					resutlMsg.what = 61460;
				} else if (retCode == HTTP_OK_CONCERNED) {
					resutlMsg.what = 61469;
				} else if (retCode == NETWORK_NOT_FOUND) {
					resutlMsg.what = NETWORK_NOT_FOUND;
				} else {
					resutlMsg.what = 61461;
				}
				mainHandler.sendMessage(resutlMsg);
				
			}
		});
		httpThread.start();
	}
	
	/**
	 * 发送相册图片
	 */
	public int sendForPhotos () {
		
		// Synchronous and without a parser step: it returns res, NETWORK_NOT_FOUND or
		// HTTP_UNKNOW_ERROR and never touches result, and "ctype" is not added.
		int retCode = HTTP_UNKNOW_ERROR;
		try {
			paramStr = "http://api.example/teana/common?cmd=" + String.valueOf(cmdID);
			JSONObject json = param.toJson();
			LogInfo.LogOut("request" + paramStr);
			paramStr += "&rd=" + URLEncoder.encode(json.toString());
			LogInfo.LogOut("request send:" + paramStr);
			if (NetConnection.netCheck()) {
				resp = NetConnection.getJSON(paramStr);
				LogInfo.LogOut("response send:" + resp);
				if (resp != null) {
					retCode = resp.getInt("res");
					
				}
			} else {
				retCode = NETWORK_NOT_FOUND;
			}
		} catch (Exception e) {
			e.printStackTrace();
			retCode = HTTP_UNKNOW_ERROR;
		}
		
		return retCode;
	}
	
	/**
	 * 发送删除相册图片请求
	 */
	public void sendForDelPhoto() {
		// Asynchronous with the same message mapping as send(), but the reply is never parsed, so
		// the caller learns only the message kind and result keeps its earlier value.
		loadingDialog.show();
		httpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message resutlMsg = new Message();
				int retCode = HTTP_UNKNOW_ERROR;
				try {
					paramStr = "http://api.example/teana/common?cmd=" + String.valueOf(cmdID);
					JSONObject json = param.toJson();
					LogInfo.LogOut("request" + paramStr);
					paramStr += "&rd=" + URLEncoder.encode(json.toString());
					LogInfo.LogOut("request send:" + paramStr);
					if (NetConnection.netCheck()) {
						resp = NetConnection.getJSON(paramStr);
						LogInfo.LogOut("response send:" + resp);
						if (resp != null) {
							retCode = resp.getInt("res");
						}
					} else {
						retCode = NETWORK_NOT_FOUND;
					}
				} catch (Exception e) {
					e.printStackTrace();
					retCode = HTTP_UNKNOW_ERROR;
				}
				resutlMsg.arg1 = retCode;
				if (retCode == HTTP_OK) {
					resutlMsg.what = 61460;
				} else if (retCode == HTTP_OK_CONCERNED) {
					resutlMsg.what = 61469;
				} else if (retCode == NETWORK_NOT_FOUND) {
					resutlMsg.what = NETWORK_NOT_FOUND;
				} else {
					resutlMsg.what = 61461;
				}
				mainHandler.sendMessage(resutlMsg);
			}
		});
		httpThread.start();
	}
	
	/**
	 * 发送相册分享打分信息
	 */
	public void sendForSharePhoto() {
		// Asynchronous, but it sends the request the way sendSync does, through getJSONResult with
		// an "rd=" body and "ctype" added. The reply is not parsed, so only the message kind
		// reaches the caller.
		loadingDialog.show();
		httpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message resutlMsg = new Message();
				int retCode = HTTP_UNKNOW_ERROR;
				try {
						paramStr = "http://api.example/teana/common?cmd=" + String.valueOf(cmdID);
						String paramPostUrl = "http://api.example/teana/common?cmd=" + String.valueOf(cmdID);
						JSONObject json = param.toJson();
						json.put("ctype", "2");
						LogInfo.LogOut("requestSync:" + json.toString());
						paramStr += "&rd=" + URLEncoder.encode(json.toString());
						String paramPost = "rd=" + URLEncoder.encode(json.toString());
						LogInfo.LogOut("requestSync:" + paramStr);
						if (NetConnection.netCheck()) {
							resp = NetConnection.getJSONResult(paramPostUrl, paramPost);
							LogInfo.LogOut("responseSync:" + resp);
							if (resp != null) {
								retCode = resp.getInt("res");
							}
						} else {
							retCode = NETWORK_NOT_FOUND;
						}
				} catch (Exception e) {
					e.printStackTrace();
					retCode = HTTP_UNKNOW_ERROR;
				}
				
				resutlMsg.arg1 = retCode;
				if (retCode == HTTP_OK) {
					resutlMsg.what = 61460;
				} else if (retCode == HTTP_OK_CONCERNED) {
					resutlMsg.what = 61469;
				} else if (retCode == NETWORK_NOT_FOUND) {
					resutlMsg.what = NETWORK_NOT_FOUND;
				} else {
					resutlMsg.what = 61461;
				}
				mainHandler.sendMessage(resutlMsg);
			}
		});
		httpThread.start();
	}
	
}
