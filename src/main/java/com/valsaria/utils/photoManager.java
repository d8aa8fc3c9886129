package com.valsaria.utils;

import android.graphics.BitmapFactory;

public class photoManager {

	/**
	 * This only reads the image bounds and prints the scaled size. No bitmap is decoded or
	 * written.
	 */
	public static void zipPhoto(String srcUrl) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			BitmapFactory.decodeFile(srcUrl, options);

			int widths = options.outWidth;
			int heights = options.outHeight;
			System.out.println("width  " + widths);
			System.out.println("height  " + heights);
			if (widths > 1280) {
				// The scale factor uses integer division: a width of 3000 gives scale = 2, so a height
				// of 2000 becomes 1000 while the width is set to 1280.
				int scale = widths / 1280;
				widths = 1280;
				heights = heights / scale;
			}
			System.out.println("width2  " + widths);
			System.out.println("height2  "+ heights);
			System.out.println("完成");

			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
}
