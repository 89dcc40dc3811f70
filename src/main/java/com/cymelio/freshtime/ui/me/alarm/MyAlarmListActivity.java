/*
 * Lists the saved alarms through a fresh AlarmListAdapter that loadAlarms builds on every resume
 * and after each delete. A row tap opens MyAlarmSettingActivity with that alarm's id, hour and
 * minute. The Add text opens it with id 0 and no time, for a new alarm. A long press asks for
 * confirmation before deleting.
 */
package com.cymelio.freshtime.ui.me.alarm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;

/**
 * The saved alarms. A row opens MyAlarmSettingActivity on that alarm, "Add" opens it on a new one
 * (alarmid 0), a long press deletes the alarm. The list is read again on every resume.
 */
public class MyAlarmListActivity extends BaseTitileActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_my_alarm_list;
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.alarm_text));
        setTitileBarColor(R.color.colorWithe);
        setRightText(getString(R.string.alarm_add));
        setRightTextColor(R.color.colorBlack);
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAlarmListActivity.this, MyAlarmSettingActivity.class);
                // No hour or minute is passed, so the settings screen receives no time for a new
                // alarm.
                intent.putExtra("alarmid", 0);
                startActivity(intent);
            }
        });
        listView = (ListView) findViewById(R.id.list_alarm);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row view must carry an AlarmViewHolder as its tag, holding the id and time
                // read here, or the cast fails.
                AlarmViewHolder holder = (AlarmViewHolder) view.getTag();
                Intent intent = new Intent(MyAlarmListActivity.this, MyAlarmSettingActivity.class);
                intent.putExtra("alarmid", holder.alarmId);
                intent.putExtra("alarmhour", holder.hour);
                intent.putExtra("alarmmin", holder.min);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final AlarmViewHolder holder = (AlarmViewHolder) view.getTag();
                new AlertDialog.Builder(MyAlarmListActivity.this)
                        .setMessage(R.string.alarm_delete)
                        .setNegativeButton(R.string.cancle_button, null)
                        .setPositiveButton(R.string.confrim_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The alarm is deleted locally first. The change is synced only
                                // when the uikidata manager has a current watch, and the list is
                                // reloaded either way.
                                FitManagerFactory.defaultDataManager().deleteAlarm(holder.alarmId);
                                if (com.belvovan.uikidata.datamanager.FitManagerFactory.defaultFitManager().getCurrentUikiDevice() != null) {
                                    FitManagerFactory.defaultDataManager().syncAlarm();
                                }
                                loadAlarms();
                            }
                        }).show();
                // Returning true consumes the long press, so the row's click does not also fire.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up alarms added or changed in MyAlarmSettingActivity when the user
        // returns.
        loadAlarms();
    }

    private void loadAlarms() {
        // A new adapter is set each time instead of refreshing the old one.
        listView.setAdapter(new AlarmListAdapter(this));
    }
}
