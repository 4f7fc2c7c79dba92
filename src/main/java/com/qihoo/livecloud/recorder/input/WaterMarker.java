/*
 * Overlays an alpha bitmap onto NV21 video frames. enableWaterMark checks the bitmap, rotates it
 * to the frame's rotation and places it in frame coordinates. It then converts it into an NV21
 * image plus a separate alpha plane, and addWaterMark blends those into each frame in place. All
 * state is static, so every instance shares one watermark. setMediaSetting must run before
 * enableWaterMark for the rotation and frame size to apply; otherwise 90 degrees and 1280x720 are
 * used.
 */
package com.qihoo.livecloud.recorder.input;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.tools.Logger;

public class WaterMarker {
	private static final String TAG = "WaterMark";
	static int _x = 0;
	static int _y = 0;
	static int _w = 0;
	static int _h = 0;
	static float _alpha = 0;
	static boolean _doWatermark = false;
	static byte[] _nv21Array;
	static byte[] _alphaArray;
	static int _rotate = 90;
	static int _bgw = 1280;
	static int _bgh = 720;

	@Deprecated
	public void setMediaSetting(MediaSettings mediaSetting) {
		_rotate = mediaSetting.getRotate();
		_bgw = mediaSetting.getSourceWidth();		
		_bgh = mediaSetting.getSourceHeight();
	}
	
	@Deprecated
	public void enableWaterMark(boolean enable, Bitmap bm, int left, int top,
			float alpha) {
		// Cleared up front so every early return, including an out-of-memory one, leaves blending
		// off while the previous arrays stay allocated.
		_doWatermark = false;
		if (!enable) {
			_doWatermark = false;
			return;
		} else if (!bm.hasAlpha()) {
			_doWatermark = false;
			return;
		} else if (!(bm.getWidth() % 2 == 0 && bm.getHeight() % 2 == 0)) {
			_doWatermark = false;
			return;
		}

		Bitmap m_bm = bm;

		switch (_rotate) {
		case 0:
			_w = m_bm.getWidth();
			_h = m_bm.getHeight();
			_x = left;
			_y = top;
			// The right and bottom tests are strict: with _bgw 1280 and _w 100, an _x of 1180
			// gives 1280, which fails, so the mark must end at least one pixel inside the frame.
			if (!(_x + _w < _bgw && _y + _h < _bgh && _x >= 0 && _y >= 0)) {
				_doWatermark = false;
				if (Logger.LOG_ENABLE) {
					Logger.e(
							TAG,
							"enableWaterMark _x:" + _x + "_w:" + _w + "_y:"
									+ _y + "_h:" + _h + "_bgw:" + _bgw
									+ "_bgh:" + _bgh);
				}
				return;
			}
			break;
		case 90:
			Matrix m90 = new Matrix();
			m90.setRotate(270, (float) m_bm.getWidth() / 2,
					(float) m_bm.getHeight() / 2);
			try {
				m_bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), m90, true);
			} catch (OutOfMemoryError e) {
				return;
			}
			_w = m_bm.getWidth();
			_h = m_bm.getHeight();
			_x = top;
			// The mark is rotated 270 degrees, so top becomes the frame x and left is measured up
			// from the bottom: _bgh 720, left 20 and _h 50 give _y 650.
			_y = _bgh - left - _h;
			if (!(_x + _w < _bgw && _y + _h < _bgh && _x >= 0 && _y >= 0)) {
				_doWatermark = false;
				if (Logger.LOG_ENABLE) {
					Logger.e(
							TAG,
							"enableWaterMark _x:" + _x + "_w:" + _w + "_y:"
									+ _y + "_h:" + _h + "_bgw:" + _bgw
									+ "_bgh:" + _bgh);
				}
				return;
			}
			break;
		case 180:
			Matrix m180 = new Matrix();
			m180.setRotate(180, (float) m_bm.getWidth() / 2,
					(float) m_bm.getHeight() / 2);
			try {
				m_bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), m180, true);
			} catch (OutOfMemoryError e) {
				return;
			}
			_w = m_bm.getWidth();
			_h = m_bm.getHeight();
			// Both offsets are measured from the far edges because the mark is turned upside down.
			_x = _bgw - left - _w;
			_y = _bgh - top - _h;
			if (!(_x + _w < _bgw && _y + _h < _bgh && _x >= 0 && _y >= 0)) {
				_doWatermark = false;
				if (Logger.LOG_ENABLE) {
					Logger.e(
							TAG,
							"enableWaterMark _x:" + _x + "_w:" + _w + "_y:"
									+ _y + "_h:" + _h + "_bgw:" + _bgw
									+ "_bgh:" + _bgh);
				}
				return;
			}
			break;
		case 270:
			Matrix m270 = new Matrix();
			m270.setRotate(90, (float) m_bm.getWidth() / 2,
					(float) m_bm.getHeight() / 2);
			try {
				m_bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), m270, true);
			} catch (OutOfMemoryError e) {
				return;
			}
			_w = m_bm.getWidth();
			_h = m_bm.getHeight();
			// Mirror of the 90-degree case: left becomes y, and top is measured back from the
			// right edge.
			_x = _bgw - top - _w;
			_y = left;
			if (!(_x + _w < _bgw && _y + _h < _bgh && _x >= 0 && _y >= 0)) {
				_doWatermark = false;
				if (Logger.LOG_ENABLE) {
					Logger.e(
							TAG,
							"enableWaterMark _x:" + _x + "_w:" + _w + "_y:"
									+ _y + "_h:" + _h + "_bgw:" + _bgw
									+ "_bgh:" + _bgh);
				}
				return;
			}
			break;
		default:
			_doWatermark = false;
			return;
		}
		_doWatermark = true;
		_alpha = alpha;
		getNV21fromBitmap(_w, _h, m_bm);
		// Only the rotated copy is recycled; at rotation 0, m_bm is the caller's bitmap and stays
		// usable.
		if (m_bm != bm) {
			m_bm.recycle();
		}
	}

	@Deprecated
	public static void addWaterMark(byte[] bg_nv21, int bgw, int bgh) {
		if (_doWatermark) {
			int left_x = _x;
			int top_y = _y;
			int fg_w = _w;
			int fg_h = _h;
			byte[] fg_nv21_buffer = _nv21Array;
			byte[] fg_nv21_buffer_alpha = _alphaArray;
			int index = 0, a = 0xff, index_alpha = 0;
			int fg_width = fg_w, fg_height = fg_h;
			int bg_height = bgh;
			int dest_start = top_y * bgw + left_x;
			int dst_w_fg = fg_width * fg_height;
			// Start of the frame's VU plane after bgw*bgh luma bytes, moved down top_y/2 rows and
			// across left_x rounded to even so each V,U pair stays intact. With bgw 1280, bgh 720,
			// top_y 101 and left_x 33 this is 921600 + 64000 + 32.
			int dst_w_bg = bgw * bg_height + top_y/2 * bgw + left_x / 2 * 2;
			// blend the Y plane
			for (int h = 0; h < fg_height; ++h) {
		        for (int w = 0; w < fg_width; ++w) {
		        	int y1 = fg_nv21_buffer[index] & 0xff;
		        	y1 = y1 - 16;
		        	int y2 = fg_nv21_buffer_alpha[index] & 0xff;
		        	int y3 = bg_nv21[h * bgw + w + dest_start] & 0xff;
		        	y3 = y3 - 16;
		        	int y4 = (a - (fg_nv21_buffer_alpha[index] & 0xff));
		        	// Blends in 16-offset luma: fg 235 over bg 16 at alpha 255 gives (255*219>>8)
		        	// + 0 + 16 = 234.
		        	int res = (y2 * y1 >> 8) + (y3 * y4 >> 8) + 16;
		        	int dst_index = (h * bgw + w + dest_start);
		        	if (res < 0) {
		                res = 0;
		            } else {
		                if (res > 255) {
		                    res = 255;
		                }
		            }
		        	bg_nv21[dst_index] = (byte) res;
		        	index++;
		        }
			}
			index = index_alpha = 0;
			// blend the interleaved VU plane
		    for (int h = 0; h < fg_height / 2; ++h) {
		        for (int w = 0; w < fg_width; ++w) {
		        	int uv1 = fg_nv21_buffer[dst_w_fg + index] & 0xff;
		        	// index keeps counting across rows and index_alpha adds fg_w per row, so
		        	// chroma row h reads alpha row 2h at column w.
		        	int uv2 = fg_nv21_buffer_alpha[index + index_alpha] & 0xff;
		        	int uv3 = bg_nv21[h * bgw + w + dst_w_bg] & 0xff;
		        	int res = (uv3 * (a - uv2) + uv2 * uv1) >>> 8;
		        	int dst_index = h * bgw + w + dst_w_bg;
		        	if (res < 0) {
		                res = 0;
		            } else {
		                if (res > 255) {
		                    res = 255;
		                }
		            }
		        	bg_nv21[dst_index] = (byte) res;
		        	index++;
		        }
		        index_alpha += fg_w;
			}
		}
	}

	@Deprecated
	void getNV21fromBitmap(int inputWidth, int inputHeight, Bitmap scaled) {
		int[] argb = new int[inputWidth * inputHeight];

		scaled.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
		// Fresh arrays on each call: w*h luma plus w*h/2 interleaved VU, so a 100x50 mark takes
		// 7500 bytes and its alpha plane 5000.
		_nv21Array = new byte[inputWidth * inputHeight * 3 / 2];
		_alphaArray = new byte[inputWidth * inputHeight];

		transformARGB2NV21(_nv21Array, _alphaArray, argb, inputWidth,
				inputHeight);
	}

	public static void transformARGB2NV21(byte[] outNV21, byte[] outAlpha,
			int[] inARGB, int width, int height) {
		for (int i = width * height, j = 0, yPos = 0, uvPos = i, l = 0, alpha = 0; j < height; j++) {
			for (int k = 0; k < width; k++, yPos++, l++) {

				alpha = (inARGB[l] >> 24) & 0xff;

				int R = (inARGB[l] >> 16) & 0xff;
				int G = (inARGB[l] >> 8) & 0xff;
				int B = inARGB[l] & 0xff;

				// Integer BT.601 studio-range weights. Y uses an unsigned shift because its sum is
				// never negative, while U and V use a signed shift because theirs can be.
				int Y = ((66 * R + 129 * G + 25 * B + 128) >>> 8) + 16;

				int U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
				int V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

				if (Y < 0) {
		        	Y = 0;
				} else if (Y > 255) {
					Y = 255;
				}
				outNV21[yPos] = (byte) Y;

				// One V,U pair is written per 2x2 block, V first as NV21 orders them, taken from
				// the block's top-left pixel.
				if (j % 2 == 0 && l % 2 == 0) {

					if (V < 0) {
		        		V = 0;
					} else if (V > 255) {
						V = 255;
					}
					outNV21[uvPos] = (byte) V;

					if (U < 0) {
			        	U = 0;
					} else if (U > 255) {
						U = 255;
					}
					outNV21[uvPos + 1] = (byte) U;

					uvPos += 2;
				}

				outAlpha[j * width + k] = (byte) alpha;
			}
		}
	}
}
