/*
 * Wrapper that inflates the sleep item layout into itself and exposes the MySleepCard found in it
 * by id, so callers configure that inner card through the getter instead of through this view.
 */
package com.cymelio.freshtime.ui.health.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cymelio.freshtime.R;

public class SwipeSleepCard extends RelativeLayout{
    private MySleepCard mySleepCard;
    private Context context;
    public SwipeSleepCard(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SwipeSleepCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SwipeSleepCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }
    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.sleep_item, this, true);
        // The view with id mysleep_card must be a MySleepCard, or the cast throws. If the layout
        // lacks that id, the field is null.
        mySleepCard = (MySleepCard)findViewById(R.id.mysleep_card);
    }

    /**
     * Returns the inner card found at construction, the one callers fill with text, targets and
     * chart data.
     */
    public MySleepCard getMySleepCard(){
        return mySleepCard;
    }
}
