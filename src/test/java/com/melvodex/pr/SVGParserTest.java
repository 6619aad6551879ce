/*
 * Checks SVGParser by comparing rasterised regions: fill colour decides which paths are outline,
 * and absolute, relative and shorthand commands must cover the same pixels.
 */
package com.melvodex.pr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.Region;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/** The picture format: which paths are outline, and the path commands. */
public class SVGParserTest extends AppTest {

	/**
	 * Rasterises the path clipped to the square from -300 to 300, so equal regions mean the same
	 * covered pixels inside it.
	 */
	static Region region(String d) {
		Region r = new Region();
		r.setPath(SVGParser.parsePath(d), new Region(-300, -300, 300, 300));
		return r;
	}

	@Test
	public void blackOrMissingFillIsOutlineInDocumentOrder() throws Exception {
		String svg = "<svg><path fill=\"#FF8000\" d=\"M10 10H30V30H10Z\"/><path d=\"M0 0L9 9H0Z\"/>"
				+ "<path fill=\"#000000\" d=\"M1 1H4V4Z\"/></svg>";
		ArrayList<DrawElement> shape = new ArrayList<DrawElement>();
		new SVGParser(new ByteArrayInputStream(svg.getBytes()), shape);
		assertEquals(3, shape.size());
		assertEquals(0xFFFF8000, shape.get(0).color);
		// A missing fill and #000000 both give colour 0, while other fills get full alpha.
		assertEquals(0, shape.get(1).color);
		assertEquals(0, shape.get(2).color);
		assertEquals(region("M10 10H30V30H10Z"), region("M10 10h20v20h-20z"));
	}

	@Test
	public void relativeAndShorthandCommandsTraceTheSameShapes() {
		// A circle of radius 80 round (100,100): (28,28) lies in its bounding box but about 101.8
		// from the centre.
		Region circle = region("M100 20C144.2 20 180 55.8 180 100S144.2 180 100 180S20 144.2 20 100S55.8 20 100 20Z");
		assertEquals(circle, region("M100 20c44.2 0 80 35.8 80 80s-35.8 80-80 80-80-35.8-80-80 35.8-80 80-80z"));
		assertTrue(circle.contains(100, 100));
		assertFalse(circle.contains(28, 28));
		// T mirrors the control point of the Q before it; a pair after m is a line.
		assertEquals(region("M0 50Q25 0 50 50Q75 100 100 50Z"), region("M0 50Q25 0 50 50T100 50Z"));
		assertEquals(region("M0 50q25-50 50 0t50 0z"), region("M0 50Q25 0 50 50T100 50Z"));
		// After m, the pair 20 0 is a relative line to (30,10), and V30 then goes vertically to
		// (30,30).
		assertEquals(region("M10 10L30 10L30 30Z"), region("m10 10 20 0V30z"));
	}
}
