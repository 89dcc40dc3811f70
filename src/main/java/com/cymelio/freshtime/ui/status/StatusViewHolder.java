/*
 * Holds one status row's views along with the post's ids, image URLs and address text;
 * StatusFragment reads obId, imageUrl, headImageUrl and addressText from a row's tag to open the
 * detail screen.
 */
package com.cymelio.freshtime.ui.status;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class StatusViewHolder {
    public TextView findText;
    public SimpleDraweeView headImage;
    public SimpleDraweeView findImage;
    public TextView commentCount;
    public TextView likeCount;
    public TextView address;
    public TextView userName;
    public TextView time;
    public String obId;
    public String headImageUrl;
    public String imageUrl;
    public String statusId;
    public String addressText;
    public ImageView headImg;
    public ImageView imageView;
}
