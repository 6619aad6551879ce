/*
 * Shows an SVG colouring page that the user fills by tapping regions and paints on with finger
 * strokes, with pinch zoom and drag panning. OpenPicture parses shapes into a list, and SetPicture
 * rescales those paths into a bitmap-sized coordinate space and sets the minimum zoom. Fills and
 * strokes go into a second list that DrawOnBuffer replays into an ARGB buffer, while outline
 * shapes are rendered into an alpha-only buffer. onDraw blits both through the shared src/dst
 * rectangles and animates shimmer fills. Touch handlers map screen points to bitmap points as
 * Xposbmp + (x - Xposdis) / zoom, and since only onDraw sets Xposdis/Yposdis, each mapping uses
 * the offsets of the last frame.
 */
package com.melvodex.pr;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

class ColorBookView extends View implements GestureDetector.OnGestureListener,ScaleGestureDetector.OnScaleGestureListener {

	public int mWidth;
	public int mHeight;
	public Bitmap 	mLineBmp;
	public int[] color_set = new int [17];
	String image_name ="";
	/**
	 * Touch input is ignored while this is false; OpenPicture clears it for the length of a load.
	 */
	boolean paint_fg = true;

	int mPaintColor = 0xff00FF00;
	int mSecondColor = 0xffFFFFFF;


	/**
	 * Frames left for the outline flash; touch_start sets it to 10 when a stroke begins outside
	 * every region.
	 */
	int contour_time;
	MainActivity act;
    int max=0;
    /**
     * Screen pixels per bitmap pixel; onScale keeps it between min_zoom and 12.
     */
    public float zoom = 1.0f;

    boolean drawing_fg = false;
    boolean scale_fg = false;

    SVGParser svgp = null;
    /**
     * Parsed SVG elements, in bitmap coordinates once SetPicture has run; color 0 marks outline
     * elements drawn by drawLines, any other colour marks a tappable region.
     */
    ArrayList<DrawElement> shape = new  ArrayList<DrawElement>();

    Paint  	mPaint, mLinePaint;
    /**
     * Size of both offscreen buffers and of the coordinate space the shapes are fitted into.
     */
    int bm_width=100;
    int bm_height=100;
	float min_zoom=0.5f;
	boolean zoom_used = false;

	String image_save_name = null;	

	/**
	 * User fills, strokes and shimmer entries in drawing order; DrawOnBuffer replays them to
	 * rebuild the paint buffer.
	 */
	ArrayList<DrawElement> finger_shape =  new  ArrayList<DrawElement>();
	/**
	 * Stroke in progress, kept in screen coordinates until touch_up converts it.
	 */
	DrawElement finger_el;	
	float stroke_width;
	boolean finger_fg = false;
	boolean draw_last_path = false;
	/**
	 * 0 and 1 add a new fill entry on tap (1 also builds a gradient shader); 2 toggles the shimmer
	 * flag of the tapped shape itself.
	 */
	int fill_type = 0;
	
	Shader blesk_shader;
	Paint blesk_p;
	Matrix blesk_mx;
	RectF blesk_rcf;
	Random rn;
	int stroke_opacity = 100;	
	float[] aCoordinates = {0, 0};

	Rect src, dst;
	/**
	 * Xposbmp/Yposbmp is the bitmap point at the top-left of the visible area; Xposdis/Yposdis is
	 * the screen offset of the picture when it is smaller than the view.
	 */
	float Xposbmp,Yposbmp,Xposdis,Yposdis;
	
	Handler mHandler;
	Runnable RedrawRunnable;
	MediaPlayer mMediaPlayer;

	int max_bmp_size;
	PathMeasure pm;
	float ad_size;
	boolean ad_start;
	boolean play_mus;
	boolean redraw_fg;
	int open_time;
	long last_time;

	/**
	 * Unions the bounds of every path; the rect starts inverted so the first path overwrites all
	 * four edges, and an empty list returns that inverted rect unchanged.
	 */
	public Rect getBounds()
	{
	   RectF rcf = new RectF();
	   Rect rc;
	   rc = new Rect(10000,10000,-10000,-10000);
	   int i,s;
	   for (i=0; i<shape.size(); i++)
	   {
		   DrawElement el = shape.get(i);
		   el.path.computeBounds(rcf, true);
		   s = (int)rcf.left;
		   if (s < rc.left) rc.left = s;
		   if (s > rc.right) rc.right = s;		   
		   s = (int)rcf.right;
		   if (s < rc.left) rc.left = s;
		   if (s > rc.right) rc.right = s;		   		   
		   s = (int)rcf.top;
		   if (s < rc.top) rc.top = s;
		   if (s > rc.bottom) rc.bottom = s;		   		   	   	   		   
		   s = (int)rcf.bottom;
		   if (s < rc.top) rc.top = s;
		   if (s > rc.bottom) rc.bottom = s;		   
		}
	   return rc;
	}

	/**
	 * Picks a buffer size with about max_bmp_size pixels and the drawing's aspect ratio: bounds
	 * 1000x500 with a budget of 2,000,000 give sc = sqrt(500000/2000000) = 0.5, so the buffer
	 * becomes 2000x1000. Existing buffers keep their old size; DrawOnBuffer(4) reallocates them.
	 */
	private void SetPicture() 
	{
		Matrix mx = new Matrix();
		Rect rc = getBounds();
		
		bm_width = Math.abs(rc.right-rc.left);
		bm_height = Math.abs(rc.bottom-rc.top);
		float sc = (bm_width*bm_height)/(float)max_bmp_size;
		
		sc = (float) Math.sqrt(sc);		
		bm_width /= sc;
		bm_height /= sc;

		//переносим в 0;0

        int i;

        // The paths are moved to the origin first so the following scale does not also scale their
        // offset.
        if ((rc.left!= 0)||(rc.top!= 0))
        {
			mx.setTranslate(-rc.left,-rc.top);

			for (i=0; i<shape.size(); i++)
			{
				DrawElement el = shape.get(i);
				el.path.transform(mx);
			}
        }

		mx.reset();
		rc = getBounds();
		
		//масштабируем (уменьшаем)
		int space = (int) util.convertDpToPixel(4);
		
		// Both ratios fit the drawing into the buffer minus a 4 dp margin; using the smaller one
		// keeps the aspect ratio, leaving spare room on the other axis.
		float scw = (float)(bm_width-space)/(rc.right-rc.left);
		float sch = (float)(bm_height-space)/(rc.bottom-rc.top);
		if (sch > scw) mx.setScale(scw, scw);
		else mx.setScale(sch, sch);

		for (i=0; i<shape.size(); i++)
		{
			DrawElement el = shape.get(i);
			el.path.transform(mx);
		}
		
		//переносим в центр
		mx.reset();	
		rc = getBounds();

		// Centres along the axis with spare room and puts half the margin on the axis that was the
		// limit.
		if (sch > scw) 
		{
			int delta = (bm_height - (rc.bottom-rc.top))/2;
			mx.setTranslate(space/2,delta);
		}
		else 
		{
			int delta = (bm_width - (rc.right-rc.left))/2;
			mx.setTranslate(delta,space/2);
		}	

		for (i=0; i<shape.size(); i++)
		{
			DrawElement el = shape.get(i);
			el.path.transform(mx);
		}
		
		// Smallest zoom that shows the whole buffer in the view, less 5%: view 1080x1920 with
		// buffer 2000x1000 gives min(0.54, 1.92) * 0.95 = 0.513.
		min_zoom = (float)mWidth/bm_width;		
		float m = (float)mHeight/bm_height;
	    if (m < min_zoom) min_zoom = m;	
	    min_zoom *= 0.95f;	
		zoom = min_zoom;
		
		SetZoomBtn();
	}

	/**
	 * SetPicture needs the view size for min_zoom, so the fit is redone whenever the size changes.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		mWidth = w;
		mHeight = h;
		
		SetPicture();
		
	}

	public void OpenPicture(String open_name)
	{
		image_save_name = null;
		paint_fg = false;
		Xposbmp = 0;
		Yposbmp = 0;
		zoom = 1.0f;
		finger_shape.clear();
		finger_el=null;

        shape.clear();
		try
		{
			image_name = open_name;
	    	InputStream is;
	    	// A bare name is read from the assets folder; an absolute path is taken as a preview
	    	// image and mapped to the matching SVG beside it.
	    	if (!image_name.startsWith("/"))
	    	{
				String fname = "shapes/"+image_name+".svg";	    	
				is = getContext().getAssets().open(fname);
			}
	    	else
			{
				String fname = image_name.replaceFirst("/preview/","/shapes/" ).replaceFirst("\\.png$",".svg");
				is = new FileInputStream(fname);
			}
			svgp = new SVGParser(is,shape);
		}
	    catch(Exception e)
        {
	    	// A failed parse is only logged, so shape may be empty or partly filled.
	    	e.printStackTrace();
        }     
	
	// Before the first layout the size is zero; onSizeChanged does the fit later.
	if ((mWidth>0) && (mHeight>0)) SetPicture();

	paint_fg = true;
	// onDraw reschedules itself only while this is set.
	redraw_fg = true;
	}
	
	public ColorBookView(MainActivity _act) 
	{
		super(_act);
	    act = _act;
	    mGestureDetector = new GestureDetector(this);
	    mScaleGestureDetector = new ScaleGestureDetector(this.getContext(), this);

        color_set[0] = 0xFF00FF00; 
	    color_set[1] = 0xFFFF0000;
	    color_set[2] = 0xFF0000FF;
	    color_set[3] = 0xFFFFFF00; 
	    color_set[4] = 0xFF000001;
	    color_set[5] = 0xFF00FFFF;
	    color_set[6] = 0xFF999999;
	    color_set[7] = 0xFF000099;
	    color_set[8] = 0xFFCCCCCC;
	    color_set[9] = 0xFF009900;
	    color_set[10] = 0xFF999900;
	    color_set[11] = 0xFF009999;	    	    
	    color_set[12] = 0xFF990099;
	    color_set[13] = 0xFFFF00FF;
	    color_set[14] = 0xFF990000;
	    color_set[15] = 0xFFFF9900;
	    color_set[16] = 0xFF9966CC;	    	    	    	     
        
        Resources rc = getResources();
        DisplayMetrics metrics = rc.getDisplayMetrics();        
        // Buffer pixel budget is the screen's pixel count, with a floor of 200000.
        max_bmp_size = metrics.widthPixels*metrics.heightPixels;
        if (max_bmp_size<200000) max_bmp_size = 200000;
	    
        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
    	mLinePaint = new Paint();
    	mLinePaint.setAntiAlias(true);
    	mLinePaint.setFilterBitmap(true);
    	mLinePaint.setStrokeWidth(util.convertDpToPixel(1));
    	mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    	mLinePaint.setColor(Color.BLACK);
    	stroke_width =  util.convertDpToPixel(20);
    	
    	InputStream is = getResources().openRawResource(R.drawable.blesk);
    	Bitmap blesk = BitmapFactory.decodeStream(is);
        try {is.close();} catch (IOException e) {}
        
        // The shimmer texture tiles in both directions so it covers a path of any size.
        blesk_shader = new BitmapShader(blesk, Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);

        blesk_p = new Paint();
        blesk_mx = new Matrix();
        blesk_rcf = new RectF();
        rn = new Random();
        blesk_p.setAntiAlias(true);
        
    	src = new Rect();
    	dst = new Rect();
    	
    	mHandler = new Handler();
    	RedrawRunnable = new Runnable() 
    	{
    	     public void run() 
    	     {
    	       invalidate();
    	     }
    	};    			    	
	}
	
	/**
	 * Draws every outline element twice: a plain fill, then a 1 dp anti-aliased stroke that
	 * smooths the edges. It leaves mLinePaint in STROKE style with black colour, and onDraw reuses
	 * that paint for its bitmap blits.
	 */
	void drawLines(Canvas canvas)
	{
		mLinePaint.setAntiAlias(false);
		mLinePaint.setColor(Color.BLACK);	    			
		mLinePaint.setStyle(Paint.Style.FILL);	    					
	    int i;
	    for (i=0; i<shape.size(); i++)
	    {
	    	DrawElement el = shape.get(i);	        	
	        if (el.color==0) canvas.drawPath(el.path, mLinePaint);	    		
	    }
	    	    
	    mLinePaint.setAntiAlias(true);
	    mLinePaint.setStrokeWidth(util.convertDpToPixel(1));
	    mLinePaint.setStyle(Paint.Style.STROKE);
	    mLinePaint.setColor(Color.BLACK);	    	  

	    
	    for (i=0; i<shape.size(); i++)
	    {
	    	DrawElement el = shape.get(i);
	    	if (el.color==0) canvas.drawPath(el.path, mLinePaint);	    	    		
	    }

	}
				
	/**
	 * The buffer is ALPHA_8 because only coverage is kept; the colour comes from the paint when
	 * onDraw blits it.
	 */
	void DrawLineBuffer()
	{		
		
		try {
		    
		// Allocated once at the current bm size and reused; DrawOnBuffer(4) drops it to force a
		// new size.
		if (mLineBmp==null) mLineBmp = Bitmap.createBitmap(bm_width, bm_height, 
        		Bitmap.Config.ALPHA_8);
		if (mLineBmp!=null)
		{
		Canvas canvas = new Canvas();
		canvas.setBitmap(mLineBmp);
		mLineBmp.eraseColor(Color.TRANSPARENT);		
		drawLines(canvas);
		}
		} 
		catch (OutOfMemoryError e) {
		 e.printStackTrace();
		 // Running out of memory ends the whole process rather than leaving the view without
		 // buffers.
		 System.exit(0);
	    }
	}

    public Bitmap mPaintBmp;
	
	/**
	 * state 0 clears to transparent and replays every non-shimmer entry, 1 does the same on white
	 * and then adds shimmer at full alpha and the outlines, 2 draws only the newest entry on top,
	 * 3 draws the stroke in progress, 4 reallocates both buffers and then acts as 0.
	 */
	void DrawOnBuffer(int state) 
	{		
		try {		
			if (mPaintBmp==null)
			{
				mPaintBmp = Bitmap.createBitmap(bm_width, bm_height, 
			            		Bitmap.Config.ARGB_8888);
			} 
			else
			if (state==4) 
			{
				// Reaching state 4 needs both buffers to exist, since both are recycled here.
				mPaintBmp.recycle();			
				mPaintBmp = Bitmap.createBitmap(bm_width, bm_height, 
								Bitmap.Config.ARGB_8888);
				mLineBmp.recycle();
				mLineBmp = null;
				DrawLineBuffer();
				state=0;
			}
			
			Canvas canvas = new Canvas();
			canvas.setBitmap(mPaintBmp);
			if (state==0)
			{
			    mPaintBmp.eraseColor(Color.TRANSPARENT);
			}

			if (state==1)
			{
			   mPaintBmp.eraseColor(Color.WHITE);
			}			

			int i;
			int sz = finger_shape.size();
        if ((state==0)||(state==1))
        {   
	    for (i=0; i<sz; i++)
	    {
	    	DrawElement el = finger_shape.get(i);
	    	if (el.blesk_fg!=1) el.draw(canvas);
	    }
        }	
		
        // Incremental path after a tap: the newest entry is painted over the current buffer
        // content without a full replay.
        if (state==2)	    	
	    if (sz>0)
	    {
	    	DrawElement el = finger_shape.get(sz-1);
	    	if (el.blesk_fg!=1) el.draw(canvas);	    	    		
	    }   
        
        // Maps screen coordinates into the buffer, the inverse of onDraw: with Xposdis 0, Xposbmp
        // 100 and zoom 2, screen x 300 lands at 100 + 300/2 = 250.
        if (state==3)
        if (draw_last_path)
        if (finger_el!=null) 
        {
    	 canvas.save();
    	 canvas.translate(Xposbmp,Yposbmp);    	 
	     canvas.scale(1/zoom, 1/zoom);
	     canvas.translate(-Xposdis,-Yposdis);    	 
    	 finger_el.draw(canvas);
    	}
	    
	    // Produces the full composited picture: white ground, fills, shimmer and outlines in one
	    // bitmap.
	    if (state==1)
	    {
	      for (i=0; i<finger_shape.size(); i++)
	      {
	    	DrawElement el = finger_shape.get(i);
	    	if (el.blesk_fg==1) 
	    	{	    		
	    		blesk_p.setAlpha(255);	    		
	    		blesk_p.setShader(blesk_shader);
	    		canvas.drawPath(el.path, blesk_p);	    		
	    	}
	      }	    	    
	    	    		    	    
	    	drawLines(canvas);
	    } 		
		} 
		catch (OutOfMemoryError e) {
			 e.printStackTrace();
			 System.exit(0);
	    }
	}

	/**
	 * Redraws itself about every 50 ms while redraw_fg is set. drawing_fg blocks re-entry, and
	 * onScale also checks it.
	 */
	protected void onDraw(Canvas canvas) {
	    long tm = System.currentTimeMillis();
	    try {

	    if (!drawing_fg)
        {		
		drawing_fg = true;

	    // Each axis either overflows the view and shows a window starting at Xposbmp, or fits and
	    // is centred: view 1000 wide, buffer 800, zoom 1 gives Xposdis 100 and dst 100..900, and
	    // Xposbmp is reset to 0.
	    int w = (int) (bm_width * zoom);
	    int h = (int) (bm_height * zoom);

	    if (w>mWidth) {Xposdis=0;dst.left=0;dst.right=mWidth;src.left=(int)Xposbmp;src.right=(int) (src.left+mWidth/zoom);}
	    else {Xposdis=(mWidth-w)/2;dst.left=(int) Xposdis;dst.right=dst.left+w;Xposbmp=0;src.left=0;src.right=bm_width;}
	    
	    if (h>mHeight) {Yposdis=0;dst.top=0;dst.bottom=mHeight;src.top=(int)Yposbmp;src.bottom=(int) (src.top+mHeight/zoom);}
	    else {Yposdis=(mHeight-h)/2;dst.top=(int) Yposdis;dst.bottom=dst.top+h;Yposbmp=0;src.top=0;src.bottom=bm_height;}	    

	    int i;
	    		    		    
        mPaint.setColor(Color.WHITE);	
    	mPaint.setStyle(Paint.Style.FILL);			
    	canvas.drawRect(dst,mPaint);    	
        
    	if (mPaintBmp!=null)
    	canvas.drawBitmap(mPaintBmp, src, dst, mLinePaint);
    	else
    	DrawOnBuffer(0);
    	
    	// The stroke is drawn into the buffer after the blit, so it shows on the next frame; state
    	// 0 later wipes and replays, removing these repeated draws.
    	if (draw_last_path)
		if (finger_el!=null) 
		{
			DrawOnBuffer(3);
		}
	    		                                                			    
	    // Same mapping as dst so shimmer paths line up with the blitted buffer.
	    canvas.save();
	    canvas.translate(Xposdis,Yposdis);
	    canvas.scale(zoom, zoom);	    
	    canvas.translate(-Xposbmp,-Yposbmp);
 
    	for (i=0; i<finger_shape.size(); i++)
		{
	    	DrawElement el = finger_shape.get(i);
	    	if (el.blesk_fg == 1) 
	    	{
				// Alpha bounces between 0 and 255: at 250 with delta 10 it reaches 260, is clamped
				// to 255, and delta becomes -10.
				el.blesk_alpha = el.blesk_alpha+el.delta; 
				if (el.blesk_alpha >= 255) {el.blesk_alpha=255; el.delta = -el.delta;}
				if (el.blesk_alpha <= 0) {el.blesk_alpha=0; el.delta = -el.delta;}				
	    		blesk_p.setAlpha(el.blesk_alpha);	    		
	    		blesk_p.setShader(blesk_shader);
	    		canvas.drawPath(el.path, blesk_p);	    		
	    	}
		}
 	    
        canvas.restore();

        mLinePaint.setColor(Color.BLACK);
		// Android draws an ALPHA_8 bitmap in the paint colour. contour_time 10 counts down 9..0,
		// and the odd values 9, 7, 5, 3 and 1 show red: five flashes.
		if (contour_time>0)
		{
			contour_time--;
    	    if (contour_time%2!=0) mLinePaint.setColor(Color.RED);
		}
        	        
    	if (mLineBmp!=null)
    	canvas.drawBitmap( mLineBmp, src, dst, mLinePaint );    		
    	else
    	DrawLineBuffer();	    
	    
	    drawing_fg = false;
		}
		}
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    
	    // Keeps frames about 50 ms apart: a 12 ms draw schedules the next in 38 ms, and a draw
	    // over 30 ms still waits 20 ms.
	    tm = System.currentTimeMillis()-tm;
	    if (tm>30) tm = 20;
	    else tm = 50-tm;
	    mHandler.removeCallbacks(RedrawRunnable);
	    if (redraw_fg) mHandler.postDelayed(RedrawRunnable, tm);		    
	}

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	
	  @Override
	  public boolean onTouchEvent(MotionEvent event) 
	  {
		  boolean result = false;
		  if (paint_fg)
		  {
		     // A second finger abandons the current stroke and replays the buffer, which wipes
		     // what state 3 drew of it.
		     if (event.getPointerCount()>1)
              {
		     	if (finger_el!=null) 
		     	{
		     		finger_el = null;
		     		draw_last_path = false;
		     		DrawOnBuffer(0);
		     	}
		     	try {result = mScaleGestureDetector.onTouchEvent(event);} catch (Exception e) {return false;}
              }
		  
	          // While a pinch runs, or for 300 ms after it ends, events only close a stroke on
	          // lift and never start strokes or taps.
	          if ((result)||(scale_fg))
		      {
			  if (event.getAction()==MotionEvent.ACTION_UP) touch_up();
		      } 
	          else 
	          {		          
	          if (finger_fg)
	          {
	  	       float x = event.getX();
	           float y = event.getY();
	        
	           switch (event.getAction())
	      	   {
	             case MotionEvent.ACTION_DOWN:
	            	touch_start(x,y,mPaintColor,(int)stroke_width, true);
	                break;
	             case MotionEvent.ACTION_MOVE:
	            	 touch_move(x, y);
	                break;
	             case MotionEvent.ACTION_UP:
	            	 touch_up();
	                break;
	             }       	
	           return true;
		       }
	          else
	           result = mGestureDetector.onTouchEvent(event);	  
		      }
		  }
		  return result;
	  }
	  
	/**
	 * Returning true on down keeps the gesture's later events coming, so scroll and single-tap
	 * callbacks can fire.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent event) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		// Scroll distance is in screen pixels, so it is divided by zoom to move in buffer pixels.
		Xposbmp += distanceX/zoom;
		Yposbmp += distanceY/zoom;
		
		if (Xposbmp < 0) Xposbmp = 0;
		if (Yposbmp < 0) Yposbmp = 0;
		
		// When the picture fits, this upper bound is negative and pushes the offset below 0;
		// onDraw resets it to 0 in that case.
		if (Xposbmp > (bm_width-mWidth/zoom)) Xposbmp=(bm_width-mWidth/zoom);
		if (Yposbmp > (bm_height-mHeight/zoom)) Yposbmp=(bm_height-mHeight/zoom);

		
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();		
		// Finds the region under the tap with the smallest bounding-box area; a region whose own
		// colour equals the paint colour is taken only as the first candidate.
		int curX = (int)(Xposbmp+(x-Xposdis)/zoom);
		int curY = (int)(Yposbmp+(y-Yposdis)/zoom);
		int i;
		RectF rc = new RectF();		
		// Starting value doubles as an area limit: regions whose box area is not below it are
		// never picked.
		int min_p = 0x00ffffff;
		int min_i = -1;
		
		DrawElement el;
		
		for (i=0; i<shape.size(); i++)
		{
			el = shape.get(i);			
			if (el.color!=0)
			{
			 el.path.computeBounds(rc, false);
			 Region r = new Region();
			 r.setPath(el.path, new Region((int)rc.left,(int)rc.top,(int)rc.right,(int)rc.bottom));				
			 if (r.contains(curX, curY)) 
	          { 
			   if ((el.color!=mPaintColor) || (min_i==-1))				 
				{
				int cur_p = (int) Math.abs((rc.right-rc.left)*(rc.bottom-rc.top));
				if (min_p > cur_p) 
				{min_p=cur_p;min_i=i;}
			   }
			 }
			}
		}
		
		if (min_i!=-1)
		{
			el = shape.get(min_i); 			
			el.index=min_i;
			// A repeat plain fill of the same region in the same colour as the newest entry adds
			// nothing.
			int sz = finger_shape.size(); 
			if (sz>0)
			{
			DrawElement new_el = finger_shape.get(sz-1);
			if (new_el.index == min_i)
			if (fill_type == 0)
	        if (new_el.color == mPaintColor)				
			      return true;
			}
			
			// The new entry shares the region's path and starts from its original attributes, then
			// gets the current fill settings.
			DrawElement new_el = new DrawElement(el.path);
			new_el.index = min_i;
			new_el.blesk_fg=0;
			new_el.color=el.color;
			new_el.color2=el.color2;
			new_el.type=el.type;
			new_el.Xpos=el.Xpos;
			new_el.Ypos=el.Ypos;
            
			{
				act.btn_cancel.setVisibility(View.VISIBLE);
			}
			
			if (fill_type != 2) //заливка простая или градиентом
			{
			new_el.color=mPaintColor;
			new_el.color2=mSecondColor;
			new_el.type=fill_type;
			new_el.Xpos=curX;
			new_el.Ypos=curY;
			if (fill_type == 1) //градиент
				new_el.SetShader();
			finger_shape.add(new_el);		
			}
			else
			{
				// Shimmer toggles on the shape element itself, which is added to or removed from
				// the user list with the flag.
				if (el.blesk_fg == 1) el.blesk_fg = 0;
				else el.blesk_fg = 1;
			
				int ind = finger_shape.indexOf(el);
				if ((el.blesk_fg == 1) && (ind==-1)) finger_shape.add(el);
				if ((el.blesk_fg != 1) && (ind!=-1)) finger_shape.remove(el);
				
			}			
            DrawOnBuffer(2);
		}

		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) 
	{
		if (!drawing_fg)
		if (detector.isInProgress())
		{
         // Zoom is capped at 12 and floored at min_zoom.
         float zoom2 = zoom*detector.getScaleFactor();
		 
         if (zoom2 > 12.0f) {zoom2 = 12.0f;}
         if (zoom2 < min_zoom) {zoom2 = min_zoom;}

      	final float x = detector.getFocusX();
      	final float y = detector.getFocusY();
      	      	
      	// With Xposdis 0, as onDraw sets when the picture overflows the view, this keeps the
      	// buffer point from onScaleBegin under the pinch focus.
      	Xposbmp = scaleX - x/zoom2;
      	Yposbmp = scaleY - y/zoom2;
      	
		if (Xposbmp < 0) Xposbmp = 0;
		if (Yposbmp < 0) Yposbmp = 0;
		
		if (Xposbmp > (bm_width-mWidth/zoom2)) Xposbmp=(bm_width-mWidth/zoom2);
		if (Yposbmp > (bm_height-mHeight/zoom2)) Yposbmp=(bm_height-mHeight/zoom2);
      	
      	zoom = zoom2;
		}
         
		return true;
	}

	float scaleX, scaleY;

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) 
	{		
		zoom_used=true;
		scale_fg = true;
      	final float x = detector.getFocusX();
      	final float y = detector.getFocusY();
      	// Buffer point under the pinch focus at the start, kept fixed by onScale.
      	scaleX = Xposbmp + (x-Xposdis)/zoom;
      	scaleY = Yposbmp + (y-Yposdis)/zoom;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) 
	{
		SetZoomBtn();
		// scale_fg is cleared only after a 300 ms delay, so trailing events of the pinch are still
		// swallowed by onTouchEvent.
		postDelayed( new Runnable(){public void run() {scale_fg = false;}}, 300);
	}
	 
	/**
	 * Only resets the zoom and offsets; the picture changes on the next onDraw pass.
	 */
	public void SetCenter()
	{
     zoom = min_zoom;
     Xposbmp = 0;
     Yposbmp = 0;
	}
	void touch_start(float x, float y, int color, int wdth, boolean clip_fg) 
	{
	    // The extra 1 px segment gives the path non-zero length, so a simple tap still leaves a
	    // mark.
	    finger_el = new DrawElement(new Path());
        finger_el.path.moveTo(x, y);
        finger_el.path.lineTo(x+1, y);
	    finger_el.paint.setStyle(Paint.Style.STROKE); 
        finger_el.paint.setStrokeWidth(wdth);
        finger_el.color=0;
        finger_el.points = new ArrayList<>();
        finger_el.addPoint(x,y);
        // Caps the stroke alpha by opacity percent: 100 gives 255 and keeps the colour; 50 gives
        // (int)127.5 = 127, so an opaque colour's alpha becomes 0xFF & 0x7F = 0x7F.
        int msk = (int)(2.55f*stroke_opacity);
        msk = (msk<<24)|0x00ffffff;
        finger_el.stroke_color = color&msk;
        
        if (clip_fg)
        {
        // The stroke is clipped to the region under its first point; starting between regions
        // flashes the outlines and drops the stroke.
        int clip_i = getTouchElement(x,y);
        if (clip_i == -1)   // между деталей
        { 
        	contour_time = 10;
        	finger_el = null;
        	return;
        }
        DrawElement clip_el = shape.get(clip_i);
        finger_el.clip_path = new Path(clip_el.path);
        finger_el.clip_path_ind = clip_i;
        
        //clip_path переносим на экран
	    Matrix mx = new Matrix();
	    // The clip path is moved from buffer to screen space because the stroke stays in screen
	    // coordinates while it is drawn.
	    mx.setTranslate(-Xposbmp,-Yposbmp);                                      
	    finger_el.clip_path.transform(mx);
		
        mx.reset(); mx.setScale(zoom, zoom);
        finger_el.clip_path.transform(mx);
       
        mx.reset(); mx.setTranslate(Xposdis,Yposdis);        
    	finger_el.clip_path.transform(mx);        	        
      }
      mX = x;
      mY = y;      
      draw_last_path = true;	  
  	  act.btn_cancel.setVisibility(View.VISIBLE);
	}
	private float mX, mY;
	private final float TOUCH_TOLERANCE = 4;

	void touch_move(float x, float y) 
	{
	if (finger_el!=null)
		
	{ 
    // Moves under 4 px on both axes are ignored, which skips jitter.
    float dx = Math.abs(x - mX);
	float dy = Math.abs(y - mY);
	
    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves through the midpoint with the last point as control, smoothing the line
            // between touch samples.
            finger_el.path.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
            finger_el.addPoint((int)x, (int)y);                                                   
	    }
	}
	}
	
	void touch_up() 
	{
		draw_last_path = false;
		if (finger_el!=null)
	    {
           
	    Matrix mx = new Matrix();
	    
	    // Dividing the width by zoom keeps the thickness seen on screen: 20 px at zoom 2 becomes
	    // 10 buffer pixels.
	    finger_el.paint.setStrokeWidth(finger_el.paint.getStrokeWidth()/zoom);
	    
	    //переноcим на канвас
	    mx.setTranslate(-Xposdis,-Yposdis);
		finger_el.path.transform(mx);		
		mx.reset();
		
		//убираем zoom
		mx.setScale(1/zoom, 1/zoom);
	    finger_el.path.transform(mx);
		mx.reset();
		
		//переносим на bmp
		mx.setTranslate(Xposbmp,Yposbmp);
		finger_el.path.transform(mx);

        // The screen-space clip is replaced by the region's own buffer-space path object, which is
        // shared rather than copied.
        if (finger_el.clip_path!=null) 
        finger_el.clip_path = shape.get(finger_el.clip_path_ind).path;
		
		finger_shape.add(finger_el);
	    
	    finger_el = null;           
	    
	    // Full replay draws the finished stroke into the buffer.
	    DrawOnBuffer(0);
	    
	    }
		
	}
	
	/**
	 * Builds a 48x48 button image with the zoom level relative to min_zoom, truncated; "3x" for a
	 * ratio of 3.1, no text at a ratio below 2. Out of memory leaves the old image in place.
	 */
	public void SetZoomBtn()
	{
	   try {	
		   
	   Bitmap btnBmp = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);			   
	   InputStream is = getContext().getResources().openRawResource(R.drawable.btn_zoom);
	   Bitmap btnBmp2 = BitmapFactory.decodeStream(is);
	   try { is.close(); } catch (IOException e) { e.printStackTrace(); }
	   Canvas btnCanvas = new Canvas();
	   Paint btnPaint = new Paint();		
	   
	   btnPaint.setTextSize(28f);
	   
	   btnCanvas.setBitmap(btnBmp);
	   btnCanvas.drawBitmap(btnBmp2, 0,0,btnPaint);
	   
       int zm = (int)(zoom/min_zoom);
      
       if (zm!=1)
       btnCanvas.drawText(Integer.toString(zm)+'x', 0, 48, btnPaint);
       
       act.btn_zoom.setImageBitmap(btnBmp);
	   }
	   catch (OutOfMemoryError e) {};	   
	}
		

	 /**
	  * Returns the index of the region under a screen point, or -1; the min_i == -1 test stops
	  * comparing after the first hit that passes the area limit, so the earliest such region in
	  * list order wins.
	  */
	 int getTouchElement (float x, float y)
	  {
		int curX = (int)(Xposbmp+(x-Xposdis)/zoom);
		int curY = (int)(Yposbmp+(y-Yposdis)/zoom);
		int i;
		RectF rc = new RectF();		
		int min_p = 0x00ffffff;
		int min_i = -1;
		
		DrawElement el;
		for (i=0; i<shape.size(); i++)
		{
			el = shape.get(i);			
			if (el.color!=0)
			{
				
			 el.path.computeBounds(rc, false);
			 Region r = new Region();
			 r.setPath(el.path, new Region((int)rc.left,(int)rc.top,(int)rc.right,(int)rc.bottom));				
			 if (r.contains(curX, curY)) 
	          {
				if (min_i==-1) 
				{
				int cur_p = (int) Math.abs((rc.right-rc.left)*(rc.bottom-rc.top));
				if (min_p > cur_p) 
				{min_p=cur_p;min_i=i;}
	           }
			 }				 
			}
		}
		return min_i;					 	  	  
	  }
      
	
}
