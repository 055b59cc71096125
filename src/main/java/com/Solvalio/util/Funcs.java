package com.Solvalio.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Small shared helpers: XML text reading, dp to px, and small text files kept in the app's
 * private files directory.
 */
public class Funcs {

	/**
	 * Text of the current element, leaving the parser on its END_TAG. An empty element gives "".
	 */
	public static String safeNextText(XmlPullParser parser) throws XmlPullParserException, IOException {
		return parser.nextText();
	}

	/**
	 * dp to px with the display density as scale, rounded for non-negative input.
	 */
	public static int dip2px(float scale, float dpValue) {
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Whole text of a private file, or "" when it does not exist or cannot be read.
	 */
	public String readFileSdcard(Context context, String fileName) {
		String res = "";
		try {
			FileInputStream fin = context.openFileInput(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fin.read(buffer)) != -1)
				bos.write(buffer, 0, len);
			fin.close();
			res = new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Replaces a private file's content with text.
	 */
	public void writeFileSdcard(Context context, String fileName, String message) {
		try {
			FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fout.write(message.getBytes("UTF-8"));
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
