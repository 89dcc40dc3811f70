/*
 * Supplies the header for a pull-to-refresh list. An inflated layout is held in a container whose
 * height starts at 0 and is set from outside through setVisibleHeight. setState tracks the normal,
 * ready and refreshing states and shows the progress bar only while refreshing. Two 180 ms
 * half-turn rotation animations are prepared when the view is built.
 */
package com.cymelio.freshtime.view.mylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cymelio.freshtime.R;

/**
 * Pull-to-refresh header. The container starts at height 0 and grows through setVisibleHeight.
 * Bottom gravity keeps its content anchored as it grows.
 */
public class MyListViewHeader extends LinearLayout {
    // 状态常量
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    // 旋转动画时间
    private final int ROTATE_ANIM_DURATION = 180;

    // 控件声明
    private RelativeLayout mContainer; // 头部容器
    private ProgressBar mProgressBar; // 刷新动画

    // 动画声明
    private Animation mRotateUpAnim; // 向上转向下反转
    private Animation mRotateDownAnim; // 向下转向上反转

    /**
     * mState starts as STATE_NORMAL, so a first call with STATE_NORMAL returns early and leaves
     * the progress bar's visibility as inflated.
     */
    private int mState = STATE_NORMAL; // 状态

    // 构造器
    public MyListViewHeader(Context context){
        // initView inflates with a null parent, so the layout root's own size is ignored. The
        // LayoutParams passed to addView, with height 0, decide the container's size instead.
        super(context);

        // 初始化
        initView(context);
    }

    public MyListViewHeader(Context context, AttributeSet attrs){
        super(context, attrs);

        // 初始化
        initView(context);
    }

    /**
     *  初始化布局控件
     */
    private void initView(Context context){
        // 设置布局高度
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);

        // 新建一个布局
        mContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mylist_header, null);

        // 将头部容器添加到Header里
        addView(mContainer, lp);

        // 显示容器的位置
        setGravity(Gravity.BOTTOM);

        // 找到控件
        mProgressBar = (ProgressBar) findViewById(R.id.my_progress);

        // 向上动画
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        // Both animations pivot on the centre of the animated view. setFillAfter keeps the final
        // angle after they end, so the up animation leaves it at -180 and the down animation
        // returns it to 0.
        mRotateUpAnim.setFillAfter(true);

        // 向下动画
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    /**
     * 设置状态
     * @param state
     */
    public void setState(int state){
        // A repeated state is ignored, so the visibility change below only happens on a real
        // change of state.
        if(state == mState){
            return;
        }

        // INVISIBLE, rather than GONE, keeps the progress bar's space in the layout.
        if(state == STATE_REFRESHING){
            mProgressBar.setVisibility(View.VISIBLE);
        }else{
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        switch (state){
            case STATE_NORMAL:
                if(mState == STATE_READY){
                }
                if(mState == STATE_REFRESHING){
                }
                break;
            case STATE_READY:
                if(mState != STATE_READY){
                }
                break;
            case STATE_REFRESHING:
                break;
        }

        // mState is updated after the switch, so the cases can still compare against the previous
        // state.
        mState = state;
    }

    /**
     * 设置Header的高度
     * @param height
     */
    public void setVisibleHeight(int height){
        // Negative heights are clamped to 0, the collapsed size the container starts with.
        if(height < 0){
            height = 0;
        }

        // The cast holds because initView added mContainer with LinearLayout.LayoutParams.
        // setLayoutParams then requests a new layout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();

        // 设置布局的高度
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight(){
        // This is the laid-out height, so it may lag setVisibleHeight until the next layout pass.
        return mContainer.getHeight();
    }
}
