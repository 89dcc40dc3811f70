/*
 * Shows a health tab: a header with the live step count and shortcut icons, above a list of
 * per-day sleep and step cards built from stored data and kept in step with a watch through
 * broadcasts. initView builds everything once and registers broadcastReceiver, which onDestroy
 * unregisters. The receiver updates and stores the step count on watch actions, and on history
 * completion starts SyncHistoryDataThread. That thread rebuilds the day list off the main thread
 * and hands the merge and a fresh adapter back through handlerData. The inner FitDataAdapter reads
 * the same dataList object as the fragment, so its contents drive both the cards and their sticky
 * date headers.
 */
package com.cymelio.freshtime.ui.health;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitDataManager;
import cn.daltetor.fitdata.datasource.FitDataSource;
import cn.daltetor.fitdata.fituser.FitUser;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.fitdataview.fitchartview.chart.FitSleepChartView;
import com.cymelio.fitdataview.fitchartview.chart.FitStepsChartView;
import com.cymelio.fitdataview.fitshowview.layout.CircleLayout;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.basefragment.BaseFragment;
import com.cymelio.freshtime.ui.health.sleep.MySleepDataActivity;
import com.cymelio.freshtime.ui.health.steps.MyStepsDataActivity;
import com.cymelio.freshtime.ui.me.alarm.MyAlarmListActivity;
import com.cymelio.freshtime.ui.me.mysetting.DividerItemDecoration;
import com.cymelio.freshtime.ui.me.mysetting.StickyHeaderAdapter;
import com.cymelio.freshtime.ui.me.mysetting.StickyHeaderDecoration;
import com.cymelio.freshtime.view.layout.MyCardView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment that also receives EasyPermissions results for the camera shortcut; most of its state
 * lives in fields shared by the main thread, the broadcast receiver and SyncHistoryDataThread.
 */
public class HealthDemoFragment extends BaseFragment
        implements EasyPermissions.PermissionCallbacks
{
    /**
     * Root view kept across onCreateView calls; while it is non-null, onCreateView returns it
     * without inflating or calling initView, so initView's setup, including receiver registration,
     * runs at most once per fragment instance.
     */
    private View view;

    private static final String TAG = "HealthDemoFragment";

    private static final int RC_CAMERA_PERM = 123;


    private RecyclerView mRecyclerView;
    private LinearLayoutManager manager;
    /**
     * One map per card, keyed by strings: "type" is 1 for sleep or 2 for steps, "commonTime" is
     * the day string used for headers and click extras, plus either the sleep or the step fields.
     * The adapter holds this same list object.
     */
    private List<HashMap<String,Object>> dataList;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerViewHeader header;

    private RunViewPager runViewPager;

    private UikiWatch uikiWatch;

    /**
     * Latest live step count; restored from FitUser in initView and overwritten by each steps
     * broadcast.
     */
    private int steps =0;

    private StickyHeaderDecoration decor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //防止切换时重新加载
        if(view==null)
        {
            // Inflated with a null parent, so layout params from the container are not applied to
            // the root.
            view = inflater.inflate(R.layout.layout_health_demo_tab, null);
            //控件的初始化
            initView();
        }

        return view;
    }

    /**
     * Replaced by SyncHistoryDataThread when the history list grows; handlerData message 1
     * installs whichever instance this field holds at that moment.
     */
    private FitDataAdapter fitDataAdapter;

    private MyCardView myCardView;

    private ImageView buttonCamera,buttonAlarm;
    /**
     * Order matters here: initData must fill dataList before the adapter is built and card
     * visibility is chosen, and the header must be attached before its view pager and icons are
     * looked up.
     */
    private void initView()
    {
        uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();

        // With Bluetooth on, a data scan starts at once if a watch is known; with Bluetooth off
        // the adapter is only asked to turn on and no scan starts here. A device without Bluetooth
        // skips both.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter!=null)
        {
            if(mBluetoothAdapter.isEnabled())
            {
                if(uikiWatch!=null)
                {
                    uikiWatch.startDataScan();
                }
            }
            else
            {
                mBluetoothAdapter.enable();
            }
        }


        mRecyclerView = (RecyclerView) view.findViewById(R.id.data_rc_view);
        dataList = new ArrayList<>();

        myCardView = (MyCardView) view.findViewById(R.id.cardview_boot);

        // A failure while reading stored data is printed and leaves dataList with whatever was
        // added before it, so the screen still builds.
        try
        {
            //初始化信息
            initData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The MyCardView placeholder shows only when there are no day cards to list.
        if(dataList.size()==0)
        {
            myCardView.setVisibility(View.VISIBLE);
        }

        else
        {
            myCardView.setVisibility(View.GONE);
        }

        //获取适配器
        fitDataAdapter = new FitDataAdapter(dataList,getContext());
        //获取列表布局
        manager = new LinearLayoutManager(getContext());
        //列表设置管理器
        mRecyclerView.setLayoutManager(manager);
        //设置列表适配器
        mRecyclerView.setAdapter(fitDataAdapter);

        // The sticky header decoration asks the adapter for header ids and header views, so it
        // must wrap the same adapter instance that is set on the list.
        decor = new StickyHeaderDecoration(fitDataAdapter);

        //添加列表分割线
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(),1,10));

        // Inserted at index 1, after the divider added just above, so headers are drawn after the
        // dividers.
        mRecyclerView.addItemDecoration(decor,1);

        //设置列表和列表已经收到的事件
        fitDataAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                Log.d(TAG, "onItemClick:" + position);

                // The cast expects every map to carry an Integer "type"; 1 opens the sleep detail
                // screen and 2 the steps detail screen, both with the day string as the "time"
                // extra. Any other type does nothing.
                int type = (int)dataList.get(position).get("type");

                String timeStr = dataList.get(position).get("commonTime").toString();

                if(type==1)
                {
                    Intent intent = new Intent();

                    intent.putExtra("time",timeStr);

                    intent.setClass(getContext(), MySleepDataActivity.class);

                    getContext().startActivity(intent);
                }

                else if(type==2)
                {
                    Intent intent = new Intent();

                    intent.putExtra("time",timeStr);

                    intent.setClass(getContext(), MyStepsDataActivity.class);

                    getContext().startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position)
            {
                Log.d(TAG, "onItemLongClick:" + position);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_layout);

        // Pulling to refresh waits one second, clears the spinner, then asks an active watch to
        // send its steps or reconnects an inactive one; with no watch it only clears the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {

                // Created on the main thread, so the delayed runnable also runs there and may
                // touch views.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        swipeRefreshLayout.setRefreshing(false);

                        if(uikiWatch!=null&&uikiWatch.isActive())
                        {
                            uikiWatch.setStepsOutput();

                        }
                        else if(uikiWatch!=null&&!uikiWatch.isActive())
                        {
                            uikiWatch.connect();
                        }

                    }
                }, 1000);

            }
        });

        //设置头添加的布局
        header = RecyclerViewHeader.fromXml(getContext(), R.layout.item_health_header);
        //设置绑定的列表
        header.attachTo(mRecyclerView);

        //找到头添加的布局视图
        runViewPager = (RunViewPager) header.findViewById(R.id.viewpager);

        // The camera and alarm icons live inside the header layout, so they are looked up through
        // header, not through view.
        buttonCamera = (ImageView) header.findViewById(R.id.icon_camera);
        buttonCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                cameraTask();
            }
        });

        buttonAlarm = (ImageView)header.findViewById(R.id.icon_alarm);
        buttonAlarm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The icon's screen location is only logged; the intent does not use it.
                int[] location = new int[2];
                buttonAlarm.getLocationOnScreen(location);

                Log.d(TAG, "buttonAlarm:" + location[0]+" "+location[1]+" "+v.getWidth());

                Intent intent = new Intent();

                intent.setClass(getActivity(), MyAlarmListActivity.class);

                startActivity(intent);
            }
        });

        // Saved steps are kept only if stepsTime falls on the current calendar day. Example: a
        // count of 8000 saved yesterday is reset to 0 and both properties are rewritten with
        // today's time, so the header shows 0 until the watch sends a new count.
        steps = FitUser.currentFitUser.getIntPerperty("realSteps");
        String dateStr = FitUser.currentFitUser.getStringPerperty("stepsTime");
        Date date =  DateTools.StringToDate(dateStr);

        Date date1 = new Date();

        // No stepsTime yet (first start): the stored steps are not known to be today's.
        if(date==null||!DateUtils.isSameDay(date,date1))
        {
            steps = 0;
            FitUser.currentFitUser.setIntProperty("realSteps",steps);
            FitUser.currentFitUser.setStringProperty("stepsTime",DateTools.formatDate(date1));
        }
        //初始化步数显示控件
        runViewPager.setStepsText(steps,  0,0);


        // When the watch is already active it is asked for its steps at once and the header shows
        // the connecting text; the receiver registered next handles the reply, and onDestroy
        // removes that receiver.
        if(uikiWatch!=null&&uikiWatch.isActive())
        {
            uikiWatch.setStepsOutput();
            runViewPager.setConnectText(getString(R.string.connecting_watch));
        }

        //注册观察者
        getContext().registerReceiver(broadcastReceiver,initRecevierIntentFilter());
    }

    /**
     * Handler() with no looper binds to the thread that creates the fragment, normally the main
     * thread, which is how SyncHistoryDataThread gets its view work done there. Messages and
     * posted runnables run in the order they were sent.
     */
    public Handler handlerData = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // what 1 reinstalls fitDataAdapter, which the background thread may have replaced;
            // what 2 shows the connecting text. Other values are ignored.
            if(msg.what==1)
            {
                mRecyclerView.setAdapter(fitDataAdapter);
            }

            else if(msg.what==2)
            {
                runViewPager.setConnectText(getString(R.string.connecting_watch));
            }
        }
    };

    /*
权限管理的接口回调：
1、获取了权限
2、获取权限
3、处理权限结果
* */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // EasyPermissions needs the raw result to call onPermissionsGranted or onPermissionsDenied
        // and, when every asked permission is granted, to rerun the method marked with the
        // matching @AfterPermissionGranted code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(TAG, "onRequestPermissionsResult1111");
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // Shown for any denied request; the camera screen is not opened in that case.
        Toast.makeText(getContext(),getString(R.string.request_camera_storage),Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens FitCameraActivity only when both the camera and storage write permissions are held;
     * otherwise it asks for them with a rationale string, and after a full grant EasyPermissions
     * calls this method again so the camera opens without a second tap.
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void cameraTask()
    {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (EasyPermissions.hasPermissions(getContext(), perms))
        {

            //拍照
            Intent intent = new Intent();

            intent.setClass(getActivity(),FitCameraActivity.class);

            startActivity(intent);

        }
        else
        {
            // Ask for both permissions
            EasyPermissions.requestPermissions(this,getString(R.string.request_camera_storage),RC_CAMERA_PERM,perms);
        }
    }

    /**
     * Walks the stored range of days backwards, one day per pass, adding a steps card and a sleep
     * card for each day that has records. It appends to dataList without clearing it and runs on
     * the calling thread.
     */
    public void initData()
    {
        // The returned maps are read with casts and toString, so a missing key throws; initView
        // catches that.
        HashMap<String,Object> mapTime = cn.daltetor.fitdata.datamanager.FitManagerFactory.defaultDataManager().startEndTime();

        String dateToday = DateTools.formatDateUnTime(new Date());

        //获取起始时间
        String startTime = mapTime.get("startTime").toString();
        //获取结束时间
        String  endTime= mapTime.get("endTime").toString();

        // The loop moves queryTime back one day at a time and compares strings, so startTime must
        // be the later day and both values must match the formatDateUnTime format. endTime is
        // moved back one day first so that the endTime day itself is read. Example: startTime D
        // and endTime D-2 give a stop value of D-3, so days D, D-1 and D-2 are queried.
        String queryTime = startTime;

        //把结束时间减一天
        Date date = DateTools.StringToDate(endTime+" 00:00:00");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -1);

        endTime = DateTools.formatDateUnTime(cal.getTime());

        //遍历把时间内有数据的返回给列表
        while (!queryTime.equals(endTime))
        {
            // A day counts as having step data when stepDataCount is non-zero; its time total and
            // target are copied into the card for the adapter's progress ring.
            HashMap<String,Object> mapStepQuery = cn.daltetor.fitdata.datamanager.FitManagerFactory.defaultDataManager().queryStepMap(queryTime);
            int count = (int) mapStepQuery.get("stepDataCount");
            int stepsTimeCount = (int) mapStepQuery.get("stepTimeCount");
            int stepsTarget = (int) mapStepQuery.get("stepTarget");

            if(count!=0)
            {
                HashMap<String, Object> map = new HashMap<>();

                map.put("commonTime",queryTime);

                map.put("stepTime",queryTime);
                map.put("type",2);

                map.put("stepTimeCount",stepsTimeCount);
                map.put("stepTarget",stepsTarget);

                // Today's step card is left out; today's count appears only in the header's live
                // display.
                if(!queryTime.equals(dateToday))
                {
                    dataList.add(map);
                }
            }

            HashMap<String,Object> mapSleepQuery = cn.daltetor.fitdata.datamanager.FitManagerFactory.defaultDataManager().querySleepMap(queryTime);
            count = (int) mapSleepQuery.get("sleepDataCount");

            Log.d(TAG, "sleepDataCount:" + count);

            int sleepTimeCount = (int) mapSleepQuery.get("sleepTimeCount");
            int sleepTarget = (int) mapSleepQuery.get("sleepTarget");

            if(count!=0)
            {
                HashMap<String, Object> map = new HashMap<>();

                map.put("commonTime",queryTime);

                map.put("sleepTime", queryTime);

                map.put("sleepTimeCount",sleepTimeCount);

                map.put("sleepTarget",sleepTarget);

                map.put("type",1);

                // Sleep cards skip only a queryTime equal to the string "unknown"; unlike steps,
                // today's sleep card is listed.
                if(!queryTime.equals("unknown"))
                {

                    dataList.add(map);
                }
            }

            // Each pass reparses the day at midnight and subtracts one calendar day through
            // Calendar, so month and year boundaries are handled by Calendar rather than by fixed
            // millisecond steps.
            date =  DateTools.StringToDate(queryTime+" 00:00:00");

            cal = Calendar.getInstance();

            cal.setTime(date);
            cal.add(Calendar.DATE, -1);

            queryTime =  DateTools.formatDateUnTime(cal.getTime());
        }

    }



    /**
     * Background rebuild of the card list once the watch reports history completion. Watch writes
     * and database queries run on this thread, while list and view changes are routed through
     * handlerData.
     */
    public class SyncHistoryDataThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();

            // Nothing happens unless a watch is present and active at the moment the thread runs.
            if(uikiWatch!=null&&uikiWatch.isActive())
            {
                // The stored steps target is pushed to the watch first, then calendar events if
                // enabled, then message 2 updates the header text on the main thread.
                uikiWatch.setStepsTarget(FitUser.currentFitUser.getIntPerperty("stepsTarget"));

                watchEventSetting();

                Message message2 = new Message();
                message2.what=2;
                handlerData.sendMessage(message2);

                try
                {
                    //更改密钥
                    cn.daltetor.fitdata.datamanager.FitManagerFactory.defaultDataManager().setKey();
                    // Both data-manager calls run before the day queries; an exception from them
                    // or from the loop is printed and the shown list stays as it was.
                    cn.daltetor.fitdata.datamanager.FitManagerFactory.defaultDataManager().initSleepData();

                    // Built apart from dataList so the shown list is not touched from this thread
                    // while the queries run.
                    final List<HashMap<String,Object>> dataListTemp = new ArrayList<>();

                    HashMap<String,Object> mapTime = cn.daltetor.fitdata.datamanager.FitManagerFactory.defaultDataManager().startEndTime();

                    //获取起始时间
                    String startTime = mapTime.get("startTime").toString();
                    //获取结束时间
                    String  endTime= mapTime.get("endTime").toString();

                    String dateToday = DateTools.formatDateUnTime(new Date());

                    // Same backwards walk as initData, except endTime is not moved back a day, so
                    // the loop stops before reading the endTime day. Example: startTime D and
                    // endTime D-2 read only D and D-1.
                    String queryTime = startTime;
                    //遍历把时间内有数据的返回给列表
                    while (!queryTime.equals(endTime))
                    {
                        HashMap<String,Object> mapStepQuery = cn.daltetor.fitdata.datamanager.FitManagerFactory.defaultDataManager().queryStepMap(queryTime);

                        int count = (int) mapStepQuery.get("stepDataCount");
                        int stepsTimeCount = (int) mapStepQuery.get("stepTimeCount");
                        int stepsTarget = (int) mapStepQuery.get("stepTarget");

                        if(count!=0)
                        {
                            HashMap<String, Object> map = new HashMap<>();

                            map.put("commonTime",queryTime);

                            map.put("stepTime",queryTime);
                            map.put("type",2);

                            map.put("stepTimeCount",stepsTimeCount);

                            map.put("stepTarget",stepsTarget);

                            if(!queryTime.equals(dateToday))
                            {
                                dataListTemp.add(map);
                            }
                        }

                        HashMap<String,Object> mapSleepQuery = cn.daltetor.fitdata.datamanager.FitManagerFactory.defaultDataManager().querySleepMap(queryTime);
                        count = (int) mapSleepQuery.get("sleepDataCount");

                        int sleepTimeCount = (int) mapSleepQuery.get("sleepTimeCount");
                        int sleepTarget = (int) mapSleepQuery.get("sleepTarget");

                        if(count!=0)
                        {
                            HashMap<String, Object> map = new HashMap<>();

                            map.put("commonTime",queryTime);

                            map.put("sleepTime", queryTime);

                            map.put("sleepTimeCount",sleepTimeCount);

                            map.put("sleepTarget",sleepTarget);

                            map.put("type",1);

                            if(!queryTime.equals("unknown"))
                            {

                                dataListTemp.add(map);
                            }
                        }

                        Date date = DateTools.StringToDate(queryTime+" 00:00:00");

                        Calendar cal = Calendar.getInstance();

                        cal.setTime(date);
                        cal.add(Calendar.DATE, -1);

                        queryTime =  DateTools.formatDateUnTime(cal.getTime());
                    }

                    Log.d(TAG, "UIKI_HISTORY_COMPLETE datalist size:" + dataListTemp.size());


                    // Nothing changes unless the new list has more cards than the shown one.
                    // removeAll compares maps by HashMap equality, so a card is dropped only when
                    // every key and value matches a shown card; a day whose totals changed stays
                    // in the temp list.
                    if(dataListTemp.size()>dataList.size())
                    {
                        dataListTemp.removeAll(dataList);

                        Log.d(TAG, "remove all size:" + dataListTemp.size());

                        // The list shown is changed on the main thread, just before message 1
                        // sets the new adapter over it.
                        handlerData.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // New cards are inserted at the front in their own order. Example:
                                // a shown list [c, d] with new cards [a, b] becomes [a, b, c, d].
                                for(int i =0;i<dataListTemp.size();i++)
                                {
                                    dataList.add(i,dataListTemp.get(i));
                                }
                            }
                        });

                        // The new adapter wraps the same dataList object and gets the same click
                        // routing as in initView; it only appears on screen once message 1 is
                        // handled.
                        fitDataAdapter = new FitDataAdapter(dataList,getContext());

                        //设置列表和列表已经收到的事件
                        fitDataAdapter.setOnItemClickListener(new OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(View view, int position)
                            {
                                Log.d(TAG, "onItemClick:" + position);

                                int type = (int)dataList.get(position).get("type");

                                String timeStr = dataList.get(position).get("commonTime").toString();

                                if(type==1)
                                {
                                    Intent intent = new Intent();

                                    intent.putExtra("time",timeStr);

                                    intent.setClass(getContext(), MySleepDataActivity.class);

                                    getContext().startActivity(intent);
                                }

                                else if(type==2)
                                {
                                    Intent intent = new Intent();

                                    intent.putExtra("time",timeStr);

                                    intent.setClass(getContext(), MyStepsDataActivity.class);

                                    getContext().startActivity(intent);
                                }
                            }

                            @Override
                            public void onItemLongClick(View view, int position)
                            {
                                Log.d(TAG, "onItemLongClick:" + position);
                            }
                        });

                        Message message = new Message();
                        message.what=1;
                        handlerData.sendMessage(message);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    //接受手表返回信息的处理
    private BroadcastReceiver broadcastReceiver  = new BroadcastReceiver()
    {
        // Runs on the main thread for each registered action; the action is compared with each
        // known string in turn, and since the strings differ at most one block runs.
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            Log.d(TAG, action);

            if(action.equals("UikiWatch.get.healthdata"))
            {
                byte[] data = intent.getByteArrayExtra("getData");

                // The payload needs at least six bytes: byte 0 is passed to setPower, byte 1 is
                // tested below, and bytes 2 to 5 hold the step count.
                if (data == null || data.length < 6)
                {
                    return;
                }

                int battery = data[0];

                if (uikiWatch != null)
                {
                    uikiWatch.setPower(battery);
                }

                // The count is also stored with the current time, so a later initView's same-day
                // check keeps it.
                steps = buildIntegerStepsValuePop(data,2);

                Log.d(TAG, "stepsdata:" + steps);

                //更新轮盘显示的值
                runViewPager.setStepsText(steps, 0,0);

                FitUser.currentFitUser.setIntProperty("realSteps",steps);
                FitUser.currentFitUser.setStringProperty("stepsTime",DateTools.formatDate(new Date()));
                // A value of 5 or more in byte 1 makes the fragment call connect on the watch;
                // smaller values do nothing further.
                if(data[1]>=5)
                {
                    if(uikiWatch!=null)
                    {
                        uikiWatch.connect();
                    }
                }

            }

            // Any real-time data intent stops the refresh spinner; only type "steps" updates the
            // count, which defaults to 0 when the extra is absent, and in every case the watch is
            // then asked for its history data.
            if(action.equals("UikiWatch.real.healthdata"))
            {
                String type = intent.getStringExtra("type");

                swipeRefreshLayout.setRefreshing(false);

                if("steps".equals(type))
                {
                    //获取更新的步骤数据
                    steps = intent.getIntExtra("stepsdata",0);

                    Log.d(TAG, "stepsdata:" + steps);

                    //更新轮盘显示的值
                    runViewPager.setStepsText(steps, 0,0);
                    runViewPager.setConnectText(getString(R.string.synchronizing_data));

                    FitUser.currentFitUser.setIntProperty("realSteps",steps);
                    FitUser.currentFitUser.setStringProperty("stepsTime",DateTools.formatDate(new Date()));
                }

                if(uikiWatch!=null)
                {
                    uikiWatch.getHistoryData();
                }

            }

            // When the device reports ready, the header shows the connecting text and the watch is
            // asked to send its steps.
            if(action.equals("BleDevice.onDeviceReady"))
            {
                runViewPager.setConnectText(getString(R.string.connecting_watch));

                if(uikiWatch!=null)
                {
                    uikiWatch.setStepsOutput();
                }
            }

            if(action.equals("BleDevice.onDeviceDisConnected"))
            {
                runViewPager.setConnectText("");
            }

            // History completion starts the background rebuild; the placeholder check below runs
            // at once, so it reflects dataList before that thread's merge.
            if(action.equals("UikiWatch.history.complete"))
            {
                Log.d(TAG, "UIKI_HISTORY_COMPLETE");

                runViewPager.setConnectText(getString(R.string.data_sync_completed));

                new SyncHistoryDataThread().start();

                if(dataList.size()==0)
                {
                    myCardView.setVisibility(View.VISIBLE);
                }

                else
                {
                    myCardView.setVisibility(View.GONE);
                }
            }

        }
    };




    /**
     * Binds each map in the list to a sleep or steps card and supplies the sticky date headers; it
     * reads the list it was given and never changes it.
     */
    public class FitDataAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter<FitDataAdapter.HeaderHolder>
    {
        private LayoutInflater mInflater;

        private Context context;

        /**
         * Same list object as the fragment's dataList, which this field shadows inside the
         * adapter.
         */
        private List<HashMap<String,Object>> dataList;

        /**
         * State for getHeaderId: the current header id and the day string it belongs to; "ss" in
         * lastStrTime marks that no call has happened yet.
         */
        private int DisplayIndex = 0;

        private String lastStrTime = "ss";

        //构造函数
        public FitDataAdapter(List<HashMap<String,Object>> dataList, Context context)
        {
            this.context = context;
            this.dataList = dataList;

            mInflater = LayoutInflater.from(context);
        }

        /**
         * The header layout's root must itself be a TextView, because the whole item view is cast
         * to one.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder
        {
            public TextView header;

            public HeaderHolder(View itemView)
            {
                super(itemView);

                header = (TextView) itemView;
            }
        }

        @Override
        public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent)
        {
            View view = mInflater.inflate(R.layout.item_fitdata_header_time, parent, false);
            return new HeaderHolder(view);
        }

        /**
         * Header text is the card's day string, so cards of the same day share one label.
         */
        @Override
        public void onBindHeaderViewHolder(HeaderHolder viewholder, int position)
        {
            viewholder.header.setText(dataList.get(position).get("commonTime").toString());
        }

        public class MySleepHolder extends RecyclerView.ViewHolder
        {
            TextView textSleepTime,textSleepCountTime,textSleepTarget;
            FitSleepChartView fitSleepChartView;

            CircleLayout circleLayout;

            public MySleepHolder(View itemView)
            {
                super(itemView);

                textSleepTime = (TextView) itemView.findViewById(R.id.sleep_time_title);
                textSleepCountTime = (TextView)itemView.findViewById(R.id.sleep_count) ;
                fitSleepChartView = (FitSleepChartView) itemView.findViewById(R.id.basesleepchartview);

                circleLayout = (CircleLayout) itemView.findViewById(R.id.circle_layout);

                //target
                textSleepTarget = (TextView)itemView.findViewById(R.id.target_text) ;

            }
        }

        public class MyStepHolder extends RecyclerView.ViewHolder
        {
            TextView stepsCountTextView;

            CircleLayout circleLayout;

            TextView stepsTarget;
            FitStepsChartView fitStepsChartView;

            public MyStepHolder(View itemView)
            {
                super(itemView);

                fitStepsChartView = (FitStepsChartView) itemView.findViewById(R.id.basestepchartview);
                stepsCountTextView = (TextView) itemView.findViewById(R.id.steps_count);
                //target
                stepsTarget = (TextView)itemView.findViewById(R.id.target_text) ;

                circleLayout = (CircleLayout) itemView.findViewById(R.id.circle_layout);
            }
        }

        /**
         * The map's "type" (1 sleep, 2 steps) is the view type; onCreateViewHolder returns null
         * for any other value.
         */
        @Override
        public int getItemViewType(int position)
        {
            return (int) dataList.get(position).get("type");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            //生成ViewHolder对象是需要一个布局

            RecyclerView.ViewHolder holder = null;

            switch (viewType)
            {
                case 1:
                    //加载睡眠数据布局
                    View view2 = mInflater.inflate(R.layout.item_sleep_card, parent, false);

                    holder = new MySleepHolder(view2);
                    break;
                case 2:
                    //加载计步数据布局
                    //运动图标布局
                    View view1 = mInflater.inflate(R.layout.item_step_card, parent, false);

                    holder = new MyStepHolder(view1);
                    break;
                default:
                    break;
            }

            return holder;
        }

        /**
         * Must be set before binding: onBindViewHolder attaches click handlers only when a
         * listener is present at bind time.
         */
        private OnItemClickListener mOnItemClickListener;

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener)
        {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        //显示
        /*把不同ViewHolder在此进行显示处理*/
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            //设置各个项的点击事件
            if (mOnItemClickListener != null)
            {
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The position is read at tap time, not bind time, so a card that has
                        // moved since binding reports its current position.
                        int pos = holder.getLayoutPosition();

                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        int pos = holder.getLayoutPosition();

                        mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                        return true;
                    }
                });
            }

            // Sleep cards: the chart is configured, the ring and target text come from the stored
            // totals, and the chart itself is filled by a data-manager query for that day with a
            // callback.
            if(holder instanceof MySleepHolder)
            {
                FitSleepChartView fitSleepChartView = ((MySleepHolder) holder).fitSleepChartView;

                String timeStr = dataList.get(position).get("sleepTime").toString();

                fitSleepChartView.setChartType(new Date(),0, 2);
                fitSleepChartView.setTouchable(false);
                fitSleepChartView.hideTime(false);

                int sleepTimeCount = (int) dataList.get(position).get("sleepTimeCount");
                int sleepTarget = (int) dataList.get(position).get("sleepTarget");

                // Percent of target, rounded: sleepTimeCount 25200 with target 28800 gives 87.5,
                // rounded to 88, and the ring rate is 88*360/100 = 316 using integer division.
                int pre = Math.round((float) (sleepTimeCount*100.0)/sleepTarget);

                ((MySleepHolder) holder).circleLayout.setRate(pre*360/100);

                //target
                ((MySleepHolder) holder).textSleepTarget.setText(""+pre);

                ((MySleepHolder) holder).textSleepCountTime.setText(getTimeStr(sleepTimeCount));

                // The callback's chartView is the chart passed in, so it fills whichever chart was
                // bound; this sleep callback sets data and start time whatever the success flag,
                // unlike the steps callback below.
                cn.daltetor.fitdata.datamanager.FitManagerFactory.defaultDataManager().query(fitSleepChartView,DateTools.StringToDate(timeStr+" 00:00:00"),fitSleepChartView.mDateType,fitSleepChartView.mDataType, new FitDataManager.FitQueryCallback()
                {
                    @Override
                    public void onQueryResult(boolean success, FitDataSource fitDataSource, Object chartView)
                    {
                        ((FitSleepChartView)chartView).setData(fitDataSource,context);
                        ((MySleepHolder) holder).textSleepTime.setText(((FitSleepChartView) chartView).getStartTime());
                    }

                });

            }

            //里面有各种参数的计算
            else if(holder instanceof MyStepHolder)
            {
                FitStepsChartView fitStepsChartView = ((MyStepHolder) holder).fitStepsChartView;

                fitStepsChartView.setChartType(new Date(),0, 0);
                fitStepsChartView.setTouchable(false);

                String timeStr = dataList.get(position).get("stepTime").toString();
                int stepsCount = (int) dataList.get(position).get("stepTimeCount");
                int stepsTarget = (int) dataList.get(position).get("stepTarget");

                // Example: 7500 steps with a 10000 target gives 75, shown as the target text, and
                // a ring rate of 75*360/100 = 270. The percent exceeds 100 when the target is
                // beaten.
                int pre = Math.round((float) (stepsCount*100.0)/stepsTarget);

                //步数进度显示
                ((MyStepHolder) holder).stepsCountTextView.setText(""+stepsCount);

                //进度显示
                ((MyStepHolder) holder).circleLayout.setRate(pre*360/100);

                //target
                ((MyStepHolder) holder).stepsTarget.setText(""+pre);

                cn.daltetor.fitdata.datamanager.FitManagerFactory.defaultDataManager().query(fitStepsChartView,DateTools.StringToDate(timeStr+" 00:00:00"),fitStepsChartView.mDateType, fitStepsChartView.mDataType,new FitDataManager.FitQueryCallback()
                {
                    @Override
                    public void onQueryResult(boolean success, FitDataSource fitDataSource, Object chartView)
                    {
                        if (success)
                        {
                            ((FitStepsChartView)chartView).setData(fitDataSource,context);
                        }
                    }
                });

            }
        }

        /**
         * Ids depend on call order, not only on position: each call compares the day with the
         * previous call's day and increases DisplayIndex when they differ. Example: calls for days
         * X, X, Y return 0, 0, 1; asking for X again next returns 2, because the counter never
         * goes back.
         */
        @Override
        public long getHeaderId(int position)
        {
            //根据日期的位置进行区分
            String sTime = dataList.get(position).get("commonTime").toString();
            long l;

            if(lastStrTime.equals("ss"))
            {
                lastStrTime = sTime;
                l= DisplayIndex;
            }
            else
            {
                if(lastStrTime.equals(sTime))
                {
                    l= DisplayIndex;
                }
                else
                {
                    lastStrTime = sTime;
                    DisplayIndex++;
                    l= DisplayIndex;
                }
            }

            return l;
        }

        //获取数据的数量
        @Override
        public int getItemCount()
        {
            return dataList.size();
        }

        /**
         * Only notifies the RecyclerView; the map must already have been removed from or inserted
         * into the list at that position before calling.
         */
        public void remove(int position)
        {
            notifyItemRemoved(position);
        }

        public void add(int position)
        {
            notifyItemInserted(position);
        }


        /**
         * Treats the value as seconds and formats hours with zero-padded minutes, dropping
         * leftover seconds. Example: 27000 gives 7:30 and 3900 gives 1:05; hours are not padded or
         * capped, so 90000 gives 25:00.
         */
        public String getTimeStr(int sleep)
        {
            String m,h;

            if(sleep/60%60<10)
            {
                m = "0"+sleep/60%60;
            }
            else
            {
                m = ""+sleep/60%60;
            }

            h = "" + sleep / 60 / 60;

            return h+":"+m;
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Reads four bytes from offset as an unsigned little-endian 32-bit value. Example: bytes 10 27
     * 00 00 in hex give 0x00002710, that is 10000. A top byte of 0x80 or more yields a negative
     * int, and offset+3 must lie within the array.
     */
    int buildIntegerStepsValuePop( byte[] data, int offset)
    {
        int byte0 = (data[offset + 0] & 0xFF) ;
        int byte1 = (data[offset + 1] & 0xFF) ;
        int byte2 = (data[offset + 2] & 0xFF) ;
        int byte3 = (data[offset + 3] & 0xFF) ;
        int value = (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0;
        return value;
    }

    /**
     * Pushes calendar events to the watch with the pop variant after a 100 ms pause; an interrupt
     * during the pause is swallowed and the push still happens.
     */
    public class SetEventThread extends Thread
    {
        @Override
        public void run()
        {
            if(uikiWatch!=null)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {
                }

                try
                {
                    uikiWatch.setEventListPop(FitManagerFactory.dataManager().getCalendarEvent());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Sends calendar events only when the "checkEvent" flag in the "user" preferences is true
     * (default false). getWatchValue 0 selects setEventList; 1 or 2 selects setEventListPop after
     * a 100 ms pause; other values send nothing. Called from SyncHistoryDataThread, so the pause
     * blocks that thread, not the UI.
     */
    public void watchEventSetting()
    {
        SharedPreferences sp = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);

        boolean checkEvent = sp.getBoolean("checkEvent",false);

        if(checkEvent)
        {
            Log.d(TAG, "getCalendarEvent");

            try
            {
                if(uikiWatch.getWatchValue()==0)
                {
                    uikiWatch.setEventList(FitManagerFactory.dataManager().getCalendarEvent());
                }
                else if((uikiWatch.getWatchValue()==1||uikiWatch.getWatchValue()==2)&&uikiWatch!=null)
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (Exception e)
                    {
                    }

                    try
                    {
                        uikiWatch.setEventListPop(FitManagerFactory.dataManager().getCalendarEvent());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers eleven actions, but onReceive handles only five of them; the others reach the
     * receiver, are logged and ignored.
     */
    public IntentFilter initRecevierIntentFilter()
    {
        IntentFilter filter = new IntentFilter();

        //BleDevice
        filter.addAction("BleDevice.onDeviceDisconnecting");
        filter.addAction("BleDevice.onDeviceDisConnected");
        filter.addAction("BleDevice.onServicesDiscovered");
        filter.addAction("BleDevice.onDeviceReady");

        //UIKIWatch
        filter.addAction("UikiWatch.real.healthdata");
        filter.addAction("UikiWatch.history.healthdata");
        filter.addAction("UikiWatch.info");
        filter.addAction("UikiWatch.history.complete");

        filter.addAction("uikiwatch_action_bind");
        filter.addAction("uikiwatch_action_unbind");

        filter.addAction("UikiWatch.get.healthdata");

        return filter;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The current device is fetched again on every resume, so handlers and threads that read
        // uikiWatch afterwards use whatever device the manager returns now, including null.
        uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the single registerReceiver call in initView, so the receiver stays active
        // for the fragment's whole life, even while its view is detached.
        getContext().unregisterReceiver(broadcastReceiver);
    }

}
