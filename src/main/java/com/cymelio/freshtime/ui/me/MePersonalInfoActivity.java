/*
 * Edits the user's profile. onCreate fills the fields from getAVUserInfo and
 * FitUser.currentFitUser, and wires the avatar and the save text. save parses the numbers, stores
 * the nickname in FitUser and the rest through sendAVUserInfo, then closes the screen. A picked
 * avatar is stored at once in FitUser as a file URI and is uploaded on a separate thread.
 */
package com.cymelio.freshtime.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.daltetor.fitdata.datamanager.FitLeanCloudManager;
import cn.daltetor.fitdata.fituser.FitUser;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lling.photopicker.PhotoPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The profile: nickname, weight, height, age, gender (0 male, 1 female) and the avatar. Values are
 * read with getAVUserInfo and kept with sendAVUserInfo when the title bar's save is tapped; a new
 * avatar is uploaded with saveFiles and shown from the picked picture.
 */
public class MePersonalInfoActivity extends BaseTitileActivity {
    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    private static final int PICK_AVATAR = 1;

    private SimpleDraweeView headImg;
    private EditText editNickname;
    private EditText editWeight;
    private EditText editHeight;
    private EditText editAge;
    private RadioGroup genderGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_me_personal_info;
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.me_info_title));
        headImg = (SimpleDraweeView) findViewById(R.id.me_info_headimg);
        editNickname = (EditText) findViewById(R.id.me_info_nickname);
        editWeight = (EditText) findViewById(R.id.me_info_weight);
        editHeight = (EditText) findViewById(R.id.me_info_height);
        editAge = (EditText) findViewById(R.id.me_info_age);
        genderGroup = (RadioGroup) findViewById(R.id.me_info_gender);

        Map<String, Object> info = FitLeanCloudManager.getAVUserInfo();
        editNickname.setText(FitUser.currentFitUser.getStringPerperty("nickName"));
        // String.valueOf shows a missing value as the text "null".
        editWeight.setText(String.valueOf(info.get("weight")));
        editHeight.setText(String.valueOf(info.get("height")));
        editAge.setText(String.valueOf(info.get("age")));
        // The gender value must be present, because the cast unboxes it; 1 selects female and any
        // other number selects male.
        genderGroup.check((Integer) info.get("gender") == 1 ? R.id.me_info_female : R.id.me_info_male);
        String headImage = FitUser.currentFitUser.getStringPerperty("HeadImage");
        // Only a non-empty stored URI is shown; otherwise the view keeps its default image.
        if (!headImage.isEmpty()) {
            headImg.setImageURI(Uri.parse(headImage));
        }

        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MePersonalInfoActivity.this, PhotoPickerActivity.class);
                // The picker is asked for at most one photo with the camera offered, and its
                // answer arrives in onActivityResult under PICK_AVATAR.
                intent.putExtra("is_show_camera", true);
                intent.putExtra("select_mode", 0);
                intent.putExtra("max_num", 1);
                startActivityForResult(intent, PICK_AVATAR);
            }
        });
        setRightText(getString(R.string.me_info_save));
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * All three numbers are parsed before anything is stored, so one bad field stops the whole
     * save, nickname and gender included. A weight of " 70 " is trimmed to 70, but "70.5" or an
     * empty field shows me_info_not_number and keeps the screen open.
     */
    private void save() {
        Map<String, Object> info = new HashMap<String, Object>();
        try {
            info.put("weight", Integer.parseInt(editWeight.getText().toString().trim()));
            info.put("height", Integer.parseInt(editHeight.getText().toString().trim()));
            info.put("age", Integer.parseInt(editAge.getText().toString().trim()));
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.me_info_not_number, Toast.LENGTH_SHORT).show();
            return;
        }
        // Any checked button other than female, or none checked, is stored as 0.
        info.put("gender", genderGroup.getCheckedRadioButtonId() == R.id.me_info_female ? 1 : 0);
        // The nickname goes into FitUser and is kept by FitUser.save, while the numbers and the
        // gender go through sendAVUserInfo.
        FitUser.currentFitUser.setPutAVUserValue("nickName", editNickname.getText().toString().trim());
        FitLeanCloudManager.sendAVUserInfo(info);
        FitUser.currentFitUser.save();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_AVATAR && resultCode == Activity.RESULT_OK) {
            // The picker returns its paths under "picker_result"; only the first is used, since
            // max_num was 1.
            ArrayList<String> photos = data.getStringArrayListExtra("picker_result");
            final String path = photos.get(0);
            String uri = Uri.fromFile(new File(path)).toString();
            // The local file URI is stored and shown before the upload begins, so the avatar
            // changes on screen at once, however long the upload takes.
            FitUser.currentFitUser.setPutAVUserValue("HeadImage", uri);
            FitUser.currentFitUser.save();
            headImg.setImageURI(Uri.parse(uri));
            // saveFiles blocks until the upload is done.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread is not tied to the activity, so the upload carries on after the
                    // screen closes.
                    FitLeanCloudManager.saveFiles(path);
                }
            }).start();
        }
    }
}
