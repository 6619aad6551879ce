package com.melvodex.pr;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;

/**
 * One shape or stroke of a picture. color 0 marks outline; a stroking paint marks a pen stroke.
 */
public class DrawElement {
	Path path;
	Paint paint;
	int color;
	int color2;
	int type;
	int Xpos, Ypos;
	int index;
	int blesk_fg;
	int blesk_alpha = 0;
	int delta = 15;
	Path clip_path;
	int clip_path_ind;
	int stroke_color;
	ArrayList<Point> points;

	public DrawElement(Path _path) {
		path = _path;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	void addPoint(float x, float y) {
		points.add(new Point((int) x, (int) y));
	}

	/**
	 * Radial gradient from color at Xpos,Ypos to color2 at the farthest corner of the path's box.
	 */
	void SetShader() {
		RectF rc = new RectF();
		path.computeBounds(rc, true);
		float dx = Math.max(Math.abs(rc.left - Xpos), Math.abs(rc.right - Xpos));
		float dy = Math.max(Math.abs(rc.top - Ypos), Math.abs(rc.bottom - Ypos));
		float radius = Math.max((float) Math.hypot(dx, dy), 1);
		paint.setShader(new RadialGradient(Xpos, Ypos, radius, color, color2, Shader.TileMode.CLAMP));
	}

	void draw(Canvas canvas) {
		if (paint.getStyle() == Paint.Style.STROKE) {
			paint.setColor(stroke_color);
			canvas.save();
			if (clip_path != null) canvas.clipPath(clip_path);
			canvas.drawPath(path, paint);
			canvas.restore();
			return;
		}
		// A gradient (type 1) paints through the shader that SetShader built.
		if (type != 1) paint.setColor(color);
		canvas.drawPath(path, paint);
	}
}
