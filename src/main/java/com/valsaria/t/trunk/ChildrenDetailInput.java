/*
 * Edits a child's profile and saves it together with an optional photo. The entity arrives in the
 * "child" extra and fills the form. The photo button points outputFileUri at either a new camera
 * file or a copy of a gallery picture under ptoDir, and the date button writes the chosen day into
 * brithdayView. Saving shows a progress dialog and runs uploadFile on a worker thread, which
 * re-encodes the picture in place, gathers form fields from the views and posts them. The outcome
 * returns through uploadHandler on the main thread, where a success dialog reopens ChildrenDetail.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valsaria.enity.ChildrenDetailEntity;
import com.valsaria.utils.AsyncImageHandler;
import com.valsaria.utils.AsyncImageLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.FormFile;
import com.valsaria.utils.Session;
import com.valsaria.utils.SocketHttpRequester;
import com.valsaria.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 成长 孩子详细信息添加修改
 * 
 * 1 孩子信息添加修改 
 */

public class ChildrenDetailInput extends Activity {
	
	/**
	 * Comes only from the "child" extra; without it uploadFile sends an empty id and getFormData
	 * no fields.
	 */
	private ChildrenDetailEntity childrenDeail;

	private String picName = "";
	
	/**
	 * Taken or copied pictures get millisecond-timestamp .jpg names here, and the directory is
	 * created whenever an item of the photo dialog is chosen.
	 */
	private String ptoDir = Environment.getExternalStorageDirectory()+"/valsaria/";
	
	private String uploadFile = null;
	
	/**
	 * Null until a picture is taken or picked; uploadFile then reads, overwrites and uploads the
	 * file at this path. With no picture, getPath throws inside uploadFile's first try, and the
	 * post goes out with formfile null.
	 */
	private Uri outputFileUri;
	
	//照相按钮
	private Button picupload;
	//孩子头像
	private ImageView imageView;
	//孩子名
	private EditText childrenName;
	//孩子昵称
	private EditText nickName;
	//孩子性别
	private RadioGroup gender;
	//孩子生日
	private EditText brithday;
	//生日显示
	private TextView brithdayView;
	//打开日历
	private Button datecheck;
	//星座
	private EditText  zodiacsign;
	//幼儿园
	private EditText school;
	//班级
	private EditText gradeclass;
	//心仪对象
	private EditText likeperson;
	private EditText likething;
	//特殊好友
	private EditText bestfriend;
	//讨厌的事情
	private EditText hatething;
	//最爱吃的美食
	private EditText favfood;
	
	private Button uploadbutton = null;
	
	private ProgressDialog proDialog;
	
	/**
	 * Save requests append "save?id=" and the child's id to this prefix.
	 */
	private String requestUrl = Const.REQUEST_HOST+"mobile/grow/myself/";
	
	/**
	 * Date picker state. mMonth is zero-based as in Calendar, and updateDateDisplay adds one when
	 * formatting.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Set by onCreateDialog; the date button reads it right after showDialog(2) to reach the
	 * picker's view tree.
	 */
	Dialog mDialog; // 交给这个Dialog去托管
	
	//日历事件
	private View.OnClickListener timerselectclieck = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The first call builds the dialog through onCreateDialog, which assigns mDialog
			// before this returns, so the next line can use it. Later calls reuse that cached
			// dialog after onPrepareDialog resets its date.
			showDialog(2);
			Utils.findDatePicker((ViewGroup) mDialog.getWindow().getDecorView());
		}
	};
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener(){
	    @Override
	    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
	    	mYear = year;
	    	mMonth = monthOfYear;
	    	mDay = dayOfMonth;
	        // Only brithdayView shows the chosen day, and getFormData posts that text as the
	        // birthday.
	        updateDateDisplay();
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.childrendetail_input);
		Utils.initActivity(this);
		findById();
		setListener();
		initData();
	}
	
	
	private void findById(){
		picupload = (Button)findViewById(R.id.uploadPic);
		imageView = (ImageView)findViewById(R.id.preview);
		brithdayView = (TextView)findViewById(R.id.brithdayView);
		datecheck = (Button)findViewById(R.id.datecheck);
		uploadbutton = (Button)findViewById(R.id.uploadbutton);
		
		childrenName = (EditText)findViewById(R.id.childrenName);
		nickName = (EditText)findViewById(R.id.nickName);
		gender = (RadioGroup)findViewById(R.id.gender);
		zodiacsign = (EditText)findViewById(R.id.zodiacsign);
		school = (EditText)findViewById(R.id.school);
		gradeclass = (EditText)findViewById(R.id.gradeclass);
		likeperson = (EditText)findViewById(R.id.likeperson);
		bestfriend = (EditText)findViewById(R.id.bestfriend);
		hatething = (EditText)findViewById(R.id.hatething);
		favfood = (EditText)findViewById(R.id.favfood);
		
		// The picker fields start at today, so the calendar opens on today until a day is picked.
		// A birthday loaded by initView is shown but not copied into these fields.
		final Calendar c = Calendar.getInstance();  // 取出系统当前时间
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}
	
	private void initView(){
		if(childrenDeail!=null){
			childrenName.setText(childrenDeail.getName());
			nickName.setText(childrenDeail.getNickname());
			if(childrenDeail.getGender()!=null){
				 // Any non-null gender other than the MALE string checks the female button; with
				 // null, neither button is set here.
				 if(childrenDeail.getGender().equals(Const.Gender.MALE.toString())){
					 gender.check(R.id.male);
		         }else{
		        	 gender.check(R.id.female);
		         }
			}
			brithdayView.setText(childrenDeail.getBirthday());
			likeperson.setText(childrenDeail.getLiker());
			bestfriend.setText(childrenDeail.getFriend());
			hatething.setText(childrenDeail.getDisgusting());
			favfood.setText(childrenDeail.getFavfood());
	        // The photo URL is built as on the detail screen; the callback adds nothing.
	        new AsyncImageLoader().loadDrawable(Const.imgFileUrl+childrenDeail.getPhoto(),imageView,1,new AsyncImageHandler() {
				@Override
				public void loadFinshHandler(Drawable draw) {
					
				}	
			});
		}
	}
	
	/**
	 * With no radio button checked, the gender key is left out of the request.
	 */
	private void getFormData(Map<String,String> params){
		if(childrenDeail!=null){
			params.put("name", childrenName.getText().toString());
			// This key carries the nickname as it was loaded, while "nickname" below carries the
			// edited text, so both reach the server.
			params.put("nickName", childrenDeail.getNickname());
			int checkedId =gender.getCheckedRadioButtonId();  
	        if(checkedId == R.id.male){
	        	params.put("gender",Const.Gender.MALE.toString());
	         }else if(checkedId == R.id.female){
	        	params.put("gender",Const.Gender.FEMALE.toString());
	         }
	        params.put("id", childrenDeail.getId());
	        params.put("birthday", brithdayView.getText().toString());
	        params.put("liker", likeperson.getText().toString());
	        params.put("friend", bestfriend.getText().toString());
	        params.put("disgusting", hatething.getText().toString());
	        params.put("favfood", favfood.getText().toString());
	        params.put("nickname", nickName.getText().toString());
	        // User id and session id are read from Session at save time.
	        params.put("userId", Session.userinfo.getId());
	        params.put("jsessionid", Session.sessionId);
		}
	}
	
	private void initData(){
		// With no extras the form stays empty and childrenDeail stays null. With extras but no
		// "child" entry, the cast yields null and initView does nothing.
		Bundle bundle = this.getIntent().getExtras(); 
		if(bundle!=null){
			childrenDeail = (ChildrenDetailEntity)bundle.getSerializable("child");
			initView();
		}
		
	}

	private void setListener(){
		gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
			}
		});
		
		//上传图片监听
		picupload.setOnClickListener(new View.OnClickListener(){
		
			@Override
			public void onClick(View v) {
				String[] items = {"照相","从相册选取"};
				 new AlertDialog.Builder(ChildrenDetailInput.this)
			        .setTitle("操作")
			        .setItems(items, new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int which) {
			        	   // The directory must exist before either branch, since both write a
			        	   // file into it.
			        	   new File(ptoDir).mkdirs();
			        	   switch(which){
			        	   case 0:
			        		   Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			        		   File tmpFile = new File(ptoDir, System.currentTimeMillis()+".jpg"); // 目录和文件名 
			        		   // The URI is stored before the camera starts, because the result
			        		   // intent is not used to find the file; onActivityResult reads it
			        		   // back from this field.
			        		   outputFileUri = Uri.fromFile(tmpFile);
			        		   intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			        		   intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			        		   startActivityForResult(intent,Const.IMAGE_CAPTURE_ACTION);
			        		   break;
			        	   case 1:
			        		   Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
			        		   mIntent.addCategory(Intent.CATEGORY_OPENABLE);
			        		   mIntent.setType("image/*");
			        		   // The gallery pick asks only for images that can be opened as
			        		   // streams.
			        		   startActivityForResult(mIntent, Const.IMAGE_PHOTOGRAP_ACTION);
			        		   break;
			        	   default:
			        		   break;
			        	   }
			           }
			         })
			        .create()
			        .show();	
	        }
		});
		
		//上传
		uploadbutton.setOnClickListener(new View.OnClickListener(){
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// Indeterminate and cancelable. Cancelling only closes the dialog; the upload
				// thread keeps running.
				proDialog = ProgressDialog.show(ChildrenDetailInput.this, "请稍候", "", true, true);
				// Network work runs off the main thread, and the result comes back through
				// uploadHandler.
				new Thread(new upLoadHandler()).start();
			}	
		});
		
		//日历事件
		datecheck.setOnClickListener(timerselectclieck); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the form and outputFileUri unchanged.
		if (resultCode == RESULT_OK) {
			//拍照返回
			if (requestCode == Const.IMAGE_CAPTURE_ACTION) {
				String path = outputFileUri.getPath();
				// The preview is decoded from the camera file with bounds 300 by 300; the full
				// file is left on disk for uploadFile.
				Bitmap imgmap = Utils.decodeFile(path,300,300);
				imageView.setImageBitmap(imgmap);
				Log.v("cam.demo", "====>" + data);
			}
			//在相册中选择图片
			else if(requestCode == Const.IMAGE_PHOTOGRAP_ACTION){
				
				ContentResolver resolver = getContentResolver();  
				    // 照片的原始资源地址  
				    Uri originalUri = data.getData();
				    String[] proj = {MediaStore.Images.Media.DATA};  
				    // 查询所选图片的数据
				    Cursor actualimagecursor = managedQuery(originalUri,proj,null,null,null);  
				    // 获得图片路径所在列的索引值  
				    int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);  
				    // 将光标移至开头 ，这个很重要，不小心很容易引起越界  
				    actualimagecursor.moveToFirst();  
				    // 最后根据索引值获取图片路径  
				    String img_path = actual_image_column_index<0?null:actualimagecursor.getString(actual_image_column_index); 
				    // A provider with no file path for the picture leaves the form as it was.
				    if(img_path==null){
				    	return;
				    }
				    //所选文件读取
				    File newfile = new File(img_path);
				    
				    // The picked file is copied to a new timestamped file under ptoDir, so
				    // uploadFile later overwrites the copy rather than the user's original.
				    outputFileUri = Uri.fromFile(new File(ptoDir, System.currentTimeMillis()+".jpg")); 
				    
				    byte[] bytes =  Utils.getBytesFromFile(newfile);
				    try {
				    	//整理后写入文件
				    	FileOutputStream   imageOutput = new   FileOutputStream(outputFileUri.getPath());   
				    	imageOutput.write(bytes,0,bytes.length);   
				    	imageOutput.close(); 
				    } catch (Exception e) {
				    	e.printStackTrace();
				    }
				    
				// The preview is decoded from the original path, not from the copy.
				Bitmap imgmap = Utils.decodeFile(img_path,300,300);
				imageView.setImageBitmap(imgmap);
				
				
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Every dialog id builds the same date picker. Activity caches it per id, so this runs
	    // once for id 2.
	    mDialog = new DatePickerDialog(this,mDateSetListener,mYear, mMonth, mDay);
	    return mDialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {  
	    ((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);
	}
	
	private void setDateTime(){
	    final Calendar c = Calendar.getInstance();
	    mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);
	    updateDateDisplay();
	}
	
	
	private void updateDateDisplay(){
		// Example: mMonth 2 and mDay 5 give "-03-05" after the year. Values of ten or more are not
		// padded.
		brithdayView.setText(new StringBuilder()
		.append(mYear).append("-")
		.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
		.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}
	
	/**
	 * Runs on the worker thread and puts uploadFile's result into the "success" entry of the
	 * message bundle.
	 */
	class upLoadHandler implements Runnable{
		@Override
		public void run() {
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
	
	/**
	 * In the shown code this is called only from the worker thread. It returns false when the post
	 * fails or throws.
	 */
	public boolean uploadFile(){
		uploadFile = ptoDir+picName;
		ContentResolver resolver = getContentResolver();  
		FormFile formfile = null;
		//构造请求参数
		Map<String,String> params = new HashMap<String,String>();
		String id = childrenDeail==null?"":childrenDeail.getId();
		// Example: an id of 12 ends the path in "save?id=12"; without an entity it ends in "id=".
		String requestpath = requestUrl+"save?id="+id;
		try {
			  //如果有文件上传
			  File tmpFile = new File(outputFileUri.getPath());
			  // The picture is decoded with bounds 600 by 600, re-encoded as JPEG at quality 100
			  // and written back over the same file. The upload therefore sends the re-encoded
			  // image.
			  Bitmap newBitmap = Utils.decodeFile(outputFileUri.getPath(),600, 600);
		      ByteArrayOutputStream out = new ByteArrayOutputStream();
		      newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		      byte[] bytes = out.toByteArray();
		      FileOutputStream   imageOutput = new   FileOutputStream(outputFileUri.getPath());   
		      imageOutput.write(bytes,0,bytes.length);   
		      imageOutput.close(); 
		      // The file name travels both as a form field and as the name of the FormFile, which
		      // is sent under the "image" field.
		      params.put("fileName",tmpFile.getName());     
	         //创建表单文件上传实体
		      formfile = new FormFile(tmpFile.getName(), tmpFile,"image", "application/octet-stream");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		boolean staus = false;
		try {
			 // Form fields are gathered here on the worker thread by reading the views.
			 getFormData(params);
			 staus = SocketHttpRequester.post(requestpath, params, formfile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return staus;
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialogs.
	 */
	Handler uploadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			boolean success = msg.getData().getBoolean("success");
			if(success){
				proDialog.dismiss();
				showDialog("保存完成",true);
			}else{
				proDialog.dismiss();
				showDialog("保存失败",false);
			}
		};
	};
	
	private void showDialog(String mess,final boolean isok){
        new AlertDialog.Builder(this).setTitle("Message").setMessage(mess)
                .setNegativeButton("确定",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On success a new ChildrenDetail starts and reloads the saved profile,
						// then this form closes. On failure only the dialog closes, so the user
						// can retry.
						if(isok){
							Intent intent = new Intent();
							intent.setClass(ChildrenDetailInput.this,ChildrenDetail.class);
							Bundle bundle = new Bundle();
							intent.putExtras(bundle);
							startActivity(intent);
							ChildrenDetailInput.this.finish();
						}
					}
                }).show();
    }
	
}
