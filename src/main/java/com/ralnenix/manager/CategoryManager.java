/*
 * Runs a stack-based browser over online music categories, turning handler messages from list
 * screens into navigation, playback, favorites, download, search and purchase actions. Each level
 * the user opens is pushed onto a stack as a DataHolder; back() and getLastDC() rebuild a
 * CategoryDC from the top entry and ask CategoryEngine for its list again. The engine answers
 * through onDataResult, which either expands the root into a fixed set of sections and fetches
 * again, or hands the loaded list to the current screen and restores the saved scroll position.
 * The fields model, categoryDC, lastPostion, lastTop and type are shared between the message cases
 * and these callbacks.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.CategoryDC;
import com.ralnenix.engine.CategoryEngine;
import com.ralnenix.model.CategoryDetailModel;
import com.ralnenix.model.CategoryModel;
import com.ralnenix.model.Model;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;

import java.util.ArrayList;
import java.util.Stack;

public class CategoryManager extends BaseManager {
	/**
	 * Screen currently shown; replaced on every navigation step and set to null when the manager
	 * is left.
	 */
	CategoryDC categoryDC;
	CategoryEngine engine;
	/**
	 * Category being loaded or shown; cases 1 and 2 look up the clicked item in its child list, so
	 * it must hold the list on screen.
	 */
	CategoryModel model;
	/**
	 * Root with the fixed sections from getRootModel, handed to every screen in onDataResult.
	 */
	public CategoryModel rootmodel;
	/**
	 * Last search result, kept so getLastDC and enterSearchDC can show it again without a new
	 * request.
	 */
	public CategoryModel searchmodel;
	public CategoryManager(Context c) {
		super(c);
	}

	/**
	 * One entry per opened level; the bottom entry comes from getMainDC, getTopDC or the favorites
	 * case, and back() leaves the manager once only that entry remains.
	 */
	Stack<DataHolder> stack = new Stack<DataHolder>();
	public final int pageLength = 500;
	/**
	 * Scroll row and offset to restore after the next load; set from msg.arg1/arg2 on an item
	 * click or from a popped entry in back().
	 */
	int lastPostion = 0;
	int lastTop = 0;
	/**
	 * When true, the next enter-end message clears it instead of reloading the list.
	 */
	private boolean isSearch = false;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:// 列表被点击了
			
			// 本地播放，列表不可用
			if(!Application.settingManager
					.isOnlyLocation()){
			 model = (CategoryModel) msg.obj;

			// A root id replaces the bottom entry instead of pushing one, so switching root
			// sections does not lengthen the back history; the list is fetched into the existing
			// screen.
			if (categoryDC.isRootId(model.id)) {

				stack.get(0).id = model.id;
				stack.get(0).name = model.name;
				categoryDC.showProgressDialog();
				engine.getList(model);
				return;
			}

			// Read before showDcAndGetData replaces the screen, then applied to the new one and
			// stored in from (1 top, 0 otherwise) so back() and getLastDC can restore it.
			boolean isTop = categoryDC.isTop();

			DataHolder data = new DataHolder();
			data.position = msg.arg1;
			data.top = msg.arg2;
			// The new level starts scrolled to its top; the clicked row is kept in data and
			// restored only when this level is popped.
			lastPostion = 0;
			lastTop = 0;
			data.name = model.name;
			data.id = model.id;
			data.from = isTop ? 1 : 0;
			data.childOnlyMV = model.childOnlyMV;
			stack.push(data);
			showDcAndGetData();
			categoryDC.setTop(isTop);
			}
			break;
		case 1:// 列表中的条目被点击了
			
			ProgramModel pm = (ProgramModel) msg.obj;
			lastPostion = msg.arg1;
			lastTop = msg.arg2;
			// Confirmation is asked only when something is playing and it differs in id or type;
			// otherwise playback starts at the clicked item's index in model.child.
			if (Application.playManager.isPlaying() != null
					&& (!(Application.playManager.isPlaying().id).equals(pm.id) || Application.playManager
							.isPlaying().type != pm.type)) {
				// The screen may already be cleared by an exit message, so one is rebuilt to host
				// the alert.
				if(categoryDC==null){
					categoryDC = new CategoryDC(context,
							Application.getLayoutId(R.layout.category), this,"");
				}
				
				categoryDC.showPlayAlert();// 弹出对话框，问是否要停止播放音乐，开始播放视频或图书
			} else {
				Application.playManager.playOnline(model.child,
						model.child.indexOf(msg.obj));
			}
			break;
		case 2:// 播放提示中，用户点击了是

			// msg.obj must be an element of model.child; indexOf returns -1 when it is not.
			Application.playManager.playOnline(model.child, model.child
					.indexOf(msg.obj));

			break;
		case 3:// 收藏夹被点击

			// The favorites root becomes a new level with from = 2.
			model = Application.favoritesManager.getFavoritesRootModel();

			DataHolder data3 = new DataHolder();
			data3.name = model.name;
			data3.id = model.id;
			data3.from = 2;

			stack.push(data3);

			showDcAndGetDataForFavority();

			break;
		case 4:// 收藏夹中，添加收藏项，发送过来的是列表中被点击的项的Model
			// 检查，收藏中是否重复，true ，添加收藏成功
			if (Application.favoritesManager.addFavorite((Model) msg.obj)) {
				categoryDC.showAlert(context.getString(R.string.cgFavorAddOk));
			} else {
				categoryDC.showAlert(context.getString(R.string.cgFavorAddNo));
			}
			break;

		case 5: // 收藏夹中，删除收藏项，（多个），发送过来的是model
			if (Application.favoritesManager.delFavorite(((CategoryModel) msg.obj).child)) {
				categoryDC
						.showAlert(context.getString(R.string.cgFavorDelOk));
				// When the sent model's child list is empty, setALLButton is called; the list is
				// redrawn whatever the result.
				if(((CategoryModel) msg.obj).child.size()==0){
					categoryDC.setALLButton();
				}
			} else {
				categoryDC.showAlert(context.getString(R.string.cgFavorDelNo));
			}

			categoryDC.refreshList();

			break;
		case 6:// 批量下载
			// 添加到下载列表界面
			CategoryModel downModel = (CategoryModel) msg.obj;
			if (Application.downloadManager
					.addDownload(downModel.child)) {
				// arg1 of 3 chooses the MV wording, the same type value that case 10 gives its
				// copies.
				if (msg.arg1 == 3) {
					categoryDC.showAlert(context
							.getString(R.string.cgDownAddMVOk));
				} else {
					categoryDC.showAlert(context
							.getString(R.string.cgDownAddOk));
				}
			} else {
				if (msg.arg1 == 3) {
					categoryDC.showAlert(context
							.getString(R.string.cgDownAddMVNo));
				} else {
					categoryDC.showAlert(context
							.getString(R.string.cgDownAddNo));
				}
			}
			categoryDC.removeCheck();
			categoryDC.refreshList();
			break;
		case 7: // 用户点击了搜索图标
			
			if(!Application.settingManager
					.isOnlyLocation()){
			// msg.obj must contain '#': the part before is the title, the part after the search
			// type; for "abc#1" the title is "abc" and type "1" becomes "3" (0→1, 1→3, 2→2, 3→4,
			// anything else kept).
			model = new CategoryModel();
			model.id = "forSearch";
			model.name = msg.obj.toString().split("#")[0];
			model.coverUrl = msg.obj.toString().split("#")[1];
			DataHolder data7 = new DataHolder();
			data7.name = model.name;
			data7.id = model.id;
			data7.from = 3; // 表示是search 按钮的。
			// 0,歌曲 1,专辑 2,歌手 3,歌单
			if (model.coverUrl.equals("0")) {
				model.coverUrl = "1";
			} else if (model.coverUrl.equals("1")) {
				model.coverUrl = "3";
			} else if (model.coverUrl.equals("2")) {
				model.coverUrl = "2";
			} else if (model.coverUrl.equals("3")) {
				model.coverUrl = "4";
			}
			// Stored so that back() and getLastDC can put the type back into coverUrl.
			data7.searchType = model.coverUrl;
			stack.push(data7);

			// Only the spinner is shown here; the request itself is sent when an enter-end message
			// reaches this handler, as for showDcAndGetData.
			categoryDC = new CategoryDC(context,
					Application.getLayoutId(Application.getLayoutId(R.layout.category)), this,
					"搜索结果");

			categoryDC.searchLayout.setVisibility(View.INVISIBLE);
			enterSubDC(categoryDC);
			categoryDC.setIsSearch(true);
			if (Configs.skin != 1) {
				categoryDC.category.setBackgroundResource(R.drawable.bg);
			}
			categoryDC.showProgressDialog();
			}
			break;

		case 8:// 点击搜索结果中的图片，带过去的是model，需要重新做model传递，

			
			if(!Application.settingManager
					.isOnlyLocation()){
			// A search hit is turned into a detail model from detailId and detailType, and the
			// scroll position is saved before switching managers.
			CategoryModel memodel = (CategoryModel) msg.obj;

			CategoryDetailModel model2me = new CategoryDetailModel();
			model2me.name = memodel.name;
			model2me.id = memodel.detailId;
			model2me.type = memodel.detailType;
			lastPostion = msg.arg1;
			lastTop = msg.arg2;
			Application.categoryDetailManager.setPara(model2me);
			Application.toManager(Application.TO_CATEGORY_DETAIL);
			}
			break;
		case 10:// MV下载
			
			// A copy with type 3 and checked set is queued, so the list item itself keeps its
			// type; the download manager gets a one-item list.
			ArrayList<Model> mvList = new ArrayList<Model>();
			ProgramModel pma = (ProgramModel) msg.obj;
			ProgramModel pm2 = new ProgramModel();

			pm2.album = pma.album;
			pm2.albumid = pma.albumid;
			pm2.artist = pma.artist;
			pm2.artistid = pma.artistid;
			pm2.coverUrl = pma.coverUrl;
			pm2.id = pma.id;
			pm2.largesize = pma.largesize;
			pm2.mvsize = pma.mvsize;
			pm2.name = pma.name;
			pm2.smallsize = pma.smallsize;
			pm2.type = 3;
			pm2.checked = true;

			mvList.add(pm2);
			// 添加到下载列表界面
			if (Application.downloadManager
					.addDownload(mvList)) {
				categoryDC.showAlert(context
						.getString(R.string.cgDownAddMVOk));
			} else {
				categoryDC.showAlert(context
						.getString(R.string.cgDownAddMVNo));
			}
			categoryDC.removeCheck();
			categoryDC.refreshList();
			break;
		case 11: // 批量下载，先向服务器查询是否已经付费。 Model的类型为：专辑，榜单，歌手。
			CategoryModel mCategoryModel = (CategoryModel) msg.obj;
			// Kept for case 14, which marks the fields of this type as paid.
			type = msg.arg1;
			engine.toBuyPrograms(mCategoryModel, msg.arg1);
			break;

		case 12: // 跳转到下载页面
			Application.toManager(21);
			break;
		case 14: // 付费结果

			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();

			// On success, arg2 1 means a batch payment: checked items of the shown list get the
			// coin and free fields of the stored type (1 mac, 2 mp3, 3 mv) cleared and case 6 is
			// resent with that type; arg2 2 marks the screen's tModel as free and resends case 10.
			if (msg.arg1 == 1) {// 表示付费成功

				if (msg.arg2 == 1) {// 音乐付费成功
					for (int i = 0; i < categoryDC.model.child.size(); i++) {
						if (categoryDC.model.child.get(i).checked) {

							if (type == 1) {
								((ProgramModel) categoryDC.model.child.get(i)).mac_coin = 0;
								((ProgramModel) categoryDC.model.child.get(i)).mac_is_free = true;
							} else if (type == 2) {
								((ProgramModel) categoryDC.model.child.get(i)).mp3_coin = 0;
								((ProgramModel) categoryDC.model.child.get(i)).mp3_is_free = true;
							} else if (type == 3) {
								((ProgramModel) categoryDC.model.child.get(i)).mv_coin = 0;
								((ProgramModel) categoryDC.model.child.get(i)).mv_is_free = true;
							}
						}
					}

					sendMessage(obtainMessage(
							6, type, 0,
							categoryDC.model));

				} else if (msg.arg2 == 2) { // MV付费成功
					categoryDC.tModel.mv_coin = 0;
					categoryDC.tModel.mv_is_free = true;

					sendMessage(obtainMessage(
							10,
							categoryDC.tModel));

				}
			}

			break;
		case 101:// 刷新详情中的集数
			// Refreshes whichever screen is sent, which need not be the current one.
			CategoryDC v = (CategoryDC) msg.obj;
			v.refreshList();
			break;
		case 13:// 点击 mv 从批量下载调过来的 msg.obj 是 ProgramModel
			// 弹出Toast，调用引擎对点播视频费用进行验证。
			ProgramModel pmodle = (ProgramModel) msg.obj;
			engine.toBuyPrograms(pmodle, msg.arg1);
			break;
		case MSG_ENTER_IN_END:
		case MSG_ENTER_SELF_END:
			// After a transition, the current model is fetched into the current screen unless the
			// search flag is set.
			if (isSearch) {
				isSearch = false;
			} else {

				categoryDC.showProgressDialog();
				engine.getList(model);
			}
			break;
		case MSG_ENTER_OUT_END:// 为下载选择 reay键
			// Only the screen is dropped; the stack stays so getLastDC can rebuild the last level.
			categoryDC = null;
			break;
		case MSG_BACK_OUT_END:// 恢复事情 下载和收藏，
			// Leaving backwards empties the whole history, so the next entry starts fresh.
			stack.clear();
			categoryDC = null;
			System.gc();
			break;
		case MSG_BACK_SELF_END:// 为下载选择，home键
			System.gc();
			break;
		default:
			break;
		}
	}

	public void setDC(CategoryDC dc) {
		categoryDC = dc;
	}

	/**
	 * Results are dropped when no screen exists. A root answer is replaced by the fixed sections,
	 * one of which is chosen and fetched; any other answer is shown.
	 */
	public void onDataResult(CategoryModel m) {
		model = m;

		if (categoryDC != null) {

			if (model.id.equals(Configs.categoryRootId)) {
				// getRootModel rewrites model's children in place, so the loop below searches the
				// fixed sections, not the server's.
				rootmodel = getRootModel(model);
				 String rootid = getCategoryRootid();
				 // "-1" means no saved choice, and the first fixed section is opened.
				 if (rootid.equals("-1")) {
						model =(CategoryModel) model.child.get(0);
					} else {
						for (Model md : model.child) {
							if (md.id.equals(rootid)) {
								model =(CategoryModel) md;
							}
						}
					}


				engine.getList(model);
			} else {
				categoryDC.disProgressDialog();
				if (model.child != null) {
					// An empty search result shows an alert and an empty list and returns before
					// the scroll position is applied or reset.
					if (CategoryEngine.isSearch) {
						CategoryEngine.isSearch = false;

						searchmodel = model;
						if (searchmodel.child.size() == 0) {
							if (categoryDC != null) {
								categoryDC.showAlert("没有找到与您搜索相关的歌曲");
								categoryDC.onDataReceived(model);
								categoryDC.myAdapter.notifyDataSetChanged();
							}
							return;
						} 
					}
					// Check marks are cleared on every load so batch actions start empty.
					for (Model m1 : model.child)
						m1.checked = false;

				}
				categoryDC.setRootmodel(rootmodel);
				categoryDC.updateButtonText(model.id);
				categoryDC.onDataReceived(model);
				
				categoryDC.setListViewSelection(lastPostion, lastTop);
				lastPostion = 0;
			}
		}
	}

	/**
	 * Shows an error text supplied by the engine.
	 */
	public void onDataResult(String rs) {
		categoryDC.disProgressDialog();
		categoryDC.showAlert(rs);
	}

	/**
	 * Used when the request fails without a message; a generic link error is shown.
	 */
	public void onDataResult() {
		categoryDC.disProgressDialog();
		categoryDC.showAlert(context.getString(R.string.errOnlineLink));
	}

	public void onCancel() {
		engine.cancel();
	}

	/**
	 * Enough of one level to rebuild its screen and request its list again; the loaded items
	 * themselves are not kept.
	 */
	class DataHolder {
		int position;
		int top;
		String name;
		String id;
		int from;// 0,向下从主页面进入 1,向下从top100 进入 2,向下从收藏夹进入 3，from 搜索结果
		String searchType;// 搜索类型
							// 0,歌曲 1,专辑 2,歌手 3,歌单---将这个结果变换下，【转向上】变换
							// 1,专辑 ,3,歌单 ,2,歌手
		boolean childOnlyMV;
	}

	@Override
	public void onClicked(int id) {
		switch (id) {
		case R.id.back:
			back();
			break;
		case R.id.home:
			quitToMainDC();
			break;
		}
	}

	private void showDcAndGetData() {
		categoryDC = new CategoryDC(context,
				Application.getLayoutId(R.layout.category), this, model.name + (model.childOnlyMV ? "("+context.getString(R.string.typeMV)+")" : ""));
		if (model != null) {
			if (model.id.equals("0")) {
				categoryDC.category.setBackgroundResource(R.drawable.tlyybg);
			} else if (model.id.equals("1")) {
				categoryDC.category.setBackgroundResource(R.drawable.tlyybg);
			}
		}
		enterSubDC(categoryDC);
		categoryDC.showProgressDialog();
	}

	private void showDcAndGetDataForFavority() {
		categoryDC = new CategoryDC(context,
				Application.getLayoutId(R.layout.category), this, "我的收藏");

		if (model != null) {
			if (Configs.skin == 0) {
				if (model.id.equals("0")) {
					categoryDC.category
							.setBackgroundResource(R.drawable.tlyybg);
				} else if (model.id.equals("1")) {
					categoryDC.category
							.setBackgroundResource(R.drawable.tlyybg);
				}
			}

		}
		enterSubDC(categoryDC);
		categoryDC.showProgressDialog();

	}

	/**
	 * With more than one entry, the top entry is popped only if it belongs to the current model,
	 * and its saved row is restored in the parent. Example: stack [main, A, B] showing B pops B,
	 * rebuilds A from its entry, fetches it and scrolls to the row that opened B.
	 */
	@Override
	public boolean back() {

		if (stack.size() == 0) {
			Application.leaveManager();
			return true;

		} else if (stack.size() == 1) {
			Application.leaveManager();
			return true;
		} else {
			if (model.id.equals(stack.peek().id)) {
				lastPostion = stack.peek().position;
				lastTop = stack.peek().top;
				stack.pop();
			}
			// Being on a root section leaves the manager instead of rebuilding a level.
			if (categoryDC.isRootId(model.id)) {
				Application.leaveManager();
			} else if (stack.size() > 0) {
				DataHolder data = stack.peek();
				model = new CategoryModel();
				model.id = data.id;
				model.name = data.name;
				model.coverUrl = data.searchType;
				model.childOnlyMV = data.childOnlyMV;
				categoryDC = null;
				categoryDC = new CategoryDC(context,
						Application.getLayoutId(R.layout.category), this, data.name + (model.childOnlyMV ? "("+context.getString(R.string.typeMV)+")" : ""));
				categoryDC.setTop(data.from == 1 ? true : false);
				categoryDC.setIsSearch(data.from == 3 ? true : false);
				if (model.id.equals("0")) {
					categoryDC.category.setBackgroundResource(R.drawable.tlyybg);
				} else if (model.id.equals("1")) {
					categoryDC.category.setBackgroundResource(R.drawable.tlyybg);
				} else {
					categoryDC.category.setBackgroundResource(R.drawable.bg);
				}

				if (categoryDC.isRootId(model.id)) {
					categoryDC.updateButtonText(model.id);
				}
				engine.getList(model);
				backSubDC(categoryDC);

			}
		}
		return super.back();
	}

	@Override
	public BaseDC getMainDC() {
		if (engine == null)
			engine = new CategoryEngine(this);
		model = new CategoryModel();
		model.id = Configs.categoryRootId;
		model.name = "音乐";
		pushMainStack();
		categoryDC =  new CategoryDC(context,
				Application.getLayoutId(R.layout.category), this, model.name);
		categoryDC.category.setBackgroundResource(R.drawable.tlyybg);
		return categoryDC;
	}

	/**
	 * Like getMainDC, but the bottom entry has from = 1, so rebuilt screens keep top mode.
	 */
	public BaseDC getTopDC() {
		if (engine == null)
			engine = new CategoryEngine(this);
		model = new CategoryModel();
		model.id = "1";
		model.name = context.getString(R.string.mainIconTop);
		DataHolder data = new DataHolder();
		data.name = model.name;
		data.id = model.id;
		data.from = 1;
		stack.push(data);
		categoryDC = new CategoryDC(context,
				Application.getLayoutId(R.layout.category), this, model.name);
		categoryDC.setTop(true);
		if (model.id.equals("0")) {
			categoryDC.category.setBackgroundResource(R.drawable.tlyybg);
		} else if (model.id.equals("1")) {
			categoryDC.category.setBackgroundResource(R.drawable.tlyybg);
		} else {
			categoryDC.category.setBackgroundResource(R.drawable.bg);
		}

		return categoryDC;
	}

	@Override
	public BaseDC getLastDC() {
		if (stack.size() > 0) {
			DataHolder data = stack.peek();
		
			model =  new CategoryModel();
			model.id = data.id;
			model.name = data.name;
			model.coverUrl = data.searchType;
			model.childOnlyMV = data.childOnlyMV;
			categoryDC = null; // 清空上次要销毁的DC
			categoryDC = new CategoryDC(context,
					Application.getLayoutId(R.layout.category), this, data.name + (model.childOnlyMV ? "("+context.getString(R.string.typeMV)+")" : ""));

			categoryDC.setTop(data.from == 1 ? true : false);
			categoryDC.setIsSearch(data.from == 3 ? true : false);
			if (model.id.equals("0")) {
				categoryDC.category.setBackgroundResource(R.drawable.tlyybg);
			} else if (model.id.equals("1")) {
				categoryDC.category.setBackgroundResource(R.drawable.tlyybg);
			} else {
				categoryDC.category.setBackgroundResource(R.drawable.bg);
			}

			if (model.id.equals("forSearch")) {
				categoryDC.setTitle("搜索结果");
				model = searchmodel;
				categoryDC.onDataReceived(model);
				categoryDC.setSearchSelection(lastPostion, lastTop);
				lastPostion = 0;
				lastTop = 0;
			} else {
				categoryDC.showProgressDialog();
				 engine.getList(model);
			}

		}
		return  categoryDC;

	}

	/**
	 * Pushes a search level with from = 3. If an earlier result exists it is shown and its
	 * coverUrl is remapped as in case 7; otherwise an empty "forSearch" list with childType 1 is
	 * shown through a local variable, leaving the field model unchanged.
	 */
	void enterSearchDC() {
		categoryDC = new CategoryDC(context,
				Application.getLayoutId(R.layout.category), this, model.name);
		enterSubDC(categoryDC);
		categoryDC.setIsSearch(true);
		categoryDC.category.setBackgroundResource(R.drawable.bg);
		DataHolder data = new DataHolder();
		// Name and id are taken before model may be replaced by searchmodel below.
		data.name = model.name;
		data.id = model.id;
		data.from = 3;
		if (searchmodel != null) {
			categoryDC.setTitle("搜索结果");
			model = searchmodel;
			categoryDC.onDataReceived(model);
			if (model.coverUrl.equals("0")) {
				model.coverUrl = "1";
			} else if (model.coverUrl.equals("1")) {
				model.coverUrl = "3";
			} else if (model.coverUrl.equals("2")) {
				model.coverUrl = "2";
			} else if (model.coverUrl.equals("3")) {
				model.coverUrl = "4";
			}
			data.searchType = model.coverUrl;
		} else {
			categoryDC.setTitle("搜索");
			CategoryModel model = new CategoryModel();
			model.id = "forSearch";
			model.childType = 1;
			categoryDC.onDataReceived(model);

		}
		stack.push(data);
	}

	/**
	 * Makes the current model the bottom entry with from = 0; model must be set first.
	 */
	public void pushMainStack() {
		DataHolder data = new DataHolder();
		data.name = model.name;
		data.id = model.id;
		data.from = 0;
		stack.push(data);
	}

	/**
	 * Purchase type from case 11, read in case 14.
	 */
	public int type;

	/**
	 * Replaces the given model's children with five fixed sections, all with childType 0, and
	 * returns the same object.
	 */
	public CategoryModel getRootModel(CategoryModel model) {
		ArrayList<Model> child = new ArrayList<Model>();

		CategoryModel model4 = new CategoryModel();
		model4.id = "4481";
		model4.name = "榜 单";
		model4.childType = 0;
		child.add(model4);

		CategoryModel model2 = new CategoryModel();
		model2.id = "4479";
		model2.name = "专 辑";
		model2.childType = 0;
		child.add(model2);

		CategoryModel model6 = new CategoryModel();
		model6.id = "4483";
		model6.name = context.getString(R.string.typeMV);
		model6.childType = 0;
		child.add(model6);

		CategoryModel model1 = new CategoryModel();
		model1.id = "4478";
		model1.name = "歌 手";
		model1.childType = 0;
		child.add(model1);

		CategoryModel model3 = new CategoryModel();
		model3.id = "4480";
		model3.name = "歌 曲";
		model3.childType = 0;
		child.add(model3);

		model.child = child;
		return model;
	}
	
	
	/**
	 * Reads the saved root section id, "-1" when none is stored, which onDataResult treats as the
	 * first section.
	 */
	public String getCategoryRootid() {
		 SharedPreferences preferences =
		 context.getSharedPreferences(
		 "categoryrootid", Context.MODE_APPEND);
		 String rootid = preferences.getString("rootid", "-1");

		return rootid;
	}

}
