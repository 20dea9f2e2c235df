/*
 * Edits text in which each expression code, a slash followed by an entry's expression_text from
 * AdminData.expressionList, is shown as a 32×32 image through an ImageSpan, and in which a chosen
 * range can carry a SongSpan. setExpressionText turns plain text into this form. getExpressionText
 * turns it back into a string, writing each SongSpan range as an HTML anchor. The insert methods
 * add single codes or song spans at a position, and pasting runs both conversions in turn so
 * pasted codes also show as images.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.widget.EditText;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.model.AudioModel;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionEditText extends EditText {

    public ExpressionEditText(Context context) {
        super(context);
    }

    public ExpressionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Works on a copy of the content so the visible text keeps its spans. Image spans only cover
     * their slash codes, so those codes stay in the result as plain text.
     */
    public String getExpressionText() {
    	String retString = "";
    	Editable oldEditable = getText(); 
    	Editable editable = Editable.Factory.getInstance().newEditable(oldEditable);
    	if (editable != null) {
    		editable.toString();
    		int textLength = editable.length();
    		
    		CharacterStyle[] spans = editable.getSpans(0,textLength, CharacterStyle.class); 
    		
    		for (CharacterStyle span : spans) {
    			if (span instanceof SongSpan) {  				
    				SongSpan mySpan = (SongSpan)span;
    				String url = mySpan.getUrl();
    				String linkName = mySpan.linkName;
    				String stringLink = "<a href=\"";
    				stringLink += url;
    				stringLink += "\">";
    				stringLink += linkName;
    				stringLink += "</a>";
    				// Start and end are read fresh for each span because earlier replacements
    				// shift the offsets. For example, a SongSpan over hello with url u becomes <a
    				// href="u">hello</a> and moves every later span by the added length.
    				int start = editable.getSpanStart(mySpan);
    				int end = editable.getSpanEnd(mySpan);
    				editable.replace(start, end, stringLink);
    			}
    		}
    		retString = editable.toString();
    		return retString;
    	}
    	else {
        	return retString;
    	}
    }
    
    public void setExpressionText(CharSequence text) {
    	
    	if (text != null) {
    		String dataStr = text.toString();
    		setText(dataStr);
    		SpannableStringBuilder spannable = new SpannableStringBuilder(dataStr);
    		LogInfo.LogOut("ExpressionEditText-->dataStr:" + dataStr);
    		int count = AdminData.expressionList.size();
    		
    		for (int i = 0; i < count; i++) {
				
    			String exprStr = (String)AdminData.expressionList.get(i).get("expression_text");
    			Bitmap bitmap = (Bitmap)AdminData.expressionList.get(i).get("expression_image");
    			// The expression text goes into the regex quoted, after a literal "/".
    			Pattern p = Pattern.compile("\\/" + Pattern.quote(exprStr));
    			LogInfo.LogOut("ExpressionEditText-->exprStr:" + exprStr);
    			// Every occurrence gets its own span; for example, with expression_text smile, the
    			// text hi/smile gets an image over offsets 2 to 8.
    			Matcher m = p.matcher(dataStr);
                while(m.find())
                {
                	bitmap = Bitmap.createScaledBitmap(bitmap, 32, 32, false);
                	ImageSpan span = new ImageSpan(this.getContext(), bitmap);
                	LogInfo.LogOut("ExpressionEditText-->m.group():" + m.group());
                    spannable.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
			}
    		
    		setText(spannable);
    		
    		if (!this.isEnabled()) {
        		setMovementMethod(LinkMovementMethod.getInstance());
    		}
    	}
    }
    
    /**
     * Focuses the view and moves the cursor to position without inserting anything; position must
     * lie within the text or setSelection throws.
     */
    public void insertExpression(int position) {
    	requestFocus();
    	setSelection(position);
    	requestFocus(position);
    }
    
    public void insertExpression(HashMap<String,Object> expr,int position) { 
    	requestFocus();
        Editable editStr = getText();
        setSelection(position);
        LogInfo.LogOut("-0-----------getSelectionStart() = " + getSelectionStart());
        LogInfo.LogOut("=1===========position = " + position);
        // The code and its image span share the same range; for example, position 4 and
        // expression_text smile give /smile over offsets 4 to 10.
        int selectedStartPos = position;
        String insertStr = "/" + (String)expr.get("expression_text");
        Spannable span = editStr.insert(selectedStartPos ,insertStr);
        Bitmap bitmap = (Bitmap)expr.get("expression_image");
        bitmap = Bitmap.createScaledBitmap(bitmap, 32, 32, false);
        ImageSpan imageSpan = new ImageSpan(this.getContext(), bitmap);
        span.setSpan(imageSpan, selectedStartPos, selectedStartPos + insertStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        requestFocus(selectedStartPos);
    }  
    
    public void insertExpression(HashMap<String,Object> expr) { 
    	requestFocus();
        Editable editStr = getText();
        LogInfo.LogOut("-2-----------getSelectionStart() = " + getSelectionStart());
        // Inserts at the cursor instead of at a given position, so the view must have a cursor
        // here.
        int selectedStartPos = getSelectionStart();
        String insertStr = "/" + (String)expr.get("expression_text");
        Spannable span = editStr.insert(selectedStartPos ,insertStr);
        Bitmap bitmap = (Bitmap)expr.get("expression_image");
        bitmap = Bitmap.createScaledBitmap(bitmap, 32, 32, false);
        ImageSpan imageSpan = new ImageSpan(this.getContext(), bitmap);
        span.setSpan(imageSpan, selectedStartPos, selectedStartPos + insertStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        requestFocus(selectedStartPos);
    }    
  //插入歌曲
    public void insertMusic(AudioModel music,int startPos,int endPos) { 	
        Editable editStr = getText();
        int start;
        int end;
        // The endpoints may come in either order; for example, 10 and 4 give the range 4 to 10,
        // whose current text becomes the link name.
        if(startPos < endPos){
            start = startPos;
            end = endPos;
        }else{
            start = endPos;
            end = startPos;
        }
        String linkName = editStr.toString().substring(start, end);
        SongSpan span = new SongSpan(linkName, music);
        editStr.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        requestFocus(end);
    }  
    
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
    	super.onCreateContextMenu(menu);
    	
    }
    @Override
    public boolean onTextContextMenuItem(int id) {
    	super.onTextContextMenuItem(id);
    	
    	if (id == android.R.id.paste) {
    		String text = getExpressionText();
    		setExpressionText(text);
    		setSelection(text.length());
			Log.e("ExpressionEditText", "getSelectionStart(): --" + getSelectionStart() + "--end:" + getSelectionEnd()+": "+text.length());
    		return true;
		}
    	else {
			Log.e("ExpressionEditText", "getSelectionStart(): --");
    	}
    	return false;
    }
}
