// Stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI: hands the image to the
// system's `tesseract` program (Debian's tesseract-ocr) with the data path, language and
// variables given, and returns the text it reads.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TessBaseAPI {
	private boolean mDebug;
	private String mTessdataDir;
	private String mLanguage;
	private final Map<String, String> mVariables = new LinkedHashMap<String, String>();
	private File mImage;

	/** With debug on, the command is logged and tesseract's messages go to the error stream. */
	public void setDebug(boolean enabled) {
		mDebug = enabled;
	}

	/** dataPath is the folder holding "tessdata"; false when <lang>.traineddata is not in it. */
	public boolean init(String dataPath, String language) {
		File tessdata = new File(dataPath, "tessdata");
		// A plus-joined language such as eng+fra is looked up here as one file, so it fails,
		// though tess-two accepts it.
		if (!new File(tessdata, language + ".traineddata").exists()) {
			return false;
		}
		mTessdataDir = tessdata.getAbsolutePath();
		mLanguage = language;
		return true;
	}

	/** The value is passed as given, so a whitelist keeps its trailing space. */
	public boolean setVariable(String var, String value) {
		// Always true here, even for names tesseract lacks; tess-two's setVariable returns false
		// for those.
		mVariables.put(var, value);
		return true;
	}

	public void setImage(Bitmap bitmap) {
		try {
			if (mImage == null) {
				mImage = File.createTempFile("tess", ".png");
			}
			OutputStream out = new FileOutputStream(mImage);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String getUTF8Text() {
		List<String> command = new ArrayList<String>();
		command.add("tesseract");
		command.add(mImage.getAbsolutePath());
		command.add("stdout");
		command.add("--tessdata-dir");
		command.add(mTessdataDir);
		command.add("-l");
		command.add(mLanguage);
		for (Map.Entry<String, String> variable : mVariables.entrySet()) {
			command.add("-c");
			command.add(variable.getKey() + "=" + variable.getValue());
		}
		if (mDebug) {
			Log.d("TessBaseAPI", command.toString());
		}
		try {
			Process process = new ProcessBuilder(command)
					.redirectError(mDebug ? ProcessBuilder.Redirect.INHERIT
							: ProcessBuilder.Redirect.DISCARD)
					.start();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				text.write(buffer, 0, read);
			}
			process.waitFor();
			// tesseract ends its text with a newline and a page break.
			return text.toString("UTF-8").replaceAll("\\s+$", "");
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public void end() {
		if (mImage != null) {
			mImage.delete();
			mImage = null;
		}
		mVariables.clear();
	}
}
