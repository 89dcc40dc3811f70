/*
 * Shows one fitness chart per date in a swipeable pager, with arrow buttons and a date label above
 * it. setFitChartPanelType builds the adapter, which fetches the date list from the data manager
 * into mDate, and installs a page listener that reads the same list. Each page creates a chart
 * view and asks the data manager to fill it through a query callback. Selecting a page rewrites
 * the label as a day or week range and passes that date's summary map to ChangeViewCallback.
 */
package com.cymelio.fitdataview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.FitData;
import cn.daltetor.fitdata.datamanager.FitDataManager;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;
import cn.daltetor.fitdata.datasource.FitDataSource;

import com.cymelio.fitdataview.fitchartview.base.FitBaseChartView;
import com.cymelio.fitdataview.fitchartview.chart.FitSleepChartView;
import com.cymelio.fitdataview.fitchartview.chart.FitSleepWeekChartView;
import com.cymelio.fitdataview.fitchartview.chart.FitStepsChartView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 统计图滚动banner列表
 */
public class FitChartPanel extends LinearLayout {

    private ViewPager cycleViewPager;
    private FitChartPanelAdapter fitChartPanelAdapter;
    private ImageView buttonLeft, buttonRight;
    private TextView textViewDate, textView;
    /**
     * Holds the chart view built most recently, either by setFitChartPanelType or by the adapter
     * for a new page; the query callback reads this field when it fires.
     */
    private FitBaseChartView fitBaseChartView;
    private FitStepsChartView fitStepsChartView;
    private String dateText;
    private boolean left = false;
    private boolean right = false;
    private boolean isRight = false;
    private boolean isScrolling = false;
    private int lastValue = -1;
    private int initValue = 0;
    private int currentPos = 0;
    private Calendar calendar;
    /**
     * Dates behind the pager, where page position n shows mDate.get(n). Each new
     * FitChartPanelAdapter assigns it and the page listener reads it.
     */
    private List<Date> mDate;
    private Context context;

    //回调
    private ChangeViewCallback changeViewCallback = null;

    /**
     * initUI gets the context as an argument because the context field is assigned only after
     * initUI returns.
     */
    public FitChartPanel(Context context) {
        super(context);
        initUI(context);
        this.context = context;
    }

    public FitChartPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
        this.context = context;
    }

    public FitChartPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
        this.context = context;
    }

    private void initUI(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);

        // Inflating with attachToRoot true places the layout inside this panel, so the
        // findViewById calls below search its children.
        LayoutInflater.from(context).inflate(ResourceHelper.getLayoutID(context, "fitview_slideview"), this, true);

        calendar = Calendar.getInstance();
        // Both the cached dateText and the label start as today's date.
        dateText = setTextViewDate(calendar);
        textViewDate = (TextView) findViewById(ResourceHelper.getViewID(context, "date"));
        textViewDate.setText(setTextViewDate(calendar));

        //Viewpager
        cycleViewPager = (ViewPager) findViewById(ResourceHelper.getViewID(context, "fit_viewpager"));//页面

        //两个按钮
        buttonLeft = (ImageView) findViewById(ResourceHelper.getViewID(context, "set_left"));
        buttonRight = (ImageView) findViewById(ResourceHelper.getViewID(context, "set_right"));

        buttonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the target index, so pressing left on the first page or right
                // on the last page does nothing.
                int pos = cycleViewPager.getCurrentItem();
                cycleViewPager.setCurrentItem(pos - 1);
            }
        });

        buttonRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = cycleViewPager.getCurrentItem();
                cycleViewPager.setCurrentItem(pos + 1);
            }
        });
    }

    public void setCalendarView(OnClickListener onClickListener) {
        this.textViewDate.setOnClickListener(onClickListener);
    }

    public void setDateText(String text) {
        this.textViewDate.setText(text);

    }

    /**
     * 设置页面适配器
     *
     * @param fitChartPanelAdapter 页面适配器
     */
    public void setFitChartPanelAdapter(PagerAdapter fitChartPanelAdapter) {
        // Installs an outside adapter; only FitChartPanelAdapter refreshes mDate, so mDate keeps
        // its previous contents.
        this.cycleViewPager.setAdapter(fitChartPanelAdapter);
    }

    /**
     * 设置页面监听器
     *
     * @param fitChartPanelListener 页面监听器
     */
    public void setFitChartPanelListener(ViewPager.OnPageChangeListener fitChartPanelListener) {
        // The pager holds a single listener, so this call and setFitChartPanelType replace each
        // other's listener, and the later call wins.
        this.cycleViewPager.setOnPageChangeListener(fitChartPanelListener);
    }

    /**
     * A steps chart is built for any type, but a sleep chart only for DAY or WEEK; other types
     * leave the previous view in fitBaseChartView. The view gets a height of 400 pixels and
     * today's date, but it is not added to this layout here.
     */
    public void setFitChartPanelType(int dataType, int type) {
        switch (dataType) {
            case FitData.STEPS:
                fitBaseChartView = new FitStepsChartView(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 400);
                fitBaseChartView.setLayoutParams(layoutParams);
                fitBaseChartView.setChartType(new Date(), type, dataType);
                break;
            case FitData.SLEEP:
                if (type == FitData.DAY) {
                    fitBaseChartView = new FitSleepChartView(context);
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 400);
                    fitBaseChartView.setLayoutParams(layoutParams1);
                    fitBaseChartView.setChartType(new Date(), type, dataType);
                } else if (type == FitData.WEEK) {
                    fitBaseChartView = new FitSleepWeekChartView(context);
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 400);
                    fitBaseChartView.setLayoutParams(layoutParams1);
                    fitBaseChartView.setChartType(new Date(), type, dataType);
                }
                break;
            default:
                break;
        }

        // Creating the adapter reloads mDate before the pager asks for its count. The listener is
        // attached after the adapter, so it reports only later page selections.
        fitChartPanelAdapter = new FitChartPanelAdapter(type, dataType);
        cycleViewPager.setAdapter(fitChartPanelAdapter);
        cycleViewPager.setOnPageChangeListener(new MyPageChangeListener(type, dataType));
    }

    /**
     * position indexes mDate; moving to a different page fires the listener, which refreshes the
     * label and the callback data.
     */
    public void setCycleViewPagerItem(int position) {
        this.cycleViewPager.setCurrentItem(position);
    }

    /**
     * 判断是否拖至最右
     *
     * @return right
     */
    public boolean getMoveRight() {
        return right;
    }

    /**
     * 判断是否拖至最左
     *
     * @return left
     */
    public boolean getMoveLeft() {
        return left;
    }

    /**
     * 手势接口
     *
     * @param changeViewCallback 设置值
     */
    public void setChangeViewCallback(ChangeViewCallback changeViewCallback) {
        this.changeViewCallback = changeViewCallback;
    }


    /**
     * Builds the day label rather than setting it: the year, month and day numbers, each followed
     * by its fitview string. MONTH is zero-based, so January, value 0, prints as 1.
     */
    private String setTextViewDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dateText = year + getResources().getString(R.string.fitview_year)
                + month + getResources().getString(R.string.fitview_month)
                + day + getResources().getString(R.string.fitview_day);
        return dateText;
    }

    /**
     * Date.getYear counts from 1900, while getMonth counts from 0 just as Calendar.set expects, so
     * only the year needs an offset. The calendar keeps its time of day, and the pager does not
     * move.
     */
    public void setCalendar(String date) {
        Date d = DateTools.StringToDate(date);
        calendar.set(d.getYear() + 1900, d.getMonth(), d.getDate());
        textViewDate.setText(setTextViewDate(calendar));
    }

    /**
     * Moves the calendar to the parsed date and shows the span from DateTools' first to last day
     * of that week as month-day pairs joined by a dash, with each month raised by one from Date's
     * zero base.
     */
    public void setWeekCalendar(String date) {
        Date d = DateTools.StringToDate(date);
        calendar.setTime(d);
        Date firstWeekDay = DateTools.getFirstDayOfWeek(calendar.getTime());
        Date endWeekDay = DateTools.getLastDayOfWeek(calendar.getTime());

        int monthFirst = firstWeekDay.getMonth() + 1;
        int dayFirst = firstWeekDay.getDate();
        int monthEnd = endWeekDay.getMonth() + 1;
        int dayEnd = endWeekDay.getDate();
        String dateTextWeek = monthFirst + getResources().getString(R.string.fitview_month)
                + dayFirst + getResources().getString(R.string.fitview_day)
                + "-"
                + monthEnd + getResources().getString(R.string.fitview_month)
                + dayEnd + getResources().getString(R.string.fitview_day);
        textViewDate.setText(dateTextWeek);
    }


    /**
     * banner滚动适配器
     */
    public class FitChartPanelAdapter extends PagerAdapter {
        private int dateType;
        private int dataType;

        /**
         * Overwrites the panel's mDate, so building an adapter also changes what the page listener
         * reads; getCount then gives one page per date.
         */
        public FitChartPanelAdapter(int type, int dataType) {
            this.dateType = type;
            this.dataType = dataType;
            mDate = FitManagerFactory.defaultDataManager().dateList(type, dataType);
        }

        @Override
        public int getCount() {
            return mDate.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the chart view itself as the page key, so comparing
            // identities is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Builds a new chart view for each page, chosen the same way as in
            // setFitChartPanelType, and it replaces the shared field before the query below.
            switch (dataType) {
                case FitData.STEPS:
                    fitBaseChartView = new FitStepsChartView(context);
                    break;
                case FitData.SLEEP:
                    if (this.dateType == FitData.DAY)
                        fitBaseChartView = new FitSleepChartView(context);
                    else if (this.dateType == FitData.WEEK) {
                        fitBaseChartView = new FitSleepWeekChartView(context);
                    }
                    break;
                default:
                    break;
            }

            //计划加载数据

            fitBaseChartView.setChartType(new Date(), this.dateType, this.dataType);

            // setChartType above filled mDateType and mDataType, which the query reads along with
            // this page's date. The callback sets data only on success, so a failed query leaves
            // the chart without data.
            FitManagerFactory.defaultDataManager().query(fitBaseChartView, mDate.get(position), fitBaseChartView.mDateType,
                    fitBaseChartView.mDataType, new FitDataManager.FitQueryCallback() {
                        @Override
                        public void onQueryResult(boolean success, FitDataSource fitDataSource, Object resultObject) {
                            if (success) {
                                fitBaseChartView.setData(fitDataSource, context);
                            }
                        }
                    });

            // The view is attached to the pager and returned as the key that destroyItem later
            // removes.
            container.addView(fitBaseChartView);
            return fitBaseChartView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    //页面滚动事件监听
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        int dateType;
        int dataType;

        public MyPageChangeListener(int dateType, int dataType) {
            this.dateType = dateType;
            this.dataType = dataType;
        }

        @Override
        public void onPageScrollStateChanged(int status) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A local Calendar hides the panel's field, so selecting a page does not change what
            // setCalendar last stored.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate.get(position));

            // Day mode shows one date and, only when a callback is set, fetches steps data through
            // stepsMap and any other data through sleepMap.
            if (dateType == FitData.DAY) {
                textViewDate.setText(setTextViewDate(calendar));
                if (changeViewCallback != null) {
                    DateTools.formatDateUnTime(mDate.get(position));
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if (dataType == FitData.STEPS) {
                        map = FitManagerFactory.defaultDataManager().stepsMap(mDate.get(position));
                    } else if (dateType == FitData.DAY) {
                        map = FitManagerFactory.defaultDataManager().sleepMap(mDate.get(position));
                    } else {
                        map = FitManagerFactory.defaultDataManager().sleepMapWeek(mDate.get(position));
                    }
                    changeViewCallback.getData(map);
                }
            } else if (dateType == FitData.WEEK) {

                // Week mode labels the page with its week span, computed as in setWeekCalendar,
                // and fetches the week summary even when no callback is set.
                Date firstWeekDay = DateTools.getFirstDayOfWeek(calendar.getTime());
                Date endWeekDay = DateTools.getLastDayOfWeek(calendar.getTime());

                int monthFirst = firstWeekDay.getMonth() + 1;
                int dayFirst = firstWeekDay.getDate();
                int monthEnd = endWeekDay.getMonth() + 1;
                int dayEnd = endWeekDay.getDate();
                String dateTextWeek = monthFirst + getResources().getString(R.string.fitview_month)
                        + dayFirst + getResources().getString(R.string.fitview_day)
                        + "-"
                        + monthEnd + getResources().getString(R.string.fitview_month)
                        + dayEnd + getResources().getString(R.string.fitview_day);
                textViewDate.setText(dateTextWeek);
                HashMap<String, Object> map = new HashMap<String, Object>();
                if (dataType == FitData.STEPS) {
                    map = FitManagerFactory.defaultDataManager().stepsMapWeek(mDate.get(position));
                } else {
                    map = FitManagerFactory.defaultDataManager().sleepMapWeek(mDate.get(position));
                }
                if (changeViewCallback != null) {
                    changeViewCallback.getData(map);
                }
            }


        }
    }

    //手势接口
    public interface ChangeViewCallback {
        public void changeView(boolean left, boolean right);

        public void getCurrentPageIndex(int index);

        /**
         * Receives the summary map for the selected page from onPageSelected in both day and week
         * mode.
         */
        public void getData(HashMap<String, Object> map);
    }


}
