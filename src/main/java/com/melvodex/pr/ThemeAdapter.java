/*
 * Turns a catalog data file in the external app folder into three caller-supplied parallel lists
 * (preview path, display name and optional download link) and shows each entry as a tile. Each
 * tile has a thumbnail, a caption and a "new" badge. A null link list selects local mode, which
 * adds an "own" entry first and keeps only entries whose theme folder exists. getView stores the
 * bound position in the tile's tag so that a recycled tile is not rebound.
 */
package com.melvodex.pr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ThemeAdapter extends BaseAdapter{
	Context context;
	File dir;
	ArrayList<String> PictID;
	ArrayList<String> NameID;
	ArrayList<String> LinkID;
	ImageDownloader imageDownloader;
	String dir_name;
		
	/**
	 * The lists belong to the caller and are cleared and refilled here, so the caller sees the
	 * results through them.
	 */
	public ThemeAdapter(Context cont,ArrayList<String> pic, ArrayList<String> name, ArrayList<String> link) {	
		this.context=cont;			
		PictID=pic;
		NameID=name;
		LinkID=link;
		imageDownloader=new ImageDownloader(context);
		imageDownloader.type=1;
							
		dir_name=Environment.getExternalStorageDirectory()+File.separator+util.extFolder+File.separator;											
		PictID.clear();
		NameID.clear();
		// A null link list means local mode, which puts the app's own picture and app name first.
		if (LinkID==null){
			PictID.add(dir_name+"own.png");
			NameID.add(context.getString(R.string.app_name));
		}else LinkID.clear();
			
		createList(dir_name);				
		System.gc();//Freed memory 
	}
	
	/**
	 * Entries are separated by "##" and their fields by "::". The fields are the file name, a new
	 * flag, names for the default, de, fr and ru locales, and a download link. Every entry after
	 * the first has its first character dropped.
	 */
	void createList(String work_folder) {				
			String[] str;
			try {
				// An exception from reading or from an entry with too few fields stops the loop.
				// Entries already added stay in the lists.
				str=util.ReadDataFile(work_folder).split("##");
				if (str.length>1) {//str[str.length-1] isn't an entry
				 for (int i=0;i<str.length-1;i++) {				 
					 String[] param=str[i].split("::");
					 String name;
					 if (i==0)
						 name=param[0]; 
					 else name=param[0].substring(1);
					 if (LinkID==null){
						 // For example, "sea.png" maps to the folder work_folder+"sea". In local
						 // mode an entry without that folder is skipped.
						 String folder=work_folder+name.replaceFirst(".png", "");
						 File fl=new File(folder);
						 if (!fl.isDirectory()) continue;
					 }
					 // The entry is kept only if its preview file exists under settings/.
					 String fn=work_folder+"settings/"+name;
					 File fl2=new File(fn);
					 if (fl2.isFile()) {
				         // A locale string such as "de_DE" picks the German name, and any locale
				         // not matched uses param[2].
				         String lc = Locale.getDefault().toString();         
				         String cl_name=param[2];
				         if (lc.startsWith("de")) cl_name=param[3]; 
				         if (lc.startsWith("fr")) cl_name=param[4];
				         if (lc.startsWith("ru")) cl_name=param[5];
				         // A new flag of "1" marks the name with a "##" prefix, which getView
				         // strips and turns into a badge.
				         if (param[1].equals("1")) cl_name="##"+cl_name; 
						 String link = (LinkID!=null) ? param[6] : null;
						 PictID.add(fn);
						 NameID.add(cl_name);//name for catalog
						 if (LinkID!=null) LinkID.add(link);//link for download
					 } 
				 }
				}
			} catch (Exception e) {			
				e.printStackTrace();
			}						
	}		

	@Override
	public int getCount() {		
		return PictID.size();
	}


	@Override
	public Object getItem(int position) {		
		return null;
	}

	@Override
	public long getItemId(int position) {		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		RelativeLayout mainView;
		ImageView imageView;
		TextView txView;
		ImageView newView;
				
		if (convertView==null){//convertView==null
		   // The tile is as wide as a quarter of the parent and 1.5 times as tall, with a badge a
		   // third of the width. For a 800 px parent that gives 200 by 300 px with a 66 px badge.
		   util.sampleW=(int)(parent.getWidth()/4f);				
		   util.sampleH=util.sampleW;	
		   mainView=new RelativeLayout(context);//main view for picture	
		   // A new tile starts with the tag 1000, which is compared with the position below to
		   // decide whether to bind.
		   mainView.setTag(1000);
		   mainView.setLayoutParams(new AbsListView.LayoutParams(util.sampleW, (int)(util.sampleW*1.5f)));
		   RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		   LinearLayout layoutView=new LinearLayout(context);//linear for vertical order		   
		   layoutView.setOrientation(LinearLayout.VERTICAL);
		   mainView.addView(layoutView,rlp);
		   
		   LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(util.sampleW, util.sampleH);		   		   
		   imageView=new ImageView(parent.getContext());//view for picture	
		   // Tags 100, 101 and 102 let a recycled tile find its image, caption and badge again.
		   imageView.setTag(100);
		   imageView.setAdjustViewBounds(false);
		   imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		   imageView.setPadding(5, 5, 5, 5);
		   layoutView.addView(imageView,lp);
		   
		   LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(util.sampleW, LinearLayout.LayoutParams.WRAP_CONTENT);
		   lp1.gravity=Gravity.CENTER;   
		   txView=new TextView(parent.getContext());//view for text name		   			   
		   txView.setTag(101);
		   txView.setGravity(Gravity.CENTER_HORIZONTAL);
		   // The caption size scales with util.scale.
		   txView.setTextSize(6*util.scale);
		   txView.setTypeface(Typeface.DEFAULT_BOLD);		  		   
		   txView.setTextColor(Color.BLACK);		   
		   layoutView.addView(txView,lp1);		   		   
		   		   
		   RelativeLayout.LayoutParams rlp1=new RelativeLayout.LayoutParams(util.sampleW/3, util.sampleW/3);		   
		   rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		   rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		   newView=new ImageView(parent.getContext());//view for "new" mark	
		   newView.setTag(102);
		   newView.setAdjustViewBounds(false);
		   newView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		   mainView.addView(newView,rlp1);		   
		}else{//convertView!=null
		   mainView=(RelativeLayout)convertView;	
		   imageView=mainView.findViewWithTag(100);
		   txView=mainView.findViewWithTag(101);
		   newView=mainView.findViewWithTag(102);
		}
		
		// Binding and the download are skipped when a recycled tile already shows this position.
		int tag=(Integer) mainView.getTag();
		if (tag!=position) {
			mainView.setTag(position);
		imageDownloader.download(PictID.get(position), imageView);
		try {
		 String cl_name=NameID.get(position);		 
		 if (cl_name.startsWith("##")) {
			 newView.setImageResource(R.drawable.img_new);
			 txView.setText(cl_name.substring(2));
		 }else {
			 newView.setImageDrawable(null);
			 txView.setText(cl_name);
		 }
		 } catch (Exception e) {			
			e.printStackTrace();
		 }		 		 
		}//end of tag!=position
		mainView.invalidate();
		return mainView;
	}	
	
	public ImageDownloader getImageDownloader() {
		return imageDownloader;			
	}		
}
