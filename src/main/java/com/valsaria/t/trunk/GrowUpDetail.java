/*
 * Shows one image, with optional text, full screen and lets the user drag and pinch-zoom it.
 * Intent extras choose the source. A "url" gives a JSON reply with intro text and a photo path, an
 * "imgsrc" path is appended to the image host, and a "localimgsrc" file is decoded on the device.
 * Each loaded image goes through imgController, which fits it to the screen, centers it and
 * attaches the touch listener. That listener edits the shared matrix, starting each gesture from
 * savedMatrix. Bitmaps collected in imageViewList are recycled when the activity is destroyed.
 */
package com.valsaria.t.trunk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.utils.AsyncImageHandler;
import com.valsaria.utils.AsyncImageLoader;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GrowUpDetail extends Activity {

	private ImageView detail;
	private TextView title;
	private Bitmap bitmap;
	private int displayWidth;
	private int displayHeight;
	private TextView context;
	private LinearLayout imgparent;
	/**
	 * Filled only by minZoom: the smaller of the screen-to-bitmap ratios for width and height.
	 */
	float minScaleR;// 最小缩放比例
	
	/**
	 * Raw list of Bitmaps to recycle in clearGc. A loader handler and imgController can both add
	 * the same bitmap, so it may appear twice.
	 */
	private List imageViewList=new ArrayList();
	private int id_2 = 0;
	private float scaleWidth = 1f;
	private float scaleHeight = 1f;
	DisplayMetrics dm;

	/**
	 * The live transform applied to the image view; imgController, center and the touch listener
	 * all post changes onto it.
	 */
	Matrix matrix = new Matrix();
	/**
	 * Snapshot taken when a gesture starts, so each move is applied relative to that start instead
	 * of piling up.
	 */
	Matrix savedMatrix = new Matrix();


	// 不同状态的表示：
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Set by the touch listener: DRAG after the first finger goes down, ZOOM after a second finger
	 * lands far enough away, NONE on any finger up.
	 */
	int mode = NONE;

	// 定义第一个按下的点,两只接触点的重点,以及出事的两指按下的距离：
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when ZOOM began; the current spacing is divided by it to get the scale.
	 */
	float oldDist = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		setContentView(R.layout.growupdetail);
		// This field feeds imgController, center and minZoom; findViewsById reads the display size
		// again into a local of the same name.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		findViewsById();
	}

	/**
	 * 根据ID找到实例组件
	 */
	private void findViewsById() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth=dm.widthPixels; 
		displayHeight=dm.heightPixels;
		Bundle bundle = GrowUpDetail.this.getIntent().getExtras();
		imgparent = (LinearLayout) findViewById(R.id.imgparent);
		context = (TextView) findViewById(R.id.context);
		detail = (ImageView) findViewById(R.id.groupdetailimg);
		// Without extras nothing is loaded and the layout's default content stays.
		if (bundle != null) {
			// 加载内容信息字符串
			if (bundle.getString("context") != null && 
					!"null".equals(bundle.getString("context"))) {
				context.setText(bundle.getString("context")); 
			}
			// url 请求路径引起
			if (bundle.getString("url") != null) {
				AsyncObjectLoader asyncObjectLoader = new AsyncObjectLoader(); 
				asyncObjectLoader.loadObject(bundle.getString("url"), null, this,
						new AsyncObjectHandler() {
							@Override
							public void loadFinshHandler(JSONObject json ,boolean iserror) { 
								// A reply without a "production" object leaves the text and image
								// unchanged.
								JSONObject imgObj = (JSONObject)Utils.getJsonObj(json, "production");
								if(imgObj!=null){
								try {
									context.setText(imgObj.getString("intro"));
									AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
									// 图片请求路径
									asyncImageLoader.loadDrawable(
											Const.imgFileUrl+imgObj.getString("photo"),
											detail, 2,
											new AsyncImageHandler() {
												@Override
												public void loadFinshHandler(Drawable draw) { 
													// The bitmap field must be set before imgController,
													// which reads its size first.
													bitmap = Utils.drawableToBitmap(draw);
													imageViewList.add(bitmap);
													imgController(draw);
												}
											});
								} catch (Exception e) { 
									e.printStackTrace();
								}
								}
								System.out.println(json);
							}
						});
			}
			// 图片地址
			if (bundle.getString("imgsrc") != null) {
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				// 图片请求路径
				asyncImageLoader.loadDrawable(
						Const.imgFileUrl+bundle.getString("imgsrc"),
						detail, 2,
						new AsyncImageHandler() {
							@Override
							public void loadFinshHandler(Drawable draw) {
								try { 
									bitmap = Utils.drawableToBitmap(draw);
									imageViewList.add(bitmap);
									imgController(draw);
								} catch (Exception e) {
								}
							}
						});

			} 
			// The local file path is decoded synchronously on this thread, unlike the other two
			// sources.
			if (bundle.getString("localimgsrc") != null) {
				// The file is decoded at 700 by 700, which Utils.decodeFile presumably uses as
				// size limits; a file that cannot be decoded gives null and skips imgController.
				Bitmap newBitmap = Utils.decodeFile(bundle.getString("localimgsrc"),700,700);
				if (newBitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				}
				Drawable drawable = new BitmapDrawable(newBitmap);
				bitmap = newBitmap;
				if (newBitmap != null) {
					imgController(drawable);
				}
				detail.setImageDrawable(drawable);
			}
		} 
	}   
	  /**
	   * Takes the fitting size from the current bitmap field, then replaces that field with the
	   * drawable's bitmap. When the image is smaller than the screen both ways, it scales
	   * uniformly by the smaller ratio. For example, a 360x400 bitmap on a 720x1280 screen gives
	   * ratios 2 and 3.2, uses 2 and becomes 720x800. Larger images keep their scale, and all
	   * cases are then centered.
	   */
	  private void imgController(Drawable draw){
		  BitmapDrawable bd = (BitmapDrawable) draw; 
		  
			// Makes the image view fill its parent so the matrix works in screen-sized space.
			detail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
			
			float btwidth =bitmap.getWidth();
			float btheight=bitmap.getHeight(); 
			
			bitmap=bd.getBitmap();
			if(bitmap!=null){
				detail.setOnTouchListener(ontchlisten);
				if(btwidth<dm.widthPixels&&btheight<dm.heightPixels){
				final float widthScale=dm.widthPixels/btwidth;
				final float heightScale=dm.heightPixels/btheight;
				Log.v("one",widthScale+"");
				Log.v("two",heightScale+"");
				if(widthScale<heightScale){
					Log.v("one",widthScale+"");
					 // postScale is applied on top of the existing matrix, so a second call would
					 // compound the scale.
					 matrix.postScale(widthScale, widthScale); 
				}else{
					Log.v("two",heightScale+"");
					 matrix.postScale(heightScale, heightScale); 
				}
				detail.setImageMatrix(matrix); 
				} 
			}else{
				final float widthScale=dm.widthPixels/btwidth;
				final float heightScale=dm.heightPixels/btheight;
				matrix.postScale(widthScale, heightScale,0, 0); 
				detail.setImageMatrix(matrix);
				 
			}
			// Centering runs after scaling because it measures the already transformed bounds.
			center(true, true);
			imageViewList.add(bitmap);  
	  }
	/**
	 * Returns true for every event so the view keeps receiving the move and up events of the
	 * gesture.
	 */
	private View.OnTouchListener ontchlisten = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;

			// 通过event.getAction()获取Action，然后进行跟MotionEvent的四个属性比较：
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 第一个点按下时：
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				// 记得录第一个点的位置，想象你用手指在平滑的表面按下一个点一样，你可能会有所滑动：
				start.set(event.getX(), event.getY());
				Log.d(TAG, "mode=DRAG");
				mode = DRAG;
				break;
			// 第二个点按下时：
			case MotionEvent.ACTION_POINTER_DOWN:
				// 两指距离大于10时进入缩放模式：
				oldDist = spacing(event);
				Log.d(TAG, "oldDist=" + oldDist);
				// A spacing of 10 pixels or less is ignored, since dividing by such a small
				// distance would give jumpy scale values.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
					Log.d(TAG, "mode=ZOOM");
				}
				break;
			// 手指抬起时：
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// 结束拖动或缩放：
				mode = NONE;
				Log.d(TAG, "mode=NONE");
				break;
			// 当开始拖动时，需要对其位移矩阵进行变换：
			case MotionEvent.ACTION_MOVE:

				if (mode == DRAG) {
					// 考虑到效率问题，所以将其回复到保存的值，重新复制动作：
					float heightNow = event.getSize();
					matrix.set(savedMatrix);
					 
					// public native boolean postTranslate (float dx,float
					// dy);自带API，向右位移dx,向下位移dy：
					float finshx = event.getX() - start.x;
					float finshy = event.getY() - start.y; 

						// The offset is measured from the first touch point and applied to the
						// saved matrix, so the image follows the finger without drift.
						matrix.postTranslate(finshx, finshy); 
				 
				}
				// 开始缩放的动作：
				else if (mode == ZOOM) {
					// 计算当前的位移距离:
					float newDist = spacing(event);
					Log.d(TAG, "newDist=" + newDist);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// 第一根手指不变，一直都是点保持两指的距离：
						float scale = newDist / oldDist;
						// public native void postScale (float sx,float sy,
						// float px,float py)产生其动作需要其一些东东：
						// px,py:缩放的中心点
						// sx,fy:sx>0,sy>0 :确定缩放的大小比例；sy<0,sx<0:以px,py为中心，产生丁翻转
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
			}
			// The matrix is pushed to the view on every event, including those that did not change
			// it.
			view.setImageMatrix(matrix);
			// 返回true表明处理方法已经处理该事件
			return true;
		}

	}; 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity, and the event is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish(); 
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setListener() {

	}

	@Override
	protected void onDestroy() {
		clearGc();
		super.onDestroy();
	}

	/**
	 * Only non-recycled bitmaps are removed and recycled. A second reference to an already
	 * recycled bitmap is skipped and stays in the list.
	 */
	private void clearGc() {
		for (int i = 0; i < imageViewList.size(); i++) {
			Bitmap bt = (Bitmap) imageViewList.get(i);
			if (bt != null && !bt.isRecycled()) {
				imageViewList.remove(i);
				// 删除后下一项前移到当前位置
				i--;
				bt.recycle();
			}
		}
		System.gc();
	}
	private static final String TAG = "Touch"; 
	/** 居中 */
	protected void center(boolean horizontal, boolean vertical) {
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		// 水平偏移
		float deltaX = 0f;
		// 垂直偏移
		float deltaY = 0f;

		// 对矩阵进行调整
		if (vertical) {
			int screenHeight = dm.heightPixels;
			if (height < screenHeight) { 
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) { 
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) { 
				// The bottom gap is measured against the view's height, not the screen height
				// tested above.
				deltaY = detail.getHeight() - rect.bottom;
			}
		}
		if (horizontal) {
			int screenWidth = dm.widthPixels;
			if (width < screenWidth) { 
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) { 
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		matrix.postTranslate(12+deltaX, deltaY);
	} 
	/** 计算最小缩放比例 */
	private void minZoom() {
		minScaleR = Math.min(
			(float) dm.widthPixels / (float) bitmap.getWidth(),
			(float) dm.heightPixels / (float) bitmap.getHeight());
		if (minScaleR < 1.0) {
			matrix.postScale(minScaleR, minScaleR); 
		}
	}

	// 触碰两点间距离 （2手指间距）
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 取手势中心点
	private void midPoint(PointF point, MotionEvent event) {   
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
	}
}
