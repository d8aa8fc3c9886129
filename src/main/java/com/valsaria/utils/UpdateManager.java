/*
 * Checks a server-hosted version file for a version code newer than the installed one, asks the
 * user whether to update, downloads the package on a background thread, and opens the package
 * installer only when the file has the running app's package name and signing certificates. Both
 * check methods fill the shared static newVerCode and newVerName, which the update prompt then
 * reads. The download thread reports progress through prcentHandler and finishes through down,
 * which runs the installer step on the thread that constructed this object. pBar must exist, as
 * the prompt's update button ensures, before downFile runs.
 */
package com.valsaria.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valsaria.enity.UpdateConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 版本更新
 */
public class UpdateManager {
private static final String TAG="Update";

  /* 新版本号 */
  public static int newVerCode = 0;
   
  /* 新版本名称 */
  public static String newVerName = "";
   
  @SuppressWarnings("unused")
  private String prenct;
  /**
   * Used to build dialogs, to query the package manager, to start the installer, and as the source
   * of the installed version.
   */
  private Activity activtiy;
  public ProgressDialog pBar;
  /**
   * A no-argument Handler binds to the constructing thread's Looper, so this object must be built
   * on a thread that has one, normally the UI thread.
   */
  private Handler handler = new Handler();
   
  public UpdateManager(Activity activty) {
    activtiy = activty;
  }
   
 
   
  /**
   * 检查软件更新
   * @param context 
   */
  public void updateCheck(final Context context){
	  // Fetches the version JSON from the update server address joined with the version file name;
	  // for example remote verCode 12 against installed 11 shows the prompt, while 11 against 11
	  // does nothing.
	  try {
			AsyncObjectLoader loader=new AsyncObjectLoader();
	 		loader.loadObject(UpdateConfig.UPDATE_SERVER+UpdateConfig.UPDATE_VERJSON,
					null,context,new AsyncObjectHandler(){
						@Override
						public void loadFinshHandler(JSONObject json, boolean iserror) {
							try {
								// A missing or non-numeric verCode, or a null json on error, ends
								// up in the catch block, which sets newVerCode to -1 and
								// newVerName to "".
								UpdateManager.newVerCode=Integer.parseInt(json.getString("verCode"));
	     						     UpdateManager.newVerName=json.getString("verName");
	     						     int vercode=UpdateConfig.getVerCode(context);
	     						     if(UpdateManager.newVerCode > vercode ){
	     						    	UpdateManager.this.doNewVersionUpdate();
	     						     }
							} catch (Exception e) {
								UpdateManager.newVerCode =-1;
		     					UpdateManager.newVerName  ="";
							} 
						}
			});
		} catch (Exception e1) {
			Log.e(TAG, e1.getMessage());
		}
  }
  public void updateCheckWithToast(final Context context){
	  // Same flow as updateCheck, except that an up-to-date result shows a toast; a failed request
	  // or bad JSON still ends silently in the catch block.
	  try {
			AsyncObjectLoader loader=new AsyncObjectLoader();
	 		loader.loadObject(UpdateConfig.UPDATE_SERVER+UpdateConfig.UPDATE_VERJSON,
					null,context,new AsyncObjectHandler(){
						@Override
						public void loadFinshHandler(JSONObject json, boolean iserror) {
							try {
								UpdateManager.newVerCode=Integer.parseInt(json.getString("verCode"));
	     						     UpdateManager.newVerName=json.getString("verName");
	     						     int vercode=UpdateConfig.getVerCode(context);
	     						     if(UpdateManager.newVerCode > vercode ){
	     						    	UpdateManager.this.doNewVersionUpdate();
	     						     }else{
	     						    	Toast.makeText(context.getApplicationContext(), "您已经安装了最新版本的晨星园", Toast.LENGTH_LONG).show();
	     						     }
							} catch (Exception e) {
								UpdateManager.newVerCode =-1;
		     					UpdateManager.newVerName  ="";
							} 
						}
			});
		} catch (Exception e1) {
			Log.e(TAG, e1.getMessage());
		}
  }
   
  /**
   * The confirm button finishes the whole activity, not only the dialog.
   */
  private void notNewVersionShow(){
    int verCode = UpdateConfig.getVerCode(activtiy);
	String verName = UpdateConfig.getVerName(activtiy);
	StringBuffer sb = new StringBuffer();
    sb.append("当前版本:");
    sb.append(verName);
    sb.append(" Code:");
    sb.append(verCode);
    sb.append(",\n已是最新版,无需更新!");
    Dialog dialog = new AlertDialog.Builder(activtiy).setTitle("软件更新")
    .setMessage(sb.toString())
    .setPositiveButton("确定",new DialogInterface.OnClickListener() {
	  @Override
      public void onClick(DialogInterface dialog, int i) {
    	  activtiy.finish();
       }
    }).create();//创建
    //显示对话框
    dialog.show();
  }
   /**
    * 有新的版本
    */
  public  void doNewVersionUpdate(){
    int verCode = UpdateConfig.getVerCode(activtiy);
	String verName = UpdateConfig.getVerName(activtiy);
	StringBuffer sb = new StringBuffer();
    sb.append("当前版本:");
    sb.append(verName);
    sb.append(", 发现新版本:");
    // Reads the static name left by the last check; if no check has succeeded it is still the
    // empty string.
    sb.append(newVerName);
    sb.append(", 是否更新?");
    Dialog dialog = new AlertDialog.Builder(activtiy).setTitle("软件更新")
    .setMessage(sb.toString())
    .setPositiveButton("更新",new DialogInterface.OnClickListener() {
	  @Override
      public void onClick(DialogInterface dialog, int i) {
		  // A new spinner is made on each tap and must be assigned before downFile, because
		  // downFile shows it and prcentHandler and down both use this field.
		  pBar=new ProgressDialog(activtiy);    
		  pBar.setTitle("正在下载");    
		  pBar.setMessage("请稍候...");    
		  pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		  downFile(UpdateConfig.UPDATE_SERVER +UpdateConfig.UPDATE_APKNAME);
       }
    }).setNegativeButton("暂不更新",
         new DialogInterface.OnClickListener() {
           // Has no action of its own; the AlertDialog closes on the button press.
           @Override
           public void onClick(DialogInterface dialog, int whichButton) {
           }
         }).create();//创建
        //显示更新框
        dialog.show();
  }
  
   
  //进度条下载显示
  private int download_precent=0;
  /**
   * Built at field initialization, so it runs on the constructing thread and lets the download
   * thread update the spinner text through messages.
   */
  Handler prcentHandler=new Handler(){
	  @Override
	public void handleMessage(Message msg) {
		int prcent=msg.getData().getInt("prcent");
		
		pBar.setMessage("已下载"+prcent+"%");
	  } 
  };

  

  /**
   * Posting moves the spinner cancel and the install step off the download thread onto the
   * constructing thread.
   */
  void down() {
    handler.post(new Runnable() {    
      public void run() {    
        pBar.cancel();    
        update();    
      }    
    });    
  }    
      
  void update() {    
     
    // The same path downFile wrote to, the save name under the external storage root.
    File apk = new File(Environment.getExternalStorageDirectory(), UpdateConfig.UPDATE_SAVENAME);
    // A package that fails the signer check is deleted and never handed to the installer.
    if (!hasSameSigner(apk)) {
      apk.delete();
      Toast.makeText(activtiy.getApplicationContext(), "安装包校验失败", Toast.LENGTH_LONG).show();
      return;
    }
      
    // ACTION_VIEW with the package-archive MIME type opens the system installer for the file.
    Intent intent = new Intent(Intent.ACTION_VIEW);    
      
    intent.setDataAndType(Uri.fromFile(apk),    
            "application/vnd.android.package-archive");    
      
    activtiy.startActivity(intent);    
      
  }    

  /**
   * Returns true only when the archive can be parsed, lists at least one signature, declares this
   * app's package name, and its signature set equals the installed one; any exception yields
   * false.
   */
  private boolean hasSameSigner(File apk) {
    try {
      PackageManager pm = activtiy.getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
      if (archive == null || archive.signatures == null || archive.signatures.length == 0
          || !activtiy.getPackageName().equals(archive.packageName)) {
        return false;
      }
      PackageInfo installed = pm.getPackageInfo(activtiy.getPackageName(), PackageManager.GET_SIGNATURES);
      if (installed.signatures == null) {
        return false;
      }
      // Set comparison ignores order and duplicates: archive {A,B} against installed {B,A} passes,
      // {A} against {A,B} fails.
      return new HashSet<Signature>(Arrays.asList(archive.signatures))
          .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
    } catch (Exception e) {
      Log.e(TAG, "" + e.getMessage());
      return false;
    }
  }
  /**
   * 下载文件
   * @param url
   */
  void downFile(final String url) {    
    // Shown on the calling thread before the worker starts, since the dialog must not be touched
    // from the worker.
    pBar.show();    
    new Thread() {    
       public void run() {    
          HttpClient client = new DefaultHttpClient();    
          HttpGet get = new HttpGet(url);    
          HttpResponse response;    
          try {    
             response = client.execute(get);    
             HttpEntity entity = response.getEntity();    
             // Total size from the response's Content-Length, used as the divisor for progress.
             long length = entity.getContentLength();    
              
             InputStream is = entity.getContent();    
             FileOutputStream fileOutputStream = null;    
             if(is!=null){    
            	 File file = new File( Environment.getExternalStorageDirectory(), UpdateConfig.UPDATE_SAVENAME);    
            	 fileOutputStream = new FileOutputStream(file);    
                 byte[] buf = new byte[1024];    
                 int count = 0,len;
                 // Copies in 1024-byte chunks, adding each chunk's length to the running count.
                 while((len=is.read(buf)) != -1){
                    	 fileOutputStream.write(buf, 0, len);
                    	 count += len; 
                    	 // The 100L multiplier keeps the product in long so large files cannot
                    	 // overflow int; for example 52,000 of 1,000,000 bytes gives 5.
                    	 int precent=(int) (count*100L/length);
                    	 // Only steps of at least five points send a message: from 0 the first
                    	 // message comes at 5, then 10, and so on.
                    	 if(precent-download_precent>=5){
                    		 download_precent=precent;
                    		 Message message=new Message();
                    		 Bundle bundle=new Bundle();
                        	 bundle.putInt("prcent",(int) (count*100L/length));
                        	 message.setData(bundle);
                        	 prcentHandler.sendMessage(message);
                    	 }
                 }

             }    
             fileOutputStream.flush();    
             if(fileOutputStream!=null){    
                 fileOutputStream.close();    
             }    
             // Called after the stream is closed so the signer check and installer see the
             // complete file.
             down();    
          } catch (ClientProtocolException e) {    
              e.printStackTrace();
          } catch (IOException e) {    
              e.printStackTrace();
          }   
       }    
    }.start();    
 } 
  
   
    
 
}
