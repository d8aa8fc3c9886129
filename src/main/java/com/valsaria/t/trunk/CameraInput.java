/*
 * Edits an existing album photo's description and type. intView reads codeId and the photo id from
 * the intent and, when an id is present, loads the photo record, fills the text box, loads the
 * image into the preview and stores the record's typeId. Only then does initSpinner fetch the type
 * list for codeId and preselect the entry whose id matches. The upload button posts id, text,
 * typeId and codeId to the edit address; a reply of "success" opens GrowUpDetailList and closes
 * this screen, anything else shows a failure toast.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.NewsType;
import com.valsaria.utils.AsyncImageHandler;
import com.valsaria.utils.AsyncImageLoader;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraInput extends Activity {

	private static final String TAG = "Touch";

	/**
	 * Current type id: first taken from the photo record's typeId, then replaced by later spinner
	 * choices, and sent as typeId on upload.
	 */
	private String photoGarhKeyword;

	private EditText context;

	private Button uploadButton;

	private ImageView detail;

	private ArrayAdapter<String> adapter;

	private Bitmap bitmap;

	/**
	 * Raw list; clearGc casts every entry to Bitmap.
	 */
	private List imageViewList = new ArrayList();

	private TextView title;

	private Spinner spinner;
	private ProgressDialog proDialog;
	private LinearLayout imgparent;
	private List<NewsType> typeList = new ArrayList<NewsType>();
	private String codeId = "";
	private String photoId;
	/**
	 * Skips the first selection callback, which the spinner fires for the initial selection, so
	 * only later user choices update photoGarhKeyword. It is never reset to true.
	 */
	boolean isFirst = true;
	private String requestUrlalbum = Const.REQUEST_HOST + "mobile/snapshot/getType?codeId=";
	private String requestUrl = Const.REQUEST_HOST + "mobile/album/view";
	private String requestSaveUrl = Const.REQUEST_HOST + "mobile/album/edit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_input);
		findViewsById();
		Utils.initActivity(this);
		intView();
		setListener();
	}

	private void findViewsById() {
		spinner = (Spinner) findViewById(R.id.camspinner);
		context = (EditText) findViewById(R.id.upload_content);
		detail = (ImageView) findViewById(R.id.preview);
		uploadButton = (Button) findViewById(R.id.uploadButton);
	}

	private void intView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getString returns null for a key the intent lacks.
			codeId = bundle.getString("codeId");
			photoId = bundle.getString("id");
			// Without a photo id nothing is loaded, the spinner is never filled and
			// photoGarhKeyword stays null.
			if (photoId != null) {
				String url = requestUrl + "?id=" + photoId;
				AsyncObjectLoader loader = new AsyncObjectLoader();
				loader.loadObject(url, null, this, new AsyncObjectHandler() {

					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						// With no albumPhoto object, neither the text, the preview nor the spinner
						// is filled.
						JSONObject imgObj = (JSONObject) Utils.getJsonObj(json, "albumPhoto");
						if (imgObj != null) {
							try {
								context.setText(imgObj.getString("descr"));
								AsyncImageLoader imageLoader = new AsyncImageLoader();
								imageLoader.loadDrawable(Const.imgFileUrl + imgObj.getString("link"), detail, 4, new AsyncImageHandler() {
									@Override
									public void loadFinshHandler(Drawable draw) {
									}
								});
								// typeId is read from the top level of the reply, not from
								// albumPhoto, and must be set before initSpinner, which compares
								// every type id against it.
								photoGarhKeyword = json.getString("typeId");
								initSpinner();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						System.out.println(json);
					}
				});
			}
		}
	}

	public void initSpinner() {

		AsyncObjectLoader loader = new AsyncObjectLoader();
		// requestUrlalbum ends in "codeId=", so the codeId of the intent completes it.
		loader.loadObject(requestUrlalbum + codeId, null, this, new AsyncObjectHandler() {

			@Override
			public void loadFinshHandler(JSONObject json, boolean iserror) {
				// After the error toast, parsing still runs on whatever json holds.
				if (iserror) {
					Toast.makeText(CameraInput.this, "网络错误", Toast.LENGTH_LONG).show();
				}
				try {
					JSONArray jsonarray = json.getJSONArray("albumList");
					// Stays 0, the first type, when no id matches; if several match, the last one
					// wins. For ids 3, 5 and 7 with keyword "5" the selection is 1.
					int selectedType = 0;
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonObj = jsonarray.getJSONObject(i);
						NewsType type = new NewsType();
						type.setId(jsonObj.getString("id"));
						type.setContent(jsonObj.getString("name"));
						// Requires photoGarhKeyword to be non-null; a null here throws a
						// NullPointerException, which the JSONException catch does not handle.
						if (photoGarhKeyword.equals(jsonObj.getString("id"))) {
							selectedType = i;
						}
						// typeList is appended to and never cleared, so a second call adds the
						// same types again.
						typeList.add(type);
					}
					// names is built in typeList order, so a spinner position also indexes
					// typeList.
					String[] names = new String[typeList.size()];
					for (int i = 0; i < typeList.size(); i++) {
						names[i] = typeList.get(i).getContent();
					}
					adapter = new ArrayAdapter<String>(CameraInput.this, R.drawable.myspinner, names);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					spinner.setAdapter(adapter);
					spinner.setSelection(selectedType);
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int posion, long id) {
							if (isFirst) {
								isFirst = false;
							} else {
								// The spinner position is used directly as an index into typeList.
								photoGarhKeyword = typeList.get(posion).getId();
							}
						}
						@Override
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// finish is called and the key is still passed to the default handling below.
			finish();

		}

		return super.onKeyDown(keyCode, event);

	}

	private void setListener() {

		uploadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Read at click time, so the latest spinner choice and text are sent.
				String typeId = CameraInput.this.photoGarhKeyword;
				String id = CameraInput.this.photoId;

				String context = CameraInput.this.context.getText().toString();

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", id));
				params.add(new BasicNameValuePair("uploadtext", context));
				params.add(new BasicNameValuePair("uploadtext", context));
				params.add(new BasicNameValuePair("typeId", typeId));
				params.add(new BasicNameValuePair("codeId", codeId));
				// The dialog is cancelable by the user and is dismissed in both outcomes of the
				// reply.
				proDialog = ProgressDialog.show(CameraInput.this, "请稍候", "", true, true);
				AsyncObjectLoader loader = new AsyncObjectLoader();
				loader.loadObject(requestSaveUrl, params, CameraInput.this, new AsyncObjectHandler() {

					@Override
					public void loadFinshHandler(JSONObject json, boolean iserror) {
						try {
							// ok is empty when there is no reply or it has no "success" key, which
							// leads to the failure branch.
							String ok = json != null && json.has("success") ? json.getString("success") : "";
							// Only the literal value "success" counts as success. Otherwise, and
							// with no reply at all, the dialog closes and the failure is shown.
							if ("success".equals(ok)) {
								Toast.makeText(CameraInput.this, "修改成功", Toast.LENGTH_LONG).show();
								proDialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(CameraInput.this, GrowUpDetailList.class);
								Bundle bundle = new Bundle();
								intent.putExtras(bundle);
								CameraInput.this.startActivity(intent);
								// Finishing keeps this edit screen out of the back stack behind
								// the refreshed list.
								CameraInput.this.finish();
							} else {
								proDialog.dismiss();
								Toast.makeText(CameraInput.this, "修改失败", Toast.LENGTH_LONG).show();
							}
							System.out.println(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

			}

		});

	}

	@Override
	protected void onDestroy() {

		// Bitmaps are released before the activity's own teardown.
		clearGc();

		super.onDestroy();

	}

	private void clearGc() {

		// Only non-null bitmaps that are not yet recycled are removed and recycled.
		for (int i = 0; i < imageViewList.size(); i++) {

			Bitmap bt = (Bitmap) imageViewList.get(i);

			if (bt != null && !bt.isRecycled()) {

				imageViewList.remove(i);

				bt.recycle();

			}

		}

		// System.gc only asks for a collection; the runtime may ignore it.
		System.gc();

	}
}
