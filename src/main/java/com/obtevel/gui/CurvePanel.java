/*
 * Panel showing curves as an XY line chart (JFreeChart). Each curve becomes one series, in array
 * order, so series paints and strokes set afterwards follow that order. A ChartInfo gives the
 * optional fixed axis ranges (null means automatic), the layout and the selectors telling which
 * points of each series are drawn with a marker. setChart replaces the whole chart, so styling
 * (paints, strokes, title, legend) must be applied again after each call.
 */
package com.obtevel.gui;

import com.tscommon.Selector;

import java.awt.BorderLayout;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class CurvePanel extends JPanel {

	public enum ChartLayout {
		/** Leaves extra room above the highest point when the value axis range is automatic. */
		CHART_WITH_TOP_MARGIN
	}

	/** Fraction of the value axis length added above the data. */
	private static final double TOP_MARGIN = 0.15;

	/** Selects every point, so each point of the series gets a marker. */
	public static final Selector<Point2D> ALL_POINTS_SELECTOR = new Selector<Point2D>() {
		@Override
		public boolean shouldSelect(Point2D point) {
			return true;
		}
	};

	public static class ChartInfo {
		private final Range xRange;
		private final Range yRange;
		private final ChartLayout chartLayout;
		private final Selector[] selectors;

		/**
		 * @param xRange fixed domain axis range, or null for automatic
		 * @param yRange fixed value axis range, or null for automatic
		 * @param chartLayout layout of the chart
		 * @param selectors marker selectors; series i uses selectors[i], and series past the end
		 *            use the last one. Null or empty means no markers.
		 */
		public ChartInfo(Range xRange, Range yRange, ChartLayout chartLayout, Selector[] selectors) {
			this.xRange = xRange;
			this.yRange = yRange;
			this.chartLayout = chartLayout;
			this.selectors = selectors;
		}
	}

	private final ChartPanel chartPanel;

	public CurvePanel(String title, String xAxisLabel, String yAxisLabel, Curve curve, ChartInfo chartInfo) {
		this(title, xAxisLabel, yAxisLabel, new Curve[] { curve }, chartInfo);
	}

	public CurvePanel(String title, String xAxisLabel, String yAxisLabel, Curve[] curves, ChartInfo chartInfo) {
		super(new BorderLayout());
		chartPanel = new ChartPanel(createChart(title, xAxisLabel, yAxisLabel, curves, chartInfo));
		add(chartPanel, BorderLayout.CENTER);
	}

	public JFreeChart getChart() {
		return chartPanel.getChart();
	}

	/**
	 * Replaces the chart; the axis labels are the unit names of the first curve, or the current
	 * labels when there is no curve.
	 */
	public void setChart(String title, Curve[] curves, ChartInfo chartInfo) {
		XYPlot plot = getChart().getXYPlot();
		String xAxisLabel = plot.getDomainAxis().getLabel();
		String yAxisLabel = plot.getRangeAxis().getLabel();
		if (curves.length > 0) {
			xAxisLabel = curves[0].getxUnitName();
			yAxisLabel = curves[0].getyUnitName();
		}
		setChart(title, xAxisLabel, yAxisLabel, curves, chartInfo);
	}

	public void setChart(String title, String xAxisLabel, String yAxisLabel, Curve[] curves, ChartInfo chartInfo) {
		chartPanel.setChart(createChart(title, xAxisLabel, yAxisLabel, curves, chartInfo));
	}

	/** A null title removes the chart title. */
	public void setChartTitle(String title) {
		getChart().setTitle(title);
	}

	/** Paint i goes to series i; extra paints are kept for series added later in the same chart. */
	public void setSeriesPaints(Paint... paints) {
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) getChart().getXYPlot().getRenderer();
		for (int i = 0; i < paints.length; i++) {
			renderer.setSeriesPaint(i, paints[i]);
		}
	}

	/** Stroke i goes to series i. */
	public void setSeriesStrokes(Stroke... strokes) {
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) getChart().getXYPlot().getRenderer();
		for (int i = 0; i < strokes.length; i++) {
			renderer.setSeriesStroke(i, strokes[i]);
		}
	}

	private static JFreeChart createChart(String title, String xAxisLabel, String yAxisLabel, final Curve[] curves,
			final ChartInfo chartInfo) {
		XYSeriesCollection dataset = new XYSeriesCollection();
		for (int i = 0; i < curves.length; i++) {
			// Series keys must be unique in the collection, so a repeated title gets its index.
			String key = curves[i].getTitle();
			if (dataset.getSeriesIndex(key) >= 0) {
				key = key + " (" + (i + 1) + ")";
			}
			// No sorting and duplicates allowed: points are drawn in the curve's own order.
			XYSeries series = new XYSeries(key, false, true);
			for (Point2D point : curves[i].getPoints()) {
				series.add(point.getX(), point.getY());
			}
			dataset.addSeries(series);
		}

		JFreeChart chart = ChartFactory.createXYLineChart(title, xAxisLabel, yAxisLabel, dataset,
				PlotOrientation.VERTICAL, true, true, false);
		XYPlot plot = chart.getXYPlot();

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true) {
			@Override
			public boolean getItemShapeVisible(int series, int item) {
				Selector selector = getSelector(chartInfo, series);
				return selector != null && selector.shouldSelect(curves[series].getPoint(item));
			}
		};
		plot.setRenderer(renderer);

		if (chartInfo != null) {
			ValueAxis domainAxis = plot.getDomainAxis();
			ValueAxis rangeAxis = plot.getRangeAxis();
			if (chartInfo.chartLayout == ChartLayout.CHART_WITH_TOP_MARGIN) {
				rangeAxis.setUpperMargin(TOP_MARGIN);
			}
			if (chartInfo.xRange != null) {
				domainAxis.setRange(chartInfo.xRange);
			}
			if (chartInfo.yRange != null) {
				rangeAxis.setRange(chartInfo.yRange);
			}
		}
		return chart;
	}

	private static Selector getSelector(ChartInfo chartInfo, int series) {
		if (chartInfo == null || chartInfo.selectors == null || chartInfo.selectors.length == 0) {
			return null;
		}
		return chartInfo.selectors[Math.min(series, chartInfo.selectors.length - 1)];
	}
}
