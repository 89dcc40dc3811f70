/*
 * Shows a chart image that another screen passes as encoded bytes in the launching intent, inside
 * the shared titled layout, with a right-hand title action labelled for sharing. onCreate sets the
 * layout and runs the base setup. It then calls getIntentData, which decodes the image and calls
 * initView to set up the title action.
 */
package com.cymelio.freshtime.ui.health.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;

public class ShareChartActivity extends BaseTitileActivity {
    private byte[] bitmapByte;
    private Bitmap bitmap;
    private ImageView imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inherited field assigned before super.onCreate, so any use of it during the base class
        // setup sees this layout.
        layoutResID = R.layout.activity_sharechart;
        super.onCreate(savedInstanceState);
        getIntentData();
    }

    private void getIntentData() {
        imageView = (ImageView) findViewById(R.id.image_chart);
        Intent intent = getIntent();
        if (intent != null) {
            bitmapByte = intent.getByteArrayExtra("bitmap");
            bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
            imageView.setImageBitmap(bitmap);
        }
        initView();
    }

    private void initView() {
        setRightText("分享");
        setRightTextColor(getResources().getColor(R.color.colorBlack));
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
