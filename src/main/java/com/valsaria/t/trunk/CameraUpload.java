/*
 * Lets the user take a photo or pick one from the gallery, keeps it as a timestamped JPEG under
 * ptoDir, previews it, and then rotates it, stores it locally or uploads it. outputFileUri is the
 * shared state: the camera and gallery paths set it, and rotate, local store and upload all read
 * and rewrite the file behind it. Album types are fetched asynchronously into the spinner, and the
 * selected type's id is sent as typeId. The upload runs on a worker thread, and its boolean result
 * returns to the UI thread as a Message handled by uploadHandler.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//拍照上传
public class CameraUpload extends Activity {
	/**
	 * File under ptoDir (or its moved copy) holding the current picture; null until a camera or
	 * gallery result arrives, and reset to null after a local store.
	 */
	private Uri outputFileUri;
	//照完毕，回调成功后，显示图片
	private ImageView imageView;
	//上传图片按钮
	private Button uploadbutton;
	//拍照按钮
	private Button photographButton;
	//上传图片的描述
	private EditText uploadContent;
	//旋转图片按钮
	private Button rotate;
	//本地保存按钮
	private Button localstore;
	//本地数据按钮
	private Button localdata;
	private TextView logText;
	//拍照后图片
	private Bitmap cameraBitmap;
	//下拉列表
	private Spinner spinner;
	/**
	 * Every preview bitmap decoded in onActivityResult is kept here so clearGc can recycle them
	 * when the activity is destroyed.
	 */
	private List imageViewList = new ArrayList();
	/**
	 * Makes the first onItemSelected callback use the first album type whatever position it
	 * reports.
	 */
	boolean isFirst = true;
	//下拉  adapter
	private ArrayAdapter<String> adapter;
	private List<NewsType> typeList = new ArrayList<NewsType>();
	//项目
	private News project;
	/**
	 * Taken from the launching intent's "codeId" extra; it is appended to the album-type request
	 * and sent with the upload, and stays empty when the extra is absent.
	 */
	private String codeId="";
	//图片上传进度框
	private ProgressDialog proDialog;

	/**
	 * Id of the selected album type; null until the spinner reports a selection, and then sent as
	 * typeId and stored as the local type.
	 */
	private String photoGarhKeyword;
	// 以下是json参数传递所需的字段以及参数的key
	private String actionUrl = Const.REQUEST_HOST + "mobile/album/upload";
	/**
	 * The URL ends in "codeId=" so codeId is appended directly in initSpinner.
	 */
	private String requestUrlalbum = Const.REQUEST_HOST + "mobile/snapshot/getType?codeId=";
	private String picName = "";
	// 放照片的文件夹
	private String ptoDir = Environment.getExternalStorageDirectory() + "/valsaria/";
	// SD卡全路径，加上图片名
	private String uploadFile = null;
	private File dir = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 得到传入参数bundle
		Bundle bundle = getIntent().getExtras();
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 绑定布局界面
		Utils.initActivity(this);
		setContentView(R.layout.camera);
		//得到拍照后图片
		imageView = (ImageView) findViewById(R.id.preview);
		//拍照按钮
		Button cambutton = (Button) findViewById(R.id.cameraButton);
		// 上传按钮
		uploadbutton = (Button) findViewById(R.id.uploadButton);
		// 上传图片的描述
		uploadContent = (EditText) findViewById(R.id.upload_content);
		rotate = (Button) findViewById(R.id.Rotate);
		localstore = (Button) findViewById(R.id.localstore);
		localdata = (Button) findViewById(R.id.localdata);
		// 本地文件夹不存在时，则创建
		dir = new File(ptoDir);
		// The folder must exist before the camera is told to write its output file into it.
		if (!dir.exists()) {
			dir.mkdirs();
			Log.d("创建文件夹", "。。。。。。。。。。。成功");
		}
		// 拍照按钮控制事件
		cambutton.setOnClickListener(new View.OnClickListener() {
			// The index of the chosen item drives the switch below: 0 starts the camera, 1 starts
			// the gallery picker.
			String[] items = { "照相", "从相册选取" };

			public void onClick(View v) {
				new AlertDialog.Builder(CameraUpload.this).setTitle("操作").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 得到intent实例
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 根据图片名称得到系统默认摄像头存入的图片路径
							File tmpFile = new File(ptoDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
							// 根据uri传入到摄像头事件
							outputFileUri = Uri.fromFile(tmpFile);
							// With EXTRA_OUTPUT the camera writes the full-size image to this
							// file, and onActivityResult later reads it back through
							// outputFileUri.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
							startActivityForResult(intent, Const.IMAGE_CAPTURE_ACTION);
							break;
						case 1:
							// Result comes back under IMAGE_PHOTOGRAP_ACTION and returns a content
							// URI, not a file path.
							Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
							mIntent.addCategory(Intent.CATEGORY_OPENABLE);
							mIntent.setType("image/*");
							startActivityForResult(mIntent, Const.IMAGE_PHOTOGRAP_ACTION);
							break;
						default:
							break;
						}
					}
				}).create().show();
			}
		});
		localdata.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CameraUpload.this, GrowUpLocalList.class);
				startActivity(intent);
			}
		});
		// 点击本地保存
		localstore.setOnClickListener(new View.OnClickListener() {
			// Moves the current picture into Const.localStore under the same name, then records
			// path, memo and type in shared preferences.
			public void onClick(View v) {
				new File(Const.localStore);
				if (CameraUpload.this.outputFileUri != null) {
					try {
						File oldFile = new File(outputFileUri.getPath());
						String newPath = Const.localStore;
						File fnewpath = new File(newPath);
						if (!fnewpath.exists()) {
							fnewpath.mkdirs();
						}
						File fnew = new File(newPath + File.separator + oldFile.getName());
						oldFile.renameTo(fnew);
						SharedPreferences share = getSharedPreferences(Const.SHARE_LOCALSTORE, MODE_PRIVATE);
						// Each key is a prefix plus the new path, so a file at P gets three
						// entries, PATH+P, MEMO+P and TYPE+P, tied together by the same path.
						share.edit().putString(Const.SHARE_LOCALSTORE_PATH + fnew.getPath(), fnew.getPath()).commit();
						share.edit().putString(Const.SHARE_LOCALSTORE_MEMO + fnew.getPath(), uploadContent.getText().toString()).commit();
						share.edit().putString(Const.SHARE_LOCALSTORE_TYPE + fnew.getPath(), photoGarhKeyword).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The toast and reset happen even if the try block threw, and clearing
					// outputFileUri stops a second store of the same file.
					Toast.makeText(CameraUpload.this, "保存完成", Toast.LENGTH_LONG).show();
					CameraUpload.this.outputFileUri = null;
					imageView.setImageBitmap(null);
					uploadContent.setText("");
				} else {
					Toast.makeText(CameraUpload.this, "请选择图片", Toast.LENGTH_LONG).show();
				}
			}
		});
		// 上传图片按钮控制事件
		uploadbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 从这里开始再来创建个线程
				proDialog = ProgressDialog.show(CameraUpload.this, "请稍候", "", true, true);
				// Network I/O runs off the UI thread, which Android otherwise rejects with
				// NetworkOnMainThreadException.
				Thread uploadthead = new Thread(new upLoadHandler());
				uploadthead.start();
			}
		});
		// 图片旋转
		rotate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click decodes the file within the 1000, 1000 bounds, rotates it 90 degrees,
				// re-encodes it as JPEG at quality 100 and overwrites the file, so rotations add
				// up and later upload or store use the rotated image.
				if (outputFileUri != null) {
					try {
						Matrix m = new Matrix();
						m.postRotate(90);
						Bitmap newBitmap = Utils.decodeFile(outputFileUri.getPath(), 1000, 1000);
						newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), m, true);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						byte[] bytes = out.toByteArray();
						imageView.setImageBitmap(newBitmap);
						FileOutputStream imageOutput = new FileOutputStream(outputFileUri.getPath());
						imageOutput.write(bytes, 0, bytes.length);
						imageOutput.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		List growupTypeList = new ArrayList();
		initCamera(growupTypeList);
		spinner = (Spinner) findViewById(R.id.camspinner);
		// codeId must be set before initSpinner, because the album request URL includes it.
		if (bundle != null && bundle.getString("codeId") != null) {
			codeId = bundle.getString("codeId");
		}
		initSpinner();
	}

	/**
	 * Runs uploadFile on the worker thread and sends its result under the "success" key, because
	 * only the UI thread may touch the dialogs.
	 */
	class upLoadHandler implements Runnable {
		public void run() {
			boolean iscom = uploadFile();
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (iscom) {
				bundle.putBoolean("success", true);
			} else {
				bundle.putBoolean("success", false);
			}
			message.setData(bundle);
			uploadHandler.sendMessage(message);
		}
	}

	// 上传结束后在主线程关闭进度框并提示结果
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both outcomes dismiss the progress dialog; only success leads on to the detail list.
			boolean success = msg.getData().getBoolean("success");
			if (success) {
				proDialog.dismiss();
				showDialog("上传完成", true);
			} else {
				proDialog.dismiss();
				showDialog("上传失败", false);
			}
		}
	};

	private String[] initCamera(List growupTypeList) {
		String[] ty = { "课外活动", "在校情况", "朋友圈", "家长会" };
		return ty;
	}

	int newWidth=50;
	int newHeight=50;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the previous picture and outputFileUri
		// remain.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Const.IMAGE_CAPTURE_ACTION) {
				// The camera has already written the image to outputFileUri; the preview is
				// decoded within 300 by 300 bounds.
				String path = outputFileUri.getPath();
				//得到照相后的位图
				Bitmap imgmap = Utils.decodeFile(path, 300, 300);
				imageViewList.add(imgmap);
				//显示图片
				imageView.setImageBitmap(imgmap);
				uploadbutton.setVisibility(View.VISIBLE);
				Log.v("cam.demo", "====>" + data);
			} else if (requestCode == Const.IMAGE_PHOTOGRAP_ACTION) {
				getContentResolver();
				// The content URI is resolved to a file path through the MediaStore DATA column.
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// 查询所选图片在媒体库中的文件路径
				Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor.getString(actual_image_column_index);
				// A provider without a file path (a document or cloud picture) gives no picture here.
				if (img_path == null) {
					Toast.makeText(CameraUpload.this, "请选择图片", Toast.LENGTH_LONG).show();
					return;
				}
				File newfile = new File(img_path);
				// The gallery picture is copied into a new timestamped file in ptoDir, so rotation
				// and upload recompression alter the copy, not the original.
				outputFileUri = Uri.fromFile(new File(ptoDir, String.valueOf(System.currentTimeMillis()) + ".jpg"));
				byte[] bytes = Utils.getBytesFromFile(newfile);
				try {
					FileOutputStream imageOutput = new FileOutputStream(outputFileUri.getPath());
					imageOutput.write(bytes, 0, bytes.length);
					imageOutput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Bitmap imgmap = Utils.decodeFile(img_path, 300, 300);
				imageViewList.add(imgmap);
				imageView.setImageBitmap(imgmap);
				uploadbutton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * On success, confirming opens GrowUpDetailList and closes this screen; on failure the dialog
	 * just closes so the user can retry.
	 */
	private void showDialog(String mess, final boolean isok) {
		new AlertDialog.Builder(this).setTitle("Message").setMessage(mess).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (isok) {
					Intent intent = new Intent();
					intent.setClass(CameraUpload.this, GrowUpDetailList.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					startActivity(intent);
					CameraUpload.this.finish();
				}
			}
		}).show();
	}

	/**
	 * Re-encodes the current picture within 600 by 600 bounds at JPEG quality 80, overwrites the
	 * file, then posts the form fields and the file as a multipart request; any exception,
	 * including the NullPointerException from a null outputFileUri when nothing was chosen, makes
	 * it return false.
	 */
	public boolean uploadFile() {
		uploadFile = ptoDir + picName;
		boolean post = false;
		this.getContentResolver();
		try {
			File tmpFile = new File(outputFileUri.getPath());
			Bitmap newBitmap = Utils.decodeFile(outputFileUri.getPath(), 600, 600);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			byte[] bytes = out.toByteArray();
			FileOutputStream imageOutput = new FileOutputStream(outputFileUri.getPath());
			imageOutput.write(bytes, 0, bytes.length);
			imageOutput.close();
			String requestUrl = this.actionUrl;
			Map<String, String> params = new HashMap<String, String>();
			params.put("uploadtext", uploadContent.getText().toString());
			params.put("userId", Session.userinfo.getId());
			params.put("typeId", photoGarhKeyword);
			params.put("jsessionid", Session.sessionId);
			params.put("fileName", tmpFile.getName());
			params.put("codeId", codeId);
			// The file is sent in the form part named "image" under its on-disk name, which also
			// goes in the fileName field.
			FormFile formfile = new FormFile(tmpFile.getName(), tmpFile, "image", "application/octet-stream");
			post = SocketHttpRequester.post(requestUrl, params, formfile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return post;
	}

	/**
	 * Fetches the album types for codeId; each entry's id and name become a NewsType, and names
	 * are listed in the same order, so a spinner position indexes typeList directly.
	 */
	public void initSpinner() {
		AsyncObjectLoader loader = new AsyncObjectLoader();
		loader.loadObject(requestUrlalbum + codeId, null, this, new AsyncObjectHandler() {
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				// A network error only shows a toast; parsing is still attempted and a
				// JSONException is caught below.
				if (iserror) {
					Toast.makeText(CameraUpload.this, "网络错误", Toast.LENGTH_LONG).show();
				}
				try {
					JSONArray jsonarray = json.getJSONArray("albumList");
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonObj = jsonarray.getJSONObject(i);
						NewsType type = new NewsType();
						type.setId(jsonObj.getString("id"));
						type.setContent(jsonObj.getString("name"));
						typeList.add(type);
					}
					String names[] = new String[typeList.size()];
					for (int i = 0; i < typeList.size(); i++) {
						names[i] = typeList.get(i).getContent();
					}
					adapter = new ArrayAdapter<String>(CameraUpload.this, R.drawable.myspinner, names);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// The first callback fires when the adapter is set, and it takes the
							// first type's id; later callbacks use the selected position.
							if (isFirst) {
								photoGarhKeyword = typeList.get(0).getId();
								isFirst = false;
							} else {
								photoGarhKeyword = typeList.get(arg2).getId();
							}
						}

						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println(json);
			}
		});
	}

	/**
	 * Back finishes the activity and still passes the key to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		clearGc();
		super.onDestroy();
	}

	/**
	 * Recycles every cached preview bitmap and removes it from the list, then asks the VM to
	 * collect.
	 */
	private void clearGc() {
		for (int i = 0; i < this.imageViewList.size(); i++) {
			Bitmap bt = (Bitmap) this.imageViewList.get(i);
			// Null or already recycled entries are skipped and stay in the list.
			if (bt != null && !bt.isRecycled()) {
				this.imageViewList.remove(i);
				// the next element has shifted into slot i
				i--;
				bt.recycle();
			}
		}
		System.gc();
	}
}
