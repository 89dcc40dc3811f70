/*
 * Feeds a ListView with one row per alarm map from the data manager's alarmList, showing time, an
 * on/off switch and a repeat-day label. Each map must hold the keys alarmid, time, timehour,
 * timemin and mode; in mode the 0x80 bit marks the alarm on and the other bits are tested against
 * the weekday constants. Toggling a switch computes the new mode, saves it through updateAlarm,
 * writes it back into the row's map, and syncs alarms to the watch only when one is currently
 * bound.
 */
package com.cymelio.freshtime.ui.me.alarm;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import com.kyleduo.switchbutton.SwitchButton;
import com.cymelio.freshtime.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlarmListAdapter extends BaseAdapter {
    private final static String TAG="AlarmListAdapter";
    private Context context;
    /**
     * Backing rows; getCount returns their number and getView reads them by position.
     */
    public List<Map<String,Object>> mData;
    /**
     * The order Monday to Sunday must match the day-name array in getAlarmTagText, because both
     * are indexed 0 to 6 together.
     */
    private int [] weekValue = {AlarmUtil.ALARM_MONDAY, AlarmUtil.ALARM_TUESDAY, AlarmUtil.ALARM_WEDNESDAY,
                                AlarmUtil.ALARM_THURSDAY, AlarmUtil.ALARM_FRIDAY, AlarmUtil.ALARM_SATURDAY, AlarmUtil.ALARM_SUNDAY};
    public AlarmListAdapter(Context context){
        this.context = context;
        initAlarmData();
    }
    private void initAlarmData(){
        mData = new ArrayList<>();
        // Alarms are loaded once, at construction. A switch toggle writes its new mode to mData too.
        mData = FitManagerFactory.defaultDataManager().alarmList();
        Log.d("wei","initAlarmData");
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final AlarmViewHolder alarmViewHolder;

        // Holder pattern: a new row inflates and caches its views in the tag, and a recycled row
        // takes them back from the tag.
        if(view == null){
            alarmViewHolder = new AlarmViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_alarm,null);
            alarmViewHolder.textViewTime = (TextView)view.findViewById(R.id.alarm_time);
            alarmViewHolder.switchButton = (SwitchButton)view.findViewById(R.id.switchbutton_alarm);
            alarmViewHolder.textViewTag = (TextView)view.findViewById(R.id.alarm_tag_text);
            view.setTag(alarmViewHolder);
        }else{
            alarmViewHolder = (AlarmViewHolder) view.getTag();
        }
        // Each cast unboxes an Integer, so a missing or non-integer value throws instead of
        // showing a default.
        alarmViewHolder.alarmId = (int) mData.get(i).get("alarmid");
        alarmViewHolder.textViewTime.setText(mData.get(i).get("time").toString());
        alarmViewHolder.hour = (int) mData.get(i).get("timehour");
        alarmViewHolder.min = (int) mData.get(i).get("timemin");
        int alarmMode = (int) mData.get(i).get("mode");
        // Non-zero exactly when the on bit is present in the mode.
        int alarmOpen = alarmMode & AlarmUtil.ALARM_OPEN;
        if (alarmOpen > 0){
            // setCheckedNoEvent keeps a recycled row's old listener, still attached from its
            // previous position, from firing and saving a mode while the row is being bound.
            alarmViewHolder.switchButton.setCheckedNoEvent(true);
            alarmViewHolder.textViewTime.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }else {
            alarmViewHolder.switchButton.setCheckedNoEvent(false);
            alarmViewHolder.textViewTime.setTextColor(context.getResources().getColor(R.color.colorDrakLine));
        }
        // A new listener on each bind captures the current final position i, so a toggle always
        // updates the alarm now shown in this row.
        alarmViewHolder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Read from mData rather than the alarmMode bound above, because earlier toggles
                // may have changed the stored value.
                int storedMode = (int) mData.get(i).get("mode");
                if (b){
                    alarmViewHolder.textViewTime.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }else{
                    alarmViewHolder.textViewTime.setTextColor(context.getResources().getColor(R.color.colorDrakLine));
                }
                // the high bit 0x80 marks the alarm as switched on
                int openMode;
                int closeMode;
                // Both target modes are derived from the stored mode whatever its on bit is.
                // Example: 0x85 gives open 0x85 and close 0x05, and 0x05 gives the same pair.
                // Modes are expected to be in 0..0xFF.
                if (storedMode > 0x7f){
                    openMode = storedMode;
                    closeMode = storedMode - AlarmUtil.ALARM_OPEN;
                }else{
                    openMode = AlarmUtil.ALARM_OPEN + storedMode;
                    closeMode = storedMode;
                }
                Log.d("wei","check: "+i+" "+b+" id:"+mData.get(i).get("alarmid")+" mode2:"+storedMode);
                if (b){
                    // Saved to the data manager and to the row's map, so later binds show the new
                    // on state without reloading the list.
                    FitManagerFactory.defaultDataManager().updateAlarm((int) mData.get(i).get("alarmid"),openMode);
                    mData.get(i).put("mode", openMode);
                    Log.d("wei","opne "+mData.get(i).get("alarmid")+" mode:"+openMode);
                }else{
                    FitManagerFactory.defaultDataManager().updateAlarm((int) mData.get(i).get("alarmid"),closeMode);
                    mData.get(i).put("mode", closeMode);
                    Log.d("wei","close "+mData.get(i).get("alarmid")+" mode:"+closeMode);
                }
                // Checked through the uikidata factory for a bound watch; without one the change
                // is stored locally and not synced.
                if (com.belvovan.uikidata.datamanager.FitManagerFactory.defaultFitManager().getCurrentUikiDevice() != null) {
                    FitManagerFactory.defaultDataManager().syncAlarm();
                }
            }
        });
        // 127 and 255 differ only in the 0x80 on bit, so both show the every-day label whatever
        // the switch state.
        if (alarmMode == 255 || alarmMode == 127){
            String st = context.getString(R.string.alarm_everyday);
            alarmViewHolder.textViewTag.setText(st);
        }else {
            String st = getAlarmTagText(alarmMode, context);
            alarmViewHolder.textViewTag.setText(st);
        }
        return view;
    }

    /**
     * Builds the label from the weekday bits in code, Monday first; for example a code with only
     * the Monday and Friday bits yields the Monday and Friday strings, each followed by a space.
     */
    private String getAlarmTagText(int code, Context context){
        String[] week = {context.getString(R.string.alarm_monday), context.getString(R.string.alarm_tuesday),
                            context.getString(R.string.alarm_wednesday), context.getString(R.string.alarm_thursday),
                            context.getString(R.string.alarm_friday), context.getString(R.string.alarm_saturday),
                            context.getString(R.string.alarm_sunday)};
        String st = "";
        // A code with none of the weekday bits returns the empty string, so the tag text is blank.
        for (int i = 0; i < 7; i++){
            int ss = weekValue[i]&code;
            if (ss != 0){
                st +=week[i]+" ";
            }
        }
        return st;
    }

}
