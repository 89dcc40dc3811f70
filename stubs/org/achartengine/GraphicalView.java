// Stand-in for AChartEngine (org.achartengine with its support classes), which no registry serves:
// the view that draws a dataset as plain bars or points over the renderer's axis ranges.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSeriesRender;

import java.util.Map;

/**
 * Unlike AChartEngine's GraphicalView, which takes a chart and draws its axes, grid, legend and
 * titles, this stub takes the dataset and renderer itself and draws only bars or circles, the
 * target line and the x text labels, so renderer settings it does not read change nothing.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean bars;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean bars) {
        super(context);
        if (dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
            throw new IllegalArgumentException("Dataset and renderer should have the same number of series");
        }
        this.dataset = dataset;
        this.renderer = renderer;
        this.bars = bars;
    }

    private float left() { return renderer.getMargins()[1]; }
    private float right() { return getWidth() - renderer.getMargins()[3]; }
    private float top() { return renderer.getMargins()[0]; }
    private float bottom() { return getHeight() - renderer.getMargins()[2]; }

    private float screenX(double x) {
        double span = renderer.getXAxisMax() - renderer.getXAxisMin();
        return (float) (left() + (x - renderer.getXAxisMin()) / span * (right() - left()));
    }

    private float screenY(double y) {
        double span = renderer.getYAxisMax() - renderer.getYAxisMin();
        if (span <= 0) {
            return bottom();
        }
        return (float) (bottom() - (y - renderer.getYAxisMin()) / span * (bottom() - top()));
    }

    /** The x axis value under the screen position px. */
    private double toRealX(float px) {
        double span = renderer.getXAxisMax() - renderer.getXAxisMin();
        return renderer.getXAxisMin() + (px - left()) / (right() - left()) * span;
    }

    /**
     * Index of the point of the first series whose x lies within half an axis unit of the screen
     * position px, or -1 when there is none.
     */
    public int getPointIndex(float px) {
        if (getWidth() == 0 || dataset.getSeriesCount() == 0) {
            return -1;
        }
        double x = toRealX(px);
        XYSeries series = dataset.getSeriesAt(0);
        for (int i = 0; i < series.getItemCount(); i++) {
            if (Math.abs(series.getX(i) - x) <= 0.5) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getMarginsColor());
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left(), top(), right(), bottom(), paint);
        }
        double unit = (right() - left()) / (renderer.getXAxisMax() - renderer.getXAxisMin());
        float halfBar = renderer.getBarWidth() > 0 ? renderer.getBarWidth() / 2
                : (float) (unit * (1 - renderer.getBarSpacing()) / 2);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            SupportSeriesRender support = renderer.getSupportRendererAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = screenX(series.getX(i));
                float y = screenY(series.getY(i));
                int color = support == null ? seriesRenderer.getColor()
                        : support.colorFor(series.getY(i), seriesRenderer.getColor());
                paint.setColor(color);
                // Each series draws its bars from the bottom at the same x, with no DEFAULT or
                // STACKED handling, so later series cover earlier ones; AChartEngine's default bar
                // chart places series side by side.
                if (bars) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x - halfBar, y, x + halfBar, bottom(), paint);
                } else {
                    paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                    paint.setStrokeWidth(seriesRenderer.getPointStrokeWidth());
                    canvas.drawCircle(x, y, renderer.getPointSize() / 2, paint);
                }
            }
        }
        int target = renderer.getTargetValue();
        if (target > renderer.getYAxisMin() && target <= renderer.getYAxisMax()) {
            paint.setColor(renderer.getXLabelsColor());
            paint.setStrokeWidth(1);
            canvas.drawLine(left(), screenY(target), right(), screenY(target), paint);
        }
        paint.setColor(renderer.getXLabelsColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            canvas.drawText(label.getValue(), screenX(label.getKey()), getHeight() - 2, paint);
        }
    }
}
