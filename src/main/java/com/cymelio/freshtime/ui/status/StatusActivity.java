/*
 * Shows one status in detail and lets the user like it or open its comments. The image URL, head
 * image URL, address and object id come from the launching intent and are drawn at once. The user
 * name, text, date and counts are then fetched by id, while the like state is fetched separately.
 * pendingLoads counts down as each of these two callbacks arrives, and taps on like are ignored
 * until both have landed. A like tap flips isLike, the background and likeCount locally and tells
 * FitLeanCloudManager to add or remove the like.
 */
package com.cymelio.freshtime.ui.status;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitLeanCloudManager;
import cn.daltetor.fitdata.datamanager.FitLeanCloudManagerCallback;
import cn.daltetor.fitdata.fituser.FitUser;

import com.avos.avoscloud.AVException;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cymelio.fitdataview.fitshowview.StatusImageView;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseActivity;
import com.cymelio.freshtime.baseactivity.SplashView;
import com.cymelio.freshtime.ui.status.comment.CommentActivity;

import java.util.Date;
import java.util.Map;

public class StatusActivity extends BaseActivity {
    private String statusId;
    private String imageUrl;
    private SimpleDraweeView statusImg;
    private TextView textViewUserName;
    private TextView textViewContent;
    private TextView textLoc;
    private TextView textDate;
    private SimpleDraweeView headImageView;
    private StatusImageView statusImageView;
    private String address;
    private String headImage;
    private TextView textComment;
    private TextView textCommentClick;

    private TextView sendLike;
    private TextView textLike;
    private TextView textBack;
    /**
     * Filled from the fetched status. likeCount then moves by one on each like tap.
     */
    private int commentCount = 0;
    private int likeCount = 0;
    /**
     * true while the current user's like is recorded. It picks which of the two backgrounds the
     * like button shows.
     */
    private boolean isLike = false;
    /** The like state and the status still to arrive; taps on like wait for both. */
    private int pendingLoads = 2;
    private Matrix mMatrix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, like layoutResID, so that the base class call sees both
        // values.
        hasTitle = false;
        layoutResID = R.layout.layout_status_status;
        super.onCreate(savedInstanceState);

        SplashView.simpleShowSplashView(this);
        // Order matters: initView parses the URLs read here, getStatus writes into views initView
        // found, and the last two calls attach listeners to those views.
        getStatusIntent();
        initView();
        getStatus();
        goToComments();
        sendLikes();

    }

    private void getStatusIntent() {
        Intent intent = getIntent();
        statusId = intent.getStringExtra("obid");
        imageUrl = intent.getStringExtra("imageurl");
        address = intent.getStringExtra("address");
        // Both default to "" (a status without a photo, a user without a head image) so Uri.parse
        // in initView always gets a non-null string.
        if (imageUrl == null) {
            imageUrl = "";
        }
        if (intent.getStringExtra("headimage") != null) {
            headImage = intent.getStringExtra("headimage");
        } else {
            headImage = "";
        }


    }

    private void initView() {
        mMatrix = new Matrix();
        mMatrix.postScale(1.5f, 1.5f, 0.5f, 0.5f);

        textViewUserName = (TextView) findViewById(R.id.username);
        textViewContent = (TextView) findViewById(R.id.status_content);
        textLoc = (TextView) findViewById(R.id.loc_text);
        textDate = (TextView) findViewById(R.id.date);
        textBack = (TextView) findViewById(R.id.back);
        textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        statusImg = (SimpleDraweeView) findViewById(R.id.status_img);
        statusImageView = (StatusImageView) findViewById(R.id.status_image);
        // imageUrl is never null here. A status without a photo parses as an empty Uri.
        Uri uri = Uri.parse(imageUrl);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        statusImg.setController(controller);
        headImageView = (SimpleDraweeView) findViewById(R.id.my_headimg);
        Uri uriHead = Uri.parse(headImage);
        DraweeController controllerHead = Fresco.newDraweeControllerBuilder()
                .setUri(uriHead)
                .setAutoPlayAnimations(true)
                .build();
        headImageView.setController(controllerHead);
        // The address shown comes only from the intent. The fetched status does not overwrite it.
        textLoc.setText(address);

        textComment = (TextView) findViewById(R.id.comment_wrie_text);
        textCommentClick = (TextView) findViewById(R.id.comment_wrie);

        textLike = (TextView) findViewById(R.id.collect_wrie_text);
        sendLike = (TextView) findViewById(R.id.collect_wrie);
        // The like state arrives asynchronously. Until the callback runs, isLike stays false, the
        // button keeps its layout background and ignores taps.
        FitLeanCloudManager.isLike(statusId, new FitLeanCloudManagerCallback.StatusLikeCallBack<FitUser>() {
            @Override
            public void onStatusResult(boolean isSend) {
                // collect_white marks a liked status and collect_wrie an unliked one, which
                // matches the toggle in sendLikes.
                if (isSend) {
                    sendLike.setBackground(getResources().getDrawable(R.drawable.collect_white));
                    isLike = true;
                } else {
                    sendLike.setBackground(getResources().getDrawable(R.drawable.collect_wrie));
                    isLike = false;
                }
                // Counts down for the like state. The status fetch does the same for the counts.
                pendingLoads--;
            }
        });

    }

    private void initCache() {
    }

    private void getStatus() {
        FitLeanCloudManager.getAVStatus(statusId, new FitLeanCloudManagerCallback.StatusCallBack<FitUser>() {
            @Override
            public void onStatusResult(Map<String, Object> data, AVException e) {
                // On error the labels keep their layout text and pendingLoads stays above zero, so
                // like taps keep being ignored.
                if (e != null) {
                    return;
                }
                textViewUserName.setText(data.get("username").toString());
                textViewContent.setText(data.get("message").toString());
                textDate.setText(DateTools.formatDate((Date) data.get("createdAt")));

                // The casts need the map to hold Integer values for both counts.
                commentCount = (int) data.get("commentscount");
                likeCount = (int) data.get("likescount");
                // A zero count shows as a single space, and any other value shows as its digits,
                // for example 3 becomes "3".
                if (commentCount == 0) {
                    textComment.setText(" ");
                } else {
                    textComment.setText("" + commentCount);
                }
                if (likeCount == 0) {
                    textLike.setText(" ");
                } else {
                    textLike.setText("" + likeCount);
                }
                // Marks the count as known, so a like tap can change it from a real starting
                // value.
                pendingLoads--;
            }
        });


    }

    private void goToComments() {
        textCommentClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The status id is passed under the key "statusId", unlike the "obid" key this
                // screen reads.
                intent.putExtra("statusId", statusId);
                intent.setClass(StatusActivity.this, CommentActivity.class);
                startActivity(intent);

            }
        });

    }


    /**
     * Toggles the like locally without waiting for the server, once the like state and the count
     * have arrived. The count label is always rewritten here, so after toggling it shows "0"
     * rather than the blank used on first load.
     */
    private void sendLikes() {
        sendLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While pendingLoads is 1 or 2, either isLike or likeCount may still be its
                // default, so the tap does nothing.
                if (pendingLoads > 0) {
                    return;
                }
                if (isLike) {
                    // For example, if isLike is true and likeCount is 5, the tap removes the like,
                    // sets the unliked background and shows "4".
                    FitLeanCloudManager.delLike(statusId);
                    sendLike.setBackground(getResources().getDrawable(R.drawable.collect_wrie));
                    likeCount--;
                    textLike.setText("" + likeCount);
                    isLike = false;
                } else {
                    // For example, if isLike is false and likeCount is 0, the tap adds a like and
                    // shows "1". A second tap shows "0", not a blank.
                    FitLeanCloudManager.sendLike(statusId);
                    sendLike.setBackground(getResources().getDrawable(R.drawable.collect_white));
                    likeCount++;
                    textLike.setText("" + likeCount);
                    isLike = true;

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
