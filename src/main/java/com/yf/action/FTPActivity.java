/*
 * Checks an FTP server for update.txt. When the first line of that file differs from the stored
 * one, it clears local media under /mnt/sdcard/ and downloads the server's media there.
 * Credentials come from the "ftpdata" preferences that FTPMainActivity writes. The work runs as
 * Runnables posted to handlers: connect and findUpdate on one background HandlerThread,
 * checkUpdate and downloadMedia on a second, and showDownloads on the main thread. Their order
 * rests on fixed delays of 6000, 2000 and 3000 ms. Remote listings go through the static
 * FTP.ftpClient, and mDownloadList carries file names from each listing to the step that downloads
 * them.
 */
package com.yf.action;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

/**
 * 真正执行FTP相关操作的Activity
 */
public class FTPActivity extends Activity {
	static final String TAG = "FTPActivity";
	private static final String LOCAL_PATH = "/mnt/sdcard/";
	private String hostName;
	private String userName;
	private String password;
	private int position = 0;
	private List<FTPFile> remoteFile;
	private List<File> localFile;
	/**
	 * Holds remote names relative to the server root. findUpdate fills it with update.txt, and
	 * downloadMedia later replaces it with media names.
	 */
	private ArrayList<String> mDownloadList;
	private FTP ftp;
	private TextView DownLoadText1;
	private TextView DownLoadText2;
	/**
	 * This handler is created on the main thread during construction, then replaced in initftp and
	 * again in onCreate. Each post goes to whichever looper the field holds at that moment.
	 */
	private Handler ftphandler=new Handler();
  /**
   * Bound to the main thread. showDownloads changes views, so it is posted here rather than on
   * ftphandler, whose looper belongs to a background thread.
   */
  private Handler myHandler = new Handler();
  
  /**
   * This is the text showDownloads displays. It starts as one newline and is only ever appended
   * to.
   */
  private String name = "\n";

  @Override
  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftp_main);
		
		DownLoadText2 = (TextView)findViewById(R.id.downloading2);
		mDownloadList = new ArrayList<String>();
		// initftp has to run before the findUpdate post, because initftp is what points ftphandler
		// at the connect thread.
		initftp();
		DownLoadText1 = (TextView)findViewById(R.id.downloading1);
		DownLoadText1.setText(R.string.lianjie);
		
		// findUpdate queues behind connect on the connect thread, so it lists the server only after
		// ftpConnect has returned, however long the login takes. A second thread then replaces
		// ftphandler for the tasks that findUpdate posts.
		ftphandler.postDelayed(findUpdate, 6000);
		HandlerThread myThread = new HandlerThread("MyHandlerThread");
		myThread.start();
		Looper loop = myThread.getLooper();
		ftphandler = new Handler(loop);
	}
	@Override
	 protected void onStop() {
		  super.onStop();
		  try {
				ftp.closeConnect();
			} 
		  catch (IOException e) {
			e.printStackTrace();
		}
	}
	// 初始化FTP连接
  private void initftp() {
		// Credentials are read before connect is posted, since ftpConnect uses hostName, userName
		// and password.
		loginConfig();

		HandlerThread myThread = new HandlerThread("ftpConnectThread");
		myThread.start();
		Looper loop = myThread.getLooper();
		ftphandler = new Handler(loop);
		ftphandler.post(connect);
	}

	/**
	 * 初始化登录配置
	 */
  private void loginConfig() {
  SharedPreferences save_par = getSharedPreferences(
            "ftpdata", MODE_ENABLE_WRITE_AHEAD_LOGGING);
 	// A key that FTPMainActivity has not saved reads as "0".
 	if(save_par.getString("ftpip", "0") != null){
	   hostName = save_par.getString("ftpip", "0");
	   userName = save_par.getString("ftpname", "0");
	   password = save_par.getString("ftppassword", "0");
    }
   else{
		      hostName = "192.168.1.170";
			  userName = "ftpuser";
			  password = "YOUR_FTP_PASSWORD";
	 }
	}

	/**
	 * 连接到FTP
	 */
  private void ftpConnect() {
		try {
			if (ftp != null) {
				ftp.closeConnect();
			}
			Log.i("hostName", hostName);
			Log.i("userName", userName);
			ftp = new FTP(hostName, userName, password);
			ftp.openConnect();
		} catch (IOException e) {
			e.printStackTrace();
			// If the connection fails, the activity finishes. ftp may already hold an instance
			// that never connected, because it is assigned before openConnect.
			this.finish();
		}
	}

  private Runnable downloadMedia = new Runnable() {
	   public void run() {
			Result result = null;
			boolean failed = false;
			try {
				// A fresh list replaces the one findUpdate filled, so only names returned by
				// Get_Video_File are downloaded.
				mDownloadList = new ArrayList<String>();
				Get_Video_File();
				// Any file that fails, or a download that throws, fails the whole run; result
				// keeps the last file's for the log.
				for (int i = 0; i < mDownloadList.size(); i++) {
					 result = ftp.download("\\",
								mDownloadList.get(i), LOCAL_PATH);
					 failed = failed || !result.isSucceed();
				}
			} catch (IOException e) {
				failed = true;
				e.printStackTrace();
			}
			
			// result stays null when Get_Video_File queued nothing, so an empty listing is
			// reported as a failure.
			if (result != null && !failed) {
				Log.i(TAG, "download ok...time:" + result.getTime()
						+ " and size:" + result.getResponse());
				Toast.makeText(FTPActivity.this, "下载成功", Toast.LENGTH_SHORT)
						.show();
				 autoplay();

			} else {
				Log.i(TAG, "download fail");
				Toast.makeText(FTPActivity.this, "下载失败", Toast.LENGTH_SHORT)
						.show();
			}
	}
 };
 
 private Runnable connect = new Runnable() {
	    public void run() {
	    	ftpConnect();
	}
 };
 
 private Runnable showDownloads = new Runnable() {
	   public void run() {
		      	 for(int i=0;i<mDownloadList.size();i++)
		      	 {
		      	  // For example, with [a.mp4, b.jpg] name becomes "\na.mp4\nb.jpg\n". A second run
		      	  // appends again instead of starting over.
		      	  String path =mDownloadList.get(i)+"\n";
		      	  name=name+path;
		      	 }
		      	 
		    	 DownLoadText1.setText(R.string.downloading);
		    	 DownLoadText2.setText(name);
	}
 };
 
 private Runnable findUpdate = new Runnable() {
	   public void run() {
		   try {
			   	// If listing throws, mDownloadList keeps its earlier contents, so checkUpdate is
			   	// skipped while that list is empty.
			   	Get_UpdateTime();
			   	} catch (IOException e) {
						e.printStackTrace();
					}
		   // checkUpdate is scheduled only when update.txt was found on the server.
		   if(mDownloadList.size()!=0)
		    ftphandler.postDelayed(checkUpdate, 2000);
	}
};
 
 private Runnable checkUpdate = new Runnable() {
	   public void run() {
		   Result re = null;
			 try {
				 // Only the first entry is fetched. If this throws, re stays null and the failure
				 // branch runs.
				 re = ftp.download("\\",mDownloadList.get(0), LOCAL_PATH);
				 } catch (IOException e) {
					 e.printStackTrace();
					   } 
			 if (re != null && re.isSucceed()) {
					Log.i(TAG, "download ok...time:" + re.getTime()
							+ " and size:" + re.getResponse());
					Toast.makeText(FTPActivity.this, "下载成功", Toast.LENGTH_SHORT)
							.show();
					if(CompareUpdateTime()){
					// This delete runs after CompareUpdateTime has read the downloaded update.txt.
					// It removes every plain file in LOCAL_PATH, update.txt included.
					delFolder(LOCAL_PATH);
					// downloadMedia fills mDownloadList on the FTP thread while showDownloads reads it on
					// the main thread. The extra 1000 ms is the only thing that orders them.
					ftphandler.postDelayed(downloadMedia, 2000);
					myHandler.postDelayed(showDownloads, 3000);
	  						}
					else
					{autoplay();}

				} else {
					Log.i(TAG, "download fail");
					Toast.makeText(FTPActivity.this, "下载失败", Toast.LENGTH_SHORT)
							.show();
				}
	}
};

 private View.OnClickListener buttonCloseClick = new View.OnClickListener() {
	   @Override
	   public void onClick(View v) {
		   try {
			   ftp.closeConnect();
		   } catch (IOException e) {
			   e.printStackTrace();
		   }
		   finish();
	}
};

 /**
  * Deletes each regular file directly inside sdPath and recurses only into subdirectories named
  * file1 to file6. Directories themselves are kept, and so is the content of any other
  * subdirectory.
  */
 private void delFolder(String sdPath) {

     File f = new File(sdPath);

     if (f.exists()) {

              File[] file = f.listFiles();

               for (int i = 0; i < file.length; i++) {

                       if (file[i].isFile()) {

                               file[i].delete();

                       }

                       else if (file[i].isDirectory() && file[i].getName().equals("file1")) {

                           delFolder(file[i].getPath());

                    }
                       else if (file[i].isDirectory() && file[i].getName().equals("file2")) {

                           delFolder(file[i].getPath());

                    }
                       else if (file[i].isDirectory() && file[i].getName().equals("file3")) {

                           delFolder(file[i].getPath());

                    }
                       else if (file[i].isDirectory() && file[i].getName().equals("file4")) {

                           delFolder(file[i].getPath());

                    }
                       else if (file[i].isDirectory() && file[i].getName().equals("file5")) {

                           delFolder(file[i].getPath());

                    }
                       else if (file[i].isDirectory() && file[i].getName().equals("file6")) {

                           delFolder(file[i].getPath());

                    }

                        }

     }

     }

	/**
	 * 列出指定目录下的所有文件
	 * 
	 * @param filePath
	 */

  private void getFileDir(String filePath) {
		// Precondition: localFile must be non-null. Hidden entries and LOST.DIR are left out.
		File f = new File(filePath);
		File[] files = f.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// 过滤隐藏文件
			if (!file.isHidden() && !file.getName().equals("LOST.DIR")) {
				localFile.add(file);
			}
		}
	}

 /**
  * Adds every update.txt entry in the server's root to mDownloadList and returns the list's size,
  * which includes anything already in it. Returns 0 when the listing is null.
  */
 private int Get_UpdateTime() throws IOException {

		// 列出FTP远程服务器的当前工作目录的所有文件
		FTP.ftpClient.changeWorkingDirectory("\\");
		FTPFile[] files = FTP.ftpClient.listFiles();
		if (files == null) {
			return 0;
		}
	    FTPFile file = null;
		for (int i = 0; i < files.length; i++) {
			file = files[i];
			// matches requires the whole name to fit the regular expression "update.txt", in which
			// the dot stands for any single character.
			if (file.isFile()&&(file.getName().matches("update.txt"))
					&& isDirectChildOfLocalPath(file.getName())) {
				String fileName = file.getName();
				Log.i(TAG,fileName);
				mDownloadList.add(fileName);
			}
		}
		return mDownloadList.size();
	}
	/***
	 * 列出FTP远程服务器的当前工作目录的所有视频文件---包括视频文件夹和非法后缀名文件的过滤
	 * 
	 * @return
	 * @throws IOException
	 */

  private int Get_Video_File() throws IOException {

		// 列出FTP远程服务器的当前工作目录的所有文件
		FTP.ftpClient.changeWorkingDirectory("\\");
		FTPFile[] files = FTP.ftpClient.listFiles();
		if (files == null) {
			return 0;
		}
	    FTPFile file = null;
		for (int i = 0; i < files.length; i++) {
			// contains matches the extension anywhere in the name. So "clip.mp4.part" passes,
			// ".ts" also admits "a.tsv", and ".txt" admits update.txt itself.
			file = files[i];
			// 只有视频后缀要求是文件，图片和文本后缀不检查
			if (((file.isFile())
					&& ((file.getName().contains(".mp4"))
							|| (file.getName().contains(".MP4"))
							|| (file.getName().contains(".vob"))
							|| (file.getName().contains(".VOB"))
							|| (file.getName().contains(".mpg"))
							|| (file.getName().contains(".MPG"))
							|| (file.getName().contains(".mkv"))
							|| (file.getName().contains(".MKV"))
							|| (file.getName().contains(".m2ts"))
							|| (file.getName().contains(".mpeg"))
							|| (file.getName().contains(".m2t"))
							|| (file.getName().contains(".MPEG"))
							|| (file.getName().contains(".rmvb"))
							|| (file.getName().contains(".RMVB"))
							|| (file.getName().contains(".mov"))
							|| (file.getName().contains(".MOV"))
							|| (file.getName().contains(".avi"))
							|| (file.getName().contains(".AVI"))
							|| (file.getName().contains(".ts"))
							|| (file.getName().contains(".TS"))))
							|| (file.getName().contains(".jpg"))
							|| (file.getName().contains(".JPG"))
							|| (file.getName().contains(".png"))
							|| (file.getName().contains(".PNG"))
							|| (file.getName().contains(".bmp"))
							|| (file.getName().contains(".BMP"))|| (file.getName().contains(".txt"))) {
				String fileName = file.getName();
				// Names that would resolve outside LOCAL_PATH, or into a subfolder of it, are
				// skipped before being queued.
				if (!isDirectChildOfLocalPath(fileName)) {
					continue;
				}
				String Path =fileName;
				Log.i(TAG,Path);
				mDownloadList.add(Path);
			}
		}
		return mDownloadList.size();
	}

  /**
   * Both paths are canonicalised, so "." and ".." segments are resolved before the parents are
   * compared. For example, "a.mp4" gives /mnt/sdcard/a.mp4, whose parent is the base, so the
   * result is true. "../x.mp4" gives /mnt/x.mp4 and "sub/a.mp4" has parent /mnt/sdcard/sub, so
   * both are false. An IOException also yields false.
   */
  private static boolean isDirectChildOfLocalPath(String fileName) {
		try {
			File base = new File(LOCAL_PATH).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 读取自动播放模式设置
	 */
  private void autoplay() {	 

		// A stored value that is not a number is caught, and ModeSel stays 0.
		Integer ModeSel = 0;
		try{
		SharedPreferences save_par = getSharedPreferences(
	            "addata", MODE_ENABLE_WRITE_AHEAD_LOGGING);
			ModeSel = Integer.parseInt(save_par.getString("AutoPlay_Mode",
	                    "0"));}
		catch (Exception e) {
			    e.printStackTrace();
	    }
	}

public String Get_Update_File(String Path) {
		
       String ret = null;
       String la = "update.txt";
		// listFiles returns null when Path does not exist or is not a directory, and so the method
		// returns null.
		File files[] = new File(Path).listFiles();
		if (files == null) {
			return null;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isFile()&&(f.getName().matches(la))) {
				String fileName = f.getAbsolutePath();
				Log.i("Get_Txt_File", fileName);
				ret = fileName;
				break;
			} else if (f.isDirectory()) {
				Get_Update_File(f.getAbsolutePath());
			}
		}
		return ret;
	}

	/**
	 * 获取文本第一行内容
	 * 
	 * @param path
	 * @return
	 */
	
public String GetTxtUpdate(String path) {
		
		String content = null;
		// Returns null for a null path, an empty file, or any failure while opening or reading.
		// Otherwise it returns the first line, decoded as UTF-8.
		if(path==null)
		return content;

		try {
			File urlFile = new File(path);
			InputStreamReader isr = new InputStreamReader(new FileInputStream(
					urlFile), "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			 content = br.readLine();
			 br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	
/**
 * On an Editor, putString with a null value acts as remove. So storing a null line deletes the
 * "update" key, and commit writes the change synchronously.
 */
private void Set_ut(String freq) {
	SharedPreferences save_par = getSharedPreferences(
	            "addata", MODE_MULTI_PROCESS);
	SharedPreferences.Editor save_editor = save_par.edit();
	save_editor.putString("update", freq);
	save_editor.commit();
}

/**
 * Returns "0" when the key is absent. It returns null only when reading the preferences throws.
 */
public String Get_ut() {
	String ut = null;
	try{
	SharedPreferences save_par = getSharedPreferences(
            "addata", MODE_MULTI_PROCESS);
	ut = save_par.getString("update","0");}
	catch (Exception e) {
		    e.printStackTrace();
	}
	return ut;
}

/**
 * Trace: the stored value is "v1" and the local update.txt begins with "v2". The values differ, so
 * "v2" is saved and true is returned. The next check with "v2" returns false. With no local
 * update.txt, UT is null: "0".equals(null) is false, and Set_ut(null) removes the key, so every
 * check then returns true.
 */
private boolean CompareUpdateTime() {

	boolean Update = true;
	String path  = Get_Update_File("/mnt/sdcard");
	String UT = GetTxtUpdate(path);
	if(Get_ut()!=null)
	{
	// The line counts as unchanged only when it equals the stored value.
	if(Get_ut().equals(UT))
		          Update = false;
	              else	
		            Set_ut(UT);  
	}
    else
         Set_ut(UT);              
	
	return Update;
	}
@Override
protected void onPause() {
	   Log.i("ftp","onPauseonPauseonPauseonPause----2");
		  try {
			  // removeCallbacks cancels only runs that are still pending. A download already
			  // running goes on until the process is killed.
			  ftphandler.removeCallbacks(downloadMedia);
			  myHandler.removeCallbacks(showDownloads);
		      ftp.closeConnect();
		      } catch (Exception e) {
	            e.printStackTrace();
			 }
		   // Ends this app's process, so the activity does not resume after it is left.
		   android.os.Process
	        .killProcess(android.os.Process.myPid());

		   super.onPause();
		}
}
