/*
 * Attaches rubber-band zoom to a pane over line charts. Pressing the primary button stores
 * `dragStart`, dragging resizes the rectangle, and releasing hides it. If the drag was large
 * enough, `zoom` maps both corners through scene coordinates into each chart's axis values and
 * fixes the axis bounds. ESC calls `reset`, which restores bounds from the map given through
 * `setChartIntitalBoundsMap`. The reset label is visible exactly while zoomed.
 */
package com.prividex.fxcomponents.chart;

import com.prividex.tasks.api.Tuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * Rubber-band zoom over stacked line charts: dragging a rectangle with the primary button on the
 * pane zooms every chart to the selected area, ESC restores the initial bounds of each chart
 * (looked up by chart id).
 */
public class Zoom {

	/** Drags smaller than this (in pixels, either direction) are taken as clicks. */
	private static final double MIN_DRAG = 5;

	/**
	 * Copied, so later changes to the caller's list do not change which charts zoom.
	 */
	private final List<LineChart<Number, Number>> charts;
	private final StackPane pane;
	private final Rectangle zoomRect = new Rectangle();
	private final Label resetLabel = new Label();
	/**
	 * Keyed by chart id: the left point holds the lower x and y bounds, the right point the upper
	 * ones; null until set.
	 */
	private Map<String, Tuple<Point2D, Point2D>> chartIntitalBoundsMap;
	/**
	 * Non-null only between a primary press and its release; the drag and release handlers act
	 * only while it is set.
	 */
	private Point2D dragStart;

	public Zoom(LineChart<Number, Number> chart, StackPane pane) {
		this(Collections.singletonList(chart), pane);
	}

	public Zoom(List<LineChart<Number, Number>> charts, StackPane pane) {
		this.charts = new ArrayList<>(charts);
		this.pane = pane;

		// Unmanaged, so the `StackPane` does not centre or resize it; its own x, y, width and
		// height place it.
		zoomRect.setManaged(false);
		// Mouse-transparent, so presses and drags over the rectangle and label still reach the
		// pane.
		zoomRect.setMouseTransparent(true);
		zoomRect.setFill(Color.LIGHTSEAGREEN.deriveColor(0, 1, 1, 0.3));
		zoomRect.setStroke(Color.LIGHTSEAGREEN);
		zoomRect.setVisible(false);
		resetLabel.setMouseTransparent(true);
		resetLabel.setVisible(false);
		StackPane.setAlignment(resetLabel, Pos.TOP_CENTER);
		pane.getChildren().addAll(zoomRect, resetLabel);

		pane.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
			if (e.getButton() == MouseButton.PRIMARY) {
				// Focus is needed for the pane's `KEY_PRESSED` handler to receive ESC.
				pane.requestFocus();
				dragStart = new Point2D(e.getX(), e.getY());
				zoomRect.setX(e.getX());
				zoomRect.setY(e.getY());
				zoomRect.setWidth(0);
				zoomRect.setHeight(0);
				zoomRect.setVisible(true);
			}
		});
		pane.addEventHandler(MouseEvent.MOUSE_DRAGGED, e -> {
			if (dragStart != null) {
				// `min` and `abs` let the drag go in any direction: start (100, 50) with the mouse
				// at (40, 80) gives x 40, y 50, width 60, height 30.
				zoomRect.setX(Math.min(dragStart.getX(), e.getX()));
				zoomRect.setY(Math.min(dragStart.getY(), e.getY()));
				zoomRect.setWidth(Math.abs(e.getX() - dragStart.getX()));
				zoomRect.setHeight(Math.abs(e.getY() - dragStart.getY()));
			}
		});
		pane.addEventHandler(MouseEvent.MOUSE_RELEASED, e -> {
			if (dragStart != null) {
				zoomRect.setVisible(false);
				Point2D start = dragStart;
				dragStart = null;
				// Both sides must reach `MIN_DRAG`: a drag 100 wide and 3 high only hides the
				// rectangle.
				if (Math.abs(e.getX() - start.getX()) >= MIN_DRAG && Math.abs(e.getY() - start.getY()) >= MIN_DRAG) {
					zoom(start, new Point2D(e.getX(), e.getY()));
				}
			}
		});
		pane.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
			if (e.getCode() == KeyCode.ESCAPE) {
				reset();
			}
		});
	}

	/**
	 * Zooms every chart to the rectangle spanned by two corners given in pane coordinates.
	 */
	public void zoom(Point2D corner1, Point2D corner2) {
		// Each axis has its own local coordinates, so the corners go through the scene to map the
		// same points onto every chart.
		Point2D scene1 = pane.localToScene(corner1);
		Point2D scene2 = pane.localToScene(corner2);
		for (LineChart<Number, Number> chart : charts) {
			NumberAxis xAxis = (NumberAxis) chart.getXAxis();
			NumberAxis yAxis = (NumberAxis) chart.getYAxis();
			double x1 = xAxis.getValueForDisplay(xAxis.sceneToLocal(scene1).getX()).doubleValue();
			double x2 = xAxis.getValueForDisplay(xAxis.sceneToLocal(scene2).getX()).doubleValue();
			// The y axis counts pixels downwards, so y1 can exceed y2; min and max below order the
			// bounds.
			double y1 = yAxis.getValueForDisplay(yAxis.sceneToLocal(scene1).getY()).doubleValue();
			double y2 = yAxis.getValueForDisplay(yAxis.sceneToLocal(scene2).getY()).doubleValue();
			setBounds(xAxis, Math.min(x1, x2), Math.max(x1, x2));
			setBounds(yAxis, Math.min(y1, y2), Math.max(y1, y2));
		}
		resetLabel.setVisible(true);
	}

	/**
	 * Restores each chart to its initial bounds; charts without an entry keep their bounds.
	 */
	public void reset() {
		// Without a map, reset only hides the label.
		if (chartIntitalBoundsMap != null) {
			for (LineChart<Number, Number> chart : charts) {
				Tuple<Point2D, Point2D> bounds = chartIntitalBoundsMap.get(chart.getId());
				if (bounds != null) {
					setBounds((NumberAxis) chart.getXAxis(), bounds.getLeft().getX(), bounds.getRight().getX());
					setBounds((NumberAxis) chart.getYAxis(), bounds.getLeft().getY(), bounds.getRight().getY());
				}
			}
		}
		resetLabel.setVisible(false);
	}

	private static void setBounds(NumberAxis axis, double lower, double upper) {
		// Auto-ranging is turned off first, or the chart would recompute bounds from its data.
		axis.setAutoRanging(false);
		axis.setLowerBound(lower);
		axis.setUpperBound(upper);
		// For example, bounds 0 to 50 give a tick unit of 5.
		axis.setTickUnit(new NiceScale(lower, upper).getTickSpacing());
	}

	/**
	 * Read only when ESC is pressed, so it can be set any time after construction.
	 */
	public void setChartIntitalBoundsMap(Map<String, Tuple<Point2D, Point2D>> chartIntitalBoundsMap) {
		this.chartIntitalBoundsMap = chartIntitalBoundsMap;
	}

	/** Hint shown while zoomed in. */
	public void setResetLabelText(String text) {
		// The label is shown by `zoom` and hidden by `reset`.
		resetLabel.setText(text);
	}
}
