package com.melvodex.pr;

import android.graphics.Color;
import android.graphics.Path;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Appends one DrawElement per path element, in document order. A black fill (SVG's default) is
 * outline and gets color 0; any other fill is a colourable region of that colour.
 */
public class SVGParser {
	static final Pattern TOKEN = Pattern.compile(
			"[MmLlHhVvCcSsQqTtZz]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

	public SVGParser(InputStream is, ArrayList<DrawElement> shape) throws XmlPullParserException, IOException {
		XmlPullParser xp = Xml.newPullParser();
		xp.setInput(is, null);
		for (int ev = xp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next()) {
			if (ev != XmlPullParser.START_TAG || !xp.getName().equals("path")) continue;
			DrawElement el = new DrawElement(parsePath(xp.getAttributeValue(null, "d")));
			String fill = xp.getAttributeValue(null, "fill");
			int col = (fill == null) ? Color.BLACK : (Color.parseColor(fill) | 0xff000000);
			el.color = (col == Color.BLACK) ? 0 : col;
			shape.add(el);
		}
	}

	/** Path data with the commands M L H V C S Q T Z, absolute (upper case) and relative. */
	static Path parsePath(String d) {
		Path p = new Path();
		ArrayList<String> tk = new ArrayList<String>();
		Matcher m = TOKEN.matcher(d);
		while (m.find()) tk.add(m.group());

		float cx = 0, cy = 0, sx = 0, sy = 0, lx = 0, ly = 0;
		char cmd = 'M', prev = ' ';
		int i = 0;
		while (i < tk.size()) {
			if (Character.isLetter(tk.get(i).charAt(0))) cmd = tk.get(i++).charAt(0);
			boolean rel = Character.isLowerCase(cmd);
			float ox = rel ? cx : 0, oy = rel ? cy : 0;
			float[] n = new float[6];
			int cnt = "Zz".indexOf(cmd) >= 0 ? 0 : "HhVv".indexOf(cmd) >= 0 ? 1
					: "CcSsQq".indexOf(cmd) >= 0 ? ("Cc".indexOf(cmd) >= 0 ? 6 : 4) : 2;
			for (int k = 0; k < cnt; k++) n[k] = Float.parseFloat(tk.get(i++));
			char up = Character.toUpperCase(cmd);
			switch (up) {
			case 'M':
				cx = sx = n[0] + ox; cy = sy = n[1] + oy;
				p.moveTo(cx, cy);
				cmd = rel ? 'l' : 'L';
				break;
			case 'L': cx = n[0] + ox; cy = n[1] + oy; p.lineTo(cx, cy); break;
			case 'H': cx = n[0] + ox; p.lineTo(cx, cy); break;
			case 'V': cy = n[0] + oy; p.lineTo(cx, cy); break;
			case 'C':
				lx = n[2] + ox; ly = n[3] + oy;
				cx = n[4] + ox; cy = n[5] + oy;
				p.cubicTo(n[0] + ox, n[1] + oy, lx, ly, cx, cy);
				break;
			case 'S': {
				// The first control point mirrors the last one of a preceding C or S.
				boolean after = prev == 'C' || prev == 'S';
				float x1 = after ? 2 * cx - lx : cx, y1 = after ? 2 * cy - ly : cy;
				lx = n[0] + ox; ly = n[1] + oy;
				cx = n[2] + ox; cy = n[3] + oy;
				p.cubicTo(x1, y1, lx, ly, cx, cy);
				break;
			}
			case 'Q':
				lx = n[0] + ox; ly = n[1] + oy;
				cx = n[2] + ox; cy = n[3] + oy;
				p.quadTo(lx, ly, cx, cy);
				break;
			case 'T': {
				boolean after = prev == 'Q' || prev == 'T';
				lx = after ? 2 * cx - lx : cx; ly = after ? 2 * cy - ly : cy;
				cx = n[0] + ox; cy = n[1] + oy;
				p.quadTo(lx, ly, cx, cy);
				break;
			}
			case 'Z':
				p.close();
				cx = sx; cy = sy;
				break;
			}
			prev = up;
		}
		return p;
	}
}
