/*
 * Opens the raw resource named more with the jxl library and scans its first sheet from the top.
 * It returns the second cell of the first row whose first cell equals the key.
 */
package com.valsaria.utils;

import java.io.InputStream;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import android.content.Context;

/**
 * Reads the "more" workbook of res/raw: the text beside a key in its first sheet.
 */
public class ReadExcel {

	public static String readMoreExcel(Context context, String key) {
		try {
			InputStream in = context.getResources().openRawResource(
					context.getResources().getIdentifier("more", "raw", context.getPackageName()));
			Workbook book = Workbook.getWorkbook(in);
			Sheet sheet = book.getSheet(0);
			for (int i = 0; i < sheet.getRows(); i++) {
				Cell[] row = sheet.getRow(i);
				// Rows with fewer than two cells are skipped; a null key throws here and ends up
				// in the catch.
				if (row.length > 1 && key.equals(row[0].getContents())) {
					String text = row[1].getContents();
					book.close();
					return text;
				}
			}
			book.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty string when no row matches, when the resource is missing or when any read
		// fails.
		return "";
	}
}
