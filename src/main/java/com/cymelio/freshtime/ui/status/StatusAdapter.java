/*
 * Feeds a list view of statuses from a JSONArray of row objects. The list given to the constructor
 * is converted in one step. updateArrayList fetches statuses older than a date, copies eleven
 * fields of each into a new row, appends it and redraws. getLastUpdate and getLastLoad read the
 * date of the first and last row, so a caller can refresh or page from them. getView binds one
 * row, using a Fresco postprocessor that darkens the status image and draws a filter bitmap over
 * it. friendly_time turns a row's date string into a relative label.
 */
package com.cymelio.freshtime.ui.status;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitLeanCloudManager;
import cn.daltetor.fitdata.datamanager.FitLeanCloudManagerCallback;
import cn.daltetor.fitdata.fituser.FitUser;

import com.avos.avoscloud.AVException;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cymelio.freshtime.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Feed adapter. Rows are JSON objects made from the list it is given and extended by
 * updateArrayList.
 */
public class StatusAdapter extends BaseAdapter {
    /**
     * Row i of the list is array.getJSONObject(i). New rows are only ever appended at the end.
     */
    private JSONArray array;
    private Context context;
    /**
     * Set only by MyStatusAsyncTask when it refreshes, from the first row's date.
     */
    private Date lastUpdate;

    public StatusAdapter(List<Map<String, Object>> mData, Context context) {
        this.context = context;
        initData(mData);
    }

    private void initData(List<Map<String, Object>> mData) {
        // Each map in mData becomes one row object keyed by the map's keys, so getView expects the
        // same key names as updateArrayList writes.
        array = JSONArray.fromObject(mData);

    }

    public void updateArrayList(Date lastLoadMoreDate) {
        // Asks for statuses loaded after lastLoadMoreDate, usually the value from getLastLoad.
        FitLeanCloudManager.loadMoreAVStatus(lastLoadMoreDate, new FitLeanCloudManagerCallback.StatusListCallBack<FitUser>() {
            @Override
            public void onStatusResult(List<Map<String, Object>> list, AVException e) {
                // On error the list is left unchanged and no redraw happens.
                if (e==null){
                    // Copies only the eleven keys getView and the callers read, keeping their
                    // names.
                    for (int i=0;i<list.size();i++){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("imgurl",list.get(i).get("imgurl"));
                        jsonObject.put("text",list.get(i).get("text"));
                        jsonObject.put("address",list.get(i).get("address"));
                        jsonObject.put("date",list.get(i).get("date"));
                        jsonObject.put("statusid",list.get(i).get("statusid"));
                        jsonObject.put("obid",list.get(i).get("obid"));
                        jsonObject.put("commentcount",list.get(i).get("commentcount"));
                        jsonObject.put("likecount",list.get(i).get("likecount"));
                        jsonObject.put("userid",list.get(i).get("userid"));
                        jsonObject.put("headimageurl",list.get(i).get("headimageurl"));
                        jsonObject.put("username",list.get(i).get("username"));
                        Log.d("wei",jsonObject.toString());
                        // Appended in the order the callback lists them, after all existing rows.
                        array.add(jsonObject);
                    }
                    // One redraw after the whole batch, not one per row.
                    notifyDataSetChanged();
                }

            }
        });

    }
    public Date getLastUpdate(){
        // Reads row 0, so the list must have at least one row. Its "date" string is parsed by
        // DateTools.
        return DateTools.StringToDate(array.getJSONObject(0).get("date").toString());
    }
    public Date getLastLoad(){
        // Reads the last row, which after a load more is the last status appended.
        return DateTools.StringToDate(array.getJSONObject(array.size()-1).get("date").toString());
    }

    public void updateStatus() {
    }

    public class MyStatusAsyncTask extends AsyncTask {
        /**
         * Set from the constructor argument: true refreshes the cache before sleeping, false only
         * sleeps.
         */
        private boolean refresh;
        public MyStatusAsyncTask(boolean isRefresh) {
            if (isRefresh){
                refresh = true;
            }else {
                refresh = false;
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            if (refresh){
                // Runs on the task's background thread, so it reads row 0 of array there.
                lastUpdate = getLastUpdate();
                FitLeanCloudManager.updateStatusToCache(lastUpdate,context);
            }
            try {
                // Holds the task for about one second whether or not a refresh ran, and an
                // interrupt just ends the wait early.
                Thread.sleep(1000);
            } catch (Exception e) {
                // do nothing
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }


    @Override
    public int getCount() {
        // The value is the number of rows, and 0 if array is null.
        return (array != null) ? array.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StatusViewHolder holder;
        // A recycled row reuses the views its holder found, so each field below must be set or
        // cleared on every call.
        if (convertView == null) {
            holder = new StatusViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_status, null);
            holder.userName = (TextView) convertView.findViewById(R.id.username);
            holder.time = (TextView) convertView.findViewById(R.id.local_time);
            holder.findText = (TextView) convertView.findViewById(R.id.find_text);
            holder.findImage = (SimpleDraweeView) convertView.findViewById(R.id.find_image);
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.my_head_img);
            holder.commentCount = (TextView) convertView.findViewById(R.id.comment_num);
            holder.likeCount = (TextView) convertView.findViewById(R.id.stats_prais_num);
            holder.address = (TextView) convertView.findViewById(R.id.loc_text);
            convertView.setTag(holder);
        } else {
            holder = (StatusViewHolder) convertView.getTag();
        }
        // Only rows with an "imgurl" get the processed image. Others clear the view so a recycled
        // row shows no old picture.
        if (array.getJSONObject(position).get("imgurl") != null) {
            RelativeLayout.LayoutParams para;
            para = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1200);
            para.setMargins(10, 10, 10, 10);
            // Fresco decodes the image down to about 500 by 500 before the postprocessor runs.
            int width = 500;
            int height = 500;
            holder.imageUrl = array.getJSONObject(position).get("imgurl").toString();
            // Final copy so the postprocessor's cache key can use this row's URL.
            final String iUrl = holder.imageUrl;
            Uri uri = Uri.parse(holder.imageUrl);
            BasePostprocessor basePostprocessor = new BasePostprocessor() {
                private int myParameter;

                @Override
                public String getName() {
                    return super.getName();
                }

                @Override
                public void process(Bitmap bitmap) {


                    // Decodes the filter drawable on each call to process.
                    Bitmap bitmapFilter = BitmapFactory.decodeResource(context.getResources(), R.drawable.whitefilter);

                    // Works on a copy. The result is written back into bitmap below, which is the
                    // one Fresco shows.
                    Bitmap bitmapMine = Bitmap.createBitmap(bitmap);
                    Canvas canvas = new Canvas(bitmapMine);

                    Paint paint = new Paint();
                    int w=bitmap.getWidth();
                    int h=bitmap.getHeight();
                    int w_2=bitmap.getWidth();
                    int h_2=bitmap.getHeight();
                    // A default Paint is black, so alpha 125 of 255 lays a roughly half-opaque
                    // black layer over the whole image.
                    paint.setAlpha(125);
                    canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
                    //以上为覆盖透明色

                    Paint paint2 = new Paint();
                    // w_2 and h_2 equal w and h, so both offsets are 0 and the filter is drawn at
                    // the top-left corner.
                    canvas.drawBitmap(bitmapFilter, Math.abs(w-w_2)/2, Math.abs(h-h_2)/2, paint2);
                    //以上为覆盖水印图片
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    canvas.restore();
                    // Copies every pixel of the processed copy back into bitmap, because the
                    // postprocessor must change the bitmap it was handed.
                    for (int x = 0; x < bitmap.getWidth(); x++) {
                        for (int y = 0; y < bitmap.getHeight(); y++) {
                            bitmap.setPixel(x, y, bitmapMine.getPixel(x, y));
                        }
                    }
                    //以上为将Paint处理的bitmap返回给原bitmap以实现效果


                }

                @Override
                public CacheKey getPostprocessorCacheKey() {
                    Log.d("wei", "cache");
                    // Keys the processed result by image URL, so rows with the same URL can share
                    // one cached result.
                    return new SimpleCacheKey(iUrl);
                }
            };
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(width, height))
                    .setPostprocessor(basePostprocessor)
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setAutoPlayAnimations(true)
                    .build();
            holder.findImage.setController(controller);
        } else {
            holder.imageUrl = null;
            // Clears the image view for a row with no photo.
            holder.findImage.setImageURI((Uri) null);
        }
        if (array.getJSONObject(position).get("headimageurl") != null) {
            holder.headImageUrl = array.getJSONObject(position).get("headimageurl").toString();
            Uri uri = Uri.parse(holder.headImageUrl);
            holder.headImage.setImageURI(uri);
        } else {
            holder.headImageUrl = null;
            // The head image view is cleared the same way when a row has no head image URL.
            holder.headImage.setImageURI((Uri) null);
        }
        // The date string must match "yyyy-MM-dd HH:mm:ss". Otherwise the row shows "Unknown".
        String date = friendly_time(array.getJSONObject(position).get("date").toString());
        holder.userName.setText(array.getJSONObject(position).get("username").toString());
        holder.time.setText(date);
        if (array.getJSONObject(position).get("text") == null) {
            holder.findText.setText(" ");
        } else {
            holder.findText.setText(array.getJSONObject(position).get("text").toString());
        }
        // These fields are read with toString, so each row needs a non-null address, statusid and
        // obid.
        holder.addressText = array.getJSONObject(position).get("address").toString();
        holder.statusId = array.getJSONObject(position).get("statusid").toString();
        holder.obId = array.getJSONObject(position).get("obid").toString();
        holder.address.setText(holder.addressText);
        // The casts need Integer values. A count of zero shows as a single space, as on the detail
        // screen.
        int commentCount = (int) array.getJSONObject(position).get("commentcount");
        int likeCount = (int) array.getJSONObject(position).get("likecount");
        if (commentCount == 0) {
            holder.commentCount.setText(" ");
        } else {
            holder.commentCount.setText("" + commentCount);
        }
        if (likeCount == 0) {
            holder.likeCount.setText(" ");
        } else {
            holder.likeCount.setText("" + likeCount);
        }

        return convertView;
    }


    /**
     * Parses sdate and labels it by age: a date on today's calendar day gets minutes or hours ago,
     * and older dates get yesterday, the day before, N days ago or the full date.
     */
    public static String friendly_time(String sdate) {
        Date time = toDate(sdate);

        if (time == null) {
            return "Unknown";
        }
        String ftime = "";
        Calendar cal = Calendar.getInstance();

        String curDate = DateTools.formatDateUnTime(cal.getTime());
        String paramDate = DateTools.formatDateUnTime(time);
        // Compares calendar-day strings from DateTools for now and for the given time.
        if (curDate.equals(paramDate)) {
            // Whole hours elapsed. For example, 90 minutes gives 1 and "1小时前", and 30 seconds
            // gives 0, so the minute count is raised to 1, giving "1分钟前".
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                ftime = Math.max(
                        (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                        + "分钟前";
            else
                ftime = hour + "小时前";
            return ftime;
        }

        // Divides by 86400000 to get whole days since the epoch in UTC. A different local date can
        // still give days == 0, which repeats the hour and minute labels.
        long lt = time.getTime() / 86400000;
        long ct = cal.getTimeInMillis() / 86400000;
        // For example, a time two UTC days back gives 2 and "前天". Values from 3 to 10 give "N天前",
        // and a negative value leaves ftime as "".
        int days = (int) (ct - lt);
        if (days == 0) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                ftime = Math.max(
                        (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                        + "分钟前";
            else
                ftime = hour + "小时前";
        } else if (days == 1) {
            ftime = "昨天";
        } else if (days == 2) {
            ftime = "前天";
        } else if (days > 2 && days <= 10) {
            ftime = days + "天前";
        } else if (days > 10) {
            // After 10 days the full "yyyy-MM-dd HH:mm:ss" text of the time is shown.
            ftime = dateFormatter.get().format(time);
        }
        return ftime;
    }

    public static Date toDate(String sdate) {
        try {
            // Returns null instead of throwing when sdate does not match the pattern.
            return dateFormatter.get().parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * SimpleDateFormat keeps parse state, so each thread gets its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatter = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    public Bitmap Bytes2Bitmap(byte[] b) {
        // An empty array returns null without decoding. Otherwise decodeByteArray is used, which
        // also returns null for bytes it cannot decode.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }

        return null;
    }
}
