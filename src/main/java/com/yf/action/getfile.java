/*
 * Builds lists of media file paths by walking a folder tree, and also finds a single subtitle
 * file. The three list methods recurse into subfolders and append absolute paths to public lists
 * that the caller reads afterwards. Each list is created in the constructor and never cleared
 * here, so repeated calls on one instance keep adding to the same list. The photo and combined
 * walks skip any folder named exactly "Android", but the video walk does not. Get_Subtitle_File
 * instead stops at the first scroll.txt it finds.
 */
package com.yf.action;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public  class getfile {
    String type;
    /**
     * Filled by the Get_* methods; a caller reads them after scanning.
     */
    public ArrayList<String> PlayList_video;
    public ArrayList<String> PlayList_photo;
    public ArrayList<String> PlayList_video_photo;

	public getfile(String type)
	{
		this.type=type;
		PlayList_video=new ArrayList<String>();
		PlayList_photo=new ArrayList<String>();
		PlayList_video_photo=new ArrayList<String>();
	}

	/**
	 * Returns the size of the whole shared list rather than the count from this call. For example,
	 * 3 videos from a first call plus 2 from a second call on the same object make the second call
	 * return 5. An unreadable path returns 0.
	 */
	public int Get_Video_File(String path) {
	    	File f = new File(path);
	    	String Path=null;
	    	// listFiles() returns null when the path is not a readable directory
	    	File [] files = f.listFiles();
	    	if (files!=null) { 
	    	for (int i = 0; i < files.length; i++) {
	    	File file = files[i];
	    	// Uses contains, not an end-of-name test, so a pattern anywhere in the name matches;
	    	// "clip.mp4.txt" is taken as a video.
	    	if (file.isFile()&&(file.getName().contains(".mp4")||file.getName().contains(".MP4")
	    		||file.getName().contains(".vob")||file.getName().contains(".VOB")
			    ||file.getName().contains(".mpg")||file.getName().contains(".MPG")
			    ||file.getName().contains(".mkv")||file.getName().contains(".MKV")
			    ||file.getName().contains(".m2ts")
			    ||file.getName().contains(".mpeg")||file.getName().contains(".m2t")||file.getName().contains(".MPEG")
			    ||file.getName().contains(".rmvb")||file.getName().contains(".RMVB")
			    ||file.getName().contains(".mov")||file.getName().contains(".MOV")
			    ||file.getName().contains(".avi")||file.getName().contains(".AVI")
			    ||file.getName().contains(".ts")||file.getName().contains(".TS"))) {
				Path=file.getAbsolutePath();
				Log.i("Get_Video_File",Path);	
				PlayList_video.add(Path);				
			}	
	    		else if(file.isDirectory()){
	    				// The count from the recursive call is ignored, because found files reach
	    				// the caller through PlayList_video.
	    				Get_Video_File(file.getAbsolutePath());

	    			}
	    		}
	    		return PlayList_video.size();
	    	}
	    	else
	    		return 0;
	    }
	  public int Get_Photo_File(String path) {
	    	File f = new File(path);
	    	String Path=null;
	    	// listFiles() returns null when the path is not a readable directory
	    	File [] files = f.listFiles();
	    	if (files!=null) { 
	    	for (int i = 0; i < files.length; i++) {
	    	File file = files[i];
	    	// Like the video test, these are substring checks on the file name.
	    	if (file.isFile()&&(file.getName().contains(".jpg")||file.getName().contains(".JPG")
	    		||file.getName().contains(".png")||file.getName().contains(".PNG")
	    		||file.getName().contains(".bmp")||file.getName().contains(".BMP"))) {
				Path=file.getAbsolutePath();
				Log.i("Get_Photo_File", Path);
				PlayList_photo.add(Path);				
			}	
	    		else if(file.isDirectory()){
	    			// skip the "Android" folder
	    			if(file.getName().matches("Android")){
	    				Log.i("Get_Photo_File","Android");
	    			}
	    			else{
	    				Get_Photo_File(file.getAbsolutePath());
	    			}
	    			
	    			}
	    		}
	    		return PlayList_photo.size();
	    	}
	    	else
	    		return 0;
	    }
	  
	  /**
	   * Video and photo patterns are tested together, so each file is added at most once even when
	   * its name fits several patterns.
	   */
	  public int Get_Image_Video_File(String path) {
	    	File f = new File(path);
	    	String Path=null;
	    	
	    	// listFiles() returns null when the path is not a readable directory
	    	File [] files = f.listFiles();
	    	if (files!=null) { 
	    	for (int i = 0; i < files.length; i++) {
	    	File file = files[i];
	    	if (file.isFile()&&(file.getName().contains(".mp4")||file.getName().contains(".MP4")
	    		||file.getName().contains(".vob")||file.getName().contains(".VOB")
			    ||file.getName().contains(".mpg")||file.getName().contains(".MPG")
			    ||file.getName().contains(".mkv")||file.getName().contains(".MKV")
			    ||file.getName().contains(".m2ts")
			    ||file.getName().contains(".mpeg")||file.getName().contains(".m2t")||file.getName().contains(".MPEG")
			    ||file.getName().contains(".rmvb")||file.getName().contains(".RMVB")
			    ||file.getName().contains(".mov")||file.getName().contains(".MOV")
			    ||file.getName().contains(".avi")||file.getName().contains(".AVI")
			    ||file.getName().contains(".ts")||file.getName().contains(".TS")
			    ||file.getName().contains(".jpg")||file.getName().contains(".JPG")
			    ||file.getName().contains(".png")||file.getName().contains(".PNG")
			    ||file.getName().contains(".bmp")||file.getName().contains(".BMP"))) {
				Path=file.getAbsolutePath();
				Log.i("Get_Image_Video_File",Path);	
				PlayList_video_photo.add(Path);				
			}	
	    		else if(file.isDirectory()){
	    			// skip the "Android" folder
	    			if(file.getName().matches("Android")){
	    				Log.i("Get_Image_Video_File","Android");
	    			}
	    			else{
	    				Get_Image_Video_File(file.getAbsolutePath());
	    			}
	    			
	    			}
	    		}
	    		return PlayList_video_photo.size();
	    	}
	    	else
	    		return 0;
	    }
	  
	   /**
	    * Returns the absolute path of the first scroll.txt found depth-first, or null when the
	    * path can't be listed or nothing matches.
	    */
	   public String Get_Subtitle_File(String path) {
	    	File f = new File(path);
	    	String name="scroll.txt";
	    	// listFiles() returns null when the path is not a readable directory
	    	String Path=null;
	    	File [] files = f.listFiles();
	    	if (files!=null) { 
	    		// Logged once for every folder that can be listed, including subfolders reached by
	    		// recursion.
	    		Log.i("Get_Subtitle_File", path);
	    	for (int i = 0; i < files.length; i++) {
	    	File file = files[i];
	    	if (file.isFile()&&file.getName().matches(name)) {
				Path=file.getAbsolutePath();
				Log.i("Get_Txt_File",Path);	
				return Path;					
			}	
	    		else if(file.isDirectory()){
	    				// search subdirectories too
	    				String found=Get_Subtitle_File(file.getAbsolutePath());
	    				if(found!=null)
	    					return found;
	    			}
	    		}
	    		return Path;
	    	}
	    	else
	    		return Path;
	    }
}
