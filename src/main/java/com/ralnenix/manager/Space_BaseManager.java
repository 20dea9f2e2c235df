/*
 * Base class for the space screens' managers. As a Handler it receives messages in handleMessage,
 * and its navigation methods forward to the shared SpaceActivity.dcEngine. Entering uses the
 * fromLeft animation, and backing or quitting uses fromRight unless another style is passed.
 * Subclasses supply showDC, initDC, initData and handleMessage.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralnenix.dc.Space_BaseDC;
import com.ralnenix.engine.Space_DCEngine;
import com.ralnenix.player.SpaceActivity;

/**
 * 空间功能管理类。实现各个功能管理类的父类。
 */
public abstract class Space_BaseManager extends Handler {

	/***
	 * 构造方法。
	 * 
	 * @param context
	 */
	public Space_BaseManager(Context context) {
		this.context = context;
	}

	/**
	 * 上下文对象
	 */
	Context context;

	/**
	 * 执行方法 回退处理,返回
	 */
	public void back() {
		back(Space_DCEngine.AnimationStyle.fromRight);
	}

	/**
	 * 回退处理,返回 传递的参数为动画的效果
	 */
	public void back(Space_DCEngine.AnimationStyle aStyle) {
		SpaceActivity.dcEngine.back(aStyle);
	}

	/**
	 * 退出管理器类
	 */
	public void quit() {
		quit(Space_DCEngine.AnimationStyle.fromRight);
	}

	/**
	 * 退出管理器类
	 */
	public void quit(Space_DCEngine.AnimationStyle aStyle) {
		SpaceActivity.dcEngine.quit(aStyle);
	}

	/**
	 * 进入DC 界面 传递的参数为DC以及动画
	 */
	public boolean enterDC(Space_BaseDC dc, Space_DCEngine.AnimationStyle aStyle) {
		return SpaceActivity.dcEngine.enterDC(dc, aStyle);
	}

	/**
	 * 进入DC 界面
	 */
	public boolean enterDC(Space_BaseDC dc) {
		return enterDC(dc, Space_DCEngine.AnimationStyle.fromLeft);
	}

	/**
	 * 进入DC 界面，并清除上一个DC界面 传递DC 以及动画效果
	 */
	public void enterDCandCleanLast(Space_BaseDC dc, Space_DCEngine.AnimationStyle aStyle) {
		// Removes the previous screen only when enterDC reports success, so a failed entry leaves
		// the previous screen in place.
		if (enterDC(dc, aStyle)) {
			SpaceActivity.dcEngine.removeLastDC();
		}
	}

	/**
	 * 进入DC 界面，并清除上一个DC界面
	 */
	public void enterDCandCleanLast(Space_BaseDC dc) {
		if (enterDC(dc, Space_DCEngine.AnimationStyle.fromLeft)) {
			SpaceActivity.dcEngine.removeLastDC();
		}
	}

	/**
	 * 抽象方法，显示DC
	 */
	public abstract void showDC();

	/**
	 * 抽象的方法，消息队列机制，处理信息
	 */
	@Override
	public abstract void handleMessage(Message msg);

	/**
	 * 实现DC 组件的点击，默认为空
	 */
	public void onClicked(int resId) {
	}

	/***
	 * 抽象方法，初始化DC
	 */
	public abstract void initDC();

	/***
	 * 抽象方法，初始化Data
	 */
	public abstract void initData();
}
