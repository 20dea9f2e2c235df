/*
 * Base class for screen managers. It is a Handler whose subclasses handle their own messages. Its
 * helpers forward entering, backing out and quitting to the shared Application.dcEngine, recording
 * this manager in Application.currentManager or Application.lastManager along the way. Codes 1000
 * to 1005 are the lifecycle callbacks subclasses receive around these transitions. enterSubDC,
 * backSubDC and quitToMainDC call showDC with mode 1 to enter or mode 2 to go back, and they do
 * nothing while an animation is running.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.engine.DCEngine;
import com.ralnenix.player.Application;

public abstract class BaseManager extends Handler
{
	Context context;

	public BaseManager(Context context)
	{
		this.context = context;
	}

	/**
	 * 处理消息
	 * 
	 * @param msg
	 */
	public abstract void handleMessage(Message msg);
	
	/**
	 * 初始化
	 */
	@Deprecated
	public void initDC(){};
	
	/**
	 * 加载数据
	 */
	public void initData(){};
	/**
	 * 显示之方法
	 */
	@Deprecated
	public void showDC(){};

	/**
	 * 返回
	 */
	public boolean back()
	{
		return back(DCEngine.AnimationStyle.fromRight);
	}
	
	/**
	 * 返回
	 */
	@Deprecated
	public boolean back(DCEngine.AnimationStyle aStyle)
	{
		// Records this manager as the one being left before delegating.
		Application.lastManager = this;
		return Application.dcEngine.back(aStyle);
	}
	
	/**
	 * 获取当前显示的DC
	 */
	public BaseDC getNowShownDC(){
		return Application.dcEngine.getNowDC();
	}

	/**
	 * 在消息队列中响应按钮点击事件
	 * 
	 * @param id
	 */
	public void onClicked(int id)
	{

	}

	/**
	 * 退出
	 */
	@Deprecated
	public void quit()
	{
		quit(DCEngine.AnimationStyle.fromRight);
	}
	/**
	 * 退出
	 */
	public void quit(DCEngine.AnimationStyle style)
	{
		Application.lastManager = this;
		Application.dcEngine.quit(style);
		
	}

	/**
	 * 进入某个DC
	 * 
	 * @param tlcyDc
	 *            返回是否成功
	 */
	@Deprecated
	public boolean enterDC(BaseDC tlcyDc,DCEngine.AnimationStyle style)
	{
		return Application.dcEngine.enterDC(tlcyDc, style);
	}
	
	/**
	 * 进入某个DC
	 * 
	 * @param tlcyDc
	 *            返回是否成功
	 */
	@Deprecated
	public boolean enterDC(BaseDC tlcyDc)
	{
		// Only this overload records the current manager. The two-argument form delegates without
		// setting it.
		Application.currentManager = this;
		return enterDC(tlcyDc ,DCEngine.AnimationStyle.fromLeft);
	}

	/**
	 * 从左边进入本DC，并且故意置空上一个DC
	 * 此时相当于从List排序一般。之后执行back时不做过渡，直接返回上一步 即参考上面的fromLeft,fromLeftNoAnimation
	 * 
	 * @param tlcyDc
	 */
	public void enterDCandCleanLast(BaseDC tlcyDc,DCEngine.AnimationStyle style)
	{
		// The previous screen is removed only if entering succeeded.
		boolean enterok = enterDC(tlcyDc, style);
		if (enterok)
		{
			Application.dcEngine.removeLastDC();
		}
	}
	
	/**
	 * 从左边进入本DC，并且故意置空上一个DC
	 * 此时相当于从List排序一般。之后执行back时不做过渡，直接返回上一步 即参考上面的fromLeft,fromLeftNoAnimation
	 * 
	 * @param tlcyDc
	 */
	@Deprecated
	public void enterDCandCleanLast(BaseDC tlcyDc)
	{
		boolean enterok = enterDC(tlcyDc, DCEngine.AnimationStyle.fromLeft);
		if (enterok)
		{
			Application.dcEngine.removeLastDC();
		}
	}

	/**
	 * Lifecycle message codes sent to the manager around screen transitions.
	 */
	public static final int MSG_ENTER_IN_END = 1000;// 进入时网络判断处理
	public static final int MSG_ENTER_OUT_END = 1001;
	public static final int MSG_BACK_IN_END = 1002;
	public static final int MSG_BACK_OUT_END = 1003;// 数据销毁，对象释放/内存清理等
	public static final int MSG_BACK_SELF_END = 1004;
	public static final int MSG_ENTER_SELF_END = 1005;
	
	/**
	 * 获取当前经理管辖的主DC
	 * 用于Quit界面回到经理管辖的主DC
	 * @return
	 */
	public BaseDC getMainDC(){
		return null;
	};
	
	//上一个DC,当前班组控制的DC中，可能会出现切换的状态，所以某些时候例如返回时，不是返回当前管辖的主DC，因为该DC可能是当前班组的主DC，需要再获取它的上层
	public BaseDC lastDC = null;
	
	/**
	 * 获取与本班组Activity最关系密切的DC
	 * 用于判断该DC置于顶部的焦点转移问题 、以及处理当前DC退出，回到上一层的问题
	 * @return
	 */
	public BaseDC getLastDC(){
		return lastDC;
	};
	
	/**
	 * 班组进入子DC
	 * @param tlcyDc
	 */
	public void enterSubDC(BaseDC tlcyDc){
		// The request is dropped, not queued, if an animation is running.
		if(Application.dcEngine.notAnimition()){
			Application.dcEngine.showDC(tlcyDc, 1,this,this);
		}
	};
	
	/**
	 * 班组从子DC返回主DC
	 * @param tlcyDc
	 */
	public void backSubDC(BaseDC tlcyDc){
		if(Application.dcEngine.notAnimition()){
			Application.dcEngine.showDC(tlcyDc, 2,this,this);
		}
	};
	
	
	/**
	 * 从子DC退出并回到主DC
	 */
	public void quitToMainDC(){
		// finishSpace runs even when the transition is dropped. The main manager's main screen is
		// then shown with this manager as the source and the main manager as the target.
		Application.finishSpace();
		if(Application.dcEngine.notAnimition()){
			BaseDC tlcyDc = Application.mainManger.getMainDC();
			//此时的当前Manager就是某个子Manager
			Application.dcEngine.showDC(tlcyDc, 2,this,Application.mainManger);
			Application.toMainManager();
		}
	};
}
