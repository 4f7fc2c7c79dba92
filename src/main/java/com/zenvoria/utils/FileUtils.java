/*
 * Copies bundled model files from the app's assets into a FaceModels folder on external storage.
 * MODEL_NAME_LIST and MODEL_PATH_LIST are parallel arrays matched by index, and each asset is
 * copied only when its target file does not exist yet.
 */
package com.zenvoria.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	public final static String MODEL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "FaceModels" + File.separator;

	public static void copyFiles(Context context){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File dir = new File(path + File.separator +"FaceModels");
		// The mkdir result is ignored; if the folder cannot be created, each copy fails with an
		// IOException and is cleaned up.
		if (!dir.exists()) {
			dir.mkdir();
		}
		for(int index = 0; index < MODEL_PATH_LIST.length; index++){
			copyModelToSDCard(context, index);
		}
	}

	private static void copyModelToSDCard(Context context, int index) {

		File file = new File(MODEL_PATH_LIST[index]);
		// Only presence is checked, not size or content, so replacing a model requires deleting
		// the old file first.
		if (!file.exists()) {
			try {
				copyBigDataToSDCard(context, MODEL_NAME_LIST[index], MODEL_PATH_LIST[index]);
			} catch (IOException e) {
				// Removes the partial output so the next run copies this file again.
				file.delete();
			}
		}
	}

	private static void copyBigDataToSDCard(Context context, String sourseName, String strOutFileName) throws IOException {
		try (InputStream myInput = context.getAssets().open(sourseName);
			 OutputStream myOutput = new FileOutputStream(strOutFileName)) {
			byte[] buffer = new byte[1024];
			// The loop ends when read returns -1 at end of stream.
			int length = myInput.read(buffer);
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}
			myOutput.flush();
		}
	}

	public static final String[] MODEL_NAME_LIST = {
			"cdcn95_verify_iter_50000.dat",
			"cdcn_iter_500000.dat",
			"frcnn_binary.dat",
			"model95_360.bin",
			"deepid2plus_pca_1_model_val_1_400_noflip.dat",
			"full_1_400.model"
	};

	/**
	 * Must keep the same order and length as MODEL_NAME_LIST, because copyFiles loops over this
	 * array's length and indexes both arrays.
	 */
	public static final String[] MODEL_PATH_LIST = {
			MODEL_ROOT + "cdcn95_verify_iter_50000.dat",
			MODEL_ROOT + "cdcn_iter_500000.dat",
			MODEL_ROOT + "frcnn_binary.dat",
			MODEL_ROOT + "model95_360.bin",
			MODEL_ROOT + "deepid2plus_pca_1_model_val_1_400_noflip.dat",
			MODEL_ROOT + "full_1_400.model",
	};
}
