/*
 * Runs the main screen of a colouring app. It hosts a ColorBookView drawing surface, a strip of
 * colour buttons, two toolbars and four grids: colour choice, picture list, saved images and
 * catalog. SetActiveLayout switches between them through the integer app_state, where 0 is the
 * drawing screen, and back presses and menu choices move between states. onClick and onItemClick
 * route every click by comparing the view, or the item's parent, against the stored fields.
 * Palette colours live in mView.color_set and are mirrored into button bitmaps. Drawings are saved
 * as PNG and reloaded from a ".cl" file of big-endian integers.
 */
package com.melvodex.pr;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends Activity implements View.OnClickListener,
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
  public ColorBookView mView;

  /**
   * Screen state: 0 drawing, 1 colour grid, 2 picture grid, 3 saved images, 4 catalog.
   * SetActiveLayout sets it, and onKeyDown, onBackPressed and onResume branch on it.
   */
  public int app_state;
  public ImageButton btn_menu, btn_cancel, btn_zoom;
  public Button btn_down;
  public ImageButton btn_pick, btn_finger, btn_set;
  /**
   * Slots 0-16 show and select colour_set[0..16]. Slot 17 is wired to the btn_col1 view and opens
   * the colour grid instead of choosing a colour.
   */
  public ImageButton btn_col[] = new ImageButton[18];
  /**
   * 24dp bitmaps behind colour buttons 0-16. Slot 17 never gets one, so SetImageButtonColor skips
   * it.
   */
  public Bitmap btn_bmp[] = new Bitmap[18];
  /**
   * Overlay drawn on a colour button's bitmap to mark it as the selected one (style 1 in
   * SetImageButtonColor).
   */
  public Bitmap btn_fill_bmp;
  
  public ImageView wait_img;
  
  Random rn = new Random(); 
  ArrayList<Bitmap> bmp_arr = new ArrayList<Bitmap>();
  boolean first_fg = true;
  /**
   * Set by the first back press on the drawing screen; a 3-second timer clears it again.
   */
  boolean back_twice = false;

  public RelativeLayout pictLayout;
  public RelativeLayout colorLayout;
  public RelativeLayout savepictLayout;
  public RelativeLayout catalogLayout;
  public RelativeLayout mainLayout;
  public int xdpi, ydpi;

  public int maxMemSize;

  /**
   * The click handlers index this list by grid position for the catalog, picture and saved-image
   * grids, so its entries must line up with whichever grid is showing.
   */
  ArrayList<String> PictID = new ArrayList<String>();
  ArrayList<String> NameID = new ArrayList<String>();
  RelativeLayout imageLayout, topToolbar, colorToolbar;
  RelativeLayout adRL;
  int fon_id = 1;
  MediaPlayer mMediaPlayer = null;

  GridView mSavePictGrid, mColorGrid, mPictGrid, mCatalogGrid;
  HorizontalScrollView mHScroll;

  int current_visible_item;
  int last_visible_item;

  Adsence ads;
  SharedPreferences mPreferences;
    
  /**
   * The menu key opens the main icon menu only while painting is enabled and the drawing screen is
   * shown; every other key, or the same key in another state, goes to the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean res;
    if(keyCode == KeyEvent.KEYCODE_MENU && mView.paint_fg && app_state == 0) {
      iconContextMenu.createMenu(getString(R.string.menu_title)).show();
      res = true;
    }
    else {
      res = super.onKeyDown(keyCode, event);
    }
    
    return res;
  }

    /**
     * Launch counter, loaded from preferences and incremented by RateDialog.
     */
    int start_cnt;
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    
    // util receives this activity and the scale dimension before any other util call in this
    // method.
    util.c = this; 
    util.scale = getResources().getDimension(R.dimen.scale);
    //Check rate
    mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

      RateDialog();
    
    ActivityManager mAM = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    int memClass = mAM.getMemoryClass();
    // getMemoryClass reports the per-app heap in megabytes. Below 10 the user gets a toast and the
    // activity is asked to finish.
    if(memClass < 10) {
      Toast.makeText(this, getString(R.string.low_memory_str),
          Toast.LENGTH_LONG).show();
      finish();
    }
    
    util.writeFile("own.png", R.drawable.own);
    
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    
    app_state = 0;
    mainLayout = findViewById(R.id.mainRL);
    colorLayout = findViewById(R.id.colorRL);
    pictLayout = findViewById(R.id.pictRL);
    savepictLayout = findViewById(R.id.savepictRL);
    catalogLayout = findViewById(R.id.catalogRL);

    mColorGrid = findViewById(R.id.colorView);
    mColorGrid.setOnItemClickListener(this);
    mHScroll = findViewById(R.id.scrollView1);

    mPictGrid = findViewById(R.id.pictView);
    mPictGrid.setOnItemClickListener(this);

    mSavePictGrid = findViewById(R.id.savepictView);
    mSavePictGrid.setOnItemClickListener(this);

    mCatalogGrid = findViewById(R.id.catalogView);
    mCatalogGrid.setOnItemClickListener(this);
    mCatalogGrid.setOnItemLongClickListener(this);

    btn_down = findViewById(R.id.btn_down);
    btn_down.setOnClickListener(this);
    btn_down.setTypeface(Typeface.DEFAULT_BOLD);
    
    topToolbar = findViewById(R.id.topToolbar);
    adRL = findViewById(R.id.adRL);
    colorToolbar = findViewById(R.id.colorToolbar);
    // Buttons 0-16 map to layout ids btn_col2..btn_col18, and slot 17 maps to btn_col1, which
    // onClick treats as the colour-grid opener.
    btn_col[0] = findViewById(R.id.btn_col2);
    btn_col[0].setOnClickListener(this);
    btn_col[1] = findViewById(R.id.btn_col3);
    btn_col[1].setOnClickListener(this);
    btn_col[2] = findViewById(R.id.btn_col4);
    btn_col[2].setOnClickListener(this);
    btn_col[3] = findViewById(R.id.btn_col5);
    btn_col[3].setOnClickListener(this);
    btn_col[4] = findViewById(R.id.btn_col6);
    btn_col[4].setOnClickListener(this);
    btn_col[5] = findViewById(R.id.btn_col7);
    btn_col[5].setOnClickListener(this);
    btn_col[6] = findViewById(R.id.btn_col8);
    btn_col[6].setOnClickListener(this);
    btn_col[7] = findViewById(R.id.btn_col9);
    btn_col[7].setOnClickListener(this);
    btn_col[8] = findViewById(R.id.btn_col10);
    btn_col[8].setOnClickListener(this);
    btn_col[9] = findViewById(R.id.btn_col11);
    btn_col[9].setOnClickListener(this);
    btn_col[10] = findViewById(R.id.btn_col12);
    btn_col[10].setOnClickListener(this);
    btn_col[11] = findViewById(R.id.btn_col13);
    btn_col[11].setOnClickListener(this);
    btn_col[12] = findViewById(R.id.btn_col14);
    btn_col[12].setOnClickListener(this);
    btn_col[13] = findViewById(R.id.btn_col15);
    btn_col[13].setOnClickListener(this);
    btn_col[14] = findViewById(R.id.btn_col16);
    btn_col[14].setOnClickListener(this);
    btn_col[15] = findViewById(R.id.btn_col17);
    btn_col[15].setOnClickListener(this);
    btn_col[16] = findViewById(R.id.btn_col18);
    btn_col[16].setOnClickListener(this);
    btn_col[17] = findViewById(R.id.btn_col1);
    btn_col[17].setOnClickListener(this);

    btn_menu = findViewById(R.id.btn_menu);
    btn_menu.setOnClickListener(this);
    btn_cancel = findViewById(R.id.btn_cancel);
    btn_cancel.setOnClickListener(this);
    btn_zoom = findViewById(R.id.btn_zoom);
    btn_zoom.setOnClickListener(this);
    btn_pick = findViewById(R.id.btn_pick);
    btn_pick.setOnClickListener(this);
    btn_finger = findViewById(R.id.btn_finger);
    btn_finger.setOnClickListener(this);
    btn_set = findViewById(R.id.btn_set);
    btn_set.setOnClickListener(this);

    // The drawing view is built in code and placed inside imageLayout, so SetActiveLayout shows
    // and hides it together with that container.
    mView = new ColorBookView(this);
    imageLayout = findViewById(R.id.imageLayout);
    imageLayout.addView(mView);

    // Needs every layout and grid found above, because it hides all the containers and clears the
    // grid adapters.
    SetActiveLayout(0);
    try {
      PictID.clear();
      // The selection overlay is scaled to 24dp, the same size as the button bitmaps, so drawing
      // it at (0,0) covers the whole button.
      InputStream is = getResources().openRawResource(R.drawable.btn_spen);
      btn_fill_bmp = Bitmap.createScaledBitmap(
          BitmapFactory.decodeStream(is),
          (int) util.convertDpToPixel(24), (int) util.convertDpToPixel(24),
          false);
      is.close();

        for(int i = 0;i < 17;i++) {
            btn_bmp[i] = null;
        }

      // Only slots 0-16 get a bitmap. Each starts unselected (style 0), filled with its colour_set
      // entry.
      for(int i = 0; i < 17; i++) {
        btn_bmp[i] = Bitmap.createBitmap((int)util.convertDpToPixel(24), (int)util.convertDpToPixel(24),
            Bitmap.Config.ARGB_8888);
        SetImageButtonColor(this, i, 0);
      }
    }
    catch(Exception e) {
        e.printStackTrace();
      Toast.makeText(this, getString(R.string.low_memory_str),
          Toast.LENGTH_LONG).show();
      System.gc();
    }

    // Select first color
    onClick(btn_col[0]);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    initIconMenu(this);
    // util.MakeList fills PictID. The start picture adds 1 to util.rnd(size - 1), keeping the
    // index off entry 0, which the catalog grid treats as a special first item.
    util.MakeList(this);
    mView.OpenPicture(PictID.get(util.rnd(PictID.size() - 1) + 1));

    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    // Starts in pen mode, the same settings as choice 3 of ActionIconMenu: settings button and
    // colour toolbar visible, finger_fg true.
    btn_set.setVisibility(View.VISIBLE);
    colorToolbar.setVisibility(View.VISIBLE);
    btn_finger.setImageResource(R.drawable.mns_pen);
    mView.finger_fg = true;
    
    ads = new Adsence(this, adRL);
    
  }

  /**
   * Stores the incremented launch count with a synchronous commit, then opens RateActivity on
   * every 15th launch unless the "never" flag is stored. For example, counts 15 and 30 open it; 16
   * does not.
   */
  public void RateDialog() {
    start_cnt = mPreferences.getInt(util.key_start_cnt, 0);
    start_cnt ++;

    SharedPreferences.Editor editor = mPreferences.edit();
    editor.putInt(util.key_start_cnt, start_cnt);
    editor.commit();

    if((start_cnt % 15) == 0 &&
        !mPreferences.getBoolean(util.key_never, false)) {

        Intent rateIntent = new Intent(this, RateActivity.class);
        startActivity(rateIntent);

    }
  }

  /**
   * Create IconContext menu
   */
  private final int CONTEXT_MENU_ID = 1;
  /**
   * Built by initIconMenu and shown by both the menu key and btn_menu.
   */
  private IconContextMenu iconContextMenu = null;

  /**
   * Adds six items with ids 1-6, and the listener below switches on those ids.
   */
  private void initIconMenu(Context c) {
    Resources res = getResources();
    iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
    iconContextMenu.addItem(res, res.getString(R.string.select_image),
        R.drawable.btn_new, 1);
    iconContextMenu.addItem(res, res.getString(R.string.open_saved),
        R.drawable.btn_opensave, 2);
    iconContextMenu.addItem(res, res.getString(R.string.save_image),
        R.drawable.btn_save, 3);

    iconContextMenu.addItem(res, res.getString(R.string.str_mus),
        R.drawable.btn_mus, 4);
    
    iconContextMenu.addItem(res, res.getString(R.string.rate_app),
        R.drawable.btn_rate, 5);
    
    iconContextMenu.addItem(res, res.getString(R.string.exit),
        R.drawable.btn_exit, 6);
    
    iconContextMenu
        .setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
          public void onClick(int menuId) {
            // All three picture grids drop their adapters before any choice, so only the grid
            // opened next holds one.
            mSavePictGrid.setAdapter(null);
              mPictGrid.setAdapter(null);
              mCatalogGrid.setAdapter(null);


            switch (menuId) {
              case 1://Select Image
                mCatalogGrid.setAdapter(null);
                mCatalogGrid.setAdapter(new ThemeAdapter(MainActivity.this, PictID, NameID, null));
                SetActiveLayout(4);
                break;
              // Id 100 forwards to ads.onLinkMore when ads exists.
              case 100: {
                  if (ads != null) {
                      ads.onLinkMore();
                  }
              }
              break;
                case 2://Open Saved
                  SetActiveLayout(3);
                  mSavePictGrid.setAdapter(new OpenImageAdapter(MainActivity.this, 1, ""));
                  break;
              case 3://Save image
                  SaveImage(MainActivity.this);
                break;

            // Flips the music flag, applies it and persists it, so onResume restores the same
            // choice.
            case 4:
              mus_fg = !mus_fg;
              controlMus(mus_fg);

              SharedPreferences.Editor ed = mPreferences.edit();
              ed.putBoolean(util.play_mus_key, mus_fg);
              ed.commit();
              
              break;
             case 5:
               util.goToRate();
               break;
              case 6:
                  // A visible cancel button routes the exit through SaveDialog instead of closing
                  // at once.
                  if(btn_cancel.getVisibility() == View.VISIBLE) {
                      SaveDialog();
                  }
                  else {
                      finish();
                  }

            }
          }
        });
  }


  
  /**
   * The dialog is not cancelable, so the user must choose. Yes saves and then finishes; No
   * finishes without saving.
   */
  public void SaveDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.save_image_ask));
    builder.setCancelable(false)
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            SaveImage(MainActivity.this);
            finish();
            dialog.cancel();
          }
        });
    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        finish();
        dialog.cancel();
      }
    });
    builder.create().show();   
  }
  
  
  /**
   * Music on/off. It is loaded from preferences in onResume (default true) and toggled by menu
   * item 4.
   */
  boolean mus_fg;
  

  @Override
  protected void onResume() {
    super.onResume();

    if(ads != null) {
      ads.onResume();
    }
    
    // On the catalog screen the grid gets a fresh ThemeAdapter each time the activity returns to
    // the foreground.
    if(app_state == 4) {
        mCatalogGrid.setAdapter(null);
        mCatalogGrid.setAdapter(new ThemeAdapter(this, PictID, NameID, null));
    }

    // Reverses onPause: redrawing is allowed again and a frame is requested.
    if(mView != null) {
      mView.redraw_fg = true;
      mView.invalidate();
    }
    
    mus_fg = mPreferences.getBoolean(util.play_mus_key, true);
    controlMus(mus_fg);
  }

  /**
   * Releases the player that controlMus created; onPause has only paused it.
   */
  @Override
  protected void onDestroy() {
    if(mMediaPlayer!=null) {
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // Pauses the music and stops redraws. The pending RedrawRunnable is removed from the view's
    // handler so it does not run while the activity is in the background.
    controlMus(false);

    mView.redraw_fg = false;
    mView.mHandler.removeCallbacks(mView.RedrawRunnable);
    
    if(ads != null) {
      ads.onPause();
    }
    
    super.onPause();
  }



  /**
   * The picture grid (state 2) goes back to the catalog; every other non-drawing screen goes
   * straight to the drawing screen.
   */
  @Override
  public void onBackPressed() {

    if (app_state != 0) {
      if(app_state == 2) {
          mPictGrid.setAdapter(null);
          mCatalogGrid.setAdapter(null);
          mCatalogGrid.setAdapter(new ThemeAdapter(this, PictID, NameID, null));
          SetActiveLayout(4);
      }
      else {
          SetActiveLayout(0);
      }

    }
    else {
      // On the drawing screen, exiting takes two presses. The second press must come before the
      // timer clears the flag.
      if(back_twice) {
        // A visible cancel button routes the exit through SaveDialog instead of the default back
        // handling.
        if(btn_cancel.getVisibility() == View.VISIBLE) {
          SaveDialog();
        }
        else {
          super.onBackPressed();
        }
      }
      else {
        back_twice = true;
        Toast.makeText(this, getString(R.string.exit_ask), Toast.LENGTH_SHORT).show();
      }
      // Reset the double-back flag after 3 seconds
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          back_twice = false;
        }
      }, 3000);
    }
    
  }

  
  
  /**
   * Writes the int as four bytes, high byte first. For example, 0x01020304 is written as 01 02 03
   * 04. The byte cast keeps only the low 8 bits, so the sign extension from the arithmetic shift
   * does no harm.
   */
  void writeInteger(FileOutputStream fos, int number) throws IOException {
    byte wrbyte;
    
    wrbyte = (byte)((number & 0xFF000000) >> 24);
    fos.write(wrbyte);

    wrbyte = (byte)((number & 0xFF0000) >> 16);
    fos.write(wrbyte);

    wrbyte = (byte)((number & 0xFF00) >> 8);
    fos.write(wrbyte);

    wrbyte = (byte)(number & 0xFF);
    fos.write(wrbyte);
    
  }
  
  /**
   * Rebuilds a big-endian int from four read() results in the range 0-255. For example, bytes FF
   * FF FF FF give 0xFF000000 + 0xFF0000 + 0xFF00 + 0xFF = -1, which is how openColored sees its
   * pencil-path marker.
   */
  int readInteger(FileInputStream fis) throws IOException {
    int rb,res = 0;
    
    rb = fis.read();
    res += rb << 24;
    rb = fis.read();
    res += rb << 16;
    rb = fis.read();
    res += rb << 8;
    rb = fis.read();
    res += rb;
    
    return(res);
  }
  
  
  public void SaveImage(Context c) {
    Bitmap bmp;
    
    mView.redraw_fg = false;
    // The buffer is drawn in mode 1 for export and switched back to mode 0 afterwards, also when
    // the write fails. Redrawing stays off in between, so the saved bitmap is not changed during
    // compression.
    mView.DrawOnBuffer(1);
    // The bitmap rendered in mode 1 is what gets compressed below.
    bmp = mView.mPaintBmp;

    if(bmp != null && !bmp.isRecycled()) {
      try {
        // Target path: external storage / util.extFolder / util.savedFolder / img_<16 hex digits
        // of the current milliseconds>.png. For example, 255 ms gives img_00000000000000FF.png.
        String newfile = Environment.getExternalStorageDirectory() +
            File.separator + util.extFolder;
        newfile += File.separator + util.savedFolder + File.separator;
        
        File subdir = new File(newfile);
        // mkdir creates only the last directory level. Its result is not checked, so an existing
        // folder is fine.
        subdir.mkdir();
        
        String image_name = String.format("img_%016X", System.currentTimeMillis());

        newfile += image_name;
        newfile += ".png";
        FileOutputStream fos = new FileOutputStream(newfile);
        try {
          // PNG is lossless, so the quality value 100 is only a hint that this format ignores.
          bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
          fos.flush();
        }
        finally {
          fos.close();
        }

        Toast.makeText(c, newfile, Toast.LENGTH_SHORT).show();
      } 
      catch (FileNotFoundException e) {
        Toast.makeText(c, getString(R.string.error_save_str), Toast.LENGTH_LONG).show();
          e.printStackTrace();
      }
      catch(IOException e) {
          e.printStackTrace();
      }
      catch(NullPointerException e) {
        e.printStackTrace();
      }
    }
    
    mView.DrawOnBuffer(0);
    mView.redraw_fg = true;
    mView.invalidate();
    
  }
  
  
  /**
   * Fills the button's bitmap with color_set[img_btn]. Style 1 adds the selection overlay at the
   * top-left. Nothing happens when that slot has no bitmap.
   */
  public void SetImageButtonColor(Context c, int img_btn, int style) {
    if(btn_bmp[img_btn] != null) {

      Canvas canvas = new Canvas(btn_bmp[img_btn]);
      canvas.drawColor(mView.color_set[img_btn]);
      if(style == 1) {
        canvas.drawBitmap(btn_fill_bmp, 0, 0, null);
      }

      btn_col[img_btn].setScaleType(ImageView.ScaleType.FIT_CENTER);
      btn_col[img_btn].setImageBitmap(btn_bmp[img_btn]);
    }
  }

  /**
   * First hides all seven containers, then shows the ones for the new state. State 0, and any
   * value outside 1-4, shows the drawing screen with both toolbars and drops the adapters of the
   * three picture grids. The colour grid's adapter is not touched here.
   */
  public void SetActiveLayout(int state) {
    System.gc();

    app_state = state;
    topToolbar.setVisibility(View.INVISIBLE);
    imageLayout.setVisibility(View.INVISIBLE);
    colorLayout.setVisibility(View.INVISIBLE);
    pictLayout.setVisibility(View.INVISIBLE);
    savepictLayout.setVisibility(View.INVISIBLE);
    colorToolbar.setVisibility(View.INVISIBLE);
    catalogLayout.setVisibility(View.INVISIBLE);

    switch (app_state) {
      case 1:
        colorLayout.setVisibility(View.VISIBLE);
        break;
      case 2:
        pictLayout.setVisibility(View.VISIBLE);
        break;
      case 3:
        savepictLayout.setVisibility(View.VISIBLE);
        break;
        case 4:
            catalogLayout.setVisibility(View.VISIBLE);
            break;

      default:
        mPictGrid.setAdapter(null);
        mSavePictGrid.setAdapter(null);
        mCatalogGrid.setAdapter(null);
        topToolbar.setVisibility(View.VISIBLE);
        imageLayout.setVisibility(View.VISIBLE);
        colorToolbar.setVisibility(View.VISIBLE);
        break;
    }
  }

  


  /**
   * Tool menu. Fill sets fill_type 0, gradient 1 and shine 2, each turning finger_fg off. Pen
   * turns finger_fg on and leaves fill_type as it was. btn_set is shown only for gradient and pen,
   * which are the two cases it handles in onClick. Shine also hides the colour toolbar.
   */
  void ActionIconMenu() {
    try {
    Resources res = getResources(); 
    IconContextMenu ImageMenu = new IconContextMenu(this,
        2
    );
    ImageMenu.addItem(res, res.getString(R.string.menu_fill),
        R.drawable.mn_fill, 1);
    ImageMenu.addItem(res, res.getString(R.string.menu_grad),
        R.drawable.mn_grad, 2);
    ImageMenu.addItem(res, res.getString(R.string.menu_pen),
        R.drawable.mn_pen, 3);
    ImageMenu.addItem(res, res.getString(R.string.menu_shine),
        R.drawable.mns_shine, 4);

    ImageMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
      public void onClick(int menuId) {
        switch (menuId) {
        case 1://Fill
          btn_set.setVisibility(View.INVISIBLE);
          colorToolbar.setVisibility(View.VISIBLE);
          btn_finger.setImageResource(R.drawable.mns_fill);
          mView.fill_type = 0;
          mView.finger_fg = false;
          break;
        case 2://Gradient
          btn_set.setVisibility(View.VISIBLE);
          colorToolbar.setVisibility(View.VISIBLE);
          btn_finger.setImageResource(R.drawable.mns_grad);
          mView.fill_type = 1;
          mView.finger_fg = false;
          break;
        case 3://pen
          btn_set.setVisibility(View.VISIBLE);
          colorToolbar.setVisibility(View.VISIBLE);
          btn_finger.setImageResource(R.drawable.mns_pen);
          mView.finger_fg = true;
          break;
          case 4://Shine
              btn_set.setVisibility(View.INVISIBLE);
              colorToolbar.setVisibility(View.INVISIBLE);
              btn_finger.setImageResource(R.drawable.mns_shine);
              mView.fill_type = 2;
              mView.finger_fg = false;
              break;
        }
       
    }});
    
    ImageMenu.createMenu(getString(R.string.menu_title)).show();
    }
    catch(Exception e) {
        e.printStackTrace();
    }
    
  }


  /**
   * Ignores every click while painting is disabled. Otherwise each button has its own independent
   * check against v.
   */
  @Override
  public void onClick(View v) {
    if(mView.paint_fg == false) {
      return;
    }

    // With the pen, this opens the width/opacity dialog. With the gradient, it picks the second
    // gradient colour. Fill and shine do nothing here.
    if(v == btn_set) {
      
      if(mView.finger_fg) {
        CreateWidthDialog();
      }
      if(mView.finger_fg == false) {
        if(mView.fill_type == 1) {
          ColorDialog dialog = new ColorDialog(this, -1, 
              new OnColorListener() {
                @Override
                public void onOk(ColorDialog dialog, int color) {
                  mView.mSecondColor = color;
                }
                @Override
                public void onCancel(ColorDialog dialog) {}});
                dialog.show();
        }
      }
    }
    
    if(v == btn_menu) {
        iconContextMenu.createMenu(getString(R.string.menu_title)).show();
    }

    if(v == btn_down) {
      // The download screen opens only when CheckConnectivity reports a connected network.
      if(CheckConnectivity()) {
        Intent intent = new Intent(this, DownloadActivity.class);
        startActivity(intent);
      }
      else {
        Toast.makeText(this, getString(R.string.internet_msg), Toast.LENGTH_LONG).show();
      }
    }
    
    if(v == btn_finger) {
      ActionIconMenu();
    }

    if(v == btn_pick) {
      // The picked colour goes to the front of the palette. Entries 0-15 shift to 1-16 and the old
      // entry 16 is dropped. For example, [A, B, …, Q] plus X becomes [X, A, …, P]. The strip
      // scrolls back to the start so the new colour is in view.
      ColorDialog dialog = new ColorDialog(this, mView.mPaintColor, 
          new OnColorListener() {

            @Override
            public void onOk(ColorDialog dialog, int color) {
              mHScroll.scrollTo(0, 0);

              for(int i = 15; i >= 0;i--) {
                mView.color_set[i + 1] = mView.color_set[i];
              }
              mView.color_set[0] = color;

              for(int i = 1; i < 17;i++) {
                SetImageButtonColor(MainActivity.this, i, 0);
              }
              SetImageButtonColor(MainActivity.this, 0, 1);

              mView.mPaintColor = color;
              mView.invalidate();
            }
            @Override
            public void onCancel(ColorDialog dialog) { 
            }
          });
      dialog.show();
    }

      // Undo removes the newest entry of finger_shape and redraws the buffer. The cancel button
      // hides once the list is empty.
      if(v == btn_cancel) {
          if(mView.paint_fg) {
            int sz = mView.finger_shape.size();
            if(sz > 0) {
              DrawElement el = mView.finger_shape.get(sz - 1);
              // The entry can be the same object as a shape in mView.shape (see openColored), so
              // its shine flag is cleared before removal.
              if(el.blesk_fg == 1) el.blesk_fg = 0;
              mView.finger_shape.remove(sz - 1);
              mView.DrawOnBuffer(0);
              mView.invalidate();
            }
            if(mView.finger_shape.size() == 0) btn_cancel.setVisibility(View.INVISIBLE);
          }
      }
      
      
      // The last button opens the colour grid (state 1) with six columns and a fresh
      // SelectColorAdapter.
      if (v == (btn_col[17])) {
        SetActiveLayout(1);
        mColorGrid.setHorizontalSpacing(20);
        mColorGrid.setVerticalSpacing(20);
        mColorGrid.setPadding(20, 20, 20, 20);
        mColorGrid.setNumColumns(6);

        mColorGrid.setAdapter(null);
        mColorGrid.setAdapter(new SelectColorAdapter(this));
      }

    // The tapped button among 0-16 gets the overlay and becomes the paint colour; all the others
    // are repainted plain.
    for(int i = 0; i < 17; i++) {
      if(v == btn_col[i]) {
        SetImageButtonColor(this, i, 1);
        mView.mPaintColor = mView.color_set[i];

        for(int j = 0;j < 17;j++) {
          if(j != i) {
            SetImageButtonColor(this, j, 0);
          }
        }
      }
    }
    
    // If zoom_used is set, the view is handed to SetCenter. Otherwise the zoom doubles while the
    // point under the screen centre stays put. Past 8 × min_zoom it goes to SetCenter instead, so
    // from min_zoom m the steps are 2m, 4m, 8m, then reset.
    if(v == btn_zoom) {
      
      if(mView.zoom_used) {
        mView.zoom_used = false;
        mView.SetCenter();
      }
      else {
        float zoom2 = mView.zoom * 2;
        if(zoom2 > (mView.min_zoom * 8)) {
          mView.SetCenter();
        }
        else {
          float x = mView.mWidth / 2;
          float y = mView.mHeight / 2;
          // Bitmap coordinate under the screen centre. For example, with mWidth 800, Xposbmp 0,
          // Xposdis 0 and zoom 1, scaleX is 400, and at zoom 2 the new Xposbmp is 400 - 200 = 200.
          float scaleX = mView.Xposbmp + ((x - mView.Xposdis) / mView.zoom);
          float scaleY = mView.Yposbmp + ((y - mView.Yposdis) / mView.zoom);

          mView.Xposbmp = scaleX - (x / zoom2);
          mView.Yposbmp = scaleY - (y / zoom2);
          
          // Only the left and top edges are clamped at 0.
          if(mView.Xposbmp < 0) mView.Xposbmp = 0;
          if(mView.Yposbmp < 0) mView.Yposbmp = 0;
          mView.zoom = zoom2;
        }
        
      }
      
      mView.SetZoomBtn();
        mView.invalidate();
    }
    
  }

  
  /**
   * Deletes depth-first: files directly, subfolders through recursion, then the folder itself. A
   * folder that is empty, or whose listing is null, is still deleted, and a plain file path is
   * deleted as a file. Exceptions are only logged.
   */
  void DeleteFolder(String folder) {
      File f,del_f;
      File[] FileList;
      
      try {
          f = new File(folder);
          if(f.isDirectory()){
              FileList = f.listFiles();
              if(FileList != null) {
                  if(FileList.length != 0){
                      for(File child : FileList){
                          String full_name = f + File.separator + child.getName();
                          del_f = new File(full_name);
                          if(del_f.isDirectory()) {
                              DeleteFolder(full_name);
                          }
                          else {
                              del_f.delete();
                          }
                      }
                  }
              }
              
             f.delete();
          }
          else {
              f.delete();
          }
      }
      catch(Exception e) {
          e.printStackTrace();
      }
      
  }
  
  
  /**
   * Applies only to catalog items other than position 0. After confirmation it deletes the folder
   * derived from the entry and rebuilds the catalog. Returning true consumes the long press, so no
   * item click follows.
   */
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                 long id) {
      if(view.getParent() == mCatalogGrid) {
        if (position != 0) {


            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.delete_folder_ask));
                builder.setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The folder path is the catalog entry with ".png" and "settings/"
                                // removed.
                                String folder = PictID.get(position).replaceFirst("\\.png$", "");
                                folder = folder.replaceFirst("settings/","");

                                DeleteFolder(folder);

                                mCatalogGrid.setAdapter(null);
                                mCatalogGrid.setAdapter(new ThemeAdapter(MainActivity.this, PictID, NameID, null));

                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
      }

      return true;
  }
  
  /**
   * The catalog entry minus its last four characters, set when a catalog item other than position
   * 0 is tapped.
   */
  String last_folder;
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, final int position,
      long id) {

      if(view.getParent() == mCatalogGrid) {
          mCatalogGrid.setAdapter(null);

          // Position 0 lists pictures with adapter type 0. Any other position strips four
          // characters (".png") and every "settings/" before handing the folder to adapter type 2.
          // For example, "a/settings/b.png" gives last_folder "a/settings/b" and passes "a/b".
          if(position == 0) {
              mPictGrid.setAdapter(null);
              mPictGrid.setAdapter(new OpenImageAdapter(this, 0, ""));
              SetActiveLayout(2);
          } else {
              String item_str = PictID.get(position);
              last_folder = item_str.substring(0, item_str.length() - 4);
              mPictGrid.setAdapter(null);
              mPictGrid.setAdapter(new OpenImageAdapter(this, 2, last_folder.replaceAll("settings/", "")));
              SetActiveLayout(2);
          }
      }


    if(view.getParent() == mColorGrid) {
      mHScroll.scrollTo(0, 0);

      // Same shift as the colour picker in onClick: the chosen colour from util.colTB enters at
      // slot 0 and the old slot 16 is dropped. Then the activity returns to the drawing screen and
      // stops checking other grids.
      int color = util.colTB[position];

      for(int i = 15; i >= 0;i--) {
        mView.color_set[i + 1] = mView.color_set[i];
      }
      mView.color_set[0] = color;

      for(int i = 1; i < 17;i++) {
        SetImageButtonColor(this, i, 0);
      }
      
      mColorGrid.setAdapter(null);
      System.gc();

      SetImageButtonColor(this, 0, 1);
      mView.mPaintColor = color;
      mView.invalidate();

      SetActiveLayout(0);
      return;
    }

    if(view.getParent() == mPictGrid) {
      if(ads != null) {
        ads.onShowFullScreen();
      }

      mSavePictGrid.setAdapter(null);
      System.gc();
      // Loads the chosen picture and renders the buffer in mode 4 before showing the drawing
      // screen.
      mView.OpenPicture(PictID.get(position));
      mView.DrawOnBuffer(4);

      SetActiveLayout(0);
    }

    else if(view.getParent() == mSavePictGrid) {

      try {
        Resources res = getResources();
        IconContextMenu ImageMenu = new IconContextMenu(this, 2);
        
        ImageMenu.addItem(res, res.getString(R.string.open_image),
            R.drawable.image_open, 1);
        
        ImageMenu.addItem(res, res.getString(R.string.send_image),
            R.drawable.image_send, 3);
        
        ImageMenu.addItem(res, res.getString(R.string.delete_image),
            R.drawable.image_delete, 4);

        ImageMenu
            .setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
              public void onClick(int menuId) {
                switch (menuId) {
                case 1://Open image

                  mPictGrid.setAdapter(null);

                  System.gc();
                  Intent i = new Intent(MainActivity.this, ShowActivity.class);
                  // ShowActivity receives the saved file's path under the util.show_file key.
                  i.putExtra(util.show_file, PictID.get(position));
                  startActivity(i);

                  break;

                case 2: //EDIT
                  // Clears the undo list before openColored rebuilds it from the saved data.
                  mView.finger_shape.clear();
                  btn_cancel.setVisibility(View.INVISIBLE);

                  mPictGrid.setAdapter(null);

                  System.gc();

                  openColored(position);
                  
                  SetActiveLayout(0);
                  break;

               
                case 3://Send
                  String newfile = PictID.get(position);
                  File df = new File(newfile);

                  // Shares the PNG as a file Uri with type image/png through ACTION_SEND.
                  Uri uriToImage = Uri.fromFile(df); 
                  Intent shareIntent = new Intent();
                  shareIntent.setAction(Intent.ACTION_SEND);
                  shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                  shareIntent.setType("image/png");
                  startActivity(shareIntent);

                  break;
                case 4:

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(getString(R.string.delete_image_ask));
                    builder.setCancelable(false)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    File df = new File(PictID.get(position));
                                    df.delete();
                                    String fname;
                                    File df2;
                          
                                    // Side files share the PNG's name with the last three
                                    // characters replaced. For example, "img_1.png" also removes
                                    // "img_1.cl" and "img_1.pcl". The saved grid is then rebuilt.
                                    fname = PictID.get(position).substring(0, PictID.get(position).length() - 3) + "cl";
                                    df2 = new File(fname);
                                    df2.delete();

                                    fname = PictID.get(position).substring(0, PictID.get(position).length() - 3) + "pcl";
                                    df2 = new File(fname);
                                    df2.delete();

                                    mColorGrid.setAdapter(null);
                                    System.gc();
                                    mSavePictGrid.setAdapter(new OpenImageAdapter(MainActivity.this, 1, ""));

                                    dialog.cancel();
                                }
                            });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();

                  break;
                }
              }});
        
        ImageMenu.createMenu(getString(R.string.menu_title)).show();
      }
      catch(Exception e) {
          e.printStackTrace();
      }
    }
  }

  /**
   * Restores an edit session from the ".cl" file next to the saved PNG. The first text line names
   * the picture to open. From byte 512 the file holds a record count and then records of
   * big-endian ints. A record starting with -1 replays a pen stroke. Any other value indexes a
   * shape in mView.shape and is followed by six fields. A missing absolute picture path returns
   * early, skipping the final DrawOnBuffer. Other exceptions are logged, and the buffer is still
   * drawn.
   */
  private void openColored(int id) {
    String fname = PictID.get(id).replaceFirst("\\.png$", ".cl");
    
    try {
        // read my file
        FileInputStream fis = new FileInputStream(fname);
        BufferedReader in = new BufferedReader(new InputStreamReader(fis), 
            512);
        String line = in.readLine();
        
        String svg_name = line;
        if(svg_name.startsWith("/")) {
            File chk_exist = new File(svg_name);
            if(!chk_exist.exists()) {
                Toast.makeText(MainActivity.this, R.string.error_edit_str, Toast.LENGTH_LONG).show();
                return;
            }
        }
        
        mView.OpenPicture(svg_name);
        // The save name is the path without ".cl". For example, "/x/img_1.cl" gives "/x/img_1".
        mView.image_save_name = fname.replaceFirst("\\.cl$", "");
        
        fis.close();
        
        //----------Read to shape list position-----------
        DrawElement el,el2;
        FileInputStream fis1;
        int rbyte;
        int max_p;
        int p;
        int x,y,color;
        boolean pencil_flag;
        int stroke_sz;
        
        fis1 = new FileInputStream(fname);
        // The binary part starts 512 bytes in, after the text header, so the file is opened a
        // second time and skipped ahead.
        fis1.skip(512);
        
        int size = readInteger(fis1);

        
        for(int i = 0; i < size; i++) {
          int index = readInteger(fis1);
          // Pen record: point count, colour, stroke size, a flag where 1 means pencil, then x,y
          // pairs. The points are replayed through touch_start, touch_move and touch_up. A stroke
          // of 3 points takes 1 + 4 + 6 = 11 ints, or 44 bytes.
          if(index == (-1)) { //Load pencil path
            max_p = readInteger(fis1);
            color = readInteger(fis1);
            stroke_sz = readInteger(fis1);
            rbyte = readInteger(fis1);
            
            if(rbyte == 1) pencil_flag = true;
            else pencil_flag = false;
            
            for(p = 0;p < max_p;p++) {
              x = readInteger(fis1);
              y = readInteger(fis1);
              
              if(p == 0) mView.touch_start(x, y, color, stroke_sz, pencil_flag);
              else mView.touch_move(x, y);
            }

            mView.touch_up();
          }
          else {
            // Shape record: type, colour, second colour, Xpos, Ypos and shine flag follow the
            // index, 7 ints in all. Type 1 builds its gradient shader.
            el2 = mView.shape.get(index);
            
            el = new DrawElement(el2.path);
            
            el.index = index;
            el.type = readInteger(fis1);
            el.color = readInteger(fis1);
            el.color2 = readInteger(fis1);
            el.Xpos = readInteger(fis1);
            el.Ypos = readInteger(fis1);
            el.blesk_fg = readInteger(fis1);
            if(el.type == 1) el.SetShader();
            // A shape with the shine flag is stored as the original mView.shape object, with its
            // own flag set, instead of the copy.
            if(el.blesk_fg == 1) {
              el2.blesk_fg = 1;
              el = el2;
            }

            mView.finger_shape.add(el);
          }
        }
        fis1.close();
        
        if(mView.finger_shape.size() > 0) btn_cancel.setVisibility(View.VISIBLE);
        
    } 
    catch (Exception e) {
        e.printStackTrace();
    }

    mView.DrawOnBuffer(4);
  }
  

  /**
   * Reports false only when there is no active network or it is not connected. If the lookup
   * throws, the result stays true.
   */
  boolean CheckConnectivity() {
    boolean res = true;

    try {
      ConnectivityManager connectivityManager = 
          (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
      NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if ((activeNetInfo == null) || (!activeNetInfo.isConnected())) {
            res = false;
        }
    }
    catch(Exception e) {
        e.printStackTrace();
    }
    
    return res;
  }
  
  
  
  /**
   * Width slider progress 0-149 maps to width 1-150, and the opacity slider 0-80 maps to opacity
   * 20-100. For example, progress 49 means width 50. Both sliders write into mView while being
   * dragged, and Ok and Cancel only dismiss, so Cancel keeps the changes.
   */
  void CreateWidthDialog() {
    

    AlertDialog.Builder alert = new AlertDialog.Builder(this);

    alert.setTitle(R.string.dlg_pencil_title);

    LinearLayout linear = new LinearLayout(this);
    linear.setOrientation(LinearLayout.VERTICAL);
    linear.setBackgroundColor(getResources().getColor(android.R.color.background_light));

    TextView text = new TextView(this);
    text.setText(getString(R.string.dlg_pencil_width) + (int)mView.stroke_width);
    
    text.setPadding(10, 10, 10, 10);
    text.setGravity(Gravity.LEFT);
    text.setTextSize(25);
    linear.addView(text);

    SeekBar seek = new SeekBar(this);
    linear.addView(seek);

    TextView text2 = new TextView(this);
    text2.setText(getString(R.string.dlg_pencil_opacity) + mView.stroke_opacity);

    text2.setPadding(10, 10, 10, 10);
    text2.setGravity(Gravity.LEFT);
    text2.setTextSize(25);
    linear.addView(text2);

    SeekBar seek2 = new SeekBar(this);
    linear.addView(seek2);

    alert.setView(linear);

    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });

    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });


    Dialog dlg = alert.create();

    seek.setMax(149);
    // The float width is truncated. For example, a width of 10.7 starts the slider at progress 9.
    seek.setProgress((int)mView.stroke_width - 1);
    seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
                                    boolean fromUser) {
        if(fromUser) {
          mView.stroke_width = progress + 1;
          text.setText(getString(R.string.dlg_pencil_width) + (int)mView.stroke_width);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }});
    
    seek2.setMax(80);
    seek2.setProgress(mView.stroke_opacity - 20);
    seek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
                                    boolean fromUser) {
        if(fromUser) {
          mView.stroke_opacity = progress + 20;
          text2.setText(getString(R.string.dlg_pencil_opacity) + mView.stroke_opacity);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }});

    dlg.show();
  }
  

  /**
   * On true, it resumes the existing player or creates a looping one at 0.3 volume. If creation
   * returns null, there is no music. On false it only pauses; the player is released in onDestroy.
   */
  void controlMus(boolean _fg) {
    if(_fg) {
      if(mMediaPlayer!=null){
        mMediaPlayer.start();
      }
      else {

        mMediaPlayer = MediaPlayer.create(this, R.raw.fon);
        if(mMediaPlayer!=null){
          mMediaPlayer.setLooping(true);
          mMediaPlayer.setVolume(0.3f, 0.3f);
          mMediaPlayer.start();
        }
      }
    }
    else {
      if(mMediaPlayer!=null){
        mMediaPlayer.pause();
      }
    }
  }
}
