/*
 * Merges three square layers into one SVG path, an image, then a mask, then a later image, and
 * probes points with SVGPath.contains to see which areas are filled. The 32-unit square covers
 * every probe point, the 14-unit mask covers 12,12 and 6,6, and the 2..10 badge covers only 6,6.
 */
package com.prividex.imagelib.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fxcomponents.FxToolkit;
import com.prividex.tasks.api.TaskAlert.PathType;
import com.prividex.tasks.api.Tuple;

import java.util.Arrays;

import javafx.scene.shape.SVGPath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A stacked alert icon (@SvgStackImage) becomes one path: the mask cuts into the images stacked
 * before it, a badge stacked after the mask stays whole.
 */
class ClippedSVGPathTest {

	@BeforeAll
	static void toolkit() throws Exception {
		FxToolkit.start();
	}

	@Test
	void maskCutsEarlierLayersOnly() throws Exception {
		FxToolkit.onFx(() -> {
			ClippedSVGPath clipped = new ClippedSVGPath(Arrays.asList(
					new Tuple<>("M 0 0 L 32 0 L 32 32 L 0 32 Z", PathType.IMAGE),
					new Tuple<>("M 0 0 L 14 0 L 14 14 L 0 14 Z", PathType.MASK),
					new Tuple<>("M 2 2 L 10 2 L 10 10 L 2 10 Z", PathType.IMAGE)));
			SVGPath icon = new SVGPath();
			// Loading the merged content into an SVGPath lets contains test the combined geometry.
			icon.setContent(clipped.getContent());

			// 20,20 lies in the large square but outside the 0..14 mask, so it stays filled.
			assertTrue(icon.contains(20, 20), "image outside the mask");
			// 12,12 lies inside the mask and outside the badge, so it shows the cut.
			assertFalse(icon.contains(12, 12), "masked area");
			// 6,6 is inside the mask as well, but the badge comes after the mask in the list and
			// is not cut.
			assertTrue(icon.contains(6, 6), "badge drawn after the mask");
			return null;
		});
	}
}
