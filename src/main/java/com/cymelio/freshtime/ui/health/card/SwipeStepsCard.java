/*
 * Wrapper that inflates the steps item layout into itself and exposes the MyStepsCard found in it
 * by id, so callers configure that inner card through the getter instead of through this view.
 */
package com.cymelio.freshtime.ui.health.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cymelio.freshtime.R;

public class SwipeStepsCard extends RelativeLayout {
    private MyStepsCard myStepsCard;
    private Context context;
    public SwipeStepsCard(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SwipeStepsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SwipeStepsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }
    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.steps_item, this, true);
        // The view with id mysteps_card must be a MyStepsCard, or the cast throws. If the layout
        // lacks that id, the field is null.
        myStepsCard = (MyStepsCard)findViewById(R.id.mysteps_card);
    }

    /**
     * Returns the inner card found at construction, the one callers fill with step counts, targets
     * and query data.
     */
    public MyStepsCard getMyStepsCard(){
        return myStepsCard;
    }
}
