/*
 * Static helpers that share one Context field, c, which must be assigned before any method that
 * reads resources or starts an activity is called. They cover random numbers, opening a rating
 * link, copying a drawable resource to a PNG on external storage, reading a settings text file,
 * filling an activity's picture-name list, and converting between dp and pixels. All state is
 * static and shared across callers, and only convertPixelsToDp needs an instance of the class.
 */
package com.melvodex.pr;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class util {
	static final String key_start_cnt = "start_count";
	static final String key_never = "never_ask_rate";
	static final String show_file = "SHOWFILE";
	static String extFolder="extColoring"; //Extra Folder to write files.
	static String savedFolder="Colored";
	static String server_url="http://127.0.0.1:8080/"; //Theme server: the catalog and each theme as a zip archive.
	/**
	 * Read without a null check by goToRate, writeFile and both conversion methods. If c is null,
	 * goToRate prints the exception, writeFile ignores it silently, and the conversions throw to
	 * the caller.
	 */
	static Context c;
	static float scale=1.0f;

	static int sampleW, sampleH;
	

	public static final String ADKEY_ADLABSRU="YOUR_ADLABS_ID";
	public static final int ADKEY_WAPSTART=0; // WapStart site id
	public static final String ADKEY_ADMOB="YOUR_ADMOB_ID";
	public static final String ADKEY_INMOBI="YOUR_INMOBI_ID";
	static Random rn = new Random();
	/**
	 * Returns a value from 0 to max-1, so rnd(4) yields 0, 1, 2 or 3. Random.nextInt throws
	 * IllegalArgumentException when max is zero or negative.
	 */
	static int rnd(int max){
		return (rn.nextInt(max));
	}
	
	/**
	 * Builds the target URI by appending the package name to the rate_link string resource and
	 * opens it with ACTION_VIEW. Any exception, such as no activity being able to handle the URI,
	 * is caught and printed, so the caller never sees a failure.
	 */
	static void goToRate(){
		 
		try{
		String rstr=c.getString(R.string.rate_link)+c.getPackageName();
		c.startActivity(new Intent(Intent.ACTION_VIEW, 
		        Uri.parse(rstr)));
		} catch (Exception e){
			e.printStackTrace();
		}
	}


	
	 /**
	  * Decodes the drawable with the given id and writes it as PNG to extFolder under the external
	  * storage root, using fname as the file name. Every exception is swallowed, so callers cannot
	  * tell whether the file was written.
	  */
	 static void writeFile(String fname,int id){
	     try
	     {
	    String dir_name=Environment.getExternalStorageDirectory()+File.separator+extFolder+File.separator;
	 	File dir=new File(dir_name);
	 	// mkdir creates only the last path level and simply returns false when the folder already
	 	// exists, so repeat calls are harmless.
	 	dir.mkdir();
	 	String newfile=dir_name+File.separator+fname;
	     Bitmap bm=BitmapFactory.decodeResource(c.getResources(), id);
	     FileOutputStream fos = new FileOutputStream(newfile);
	     // If decodeResource returns null because the resource is not a decodable image, this line
	     // throws inside the try. The output file has already been opened by then, so an empty
	     // file can be left behind.
	     bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
	     fos.flush();
	     fos.close();
	     }catch(Exception e){
	    	 
	     }
	 } 
	 
	 
	 /**
	  * Reads line by line and appends "\n" after every line. This turns "a\r\nb" into "a\nb\n",
	  * and the result always ends with a newline unless the stream is empty. It returns null if
	  * reading fails, and also if closing fails, because the return in the finally block replaces
	  * the normal result.
	  */
	 static String convertStreamToString(InputStream is) {
			// InputStreamReader without a charset decodes with the platform default; 8192 is the
			// buffer size in chars.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
			StringBuilder sb = new StringBuilder();

			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				return null;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					return null;
				}
			}
			return sb.toString();
		}
	 /**
	  * work_folder is concatenated directly, so it must end with a separator. For example,
	  * "/sdcard/app/" gives "/sdcard/app/settings/settings.txt". Callers get "" when the file is
	  * missing or opening it throws, null when convertStreamToString fails, and otherwise the
	  * contents.
	  */
	 static String ReadDataFile(String work_folder)
	 {
		 String rdata="";
		 try{
		      String check_fname=work_folder+"settings/settings.txt";
		 File f=new File(check_fname);
		 if (!f.exists()) return "";

			InputStream fis = new FileInputStream(check_fname);
	      rdata=convertStreamToString(fis);
		} catch (Exception e){
			e.printStackTrace();
			return ""; 
		}
	      return rdata;
	 }

	 
	 
	 public static int[] colTB = {-52, -103, -154, -205, -256, -3355648, -13210, -13312, -13261, -3368704, -3368653,
			 -6724096, -26368, -26317, -3368602, -3381760, -6724045, -10079488, -13159, -26266, -39424, -3381709,
			 -6737152, -10092544, -39373, -3394816, -52480, -65536, -3407872, -6750208, -13108, -26215, -39322, -52429,
			 -65485, -3407821, -3368551, -3381658, -3394765, -6737101, -6750157, -13434880, -39271, -52378, -65434,
			 -3394714, -6723994, -10079437, -26164, -52327, -65383, -3407770, -6737050, -10092493, -39220, -65332,
			 -52276, -3381607, -3407719, -6750106, -13057, -26113, -39169, -52225, -65281, -3394663, -3368500, -3381556,
			 -3407668, -3394612, -6750055, -6736999, -3381505, -3394561, -3407617, -6750004, -6723943, -10092442,
			 -3368449, -6736948, -6736897, -6749953, -10092391, -10079386, -6723892, -6723841, -10092340, -10079284,
			 -10079335, -13434829, -3355393, -6710785, -10079233, -10092289, -13434727, -13434778, -6710836, -10066177,
			 -10066228, -10066279, -13421671, -13421722, -13421569, -13434625, -13434676, -13421620, -16777063,
			 -16777114, -10053121, -13408513, -16776961, -16777012, -16763956, -16777165, -16750849, -16750900,
			 -13408564, -16763905, -16764007, -16764058, -6697729, -13395457, -16737793, -10053172, -13408615, -16750951,
			 -10040065, -13382401, -16724737, -13395508, -16737844, -16764109, -6697780, -10040116, -13395559, -10053223,
			 -16751002, -13408666, -3342337, -6684673, -10027009, -13369345, -16711681, -16724788, -6684724, -10027060,
			 -13369396, -16711732, -13382452, -16737895, -10040167, -13382503, -16724839, -13395610, -16737946,
			 -16751053, -10027111, -13369447, -16711783, -13382554, -16724890, -16737997, -6684775, -10027162, -13369498,
			 -16711834, -13395661, -16751104, -3342388, -6697831, -10040218, -10053274, -13408717, -16764160, -13369549,
			 -16711885, -16711936, -16724992, -13382605, -16724941, -10027264, -10027213, -13369600, -13382656,
			 -13395712, -16738048, -3342439, -6684826, -10040320, -10040269, -10053325, -13408768, -6684928, -6684877,
			 -6697882, -6697984, -6697933, -10053376, -3342490, -3342592, -3342541, -3355495, -10066381, -13421824,
			 -3355546, -3355597, -6710938, -6710989, -6711040, -10066432, -1, -3355444, -6710887, -10066330, -11447983,
			 -16777215
	 };
	 
	public static final int AD_CODE[]={1,3,4,6};
	public static String play_mus_key="play_mus";
	
	
	 
	 /**
	  * Clears the list first, so repeated calls leave exactly 79 entries instead of adding
	  * duplicates. Index i holds "im" plus the two-digit number i+1, so index 0 is "im01", index 9
	  * is "im10" and index 78 is "im79".
	  */
	 public static void MakeList(MainActivity act){

	      act.PictID.clear();
	      act.PictID.add("im01");
	      act.PictID.add("im02");
	      act.PictID.add("im03");
	      act.PictID.add("im04");
	      act.PictID.add("im05");
	      act.PictID.add("im06");
	      act.PictID.add("im07");
	      act.PictID.add("im08");
	      act.PictID.add("im09");
	      act.PictID.add("im10");

	      act.PictID.add("im11");
	      act.PictID.add("im12");
	      act.PictID.add("im13");
	      act.PictID.add("im14");
	      act.PictID.add("im15");
	      act.PictID.add("im16");
	      act.PictID.add("im17");
	      act.PictID.add("im18");
	      act.PictID.add("im19");
	      act.PictID.add("im20");

	      act.PictID.add("im21");
	      act.PictID.add("im22");
	      act.PictID.add("im23");
	      act.PictID.add("im24");
	      act.PictID.add("im25");
	      act.PictID.add("im26");
	      act.PictID.add("im27");
	      act.PictID.add("im28");
	      act.PictID.add("im29");
	      act.PictID.add("im30");

	      act.PictID.add("im31");
	      act.PictID.add("im32");
	      act.PictID.add("im33");
	      act.PictID.add("im34");
	      act.PictID.add("im35");
	      act.PictID.add("im36");
	      act.PictID.add("im37");
	      act.PictID.add("im38");
	      act.PictID.add("im39");
	      act.PictID.add("im40");

	      act.PictID.add("im41");
	      act.PictID.add("im42");
	      act.PictID.add("im43");
	      act.PictID.add("im44");
	      act.PictID.add("im45");
	      act.PictID.add("im46");
	      act.PictID.add("im47");
	      act.PictID.add("im48");
	      act.PictID.add("im49");
	      act.PictID.add("im50");      
	      act.PictID.add("im51");
	      act.PictID.add("im52");
	      act.PictID.add("im53");
	      act.PictID.add("im54");
	      act.PictID.add("im55");
	      act.PictID.add("im56");
	      act.PictID.add("im57");
	      act.PictID.add("im58");
	      act.PictID.add("im59");
	      act.PictID.add("im60");
	      
	      act.PictID.add("im61");
	      act.PictID.add("im62");
	      act.PictID.add("im63");
	      act.PictID.add("im64");
	      act.PictID.add("im65");
	      act.PictID.add("im66");
	      act.PictID.add("im67");
	      act.PictID.add("im68");
	      act.PictID.add("im69");
	      act.PictID.add("im70");
	      
	      act.PictID.add("im71");
	      act.PictID.add("im72");
	      act.PictID.add("im73");
	      act.PictID.add("im74");
	      act.PictID.add("im75");
	      act.PictID.add("im76");
	      act.PictID.add("im77");
	      act.PictID.add("im78");
	      act.PictID.add("im79");
	  }
	 /**
	  * Scales by densityDpi / 160 without rounding. At 240 dpi, 10 dp becomes 10 * 1.5 = 15.0 px.
	  */
	 public static float convertDpToPixel(float dp){
	     Resources resources = c.getResources();
	     DisplayMetrics metrics = resources.getDisplayMetrics();
	     float px = dp * (metrics.densityDpi / 160f);
	     return px;
	 }

	 /**
	  * Inverse of convertDpToPixel, so at 240 dpi, 15 px becomes 10.0 dp. Unlike the other helpers
	  * it is an instance method and needs a util object, yet it still reads the static context c.
	  */
	 public float convertPixelsToDp(float px){
	     Resources resources = c.getResources();
	     DisplayMetrics metrics = resources.getDisplayMetrics();
	     float dp = px / (metrics.densityDpi / 160f);
	     return dp;
	 }
}
