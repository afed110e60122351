/*
 * Turns rows of statistics beans into hellocharts column data. Each public method flattens its
 * beans into a list of time labels and a parallel list of two counts. setData then builds one
 * column per row, with a labelled sub-column per count, sets the axes, and fixes the vertical
 * range from the largest count.
 */
package alrino.org.earhospital.util;

import android.graphics.Color;

import alrino.org.earhospital.activity.Main.catch9.baoXiu.BaoXiuTimeBean;
import alrino.org.earhospital.activity.Main.catch9.yiFei.tongji.TimeBean;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Column charts of the statistics screens: one column per time, one sub-column per count.
 */
public class ChartUtil {
    /**
     * Index 0 colours the first count of every row, and index 1 colours the second.
     */
    private static final int COLOR_FIRST = Color.parseColor("#3e8cf8");
    private static final int COLOR_SECOND = Color.parseColor("#ff7e4f");

    /**
     * 报修/巡检: total (blue) and completed (orange) per time.
     */
    public static void setBaoXiuChartViewData(ColumnChartView chart, List<BaoXiuTimeBean> list) {
        List<String> labels = new ArrayList<>();
        // Each entry holds its counts in the order the colours are indexed: total before
        // completed.
        List<int[]> values = new ArrayList<>();
        for (BaoXiuTimeBean bean : list) {
            labels.add(bean.getTime());
            values.add(new int[]{bean.getTotal(), bean.getCompleted()});
        }
        setData(chart, labels, values);
    }

    /**
     * 医废: bag count (blue) and alarms (orange) per time.
     */
    public static void setChartViewData(ColumnChartView chart, List<TimeBean> list) {
        List<String> labels = new ArrayList<>();
        List<int[]> values = new ArrayList<>();
        for (TimeBean bean : list) {
            labels.add(bean.getTime());
            values.add(new int[]{bean.getNum(), bean.getAlarmNum()});
        }
        setData(chart, labels, values);
    }

    private static void setData(ColumnChartView chart, List<String> labels, List<int[]> values) {
        // Rows must hold at most two values, because sub-column j takes colors[j]. Both callers
        // build exactly two.
        int[] colors = {COLOR_FIRST, COLOR_SECOND};
        // Largest count across all rows. It starts from 0, so an empty list yields 0.
        int max = 0;
        List<Column> columns = new ArrayList<>();
        List<AxisValue> axisValuesX = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            List<SubcolumnValue> subcolumns = new ArrayList<>();
            int[] row = values.get(i);
            for (int j = 0; j < row.length; j++) {
                max = Math.max(max, row[j]);
                subcolumns.add(new SubcolumnValue(row[j], colors[j]).setLabel(row[j] + ""));
            }
            Column column = new Column(subcolumns);
            column.setHasLabels(true);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
            // Label i sits at x position i, the same index as its column, so labels and columns
            // line up only while both lists keep the same order.
            axisValuesX.add(new AxisValue(i).setLabel(labels.get(i) + ""));
        }

        ColumnChartData data = new ColumnChartData(columns);
        Axis axisX = new Axis().setHasLines(true);
        axisX.setTextColor(Color.parseColor("#323232"));
        axisX.setLineColor(Color.parseColor("#bebebe"));
        axisX.setMaxLabelChars(5);
        axisX.setValues(axisValuesX);
        Axis axisY = new Axis().setHasLines(true);
        axisY.setTextColor(Color.parseColor("#323232"));
        axisY.setLineColor(Color.parseColor("#bebebe"));
        axisY.setMaxLabelChars(5);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        chart.setColumnChartData(data);

        // Headroom above the tallest column so its label fits.
        Viewport v = new Viewport(chart.getMaximumViewport());
        // The viewport is copied from the one computed for the data just set, and only its
        // vertical range changes. The top is max+1 below 10, and otherwise about 10% above max,
        // truncated. A max of 4 gives 5, 15 gives 16 and 50 gives 55; with no data the top is 1.
        v.bottom = 0;
        v.top = max < 10 ? max + 1 : (int) (max + 0.1 * max);
        chart.setMaximumViewport(v);
        // Setting the current viewport as well makes the chart show the whole range at once.
        chart.setCurrentViewport(v);
    }
}
