/*
 * Builds a list of picture file paths in the activity's shared PictID list and shows each one as a
 * square grid thumbnail loaded through an ImageDownloader. A type of 0 hands list building to
 * util.MakeList. Type 1 reads PNG files from the saved folder under external storage, and any
 * other type reads the "preview" subfolder of the given folderPath. The count and each cell's path
 * come from act.PictID, so the activity owns the list and this constructor resets it.
 */
package com.melvodex.pr;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;

public class OpenImageAdapter extends BaseAdapter{
	private MainActivity act;
	ImageDownloader imageDownloader;
	private int type;
	private File dir;
	private String dir_name;	
	private File[] FileList;	
	
	public OpenImageAdapter(MainActivity act, int pc_type, String folderPath) {	
		this.act=act;			
		imageDownloader=new ImageDownloader(act);
		type=pc_type;
		// The downloader first gets the adapter type, but every non-zero type overwrites it to 1
		// below.
		imageDownloader.type=type;
							
		if (type==0) {//build picture list
			util.MakeList(act);							
		} else{//load pictures file names from folder
			imageDownloader.type=1;
			// The list is cleared so that loading from a folder replaces earlier entries instead
			// of adding to them.
			act.PictID.clear();
			if (type==1) {//open from saved
				dir_name=Environment.getExternalStorageDirectory()+File.separator+util.extFolder;
				dir_name+=File.separator+util.savedFolder+File.separator;
			}
			else 
				dir_name=folderPath+"/preview/";
				
			dir=new File(dir_name);
	
			 // The filter is case-insensitive, so "A.PNG" passes. listFiles gives null for a
			 // missing folder, which the null check below handles.
			 FileList =dir.listFiles(new FilenameFilter() {//only png files
			        public boolean accept(File directory, String fileName) {
			            return fileName.toLowerCase().endsWith(".png");
			        }
			    });								
		if (FileList!=null) 
		 if (FileList.length!=0) {							
			for (File child:FileList) {
				String child_name=child.getName();
				// The match is exact and case-sensitive, so only "b00.png" is left out.
				if (!child_name.equals("b00.png")) {
					String cl_name=dir_name+child_name;							
					act.PictID.add(cl_name);
				}
			}	
		  }
		}
	}	
		
	@Override
	public int getCount() {		
		return act.PictID.size();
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
		ImageView imageView;
		if (convertView==null){
			imageView=new ImageView(parent.getContext());	
			// Sizes are computed only when a cell is created and are kept in shared util fields.
			// For a 1000 px wide parent, type 1 gives 250 px cells and the other types give 400 px
			// cells.
			if (type!=1) 
				util.sampleW=(int)(parent.getWidth()/2.5f);
			else 
				util.sampleW=(int)(parent.getWidth()/4f);				
			util.sampleH=util.sampleW;			
			imageView.setLayoutParams(new AbsListView.LayoutParams(util.sampleW, util.sampleH));
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(5, 5, 5, 5);		
		}else{
			imageView=(ImageView)convertView;
		}					
		
		// Recycled cells keep their size but always start a new download for their current
		// position.
		imageDownloader.download(act.PictID.get(position), imageView);
		return imageView;
	}	
	
	public ImageDownloader getImageDownloader() {
		return imageDownloader;			
	}		
}
