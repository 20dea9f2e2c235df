/*
 * Card top-up screen that fills an amount spinner from ActiveManager.ybList and a card-type
 * spinner from the yeeCardtype and yeeCardtypeValue string arrays. On the buy button it checks
 * card number, PIN, amount and card type in that order, showing a tip dialog at the first gap.
 * Once all four are present it asks for confirmation and sends message 47 to the manager. The
 * public fields hold the values from the last buy attempt, and showBuying/disBuying wrap the
 * purchase in a spinner dialog that keys cannot close.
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
import android.widget.TextView;

import com.ralnenix.manager.ActiveManager;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyActiveSpinner;
import com.ralnenix.widget.TlcyTipDialog;

/**
 * 易宝充值界面
 *
 */
public class UserYeeDC extends BaseDC implements DialogInterface.OnKeyListener ,View.OnClickListener{
	
	public String cardNum = null;
	public String password = null;
	public int cardMoney = -1;
	/**
	 * Holds the card-type spinner's selected value; an empty string counts as no type chosen.
	 */
	public String cardSeleType ="";
	
	/**
	 * Looked up in a field initializer, which runs after the base constructor and before the
	 * constructor body below.
	 */
	Button home =  (Button)findViewById(R.id.home);
	ProgressDialog buying;
	
	
	//点卡充值的布局
	EditText cardEditText;
	EditText pinEditText;
	TlcyActiveSpinner moneySpinner;
	String[] key ;
	String[] value ; 
	TlcyActiveSpinner cardtypeSpinner;
	TextView textView;
	TextView textView2;
	TextView textView3;
	Button backButton;
	Button buyButton;
	LinearLayout layout;
	
	public UserYeeDC(Context context, int layoutId, BaseManager manager) {
		super(context, layoutId, manager);
		

		
		//首页
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		
		backButton = (Button)findViewById(R.id.back);
		backButton.setTypeface(getTypeFace());
		backButton.setText("返回");
		backButton.setOnClickListener(this);
		
		buyButton = (Button)findViewById(R.id.yeeBuy);
		buyButton.setTypeface(getTypeFace());
		buyButton.setText("购买");
		buyButton.setOnClickListener(this);
		
		//点卡充值的布局
		cardEditText = (EditText)findViewById(R.id.yeeCardNumEditText);
		pinEditText = (EditText)findViewById(R.id.yeeCardPinEditText);
		moneySpinner = (TlcyActiveSpinner)findViewById(R.id.yeeCardMoneySpinner);
		cardtypeSpinner = (TlcyActiveSpinner)findViewById(R.id.yeeCardTypeSpinner);
		textView2 = (TextView)findViewById(R.id.yeeSeleCardTypeTipTextView);
		textView3 = (TextView)findViewById(R.id.yeedeclare);
		
		
		// Needs moneySpinner already assigned, since creatData initialises that spinner.
		creatData();
		
		
		moneySpinner.setButton(context.getString(R.string.userBack));	
		// Labels and their values are passed as parallel arrays, with index 0 preselected.
		cardtypeSpinner.init(context.getResources().getStringArray(R.array.yeeCardtype), 
				 context.getResources().getStringArray(R.array.yeeCardtypeValue), 0);
		cardtypeSpinner.setButton(context.getString(R.string.userBack));
	}
	
	public void creatData(){
		// A null or empty list leaves key and value null and the amount spinner uninitialised
		// here.
		if( (ActiveManager.ybList != null) && (ActiveManager.ybList.size() > 0)){
			key = new String[ActiveManager.ybList.size()+1];
			value = new String[ActiveManager.ybList.size()+1];
			key[0] = "请选择面额";
			value[0] = "-1";
			for(int i=0;i<ActiveManager.ybList.size();i++){
				// Each label is the amount plus 元 and the entry's name in brackets; for example
				// {"B","30"} gives "30元(B)" with value "30", after the "-1" placeholder at index
				// 0.
				key[i+1] = String.valueOf(ActiveManager.ybList.get(i)[1])+"元("+ActiveManager.ybList.get(i)[0]+")";
				value[i+1] = ActiveManager.ybList.get(i)[1];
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
		// Resetting both spinners to index 0 brings back the placeholder amount and the first
		// card-type entry.
		moneySpinner.init(key, value, 0);
		moneySpinner.setButton(context.getString(R.string.userBack));	
		cardtypeSpinner.init(context.getResources().getStringArray(R.array.yeeCardtype), 
				 context.getResources().getStringArray(R.array.yeeCardtypeValue), 0);
		cardtypeSpinner.setButton(context.getString(R.string.userBack));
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
	/**
	 * Shows title and message exactly as given, with no rewriting of message text.
	 */
	public void showTip(String title,String msg){
		TlcyTipDialog dialog = new TlcyTipDialog(this,context);
		dialog.setTitleText(title);
		dialog.setMessageText(msg);
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}
	
	
	
	
	
	
	//显示进度条
	public void showBuying(){
		// Built on first use and reused later; setCancelable(false) and onKey together keep it on
		// screen until disBuying.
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
		// Only the buy button is validated; each failed check shows its tip and returns before the
		// switch.
		if(v.getId() == R.id.yeeBuy){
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
			cardMoney = Integer.parseInt(moneySpinner.getSelectedValue());
			if(cardMoney == -1){
				showMoneyTip();
				return;
			}
			// Checked after the amount, so the type tip appears only once number, PIN and amount
			// are all present.
			cardSeleType = cardtypeSpinner.getSelectedValue();
			if(cardSeleType.equals("")){
				showTypeTip();
				return;
			}
		}
		
		switch (v.getId()) {
		case R.id.home:
			manager.quitToMainDC();
			break;
		case R.id.back:
			manager.sendEmptyMessage(46);
			break;
		case R.id.yeeBuy:
			yeeBuy();
			break;
		default:
			break;
		}
	}
	
	
	
	private void yeeBuy(){
		final TlcyTipDialog dialog=new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(R.string.surebuy));
		// Message 47 is sent only on confirm, after which the dialog is closed; no cancel listener
		// is given.
		dialog.setPositiveMethod(context.getString(R.string.userTipOk), context.getString(R.string.userTipCancel),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.sendEmptyMessage(47);
				dialog.cancleDialog();
			}
		},
	    null);
		dialog.show();
	}
	     
	
	

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consumes every key event, so back cannot dismiss the purchase spinner.
		return true;
	}
	/**
	 * Clears only the two text fields; unlike cleanInput it leaves both spinners on their current
	 * choice.
	 */
	public void clearInput(){
		this.cardEditText.setText("");
		this.pinEditText.setText("");
	}
}
