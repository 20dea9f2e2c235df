/*
 * Point-card top-up screen: it fills an amount spinner from ActiveManager.szfList and records the
 * card type chosen in a radio group. On the buy button it checks card number, PIN, amount and type
 * in that order, stopping at the first gap with a tip dialog. When all four are present it asks
 * for confirmation and only then sends message 12 to the manager. The public fields cardNum,
 * password, cardMoney and cardType hold the values from the last buy attempt, and
 * showBuying/disBuying open and close a spinner dialog that keys cannot dismiss.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnenix.manager.ActiveManager;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyActiveSpinner;
import com.ralnenix.widget.TlcyTipDialog;

/**
 * 点卡充值界面
 *
 */
public class UserSzfDC extends BaseDC implements RadioGroup.OnCheckedChangeListener, DialogInterface.OnKeyListener {
	
	/**
	 * Set in onClicked as each check passes, so after a failed check these fields can hold a mix
	 * of new and earlier values.
	 */
	public String cardNum = null;
	public String password = null;
	public int cardMoney = -1;
	public int cardType = -1;//卡种 0 为移动,1 为联通,2 为电信
	ProgressDialog buying;
	EditText cardEditText;
	EditText pinEditText;
	TlcyActiveSpinner moneySpinner;
	String[] key ;
	String[] value ; 
	RadioGroup radioGroup;
	TextView textView;
	TextView textView2;
	TextView textView3;
	/**
	 * Field initializers run after the base constructor returns and before the constructor body
	 * below, so this lookup happens after super(...).
	 */
	Button home =  (Button)findViewById(R.id.home);
	Button backButton;
	Button buyButton;
	LinearLayout layout;
	public UserSzfDC(Context context, int layoutId, BaseManager manager) {
		super(context, layoutId, manager);
		
		//首页
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		
		backButton = (Button)findViewById(R.id.back);
		backButton.setTypeface(getTypeFace());
		backButton.setText("返回");
		backButton.setOnClickListener(this);
		
		buyButton = (Button)findViewById(R.id.szfBuy);
		buyButton.setTypeface(getTypeFace());
		buyButton.setText("购买");
		buyButton.setOnClickListener(this);
		
		//点卡充值的布局
		cardEditText = (EditText)findViewById(R.id.szfCardNumEditText);
		pinEditText = (EditText)findViewById(R.id.szfCardPinEditText);
		moneySpinner = (TlcyActiveSpinner)findViewById(R.id.szfCardMoneySpinner);
		radioGroup = (RadioGroup)findViewById(R.id.szfCardTypeSele);
		radioGroup.setOnCheckedChangeListener(this);
		textView2 = (TextView)findViewById(R.id.szfSeleCardTypeTipTextView);
		textView3 = (TextView)findViewById(R.id.szfdeclare);
		
		
		// Must follow the moneySpinner lookup above, since creatData calls moneySpinner.init.
		creatData();
		
		moneySpinner.setButton(context.getString(R.string.userBack));	
	}
	
	
	/**
	 * 初始化点卡面额数据
	 */
	public void creatData(){
		// With a null or empty list nothing is built: key and value stay null and the spinner is
		// not initialised here.
		if( (ActiveManager.szfList != null) && (ActiveManager.szfList.size() > 0)){
			// One extra slot holds the placeholder row; for example a single entry {"A","50"}
			// gives key ["请选择面额","50元(A)"] and value ["-1","50"].
			key = new String[ActiveManager.szfList.size()+1];
			value = new String[ActiveManager.szfList.size()+1];
			key[0] = "请选择面额";
			value[0] = "-1";
			for(int i=0;i<ActiveManager.szfList.size();i++){
				key[i+1] = String.valueOf(ActiveManager.szfList.get(i)[1])+"元("+ActiveManager.szfList.get(i)[0]+")";
				value[i+1] = ActiveManager.szfList.get(i)[1];
			}
			if(key != null && value != null ){
				moneySpinner.init(key, value, 0);
			}
		}
	}
	
	
	/**
	 * 清空用户输入的信息
	 */
	public void cleanInput(){
		cardEditText.getText().clear();
		pinEditText.getText().clear();
		// Resets the spinner to index 0, the placeholder whose value "-1" makes the amount check
		// fail until a new choice is made.
		moneySpinner.init(key, value, 0);
		moneySpinner.setButton(context.getString(R.string.userBack));
		// clearCheck reports id -1 to onCheckedChanged, which falls to default, so cardType keeps
		// its previous value.
		radioGroup.clearCheck();
	}
	
	
	
	
	
	//提示信息
	void showCardTip(){
		showTip(R.string.userTip1);
	}
	void showPinTip(){
		showTip(R.string.userTip2);
	}
	void showMoneyTip(){
		showTip(R.string.userTip3);
	}
	void showTypeTip(){
		showTip(R.string.userTip4);
	}
	void showTip(int id){
		TlcyTipDialog dialog = new TlcyTipDialog(this,context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(id));
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}
	public void showTip(String title,String msg){
		// Only this exact message text is swapped for a card-or-password prompt; any other text is
		// shown as given.
		if(msg.equals("104序列号;密码简单验证失败")){
			msg="卡号或密码错误，请确认后重新输入";
		}
		TlcyTipDialog dialog = new TlcyTipDialog(this,context);
		dialog.setTitleText(title);
		dialog.setMessageText(msg);
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}
	
	
	
	
	
	//显示进度条
	public void showBuying(){
		// Created once and reused; with setCancelable(false) and onKey consuming every key, only
		// disBuying closes it.
		if(buying == null){
			buying = new ProgressDialog(context);
			buying.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			buying.setCancelable(false);
			buying.setOnKeyListener(this);
			buying.setMessage(context.getString(R.string.userBuyingTip));
		}
		buying.show();
	} 
	
	public void disBuying(){
		if(buying != null && buying.isShowing()){
			buying.dismiss();
		}
	}
	
	
	
	
	
	
	
	@Override
	public void onClicked(View v) {
		// Validation runs only for the buy button; home and back go straight to the switch below.
		if(v.getId() == R.id.szfBuy){
			if(cardEditText.getText() == null || cardEditText.getText().toString().length() < 1){
				showCardTip();
				return;
			}
			cardNum = cardEditText.getText().toString().trim();
			if(pinEditText.getText() == null || pinEditText.getText().toString().length() < 1){
				showPinTip();
				return;
			}
			password = pinEditText.getText().toString().trim();
			// The placeholder row carries "-1", so an unchosen amount lands here as -1 and
			// triggers the amount tip.
			cardMoney = Integer.parseInt(moneySpinner.getSelectedValue());
			if(cardMoney == -1){
				showMoneyTip();
				return;
			}
			// cardType stays -1 until one of the three radio buttons has been checked.
			if(cardType == -1){
				showTypeTip();
				return;
			}
		}
		
		switch (v.getId()) {
		case R.id.home:
			manager.quitToMainDC();
			break;
		case R.id.back:
			manager.sendEmptyMessage(11);
			break;
		case R.id.szfBuy:
			xzfBuy();
			break;
		default:
			break;
		}
	}
	
	
	
	
	
	
	private void xzfBuy(){
		final TlcyTipDialog dialog=new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(R.string.surebuy));
		// Message 12 is sent only when the user confirms, after which the dialog closes; no
		// listener is passed for the cancel button.
		dialog.setPositiveMethod(context.getString(R.string.userTipOk), context.getString(R.string.userTipCancel),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.sendEmptyMessage(12);
				dialog.cancleDialog();
			}
		},
	    null);
		dialog.show();
	}
	
   
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.szfChinamobile:
			cardType = 0;
			break;
		case R.id.szfChinaUnicom:
			cardType = 1;
			break;
		case R.id.szfChinaTelecom:
			cardType = 2;
			break;
		default:
			break;
		}	
	}
	
	
	

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true marks every key, back included, as handled, so the progress dialog cannot
		// be closed by key presses.
		return true;
	}
}
