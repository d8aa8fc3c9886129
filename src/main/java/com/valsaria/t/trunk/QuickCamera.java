/*
 * Runs a screen where the user takes or picks a photo, may rotate it, tags it with a type from a
 * server-loaded list and with recipients chosen on the Selection screen, then either uploads it or
 * moves it into a local store. The current picture is always the file at outputFileUri under
 * ptoDir. The camera and gallery results set it in onActivityResult, and rotate, save and upload
 * read and rewrite it. The spinner listener fills photoGarhKeyword and the Selection result fills
 * datalist and dataStringlist; a worker thread reads these to build the upload request. The worker
 * reports back through uploadHandler, whose messages are handled on the main thread.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.enity.NewsType;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.FormFile;
import com.valsaria.utils.Session;
import com.valsaria.utils.SocketHttpRequester;
import com.valsaria.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//上传成长记录
public class QuickCamera extends Activity {
	private Button cambutton;
	private TextView logText;
	/**
	 * Holds the picture being edited, or null when there is none; the save and rotate buttons
	 * check for null before touching the file.
	 */
	private Uri outputFileUri;
	private ImageView imageView;
	private String actionUrlAlbum = Const.REQUEST_HOST + "mobile/album/upload";
	/**
	 * The folder under the external storage root where camera pictures and gallery copies are
	 * written; onCreate creates it if missing.
	 */
	private String ptoDir = Environment.getExternalStorageDirectory() + "/valsaria/";
	private String picName="";
	private boolean isall = false;
	private ProgressDialog proDialog;
	private Button uploadbutton;
	private Button photographButton = null;
	private Bitmap cameraBitmap;
	private Button localdata;
	
	//选择人以及用户内容
	private Button select;//选择班级
	private EditText uploadContent;///输入类容
	private Spinner spinnerType;//下拉列表
	private TextView context;
	private LinearLayout senddiv;

	private Button rotate;//切换


	/**
	 * Ids (datalist) and titles (dataStringlist) of the chosen recipients, kept in hash sets so
	 * repeats collapse; iteration order is unspecified, so the joined ids and the joined names
	 * need not list people in the same order.
	 */
	Set<String> datalist = new HashSet<String>();
	Set<String> dataStringlist = new HashSet<String>();
	private String namelist;
	/**
	 * The type id picked in the spinner, sent as typeId on upload and stored as the type of a
	 * locally saved picture.
	 */
	private String photoGarhKeyword="";

	private Button localstore;

	private String photoGarhKeywordType;
	private News project;
	
    private List<NewsType> typeListtar = new ArrayList<NewsType>();	
    private String requestTypeSpinner = Const.REQUEST_HOST + "mobile/snapshot/getType";
	/**
	 * Taken from the launching intent's "codeId" extra when present, and sent with every upload.
	 */
	private String codeId="";
	int newWidth = 50; 
	int newHeight =50;

    /**
     * Created on the main thread, so handleMessage runs there and may dismiss the progress dialog
     * and show alerts; it reads the "success" flag that upLoadHandler puts in the message bundle.
     */
    Handler uploadHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			Bundle data = msg.getData();
			boolean success = data.getBoolean("success");
			
			if(success){

				proDialog.dismiss();
				showDialog("上传完成", true);
				
			}else{			
				proDialog.dismiss();
				showDialog("上传失败", false);

			}
		}
	};
    

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Null when the activity was started without extras, which the codeId check below allows
		// for.
		Bundle bundle = this.getIntent().getExtras(); //得到传过来的bundle
		 
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    setContentView(R.layout.quick_camera);	    
	    Utils.initActivity(this);
	    // findViewId must run before setListener, because the listeners are attached to the fields
	    // it assigns.
	    findViewId();
		setListener();	
		dir=new File(ptoDir);
		if(!dir.exists()){
			dir.mkdirs();
			Log.d("创建文件夹", "。。。。。。。。。。。成功");
		}
		if(bundle!=null&&bundle.getString("codeId")!=null){
			codeId = bundle.getString("codeId");
		}
	}

	private void setListener() {
		localstore.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				File f = new File(Const.localStore);
				
				
				if(outputFileUri!=null){
					try{
						// Moves rather than copies the picture: e.g. ptoDir/123.jpg becomes
						// localStore/123.jpg, keeping the file name.
						File oldFile=new File(outputFileUri.getPath());
						String newPath=Const.localStore;  
						
						 File fnewpath=new File(newPath);  
						   if (!fnewpath.exists())  
							   fnewpath.mkdirs();   
						 File fnew=new File(newPath+File.separator+oldFile.getName());  
						 
						 oldFile.renameTo(fnew); 
						
						SharedPreferences share = QuickCamera.this.getSharedPreferences(Const.SHARE_LOCALSTORE, MODE_PRIVATE);

						// Each saved picture gets three entries keyed by a prefix plus its new
						// path, holding the path, the memo text and the type id; each commit
						// writes synchronously.
						share.edit().putString(Const.SHARE_LOCALSTORE_PATH+fnew.getPath(), fnew.getPath()).commit();
						share.edit().putString(Const.SHARE_LOCALSTORE_MEMO+fnew.getPath(), uploadContent.getText().toString()).commit();
						share.edit().putString(Const.SHARE_LOCALSTORE_TYPE+fnew.getPath(), photoGarhKeyword).commit();

					}catch(Exception e){
						e.printStackTrace();
					}
					
					Toast.makeText(QuickCamera.this, "保存完成", Toast.LENGTH_LONG).show();
					
					// Clearing the picture makes a second press show the "choose a picture" toast
					// instead of moving anything again.
					outputFileUri = null;
					imageView.setImageBitmap(null);
					uploadContent.setText("");
				}else{
					Toast.makeText(QuickCamera.this, "请选择图片", Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
    	select.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
		    	intent.setClass(QuickCamera.this,Selection.class);  
	
		    	// The "quickshare" action is passed to Selection, whose answer is handled in
		    	// onActivityResult under request code 0.
		    	Bundle bundle = new Bundle();  
		    	bundle.putString("action", "quickshare");
		    	intent.putExtras(bundle);  
		    	// Request code 0. onActivityResult matches the result on request code and result code.
		    	startActivityForResult(intent,0);
				
			}
    		
    	});

	    cambutton.setOnClickListener( new OnClickListener() { 
	         @Override 
	         public void onClick(View v) { 
	        	 
					// The chosen item's index drives the switch below: 0 opens the camera, 1 opens
					// the gallery picker.
					String[] items={ "照相", "从相册选取" };
					new AlertDialog.Builder(QuickCamera.this)
					.setTitle("操作")
					.setItems(items, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which){
							case 0:
								//照相
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
								// The name comes from the current time in milliseconds, e.g.
								// 123.jpg. Because EXTRA_OUTPUT is set, the camera writes the full
								// picture to this file, and onActivityResult reads it back from
								// outputFileUri.
								File tmpFile = new File(ptoDir, System.currentTimeMillis() + ".jpg"); 
								outputFileUri = Uri.fromFile(tmpFile); 
								intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri); 
								intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); 
								startActivityForResult(intent,Const.IMAGE_CAPTURE_ACTION); 
								break;
							case 1:
								//从相册选取
								Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT); 
								// CATEGORY_OPENABLE limits the picker to image content that can be
								// opened as a stream.
								mIntent.addCategory(Intent.CATEGORY_OPENABLE);
								mIntent.setType("image/*"); 

								startActivityForResult(mIntent,Const.IMAGE_PHOTOGRAP_ACTION); 
								
								break;
							}
						}
								

						}).create().show();
					}
				});

	    uploadbutton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				// The indeterminate, cancelable dialog stays up while the network work runs off
				// the main thread; uploadHandler dismisses it when the worker reports.
				proDialog = ProgressDialog.show(QuickCamera.this, "请稍候", "", true, true);
				Thread uploadthead = new Thread(new upLoadHandler());
				uploadthead.start();
			}
	    	
        });
	    
	    localdata.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();  
				intent.setClass(QuickCamera.this,GrowUpLocalList.class);
				QuickCamera.this.startActivity(intent);
			}
	    	
        });
	    rotate.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Each press decodes the file with Utils.decodeFile(…, 1000, 1000), turns it 90
				// degrees clockwise and overwrites the same file as quality-100 JPEG. The turns
				// therefore add up, and the turned picture is what a later save or upload uses.
				if(outputFileUri!=null){
					try{
						Matrix m=new Matrix();
						m.postRotate(90);	
						Bitmap newBitmap=Utils.decodeFile(outputFileUri.getPath(), 1000, 1000) ;
						// The matrix swaps the sides: a 800x600 bitmap comes out 600x800, and the
						// filter flag smooths the result.
						newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), m, true);
						ByteArrayOutputStream out=new ByteArrayOutputStream();
						newBitmap.compress(Bitmap.CompressFormat.JPEG, 100,out);
						byte[]bytes  = out.toByteArray();
						imageView.setImageBitmap(newBitmap);
						FileOutputStream imageOutput=new  FileOutputStream(outputFileUri.getPath());
						imageOutput.write(bytes,0,bytes.length);
						imageOutput.close();
						bytes =null;
						}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
	    	
        });
	    
	}

	/**
	 * Binds every view first, then calls initSpinner, which needs uploadbutton and spinnerType to
	 * be assigned already.
	 */
	private void findViewId() {
		imageView = (ImageView) findViewById(R.id.preview);
		cambutton = (Button) findViewById(R.id.cameraButton);
		uploadbutton =(Button) findViewById(R.id.uploadButton);
		uploadContent = (EditText)findViewById(R.id.upload_content);
		rotate = (Button)findViewById(R.id.Rotate);
		select = (Button)findViewById(R.id.select);
		
		context = (TextView)findViewById(R.id.newsdetailcontext);
		senddiv = (LinearLayout)findViewById(R.id.senddiv);
		spinnerType = (Spinner) findViewById(R.id.typespinner);
		
		localstore = (Button)findViewById(R.id.localstore);

		
		localdata = (Button)findViewById(R.id.localdata);
		
	    initSpinner();
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if (resultCode == Activity.RESULT_OK) { 
			if(requestCode==Const.IMAGE_CAPTURE_ACTION) 
			 { 
				// The camera has already written the picture to outputFileUri, so only a
				// 300x300-bounded preview is decoded; it is kept in imageViewList so onDestroy can
				// recycle it.
				String path = outputFileUri.getPath(); 
				Bitmap imgmap = Utils.decodeFile(path, 300, 300);
				imageViewList.add(imgmap);
				imageView.setImageBitmap(imgmap); 
				uploadbutton.setVisibility(View.VISIBLE);
				Log.v("cam.demo", "====>" + data); 
		     } 
			else if(requestCode==Const.IMAGE_PHOTOGRAP_ACTION){
				// The gallery answers with a content URI, and the file path is looked up from its
				// MediaStore DATA column; managedQuery ties the cursor to this activity's
				// lifecycle.
				ContentResolver resolver = getContentResolver(); 
			    Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA};  
				Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);  
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
				actualimagecursor.moveToFirst();  
				String img_path = actualimagecursor.getString(actual_image_column_index);
				// A provider without a file path (a document or cloud picture) gives no picture here.
				if(img_path==null){
					Toast.makeText(QuickCamera.this, "请选择图片", Toast.LENGTH_LONG).show();
					return;
				}
				File newfile = new File(img_path);
				// The chosen file is copied into ptoDir under a new time-based name, so rotate,
				// save and upload change the copy and leave the gallery original as it was.
				outputFileUri = Uri.fromFile(new File(ptoDir, System.currentTimeMillis() + ".jpg")); 
				
				byte[]bytes  = Utils.getBytesFromFile(newfile);
				FileOutputStream imageOutput;
				try {
					imageOutput = new  FileOutputStream(outputFileUri.getPath());
					imageOutput.write(bytes,0,bytes.length);
					imageOutput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The preview is decoded from the original path, which holds the same bytes as the
				// copy.
				Bitmap imgmap = Utils.decodeFile(img_path, 300, 300);
				imageViewList.add(imgmap);
				imageView.setImageBitmap(imgmap); 
				uploadbutton.setVisibility(View.VISIBLE);
			}	
		} 
		
		// The Selection screen answers with result code 0, which equals RESULT_CANCELED, so its
		// data is read here, outside the RESULT_OK branch above, for its request code 0 only: a
		// cancelled camera or picker also answers 0.
		if(data!=null&&requestCode==0){
	    	switch(resultCode){
	    		case 0:
	    			//班级树返回
	    			Bundle bundle = data.getExtras();
	    			News onenews = (News)bundle.getSerializable("listdata");
	    			List<News>datal = onenews.getDatalist();
 
	    			namelist="";
	    			for (int i = 0; i < datal.size(); i++) {

	    				// Ids and titles are added to the sets, which this code never clears, so
	    				// picking again adds to the earlier choice.
	    				datalist.add(datal.get(i).getId());
	    				dataStringlist.add(datal.get(i).getTitle());
	    			}

	    			Iterator<String>dataset = dataStringlist.iterator();

	    			// Joins the titles with "  , " while d is below datalist.size(): for titles
	    			// {A, B} and two ids it gives "A  , B".
	    			int d = 1;
	    			while (dataset.hasNext()) {
	    				namelist +=dataset.next();
	    				if(d<datalist.size()){
	    					namelist+="  , ";
	    				}
	    				d++;
	    			}
	    			break;
	    	}

	    	context.setText(namelist);  	
	    	super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Preview bitmaps decoded in onActivityResult, held so clearGc can recycle them.
	 */
	private List imageViewList = new ArrayList();
	@SuppressWarnings("static-access")
	private void showDialog(String mess,boolean isok){
		new AlertDialog.Builder(QuickCamera.this)
		.setTitle("Message")
		.setMessage(mess)
		.setNegativeButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			
		}).show();

	}

	/**
	 * Worker body: runs uploadFile on this thread, wraps its boolean under "success" and posts it
	 * to uploadHandler for the main thread.
	 */
	class upLoadHandler implements Runnable {
		@Override
		public void run(){
			
			boolean iscom = uploadFile();
			Message message = new Message();
			Bundle bundle = new Bundle();
			if(iscom){
				bundle.putBoolean("success", true);
			}else{
				bundle.putBoolean("success", false);
			}  
			message.setData(bundle);

			uploadHandler.sendMessage(message);
		}

	}
	
	private String uploadFile=null;
	private File dir=null;
	
	/**
	 * Re-encodes the current picture via Utils.decodeFile(…, 600, 600) as quality-80 JPEG,
	 * overwriting the file, so the smaller encoding is what gets sent. It then posts the form
	 * fields and the file as a multipart request and returns the post's result, or false on any
	 * exception.
	 */
	public boolean uploadFile(){
		boolean bool =true;
		uploadFile= ptoDir +picName;
		ContentResolver resolver = getContentResolver(); 
		
		try {
			
			String requestUrl = actionUrlAlbum;
			File tmpFile = new File(outputFileUri.getPath());
			
			Bitmap newBitmap=Utils.decodeFile(outputFileUri.getPath(), 600,600) ;
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 80,out);
			byte[]bytes  = out.toByteArray();

			FileOutputStream imageOutput=new  FileOutputStream(outputFileUri.getPath());
			imageOutput.write(bytes,0,bytes.length);
			imageOutput.close();
			
			Map<String, String> params = new HashMap<String, String>();

			// Joins the recipient ids with "-", e.g. {3, 7} gives "3-7" or "7-3", since hash-set
			// order is unspecified.
			Iterator<String>datal = datalist.iterator();
			String stus = "";
			int d = 1;
			while(datal.hasNext()){
				stus +=datal.next();
				if(d<datalist.size()){
					stus +="-";
				}
				d++;
				
			}
			params.put("stuItem", stus);
			String uploadtext = uploadContent.getText().toString();
			params.put("typeId", photoGarhKeyword);
			params.put("uploadtext", uploadtext);

			// The user id and session id come from the shared Session state, and the session id
			// travels as a form field.
			params.put("userId", Session.userinfo.getId());
			params.put("jsessionid", Session.sessionId);
			params.put("fileName", tmpFile.getName());
			params.put("codeId", codeId);

			// The file goes under the form field "image" with a generic binary content type.
			FormFile formfile = new FormFile(tmpFile.getName(), tmpFile, "image", "application/octet-stream");
			bool = SocketHttpRequester.post(requestUrl, params, formfile);


		} catch (Exception e) {

			e.printStackTrace();
			bool = false;
		}

		return bool;	

	}

	
	public void initSpinner(){
		// Upload stays hidden until the type list has parsed or a picture has arrived.
		uploadbutton.setVisibility(View.GONE);
		String requestUrl = requestTypeSpinner;	
		AsyncObjectLoader asynLoader = new AsyncObjectLoader();
				
		asynLoader.loadObject(requestUrl, null, this, new AsyncObjectHandler(){

			@Override
			public void loadFinshHandler(JSONObject json,boolean iserror) {
				// The callback rebuilds the list on each load. After the network-error toast it
				// still tries to parse, and a JSONException is only logged, which leaves the
				// button hidden.
				typeListtar = new ArrayList<NewsType>();
				if(iserror){
					Toast.makeText(QuickCamera.this, "网络错误", Toast.LENGTH_LONG).show();
				}
			    try {
					// Expects {"albumList":[{"id":…,"name":…},…]}; each entry becomes one
					// NewsType.
					JSONArray jsonarray	= json.getJSONArray("albumList");
					
					for(int i=0;i<jsonarray.length();i++){
						JSONObject jsonObj = jsonarray.getJSONObject(i);
						NewsType type = new NewsType();
						type.setId(jsonObj.getString("id"));
						
						type.setContent(jsonObj.getString("name"));

						typeListtar.add(type);
					}

					// The names array matches typeListtar by index, so spinner position i maps to
					// typeListtar.get(i).
					String names[] = new String[typeListtar.size()];

					for (int i = 0; i < typeListtar.size(); i++) {
						names[i] = typeListtar.get(i).getContent();
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							QuickCamera.this, R.drawable.myspinner, names);

					adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerType.setAdapter(adapter);
					spinnerType.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// A spinner reports its initial selection once after the adapter is
							// set; that first call takes entry 0, and every later call takes the
							// chosen position.
							if(isFirst){
								photoGarhKeyword = typeListtar.get(0).getId();
								isFirst = false;
							}else{
								photoGarhKeyword = typeListtar.get(arg2).getId();
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}

					});
					
					// Reached only when the whole list parsed without a JSONException.
					uploadbutton.setVisibility(View.VISIBLE);
			    
			    }catch (JSONException e) {
				(e).printStackTrace();
			
			    }
			    System.out.println(json);
			}			
		});
	}
	/**
	 * Set once and cleared by the first spinner callback.
	 */
	boolean isFirst = true;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is then also passed to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			   this.finish();					
		}
        return super.onKeyDown(keyCode, event);
	}



	@Override
	protected void onDestroy() {
		// Preview bitmaps are freed before the activity is torn down.
		clearGc();
		super.onDestroy();
	}

	private void clearGc() {
		// Each live bitmap is removed from the list and recycled; null or already recycled entries
		// stay and are skipped.
		for(int i = 0;i<imageViewList.size();i++){
			Bitmap bt = (Bitmap) imageViewList.get(i);
			if(bt!=null&&!bt.isRecycled()){
				imageViewList.remove(i);
				// the next element has shifted into slot i
				i--;
				bt.recycle();
				bt = null;
			}
		}
		// Only asks the runtime to collect; when it runs is up to the VM.
		System.gc();		
	}
	
}
