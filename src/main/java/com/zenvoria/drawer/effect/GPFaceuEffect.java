/*
 * Loads a face effect from a directory in one of two modes. In mask mode, the face API renders
 * image.png and a point file into one reusable bitmap. In texture mode, the directory's config
 * JSON is parsed into per-texture layout records, and frame images are served from a static cache
 * shared by all instances. loadEffect must run before the other methods, since it sets the
 * directory path and the mode; texture getters return 0 or null in mask mode.
 */
package com.zenvoria.drawer.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.JsonReader;

import com.qihoo.faceapi.QhFaceApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GPFaceuEffect {

	private Bitmap maskBitmap;

	private String path;

	private boolean mask;

	private String png_path;
	private List<TextureFeature> textureList;
	private String _effectName;
	private String _effectID;
	private int _type;
	private int _loop;
	private String _music;
	/**
	 * Keyed by full frame path and shared by all instances; nothing in this class removes entries,
	 * and release leaves it untouched.
	 */
	private static Map<String, Bitmap> bitmapCache = new TreeMap<String, Bitmap>();

	public boolean loadEffect(String path, boolean isMask){
		this.path = path;
		mask = isMask;
		if(isMask){
			return initMask(path);
		}else{
			return initEffect(path);
		}
	}

	private boolean initMask(String path){
		// The directory is not read here, so mask loading always reports success.
		png_path = "image.png";
		return true;
	}

	private boolean initEffect(String path){
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;

		String str_effect = "";
		String strLine = "";
		textureList = new ArrayList<TextureFeature>();

		try {
			// Line breaks are dropped while concatenating, which JSON tolerates between tokens.
			inputStreamReader = new InputStreamReader(new FileInputStream(path + File.separator + "config"));
			reader = new BufferedReader(inputStreamReader);
			while ((strLine = reader.readLine()) != null) {
				str_effect += strLine;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
			} catch (IOException e2) {
			}
		}

		return parseJson(str_effect);
	}

	/**
	 * The first five fields are read by position with their names ignored: two strings, two ints,
	 * then a string; for example, {"a":"n","b":"id","c":1,"d":0,"e":"m","texture":[...]} loads
	 * fine.
	 */
	private boolean parseJson(String str_json) {

		StringReader stringReader = new StringReader(str_json);
		JsonReader reader = new JsonReader(stringReader);

		try {

			reader.beginObject();
			reader.nextName();
			_effectName = reader.nextString();
			reader.nextName();
			_effectID = reader.nextString();
			reader.nextName();
			_type = reader.nextInt();
			reader.nextName();
			_loop = reader.nextInt();
			reader.nextName();
			_music = reader.nextString();

			// The sixth field must be named texture, otherwise the parse returns false.
			String name = reader.nextName();
			if(name.equals("texture")){
				reader.beginArray();
				while (reader.hasNext()) {
					TextureFeature texture = new TextureFeature();

					reader.beginObject();
					while(reader.hasNext()){
						// An unknown key returns false at once, leaving textureList with the
						// textures added so far.
						switch(reader.nextName()){
						case "anchor_offset_x": texture._x = reader.nextInt(); break;
							case "anchor_offset_y": texture._y = reader.nextInt(); break;
						case "asize_offset_x": texture._w = reader.nextInt(); break;
							case "asize_offset_y": texture._h = reader.nextInt(); break;
						case "mid_Type": texture._midType = reader.nextInt(); break;
						case "radius_Type": texture._radiusType = reader.nextInt(); break;
						case "mradius": texture._radius = reader.nextInt(); break;
						case "scale_Type": texture._scaleType = reader.nextInt(); break;
						// JsonReader.nextString also returns a JSON number as text, so scale_ratio
						// may be written as 1.5 or "1.5"; a non-numeric string throws
						// NumberFormatException, which the IOException handler does not catch.
						case "scale_ratio": texture._scaleRatio = Float.parseFloat(reader.nextString()); break;
						case "mfaceCount": texture._faceCount = reader.nextInt(); break;
						case "mid_x": texture._midX = Float.parseFloat(reader.nextString()); break;
						case "mid_y": texture._midY = Float.parseFloat(reader.nextString()); break;
						case "mframeCount": texture._frameCount = reader.nextInt(); break;
						case "imageName": texture._folderName = reader.nextString(); break;
						default: return false;
						}
					}
					reader.endObject();

					textureList.add(texture);
				}
				reader.endArray();

				// The texture array must be the last field, since the object is expected to close
				// right after it.
				reader.endObject();
				reader.close();
				return true;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// a config without a "texture" entry is rejected
		return false;
	}

	public boolean isMask(){
		return mask;
	}

	/**
	 * The mask bitmap is created with the first call's size and reused afterwards, so later calls
	 * with another width or height still pass that first bitmap.
	 */
	public Bitmap getTextureBitmap(PointF[] fpts, int width, int height, boolean is95){

		if(maskBitmap == null) {
			maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		return QhFaceApi.qhGetFaceMaskBitmap(getPngPath(), getPointPath(is95), fpts, width, height, maskBitmap);
	}

	private String getPngPath(){
		return path + File.separator + png_path;
	}

	private String getPointPath(boolean is95){
		// is95 selects the point95 file instead of point.
		return is95 ? path + File.separator + "point95" : path + File.separator + "point";
	}

	public int getTextureBitmapCount(){
		// In texture mode, every index passed to the getters below must lie between 0 and this
		// count minus one.
		return !isMask() ? textureList.size() : 0;
	}

	public int getTextureX(int index){
		return !isMask() ? textureList.get(index)._x : 0;
	}

	public int getTextureY(int index){
		return !isMask() ? textureList.get(index)._y : 0;
	}

	public int getTextureWidth(int index){
		return !isMask() ? textureList.get(index)._w : 0;
	}

	public int getTextureHeight(int index){
		return !isMask() ? textureList.get(index)._h : 0;
	}

	public int getTextureRadiusType(int index){
		return !isMask() ? textureList.get(index)._radiusType : 0;
	}

	public int getTextureRadius(int index){
		return !isMask() ? textureList.get(index)._radius : 0;
	}

	public int getTextureMidType(int index){
		return !isMask() ? textureList.get(index)._midType : 0;
	}

	public int getTextureScaleType(int index){
		return !isMask() ? textureList.get(index)._scaleType : 0;
	}

	public float getTextureScaleRation(int index){
		return !isMask() ? textureList.get(index)._scaleRatio : 0;
	}

	public float getTextureMidX(int index){
		return !isMask() ? textureList.get(index)._midX : 0;
	}

	public float getTextureMidY(int index){
		return !isMask() ? textureList.get(index)._midY : 0;
	}

	/**
	 * Looks up the cache by full frame path first and falls back to decoding from disk; a null
	 * decode is not cached, so it is tried again on the next call.
	 */
	public Bitmap getTextureBitmap(int index, int frameIndex){
		Bitmap bitmapFromCache;
		if(!isMask()){
			String key = getPngPath(index, frameIndex);
			if(key == null){
				bitmapFromCache = null;
			}else if(bitmapCache.containsKey(key)){
				bitmapFromCache = getBitmapFromCache(key);
			}else{
				bitmapFromCache = getBitmapFromDisk(key);
				if(bitmapFromCache != null){
					bitmapCache.put(key, bitmapFromCache);
				}
			}
		}else{
			bitmapFromCache = null;
		}

		return bitmapFromCache;
	}

	private Bitmap getBitmapFromCache(String key) {
		return bitmapCache.get(key);
	}

	private Bitmap getBitmapFromDisk(String key) {
		InputStream is = null;
		try {
			is = new FileInputStream(key);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		Bitmap bm = null;
		// Catching Throwable makes an OutOfMemoryError during decoding yield null as well.
		try {
			bm = BitmapFactory.decodeStream(is);
		} catch (Throwable t) {
			bm = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bm;
	}

	private String getPngPath(int index, int frameIndex){
		String pngPath = null;
		String bitmapFolderName = getBitmapFolderName(index);
		if(!TextUtils.isEmpty(bitmapFolderName)){
			// With path /e, folder heart and frame 3, this gives /e/heart/heart3.png; a missing or
			// empty imageName gives null.
			pngPath = path + File.separator + bitmapFolderName + File.separator + bitmapFolderName + frameIndex + ".png";
		}
		return pngPath;
	}

	private String getBitmapFolderName(int index){
		return !isMask() ? textureList.get(index)._folderName : null;
	}

	public int getFrameCount(int index){
		return !isMask() ? textureList.get(index)._frameCount : 0;
	}

	/**
	 * Holds one texture entry from config; any key absent from that entry leaves its field at 0,
	 * 0.0 or null.
	 */
	private class TextureFeature{
		private int _x, _y, _w, _h;
		private int _midType;
		private int _radiusType;
		private int _radius;
		private int _scaleType;
		private float _scaleRatio;
		private float _midX;
		private float _midY;
		private int _faceCount;
		private int _frameCount;
		private String _folderName;
	}

	/**
	 * Texture getters must not be called after this in texture mode, because the list becomes
	 * null; the shared frame cache keeps its bitmaps.
	 */
	public void release() {
		if(textureList != null){
			textureList.clear();
			textureList = null;
		}
		if(maskBitmap != null){
			maskBitmap.recycle();
			maskBitmap = null;
		}
	}
}
