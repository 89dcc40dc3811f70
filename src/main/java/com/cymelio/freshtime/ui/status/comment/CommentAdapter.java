/*
 * Binds a list of comment maps to rows and turns each comment's timestamp into a relative Chinese
 * label. getView reuses rows through CommentViewHolder tags and reads "headimage", "username",
 * "commenttext" and "commenttime" from each map. friendly_time parses the timestamp with toDate,
 * then picks minutes, hours, yesterday, the day before, a day count or the full date, depending on
 * how far back it lies.
 */
package com.cymelio.freshtime.ui.status.comment;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cymelio.freshtime.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {
    public List<Map<String, Object>> mData;
    private Context context;
    public CommentAdapter(List<Map<String, Object>> data, Context context) {
        mData = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a null fetch result shows no rows.
        return mData != null? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Items and ids are not exposed; rows are bound straight from mData by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comments,null);
            holder.headImg = (SimpleDraweeView)convertView.findViewById(R.id.comment_head_img);
            holder.userName = (TextView)convertView.findViewById(R.id.comment_username);
            holder.commentText = (TextView)convertView.findViewById(R.id.comment_text);
            holder.commentTime = (TextView)convertView.findViewById(R.id.time_date);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        // Head image and user name are cleared when absent, so a recycled row shows none of the
        // previous comment's.
        if (mData.get(position).get("headimage")!= null){
            holder.headImg.setImageURI(Uri.parse(mData.get(position).get("headimage").toString()));
        } else {
            holder.headImg.setImageURI((Uri) null);
        }
        if (mData.get(position).get("username")!= null){
            holder.userName.setText(mData.get(position).get("username").toString());
        } else {
            holder.userName.setText("");
        }
        // Every map must hold commenttext and commenttime, since toString is called on them
        // directly.
        holder.commentText.setText(mData.get(position).get("commenttext").toString());
        String date = friendly_time(mData.get(position).get("commenttime").toString());
        holder.commentTime.setText(date);

        return convertView;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance for parsing and
     * formatting.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    public static String friendly_time(String sdate) {
        Date time = toDate(sdate);
        String ftime = "";
        if(time == null)  return "Unknown";
        Calendar cal = Calendar.getInstance();
        String curDate = DateTools.formatDateUnTime(cal.getTime());
        String paramDate = DateTools.formatDateUnTime(time);
        // Same calendar day: whole hours elapsed, or whole minutes with a floor of one. For
        // example, 30 seconds ago gives 1分钟前 and 90 minutes ago gives 1小时前.
        if(curDate.equals(paramDate)){
            int hour = (int)((cal.getTimeInMillis() - time.getTime())/3600000);
            if(hour == 0)
                ftime = Math.max((cal.getTimeInMillis() - time.getTime())/60000,1)+"分钟前";
            else
                ftime = hour+"小时前";
            return ftime;
        }
        // Otherwise day counts come from epoch milliseconds divided by a day's length, so the day
        // boundary falls at midnight UTC, not local midnight.
        long lt = time.getTime()/86400000;
        long ct = cal.getTimeInMillis()/86400000;
        int days = (int)(ct - lt);
        // Reached when the local dates differ but the UTC day counts match; it is labelled the
        // same way as the same-day case.
        if(days == 0){
            int hour = (int)((cal.getTimeInMillis() - time.getTime())/3600000);
            if(hour == 0)
                ftime = Math.max((cal.getTimeInMillis() - time.getTime())/60000,1)+"分钟前";
            else
                ftime = hour+"小时前";
        }
        else if(days == 1){
            ftime = "昨天";
        }
        else if(days == 2){
            ftime = "前天";
        }
        else if(days > 2 && days <= 10){
            // Three to ten days back shows the count, so days = 5 gives 5天前.
            ftime = days+"天前";
        }
        else if(days > 10){
            // More than ten days back shows the full timestamp in the same pattern used for
            // parsing.
            ftime = dateFormatter.get().format(time);
        }
        // A negative count, as for a future time, matches no branch and returns the empty string.
        return ftime;
    }

    public static Date toDate(String sdate) {
        Date time = null;
        try {
            // An unparseable string returns null, which friendly_time shows as Unknown.
            time = dateFormatter.get().parse(sdate);
        } catch (ParseException e) {
        }
        return time;
    }
}
