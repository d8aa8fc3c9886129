package com.valsaria.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;

/**
 * Shared helpers of the screens: JSON over HTTP, the open screens, pictures and views.
 */
public class Utils {

	/**
	 * One client for the whole app, so that the log-in's session cookie goes with every call. The
	 * portal is plain http; the platform's own org.apache.http.conn.ssl classes are left alone.
	 */
	static final HttpClient httpClient = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
					.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.build();

	/**
	 * Holds every screen that called initActivity, locked on the list itself. Entries stay until
	 * exitPro, even for screens that have already finished.
	 */
	private static final List<Activity> activityList = new ArrayList<Activity>();

	/** Keeps the screen so that exitPro can close it. */
	public static void initActivity(Activity activity) {
		synchronized (activityList) {
			activityList.add(activity);
		}
	}

	/** Quits the app: closes every open screen. */
	public static void exitPro(Activity activity) {
		synchronized (activityList) {
			for (Activity a : activityList) {
				a.finish();
			}
			activityList.clear();
		}
		// The caller is finished too, even if it never called initActivity.
		activity.finish();
	}

	/** The reply of a GET (params null) or a form POST as JSON; throws when the server can't be reached. */
	public static JSONObject getJSONfromURL(String url, List<NameValuePair> params, Context context)
			throws IOException {
		HttpUriRequest request;
		// A null list means GET. An empty list still makes a POST, with an empty form.
		if (params == null) {
			request = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request = post;
		}
		HttpResponse response = httpClient.execute(request);
		// Reading the whole body frees the connection for the shared pool. The status code is not
		// looked at, so only the body decides the result.
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			// A body that is not a JSON object gives null rather than an exception, so callers
			// must check for it.
			return null;
		}
	}

	/** The value under key, or null for a missing key or no object. */
	public static Object getJsonObj(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		Object value = json.opt(key);
		// JSON null counts as missing, so callers see plain Java null in both cases.
		return value == JSONObject.NULL ? null : value;
	}

	public static String getShareUserId(Context context) {
		// Returns empty text when no user id has been stored under this preferences name.
		return context.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).getString(Const.USERID_NAME, "");
	}

	public static void closedInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Without a focused view there is no window token to hide against, so nothing is done.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void setTextBold(TextView textView) {
		textView.getPaint().setFakeBoldText(true);
	}

	/** The picture of the file, scaled down to fit maxWidth x maxHeight; null if it is none. */
	public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// Doubles the step while one more halving would still reach either bound. For example,
		// 1600x1200 into 400x300: 800 gives 2, 400 gives 4, then 200 and 150 stop, so the result
		// is 400x300.
		while (options.outWidth / (scale * 2) >= maxWidth || options.outHeight / (scale * 2) >= maxHeight) {
			scale *= 2;
		}
		// Uses fresh options so the bounds-only flag is not carried into the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The file's bytes, or null when it can't be read. */
	public static byte[] getBytesFromFile(File file) {
		// Reads the whole file into memory, with no limit on its size.
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The first DatePicker inside the group, or null. */
	public static DatePicker findDatePicker(ViewGroup group) {
		// Searches depth first in child order, so the first picker in layout order wins.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof DatePicker) {
				return (DatePicker) child;
			}
			if (child instanceof ViewGroup) {
				DatePicker picker = findDatePicker((ViewGroup) child);
				if (picker != null) {
					return picker;
				}
			}
		}
		return null;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap rather than a copy, so recycling it also affects
			// the drawable.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are drawn at their intrinsic size. One with no intrinsic size reports
		// -1, and createBitmap throws for it.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static void clearImageCache() {
		AsyncImageLoader.clearCache();
	}
}
