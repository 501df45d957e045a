/*
 * Draws a single series in a hellocharts LineChartView, with its axes labelled distance and
 * altitude. labels and values hold the raw data. points and axisValues are the chart-ready lists:
 * refresh() rebuilds them in bulk, and addValue() appends to them one entry at a time. RIGHT and
 * LEFT set a horizontal window at most 100 x-units wide that ends at the newest point, and TOP and
 * BOTTOM set the vertical range; renderChart reads all of these. addValues fills only the raw
 * lists, so it must be followed by refresh() before its data appears.
 */
package com.ralravo.outerhelper.outerhelper.utils;

import android.graphics.Color;
import android.view.View;

import com.ralravo.outerhelper.outerhelper.beans.KeyAndValue;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class LineChartHelper {

  private List<String> labels = new ArrayList<>();
  private List<Float> values = new ArrayList<>();

  private List<PointValue> points = new ArrayList<>();
  private List<AxisValue> axisValues = new ArrayList<>();
  private LineChartView chartView;
  /**
   * TOP and BOTTOM bound the y range, and LEFT and RIGHT bound the visible x window; all four are
   * recomputed or overwritten by the methods below.
   */
  int TOP = 100;
  int BOTTOM = 0;
  int LEFT = 0;
  int RIGHT = 100;

  public LineChartHelper(LineChartView chartView) {
    this.chartView = chartView;
  }

  /**
   * Rebuilds points from values; the list is cleared first.
   */
  private void buildPoints() {
    points.clear();
    for (int i = 0; i < values.size(); i++) {
      PointValue point = new PointValue(i, values.get(i));
      points.add(point);
    }
  }

  /**
   * Recomputes the window with the newest labels at the right edge. 80 labels gives 0..100, 101
   * labels still gives 0..100, and 102 labels gives 2..102.
   */
  private void buildAxisValues() {
    axisValues.clear();
    for (int i = 0; i < labels.size(); i++) {
      axisValues.add(new AxisValue(i).setLabel(labels.get(i)));
    }
    RIGHT = ((labels.size() - 1) > 100) ? labels.size() : 100;
    LEFT = (RIGHT - 100) > 0 ? (RIGHT - 100) : 0;
  }

  /**
   * Appends at x equal to the new last index and applies the same window rule as buildAxisValues.
   * It takes the y range from top and bottom, replacing any setViewportLimits values, and redraws
   * at once. getValue() must print as a number, or Float.valueOf throws NumberFormatException.
   */
  public void addValue(KeyAndValue value, int top, int bottom) {
    labels.add(value.getKey().toString());
    values.add(Float.valueOf(String.valueOf(value.getValue())));
    if (labels.size() == 0 || values.size() == 0) return;
    axisValues.add(new AxisValue(labels.size() - 1).setLabel(value.getKey().toString()));
    points.add(
        new PointValue(values.size() - 1, Float.valueOf(String.valueOf(value.getValue()))));
    RIGHT = ((labels.size() - 1) > 100) ? labels.size() : 100;
    LEFT = (RIGHT - 100) > 0 ? (RIGHT - 100) : 0;
    TOP = top;
    BOTTOM = bottom;
    renderChart();
  }

  /**
   * Touches only labels and values, so the chart stays unchanged until refresh().
   */
  public void addValues(List<KeyAndValue> datas) {
    for (int i = 0; i < datas.size(); i++) {
      labels.add(datas.get(i).getKey().toString());
      values.add(Float.valueOf(String.valueOf(datas.get(i).getValue())));
    }
  }

  public LineChartView getChartView() {
    return chartView;
  }

  /** 使用 points 和 axisValues 绘制折线图 */
  public void renderChart() {
    // line1有自己的PointValue集合，集合中有多个PointValue
    Line line = new Line(points).setColor(Color.parseColor("#FFCD41"));
    List<Line> lines = new ArrayList<>();
    // 集合中每个PointValue的样式
    line.setShape(ValueShape.CIRCLE);
    // 设置是否是曲线，false是折线
    line.setCubic(true);
    // 设置线的宽度（dp）
    line.setStrokeWidth(1);
    // 设置是否填充Line内的区域（即line与最底下的X轴之间的区域是否填充颜色，false，lineArea的颜色便是Line的颜色）
    line.setFilled(true);
    // 是否显示PointValue的label
    line.setHasLabels(false);
    // 是否显示line
    line.setHasLines(true);
    // 是否显示PointValue点
    line.setHasPoints(false);
    lines.add(line);
    // 设置数据
    LineChartData data = new LineChartData();
    data.setLines(lines);
    // 设置x轴
    Axis axisX = new Axis();
    axisX.setHasTiltedLabels(true); // 设置是否倾斜
    axisX.setTextColor(Color.BLACK);
    axisX.setName("距离");
    axisX.setTextSize(4);
    // 设置字数
    axisX.setMaxLabelChars(4);
    // 设置数据
    axisX.setValues(axisValues);
    // 是否显示背景线
    axisX.setHasLines(false);
    data.setAxisXBottom(axisX);

    // 设置y轴
    Axis axisY = new Axis();
    // 设置y轴头部
    axisY.setName("海拔");
    // 设置颜色
    axisY.setTextColor(Color.BLACK);
    // 设置字体大小
    axisY.setTextSize(7);
    // 是否显示背景线
    axisY.setHasLines(false);
    data.setAxisYLeft(axisY);

    // 设置顶部x轴
    Axis axisX2 = new Axis();
    axisX2.setTextColor(Color.TRANSPARENT);
    data.setAxisXTop(axisX2);
    // 设置chartView不可交互
    chartView.setInteractive(false);
    // 设置CHART_VIEW缩放
    chartView.setZoomType(ZoomType.HORIZONTAL);
    chartView.setZoomEnabled(true);
    chartView.setMaxZoom((float) 6);
    chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
    chartView.setLineChartData(data);
    chartView.setVisibility(View.VISIBLE);

    // The maximum viewport spans x from 0 to RIGHT, so every point stays reachable.
    Viewport v = new Viewport(chartView.getMaximumViewport());
    v.left = (float) 0;
    v.right = (float) RIGHT;
    v.top = (float) TOP;
    v.bottom = (float) Math.min(BOTTOM, 0);
    chartView.setMaximumViewport(v);

    // The visible viewport is LEFT..RIGHT, which shows at most the newest 100 x-units.
    v = new Viewport(chartView.getMaximumViewport());
    v.left = (float) LEFT;
    v.right = (float) RIGHT;
    v.top = (float) TOP;
    v.bottom = (float) Math.min(BOTTOM, 0);
    chartView.setCurrentViewport(v);
  }

  /**
   * Rebuilds both chart lists and the window from the raw data before drawing, so it picks up
   * anything added by addValues.
   */
  public void refresh() {
    buildAxisValues();
    buildPoints();
    renderChart();
  }

  /**
   * Only stores the limits; they take effect at the next refresh(), but addValue overwrites them
   * with its own arguments.
   */
  public void setViewportLimits(int top, int bottom) {
    this.TOP = top;
    this.BOTTOM = bottom;
  }
}
