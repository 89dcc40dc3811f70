/*
 * Builds a month calendar in code: a header of back and next arrows around a year-month title,
 * above a grid that showMonth rebuilds from one Calendar held on the 1st of the shown month. The
 * arrows step that Calendar by a month and redraw; each day cell, when tapped, passes its year,
 * 1-based month and day to the listener as a CustomDate.
 */
package com.cymelio.fitdataview.fitchartview.chart.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Month grid, weeks from Monday, with arrows to the previous and next month. Tapping a day hands
 * it to the listener.
 */
public class MyCalendarView extends LinearLayout {
    private final Calendar month = Calendar.getInstance();
    private TextView title;
    private LinearLayout grid;
    private CalendarCallBack.SetCalendarListener listener;

    public MyCalendarView(Context context) {
        super(context);
        init();
    }

    public MyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setSetCalendarListener(CalendarCallBack.SetCalendarListener listener) {
        this.listener = listener;
    }

    private void init() {
        setOrientation(VERTICAL);
        // Pins the day to the 1st, so showMonth reads DAY_OF_WEEK as the weekday of the 1st and
        // stepping a month never clamps the day, as stepping from the 31st into a 30-day month
        // would.
        month.set(Calendar.DAY_OF_MONTH, 1);
        LinearLayout header = new LinearLayout(getContext());
        TextView back = cell("<");
        title = cell("");
        TextView next = cell(">");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                showMonth();
            }
        });
        header.addView(back, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);
        grid = new LinearLayout(getContext());
        grid.setOrientation(VERTICAL);
        addView(grid);
        // Runs last because showMonth writes into title and grid, created above.
        showMonth();
    }

    private TextView cell(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 16, 0, 16);
        return textView;
    }

    private void showMonth() {
        final int year = month.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 gives the 1-based month used in the title and in
        // CustomDate; the title does not zero-pad it.
        final int monthNo = month.get(Calendar.MONTH) + 1;
        title.setText(year + "-" + monthNo);
        grid.removeAllViews();
        // Blank cells before the 1st: Monday is column 0.
        int lead = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        // Example: a 31-day month whose 1st is a Wednesday has lead (4 + 5) % 7 = 2, so 33 cells;
        // rows start at i = 0, 7, 14, 21 and 28, five rows in all, and the last holds 5 cells
        // before the padding below adds 2 blanks.
        for (int i = 0; i < lead + days; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            // Zero or negative for the lead cells, which stay blank and get no click listener.
            final int day = i - lead + 1;
            TextView textView = cell(day > 0 ? String.valueOf(day) : "");
            if (day > 0) {
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps before a listener is set do nothing; year, monthNo and day are
                        // captured when the grid is built.
                        if (listener != null) {
                            listener.onResult(new CustomDate(year, monthNo, day));
                        }
                    }
                });
            }
            row.addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Pads the last week so every column keeps its width.
        while (row != null && row.getChildCount() < 7) {
            row.addView(cell(""), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
