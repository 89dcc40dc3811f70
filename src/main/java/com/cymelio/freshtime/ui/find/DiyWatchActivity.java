/*
 * Lets the user preview a watch by swapping a dial image and a band image: eight square
 * thumbnails, four dials and four bands, sit above two large preview views. onCreate reads the
 * screen size, initView sizes the thumbnails and shows the starting pair, and clickWatch then
 * gives each thumbnail a listener that replaces only its own preview layer. Dial and band choices
 * are independent, so any dial can be combined with any band.
 */
package com.cymelio.freshtime.ui.find;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;

/**
 * 自定义页面
 */
public class DiyWatchActivity extends BaseTitileActivity {
    /**
     * Dial thumbnails; each one sets watchViewDial when clicked, and the band thumbnails below do
     * the same for watchViewBand.
     */
    private ImageView imageViewDial1;
    private ImageView imageViewDial2;
    private ImageView imageViewDial3;
    private ImageView imageViewDial4;
    private ImageView imageViewBand1;
    private ImageView imageViewBand2;
    private ImageView imageViewBand3;
    private ImageView imageViewBand4;
    /**
     * The two preview layers; after setup only their image resources change.
     */
    private ImageView watchViewDial;
    private ImageView watchViewBand;
    /**
     * Screen size in pixels, filled in onCreate before initView reads the width.
     */
    private int screenWidth;
    private int screenHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        layoutResID = R.layout.activity_diywatch;
        super.onCreate(savedInstanceState);
        //获取屏幕宽高
        WindowManager wm =getWindowManager();
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // initView must run before clickWatch, because the listeners are attached to the views it
        // looks up; in the other order clickWatch would dereference null fields.
        initView();
        clickWatch();
    }

    /**
     * 初始化View
     */
    private void initView(){
        setTitleBackButtonImage(getResources().getDrawable(R.drawable.freshtime_icon_back_white));
        setTitileBarColor(R.color.colorSettingBg);
        hideTheLine();
        // One square size shared by all eight thumbnails, a quarter of the screen width: on a
        // 1080-pixel-wide screen each is 270 by 270, so four fit across one row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/4,screenWidth/4);

        imageViewDial1 = (ImageView) findViewById(R.id.dial1);
        imageViewDial2 = (ImageView) findViewById(R.id.dial2);
        imageViewDial3 = (ImageView) findViewById(R.id.dial3);
        imageViewDial4 = (ImageView) findViewById(R.id.dial4);
        imageViewDial1.setLayoutParams(params);
        imageViewDial2.setLayoutParams(params);
        imageViewDial3.setLayoutParams(params);
        imageViewDial4.setLayoutParams(params);

        imageViewBand1 = (ImageView) findViewById(R.id.band1);
        imageViewBand2 = (ImageView) findViewById(R.id.band2);
        imageViewBand3 = (ImageView) findViewById(R.id.band3);
        imageViewBand4 = (ImageView) findViewById(R.id.band4);
        imageViewBand1.setLayoutParams(params);
        imageViewBand2.setLayoutParams(params);
        imageViewBand3.setLayoutParams(params);
        imageViewBand4.setLayoutParams(params);


        watchViewDial = (ImageView)findViewById(R.id.watchviewdial);
        watchViewBand = (ImageView) findViewById(R.id.watchviewband);
        // The starting pair is the same one the first dial and first band thumbnails select.
        watchViewDial.setImageResource(R.drawable.biaopan04);
        watchViewBand.setImageResource(R.drawable.biaodai04);
    }

    /**
     * 设置点击事件
     */
    private void clickWatch(){
        imageViewDial1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Thumbnail order does not follow resource order: positions 1 to 4 map to
                // biaopan04, biaopan03, biaopan01 and biaopan02, and the band thumbnails follow
                // the same pattern with biaodai.
                watchViewDial.setImageResource(R.drawable.biaopan04);
            }
        });
        imageViewBand1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watchViewBand.setImageResource(R.drawable.biaodai04);
            }
        });

        imageViewDial2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watchViewDial.setImageResource(R.drawable.biaopan03);
            }
        });
        imageViewBand2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watchViewBand.setImageResource(R.drawable.biaodai03);
            }
        });

        imageViewDial3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watchViewDial.setImageResource(R.drawable.biaopan01);
            }
        });
        imageViewBand3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watchViewBand.setImageResource(R.drawable.biaodai01);
            }
        });

        imageViewDial4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watchViewDial.setImageResource(R.drawable.biaopan02);
            }
        });
        imageViewBand4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watchViewBand.setImageResource(R.drawable.biaodai02);
            }
        });
    }
}
