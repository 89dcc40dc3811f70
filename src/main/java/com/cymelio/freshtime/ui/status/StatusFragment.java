/*
 * Shows a pull-to-refresh list of status posts and sends taps to the posting, detail or login
 * screen. onCreateView builds the view once and keeps it in a field, and initStatusList fills the
 * list. It reads the local cache under "statuskey" directly, or, when no cache exists, fills it
 * first through a callback. Pull-to-refresh and load-more each start a MyCacheAsyncTask: refresh
 * replaces statusList and the adapter, while load-more reads the adapter's last loaded date and
 * has the adapter extend itself from it. Both paths end in onLoad, and statusList, statusAdapter
 * and loadMoreDate are shared between the fragment and the task.
 */
package com.cymelio.freshtime.ui.status;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.cache.CacheManager;
import cn.daltetor.fitdata.datamanager.FitLeanCloudManager;
import cn.daltetor.fitdata.datamanager.FitLeanCloudManagerCallback;
import cn.daltetor.fitdata.fituser.FitUser;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.basefragment.BaseFragment;
import com.cymelio.freshtime.ui.login.LoginActivity;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;
import com.cymelio.freshtime.view.mylistview.MyListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StatusFragment extends BaseFragment {

    private View view;
    private TextView sendStatus;
    private MyListView mListView;
    private List<Map<String, Object>> statusList;
    private StatusAdapter statusAdapter;
    /**
     * Date of the newest cached status, taken from the first entry's "date" value after a cache
     * fill.
     */
    private Date lastUpdate;
    /**
     * Written in the background step of a load-more task and read back in its onPostExecute.
     */
    private Date loadMoreDate;
    FreshTimeActivity freshTimeActivity ;

    public StatusFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        freshTimeActivity = (FreshTimeActivity)getActivity();
        // The inflated view is kept across calls, so a later onCreateView returns it without
        // repeating the listener and list setup.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_status_list,null);
            sendStatus = (TextView)view.findViewById(R.id.tosend_status);
            sendStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    // With no logged-in user info, posting goes to the login screen instead.
                    if(FitUser.exUserInfo == null) {
                        it.setClass(getActivity(), LoginActivity.class);
                        startActivity(it);
                    }else{
                        it.setClass(getActivity(), SendStatusActivity.class);
                        startActivity(it);
                    }
                }
            });

            mListView = (MyListView)view.findViewById(R.id.listview_status);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Expects each row's tag to be a StatusViewHolder; its stored id, URLs and
                    // address become the extras for the detail screen.
                    StatusViewHolder statusViewHolder = (StatusViewHolder)view.getTag();
                    Intent it = new Intent();
                    if(FitUser.exUserInfo == null) {
                        it.setClass(getActivity(), LoginActivity.class);
                        startActivity(it);
                    }else{
                        it.putExtra("obid",statusViewHolder.obId);
                        it.putExtra("imageurl",statusViewHolder.imageUrl);
                        it.putExtra("headimage",statusViewHolder.headImageUrl);
                        it.putExtra("address",statusViewHolder.addressText);
                        it.setClass(getActivity(), StatusActivity.class);
                        startActivity(it);
                    }
                }
            });
            // Runs before the pull listeners are attached, so the first contents come from
            // initStatusList, not from a refresh task.
            initStatusList();
            mListView.setPullRefreshEnable(true);
            mListView.setXListViewListener(new MyListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    new MyCacheAsyncTask(true).execute();
                }

                @Override
                public void onLoadMore() {
                    new MyCacheAsyncTask(false).execute();
                }
            });
        }

        return view;
    }

    private  void initStatusList(){
        statusList = new ArrayList<>();
        if (!new CacheManager(getContext()).hasCache("statuskey")){
            // No cache yet: fill it first, and build the adapter only when the callback fires,
            // reading the list back from the cache.
            FitLeanCloudManager.setStatusToCache(getContext(),new FitLeanCloudManagerCallback.StatusListCacheCallBack<FitUser>() {
                @Override
                public void onStatusResult() {
                    statusList = FitLeanCloudManager.getStatusFromCache(getContext());
                    // An empty list leaves lastUpdate unchanged and avoids calling get(0) on
                    // nothing.
                    if (!statusList.isEmpty())
                        lastUpdate = DateTools.StringToDate(statusList.get(0).get("date").toString());
                    statusAdapter = new StatusAdapter(statusList,getContext());
                    mListView.setAdapter(statusAdapter);
                }
            });
        }else{
            statusList = FitLeanCloudManager.getStatusFromCache(getContext());
            statusAdapter = new StatusAdapter(statusList,getContext());
            mListView.setAdapter(statusAdapter);
        }

    }

    /**
     * Stops both indicators whichever action ran, since one task type serves refresh and
     * load-more.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    public class MyCacheAsyncTask extends AsyncTask {

        private boolean refresh;

        public MyCacheAsyncTask(boolean isRefresh){
            if(isRefresh){
                refresh=true;
            }else{
                refresh=false;
            }
        }
        @Override
        protected Object doInBackground(Object[] params) {
            // Refresh reloads the cache and takes the returned list; load-more only captures the
            // adapter's last loaded date here, and the adapter is extended later in onPostExecute.
            if (refresh){
                statusList = FitLeanCloudManager.setStatusToCache(getContext());
            }else {
                loadMoreDate = statusAdapter.getLastLoad();
            }

            // Holds the result for one second before onPostExecute runs; any exception from the
            // sleep is ignored.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            return statusList;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A refresh gets a new adapter over the new list rather than updating the old one.
            if (refresh){
                statusAdapter = new StatusAdapter(statusList,getContext());
                mListView.setAdapter(statusAdapter);
            }else {
                statusAdapter.updateArrayList(loadMoreDate);
            }

            onLoad();
        }
    }
}
