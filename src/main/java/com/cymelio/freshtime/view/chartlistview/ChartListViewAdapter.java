/*
 * Shows one row per day from the list returned by the default fit data manager. Each row has a
 * date label and, depending on which keys that day's map holds, a swipeable steps card, a sleep
 * card, or both. Rows are reused through the ChartViewHolder kept in the view's tag, so the same
 * two card views stay with a row. On every getView they are detached and put into new
 * SwipeItemView wrappers. Swiping to status 3 opens that day's detail screen, the share button
 * sends the card's chart as a PNG, and each chart is filled by an asynchronous query.
 */
package com.cymelio.freshtime.view.chartlistview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitDataManager;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;
import cn.daltetor.fitdata.datasource.FitDataSource;

import com.cymelio.fitdataview.fitchartview.chart.FitSleepChartView;
import com.cymelio.fitdataview.fitchartview.chart.FitStepsChartView;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.ui.health.card.SleepCard;
import com.cymelio.freshtime.ui.health.card.StepsCard;
import com.cymelio.freshtime.ui.health.share.ShareChartActivity;
import com.cymelio.freshtime.ui.health.sleep.MySleepDataActivity;
import com.cymelio.freshtime.ui.health.steps.MyStepsDataActivity;
import com.cymelio.freshtime.view.layout.SwipeItemView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

//# 		小卡片列表
public class ChartListViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * One map per day: "time" is the date string, and "steps"/"stepsTarget" and
	 * "sleep"/"sleepTarget" are Integers; when "steps" or "sleep" is non-null its target is
	 * unboxed too, so it must then be present.
	 */
	private ArrayList<HashMap<String, Object>> arrayList;

	public ChartListViewAdapter(Context context) {
		this.context = context;
		initData();
	}

	/**
	 * Only swaps the list reference for a new query result; it does not notify the list, and
	 * getCount reads the new size at once.
	 */
	public void initData() {
		arrayList = FitManagerFactory.defaultDataManager().queryFitDataList();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/** Opens the share screen with the chart drawn into a PNG. */
	private void share(View chart) {
		// The bitmap takes the chart's current on-screen size, so a chart not yet laid out (width
		// or height 0) makes createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		// The whole PNG travels as a byte array under the "bitmap" extra; PNG is lossless, so the
		// quality value 100 has no effect.
		context.startActivity(new Intent(context, ShareChartActivity.class).putExtra("bitmap", bytes.toByteArray()));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new swipe wrapper is made on every call; only the row view and its holder are reused.
		SwipeItemView slideViewSteps = new SwipeItemView(context);
		LinearLayout item;
		final ChartViewHolder holder;
		// Read before the null check because it is needed both for the label and for the day-start
		// date given to both chart queries.
		String dateStr = arrayList.get(position).get("time").toString();
		if (convertView == null) {
			holder = new ChartViewHolder();
			// Inflated with no parent, so the row's root layout params from XML are not applied
			// here.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chartview, null);
			holder.stepsCard = new StepsCard(context);
			holder.sleepCard = new SleepCard(context);
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ChartViewHolder) convertView.getTag();
		}
		// A recycled row still holds the swipe views of its last day, and they hold the cards.
		item = (LinearLayout) convertView.findViewById(R.id.item_layout);
		item.removeAllViews();
		// Removing the wrappers alone leaves each card inside an old wrapper; without this step,
		// setContentView would add a view that already has a parent, which Android rejects with
		// IllegalStateException.
		if (holder.stepsCard.getParent() != null) ((ViewGroup) holder.stepsCard.getParent()).removeView(holder.stepsCard);
		if (holder.sleepCard.getParent() != null) ((ViewGroup) holder.sleepCard.getParent()).removeView(holder.sleepCard);
		slideViewSteps.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		holder.dateText.setText(dateStr);

		// The steps block runs only when that day has steps data; a day with only sleep gets no
		// steps wrapper at all.
		if (arrayList.get(position).get("steps") != null) {
			slideViewSteps.setContentView(holder.stepsCard);
			//左右滑动listener
			slideViewSteps.setOnSlideListener(new SwipeItemView.OnSlideListener() {
				@Override
				public void onSlide(View view, int status) {
					Log.d("wei", "weionSlide:" + status);
					//滑动状态为3时进入步数详情页
					if (status == 3) {
						Intent intent = new Intent();
						// The position is captured when the row is bound, but the list is read
						// again when the swipe happens, so after initData the index points into
						// the new list.
						intent.putExtra("time", arrayList.get(position).get("time").toString());
						intent.setClass(context, MyStepsDataActivity.class);
						context.startActivity(intent);
					}
				}
            });
			item.addView(slideViewSteps);
			// Setting a listener marks the wrapper clickable; the handler itself does nothing.
			slideViewSteps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			slideViewSteps.setShareButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Uses the holder's card, which by click time shows whatever day the row was
					// last bound to.
					share(holder.stepsCard.getFitStepsChartView());
				}
			});
			// Both casts unbox Integers; if "stepsTarget" is missing for a day that has steps,
			// this throws NullPointerException.
			int steps = (Integer) arrayList.get(position).get("steps");
			int target = (Integer) arrayList.get(position).get("stepsTarget");
			holder.stepsCard.setStepsText(steps);
			holder.stepsCard.setTargetText(steps, target);
			Log.d("wei", "query:" + dateStr + " StringToDate:"
					+ DateTools.StringToDate(dateStr + " 00:00:00"));
			FitStepsChartView fitStepsChartView = holder.stepsCard.getFitStepsChartView();
			// The chart type gets today's date, while the query below passes the row's own day;
			// the query reads mDateType and mDataType only after this call.
			fitStepsChartView.setChartType(new Date(),
					0,
					0);
			fitStepsChartView.setTouchable(false);
			// The chart itself is passed as the custom params object and cast back in the
			// callback, so the result lands in the chart that asked for it; on a false result the
			// chart keeps whatever it showed before.
			FitManagerFactory
					.defaultDataManager()
					.query(fitStepsChartView,
							DateTools.StringToDate(dateStr + " 00:00:00"),
							fitStepsChartView.mDateType,
							fitStepsChartView.mDataType,
							new FitDataManager.FitQueryCallback() {
								@Override
								public void onQueryResult(boolean result, FitDataSource fitData,
										Object customParamsObject) {
									if (result) {
										((FitStepsChartView) customParamsObject).setData(fitData,
												context);
									}
								}
							});
		}
		// Independent of the steps check, so a day with both data shows two wrappers stacked in
		// the item layout, steps first.
		if (arrayList.get(position).get("sleep") != null) {
			SwipeItemView slideViewSleep = new SwipeItemView(context);
			slideViewSleep.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			slideViewSleep.setContentView(holder.sleepCard);
			slideViewSleep.setOnSlideListener(new SwipeItemView.OnSlideListener() {
				@Override
				public void onSlide(View view, int status) {
					Log.d("wei", "onSlide");
					if (status == 3) {
						Log.d("wei", "sleepView:" + arrayList.get(position).get("time").toString());
						Intent intent = new Intent();
						intent.putExtra("time", arrayList.get(position).get("time").toString());
						intent.setClass(context, MySleepDataActivity.class);
						context.startActivity(intent);
					}
				}
			});
			item.addView(slideViewSleep);
			slideViewSleep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			// Same unboxing rule as for steps: a present "sleep" key with no "sleepTarget" throws
			// NullPointerException.
			int sleep = (Integer) arrayList.get(position).get("sleep");
			int sleepTarget = (Integer) arrayList.get(position).get("sleepTarget");
			Log.d("wei", "sleepcount:" + sleepTarget);
			holder.sleepCard.setSleepText(sleep);
			holder.sleepCard.setTargetText(sleep, sleepTarget);
			slideViewSleep.setShareButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					share(holder.sleepCard.getFitSleepChartView());
				}
			});
			// This chart is found by id inside the sleep card, while the share button uses the
			// card's getter.
			FitSleepChartView fitSleepChartView = (FitSleepChartView) holder.sleepCard.findViewById(R.id.basesleepchartview);
			fitSleepChartView.setChartType(new Date(),
					0,
					2);
			fitSleepChartView.setTouchable(false);
			FitManagerFactory
					.defaultDataManager()
					.query(fitSleepChartView,
							DateTools.StringToDate(dateStr + " 00:00:00"),
							fitSleepChartView.mDateType,
							fitSleepChartView.mDataType,
							new FitDataManager.FitQueryCallback() {
								@Override
								public void onQueryResult(boolean result, FitDataSource fitData,
										Object customParamsObject) {
									if (result) {
										Log.d("wei", "sleepdataww");
										((FitSleepChartView) customParamsObject).setData(fitData,
												context);
									}
								}
							});
		}
		// The item layout now holds zero, one or two swipe wrappers, depending on which keys are
		// present.
		return convertView;
	}
}
