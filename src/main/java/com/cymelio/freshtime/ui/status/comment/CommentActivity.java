/*
 * Shows the comments of one status and lets the user post a new one. The status id comes from the
 * "statusId" intent extra, the comments are fetched once, and the adapter is built in the fetch
 * callback. Pressing the keyboard's send action posts the typed text for that status, and every
 * editor action clears the field.
 */
package com.cymelio.freshtime.ui.status.comment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.daltetor.comm.StringTools;
import cn.daltetor.fitdata.datamanager.FitLeanCloudManager;
import cn.daltetor.fitdata.datamanager.FitLeanCloudManagerCallback;
import cn.daltetor.fitdata.fituser.FitUser;

import com.avos.avoscloud.AVException;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;
import com.cymelio.freshtime.view.mylistview.MyListView;

import java.util.List;
import java.util.Map;

public class CommentActivity extends BaseTitileActivity {

    private EditText editTextComment; //获取指定的EditText
    private String statusId;
    private CommentAdapter commentAdapter;
    private MyListView myCommentList;
    private List<Map<String,Object>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // creation runs.
        layoutResID = R.layout.layout_status_comment;
        super.onCreate(savedInstanceState);
        setTitileBarColor(R.color.colorLoginBack);
        setTitleBackButtonImage(getResources().getDrawable(R.drawable.freshtime_icon_back_white));
        initComment();
    }

    private void initComment(){
        statusId = getIntent().getStringExtra("statusId");
        myCommentList = (MyListView)findViewById(R.id.comment_list);
        // The adapter is created only when the callback returns, so the list stays empty until
        // then; the returned list is used as it is.
        FitLeanCloudManager.getStatusComment(statusId,new FitLeanCloudManagerCallback.CommentListCallBack<FitUser>() {
            @Override
            public void onCommentResult(List<Map<String, Object>> lists, AVException e) {
                commentAdapter = new CommentAdapter(lists,CommentActivity.this);
                myCommentList.setAdapter(commentAdapter);
            }
        });

        // Refresh and load-more are accepted but do nothing in this activity.
        myCommentList.setXListViewListener(new MyListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        });


        editTextComment = (EditText) findViewById(R.id.comment_edit);
        editTextComment.setImeOptions(EditorInfo.IME_ACTION_SEND); //将软键盘默认设置成SEND
        //点击键盘右侧搜索按钮或者软键盘回车或sent按钮时触发的动作
        editTextComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            //对不同的导航动作做不同的响应
            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND: //动作标识
                        Log.d("wei", "send");
                        // Only the send action posts; the text is read through StringTools and
                        // tied to the current statusId.
                        FitLeanCloudManager.sendComment(StringTools.getStatusContentFromEditText(editTextComment), statusId);
                        break;
                    default:
                        break;
                }
                Log.d("wei", ""+actionId);
                // The field is cleared after every editor action, including ones that did not
                // send; returning false leaves the event unconsumed so default handling still
                // runs.
                editTextComment.setText("");
                return false;
            }
        });

    }
}
