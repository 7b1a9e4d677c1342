/*
 * Tests NiceScale's choice of round axis bounds and tick spacing, and the drag-to-zoom and
 * Escape-to-reset behaviour of Zoom on a line chart. The zoom test lays out a chart in a scene
 * that is never shown and turns data values into pane coordinates through the axes. It then fires
 * mouse and key events straight at the pane that Zoom was given. The key of the initial-bounds map
 * repeats the id set on the chart.
 */
package com.prividex.fxcomponents.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fxcomponents.FxToolkit;
import com.prividex.tasks.api.Tuple;

import java.util.HashMap;
import java.util.Map;

import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NiceScaleZoomTest {

	@BeforeAll
	static void toolkit() throws Exception {
		FxToolkit.start();
	}

	@Test
	void niceScaleEnclosesDataWithRoundTicks() {
		// Data from 3.2 to 97.1 gets a spacing of 10 and is widened outward to the nearest
		// multiples of it, 0 and 100.
		NiceScale ns = new NiceScale(3.2, 97.1);
		assertEquals(0, ns.getNiceMin(), 1e-9);
		assertEquals(100, ns.getNiceMax(), 1e-9);
		assertEquals(10, ns.getTickSpacing(), 1e-9);

		// For a range across zero the bounds are rounded outward to multiples of 0.2, so -0.37
		// becomes -0.4 and 0.82 becomes 1.0.
		NiceScale negative = new NiceScale(-0.37, 0.82);
		assertEquals(-0.4, negative.getNiceMin(), 1e-9);
		assertEquals(1.0, negative.getNiceMax(), 1e-9);
		assertEquals(0.2, negative.getTickSpacing(), 1e-9);

		// a single value still gets a usable axis around it
		NiceScale single = new NiceScale(20, 20);
		// For equal min and max no exact bounds are fixed; only enclosing 20 and a positive tick
		// spacing are required.
		assertTrue(single.getNiceMin() <= 20 && single.getNiceMax() >= 20 && single.getTickSpacing() > 0);
	}

	@Test
	void dragZoomsIntoTheSelectionAndEscapeRestoresTheInitialBounds() throws Exception {
		FxToolkit.onFx(() -> {
			NumberAxis x = new NumberAxis(0, 100, 10);
			NumberAxis y = new NumberAxis(0, 50, 5);
			LineChart<Number, Number> chart = new LineChart<>(x, y);
			chart.setId("BaseChart");
			// With animation off the axis bounds change at once and can be asserted within the
			// same call.
			chart.setAnimated(false);
			XYChart.Series<Number, Number> series = new XYChart.Series<>();
			for (int i = 0; i <= 100; i += 5) {
				// (i * 37) % 50 keeps every y value between 0 and 49, inside the fixed 0..50 axis.
				series.getData().add(new XYChart.Data<>(i, (i * 37) % 50));
			}
			chart.getData().add(series);
			StackPane pane = new StackPane(chart);
			new Scene(pane, 600, 400);
			// Without CSS and layout the axes would have no size, and getDisplayPosition would
			// give no usable pixel positions.
			pane.applyCss();
			pane.layout();

			// The events below are fired at this pane, the one handed to Zoom.
			Zoom zoom = new Zoom(chart, pane);
			Map<String, Tuple<Point2D, Point2D>> initial = new HashMap<>();
			initial.put("BaseChart", new Tuple<>(new Point2D(0, 0), new Point2D(100, 50)));
			zoom.setChartIntitalBoundsMap(initial);

			// drag across the middle of the plot
			Point2D from = pane.sceneToLocal(x.localToScene(x.getDisplayPosition(40), 0)).add(0, 0);
			Point2D to = pane.sceneToLocal(x.localToScene(x.getDisplayPosition(60), 0));
			double top = pane.sceneToLocal(y.localToScene(0, y.getDisplayPosition(40))).getY();
			double bottom = pane.sceneToLocal(y.localToScene(0, y.getDisplayPosition(10))).getY();
			// Pressing at the top-left and releasing at the bottom-right selects the rectangle x
			// 40..60, y 10..40.
			mouse(pane, MouseEvent.MOUSE_PRESSED, from.getX(), top);
			mouse(pane, MouseEvent.MOUSE_DRAGGED, to.getX(), bottom);
			mouse(pane, MouseEvent.MOUSE_RELEASED, to.getX(), bottom);

			// A tolerance of half a unit allows for rounding when pixels are turned back into data
			// values.
			assertEquals(40, x.getLowerBound(), 0.5);
			assertEquals(60, x.getUpperBound(), 0.5);
			assertEquals(10, y.getLowerBound(), 0.5);
			assertEquals(40, y.getUpperBound(), 0.5);

			// Escape must restore exactly the bounds from the initial map, so the tolerance here
			// is tight.
			Event.fireEvent(pane, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
			assertEquals(0, x.getLowerBound(), 1e-9);
			assertEquals(100, x.getUpperBound(), 1e-9);
			assertEquals(0, y.getLowerBound(), 1e-9);
			assertEquals(50, y.getUpperBound(), 1e-9);
			return null;
		});
	}

	/**
	 * Fires a primary-button mouse event at the pane, with x and y in pane coordinates and the
	 * matching scene coordinates used as the screen position.
	 */
	private static void mouse(StackPane pane, javafx.event.EventType<MouseEvent> type, double x, double y) {
		Point2D s = pane.localToScene(x, y);
		Event.fireEvent(pane, new MouseEvent(type, x, y, s.getX(), s.getY(), MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, false, null));
	}
}
