/*
 * Displays text in which each slash-prefixed expression code from AdminData.expressionList is
 * replaced on screen by a 32×32 ImageSpan, using the same matching as ExpressionEditText, and
 * always installs LinkMovementMethod.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralnenix.common.AdminData;
import com.ralnenix.model.AudioModel;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionTextView extends TextView {

    public ExpressionTextView(Context context) {
        super(context);
    }

    public ExpressionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

   /**
    * Cleared on every setExpressionText call; getSongList returns this list itself, not a copy.
    */
   private ArrayList<AudioModel> songList = new ArrayList<AudioModel>();

	public void setExpressionText(CharSequence text) {
    	// Null text leaves the view unchanged.
    	if (text != null) {
    		songList.clear();
    		String dataStr = text.toString();
    		setText(dataStr);
    		SpannableStringBuilder spannable = new SpannableStringBuilder(dataStr);
    		int count = AdminData.expressionList.size();
    		
    		for (int i = 0; i < count; i++) {
				
    			String exprStr = (String)AdminData.expressionList.get(i).get("expression_text");
    			Bitmap bitmap = (Bitmap)AdminData.expressionList.get(i).get("expression_image");
    			// Pattern.quote keeps regex characters in expression_text literal, so only a slash
    			// followed by that exact text matches.
    			Pattern p = Pattern.compile("\\/" + Pattern.quote(exprStr));
    			Matcher m = p.matcher(dataStr);
                while(m.find())
                {
                	bitmap = Bitmap.createScaledBitmap(bitmap, 32, 32, false);
                	ImageSpan span = new ImageSpan(this.getContext(), bitmap);
                    spannable.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
			}
    		
    		setText(spannable);
    		// Installed whether or not the view is enabled, unlike in ExpressionEditText.
    		setMovementMethod(LinkMovementMethod.getInstance());
    	}
    }

	public ArrayList<AudioModel> getSongList() {
		return songList;
	}

	public void setSongOnClickListener(View.OnClickListener l) {
	}
}
