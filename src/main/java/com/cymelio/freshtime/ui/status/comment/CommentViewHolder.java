/*
 * Caches one comment row's views so CommentAdapter can rebind recycled rows without lookups.
 */
package com.cymelio.freshtime.ui.status.comment;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class CommentViewHolder {
    public TextView userName;
    public TextView commentText;
    public TextView commentTime;
    public SimpleDraweeView headImg;
}
