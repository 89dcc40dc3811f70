/*
 * A RelativeLayout that stacks a title text at the top and a content text at the bottom, both
 * centred horizontally in 14 sp dark grey. Setters change either text's content, colour or size
 * after construction; setContentCenter moves the content to the middle, and setBottomText adds a
 * further bottom-centred text.
 */
package com.cymelio.fitdataview.fitshowview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleTextView extends RelativeLayout {
    private TextView textViewTitle;
    private TextView textViewContent;
    private TextView textViewBottom;
    /**
     * Field initialisers run after super() and before the rest of the constructor body, so this
     * colour is already set when the text views are styled.
     */
    private int textColor = 0xff4A4A4A;

    /**
     * Every constructor ends in the (Context, AttributeSet, int) one, which creates the title and
     * content views.
     */
    public TitleTextView(Context context) {
        this(context, null);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textViewContent = new TextView(context);
        textViewContent.setId(View.generateViewId());
        textViewContent.setTextSize(14);
        textViewContent.setTextColor(textColor);
        addView(textViewContent,params);

        LayoutParams paramsTitle = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        paramsTitle.setMargins(0,20,0,0);
        paramsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textViewTitle = new TextView(context);
        textViewTitle.setTextColor(textColor);
        textViewTitle.setTextSize(14);
        addView(textViewTitle,paramsTitle);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTitleText(String text){
        textViewTitle.setText(text);
    }
    
    public void setTitleTextColor(int color) {
        textViewTitle.setTextColor(color);
    }
    
    public void setContentText(String text){
        textViewContent.setText(text);
    }
    
    /**
     * The value is in scaled pixels (sp), the unit TextView.setTextSize(float) uses.
     */
    public void setContentTextSize(int textSize) {
        textViewContent.setTextSize(textSize);
    }
    
    public void setContentTextColor(int textColor) {
        textViewContent.setTextColor(textColor);
    }

    public void setContentCenter(){
        // Replacing the layout params drops the bottom alignment set in the constructor, so the
        // content centres both ways.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewContent.setLayoutParams(layoutParams);
    }

    public void setBottomText(String textBottom) {
        LayoutParams paramsBottom = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        paramsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsBottom.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Each call creates and adds another view in the same bottom-centred spot, where it
        // overlaps the content text unless setContentCenter has moved that away; earlier bottom
        // texts stay.
        textViewBottom = new TextView(getContext());
        textViewBottom.setText(textBottom);
        addView(textViewBottom,paramsBottom);

    }
}
