/*
 * Custom view that draws a line chart from a map of x to y values. SetTuView or the single setters
 * store the data and the scale, and none of them calls invalidate, so a redraw needs an explicit
 * invalidate or a layout pass. onDraw works out the y range, then draws labels, axes and optional
 * grid lines. It then plots the points in ascending key order, spaced evenly by index rather than
 * by key value.
 */
package com.telvetia.znjj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 历史曲线：横轴是数据的序号，纵轴从 0 起每 pjvalue 一格，至少到 totalvalue，数据更大时往上加格
 */
public class MyChartView extends View {

	/** 曲线样式（只有折线） */
	public enum Mstyle {
		Line
	}

	/**
	 * Keys are the x values, shown as labels after truncation by intValue; the values are the
	 * plotted y values.
	 */
	private HashMap<Double, Double> map;
	/**
	 * margint and marginb are raw pixels as set, while the left and right margins are fixed
	 * density-scaled offsets in onDraw.
	 */
	private int totalvalue, pjvalue, margint, marginb;
	private String xstr = "", ystr = "";
	private boolean showGrid;
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextSize(12 * density);
	}

	/**
	 * @param totalvalue 纵轴最大值
	 * @param pjvalue 纵轴每格的值
	 * @param xstr 横轴单位
	 * @param ystr 纵轴单位
	 * @param showGrid 是否画横向格线
	 */
	public void SetTuView(HashMap<Double, Double> map, int totalvalue, int pjvalue, String xstr, String ystr, boolean showGrid) {
		this.map = map;
		this.totalvalue = totalvalue;
		this.pjvalue = pjvalue;
		this.xstr = xstr;
		this.ystr = ystr;
		this.showGrid = showGrid;
	}

	public void setTotalvalue(int totalvalue) {
		this.totalvalue = totalvalue;
	}

	public void setPjvalue(int pjvalue) {
		this.pjvalue = pjvalue;
	}

	public void setMap(HashMap<Double, Double> map) {
		this.map = map;
	}

	/** 上边距 */
	public void setMargint(int margint) {
		this.margint = margint;
	}

	/** 下边距 */
	public void setMarginb(int marginb) {
		this.marginb = marginb;
	}

	/** 只有折线一种样式 */
	public void setMstyle(Mstyle mstyle) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = 40 * density, right = getWidth() - 20 * density;
		// top leaves one text height above the plot area for the y-unit label.
		float top = margint + paint.getTextSize(), bottom = getHeight() - marginb;
		// A step of 0 or less would make the tick loop endless and the scaling divide by zero, so
		// nothing is drawn in that case.
		if (pjvalue <= 0 || bottom <= top) {
			return;
		}
		List<Double> xs = new ArrayList<Double>();
		double ymax = totalvalue;
		if (map != null) {
			xs.addAll(map.keySet());
			for (double y : map.values()) {
				ymax = Math.max(ymax, y);
			}
		}
		Collections.sort(xs);
		// Rounds up to a whole number of steps, at least one: totalvalue 100, pjvalue 20 and a
		// peak of 130 give ymax = ceil(6.5) × 20 = 140.
		ymax = Math.max(pjvalue, Math.ceil(ymax / pjvalue) * pjvalue);

		paint.setColor(Color.GRAY);
		// With ymax 140 and a step of 20, labels run 0, 20, … 140, eight in all; 0 gets a label
		// but no grid line.
		for (int y = 0; y <= ymax; y += pjvalue) {
			float py = (float) (bottom - y / ymax * (bottom - top));
			canvas.drawText(String.valueOf(y), 4 * density, py, paint);
			if (showGrid && y > 0) {
				canvas.drawLine(left, py, right, py, paint);
			}
		}
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawText(ystr, left + 4 * density, top - 4 * density, paint);
		canvas.drawText(xstr, right, bottom + paint.getTextSize() * 2, paint);

		// A single point gets step 0 and sits on the y axis; n points are spaced (right − left)/(n
		// − 1) apart.
		float step = xs.size() > 1 ? (right - left) / (xs.size() - 1) : 0;
		float lastX = 0, lastY = 0;
		for (int i = 0; i < xs.size(); i++) {
			float px = left + i * step;
			// ymax only grows from the data, so negative values plot below the x axis.
			float py = (float) (bottom - map.get(xs.get(i)) / ymax * (bottom - top));
			paint.setColor(Color.GRAY);
			canvas.drawText(String.valueOf(xs.get(i).intValue()), px, bottom + paint.getTextSize(), paint);
			paint.setColor(Color.RED);
			canvas.drawCircle(px, py, 3 * density, paint);
			if (i > 0) {
				// Joins each point to the previous one; lastX and lastY are read only once i > 0,
				// so their initial zeros are never drawn.
				canvas.drawLine(lastX, lastY, px, py, paint);
			}
			lastX = px;
			lastY = py;
		}
	}
}
