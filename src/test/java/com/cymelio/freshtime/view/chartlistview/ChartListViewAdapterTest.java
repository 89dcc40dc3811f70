package com.cymelio.freshtime.view.chartlistview;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitDataManager;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;
import cn.daltetor.fitdata.fituser.FitUser;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.view.layout.SwipeItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** A recycled row of the past-days list shows its new day with the holder's own cards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartListViewAdapterTest {

    private static String day(int back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -back);
        return DateTools.formatDateUnTime(c.getTime());
    }

    @Test
    public void aRecycledRowKeepsItsSwipeViewsAndMovesItsCards() {
        Application app = RuntimeEnvironment.getApplication();
        FitManagerFactory.load(app);
        FitUser.currentFitUser.init();
        FitDataManager fdm = FitManagerFactory.defaultDataManager();
        fdm.uploadSteps(0, 0, 800, day(3) + " 09:00:00", 600, 500, 30, "");
        fdm.uploadSteps(0, 0, 600, day(2) + " 09:00:00", 600, 400, 20, "");
        fdm.queryData();
        ChartListViewAdapter adapter = new ChartListViewAdapter(app);
        ViewGroup parent = new FrameLayout(app);

        View row = adapter.getView(1, null, parent);
        assertSame(row, adapter.getView(0, row, parent));
        assertEquals(day(2), ((TextView) row.findViewById(R.id.date)).getText().toString());
        LinearLayout item = (LinearLayout) row.findViewById(R.id.item_layout);
        assertEquals(1, item.getChildCount());
        ChartViewHolder holder = (ChartViewHolder) row.getTag();
        assertSame(item.getChildAt(0), holder.stepsCard.getParent());
        assertEquals("600", ((TextView) holder.stepsCard.findViewById(R.id.steps_count)).getText().toString());
        assertEquals(SwipeItemView.class, item.getChildAt(0).getClass());
    }
}
