/*
 * Java front end to a native publishing library. The static block loads the native libraries and
 * registers one shared callback, and each instance drives one native session through its
 * sessionID. initPublish must succeed before createPublishSesion, which records the new id in the
 * shared sessionList. setPublishCallBack then maps that id to a listener in callBackList, and the
 * shared callback routes native events to it by session id. freePublishSesion drops the id from
 * both tables, while unInitPublish shuts down the library and clears both.
 */
package com.qihoo.livecloud.recorder;

import android.text.TextUtils;

import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.tools.SDKUtils;

import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Vector;

public class Publish {
	private static final String TAG = "Publish";
	/**
	 * True only after init() returned 0; reset by unInitPublish.
	 */
	private static boolean bInit = false;	

	/**
	 * Session ids are stored as strings and shared by all instances.
	 */
	private static Vector<String> sessionList = null;	
	private static Hashtable<String,  RecorderCallBack> callBackList = null;
	/**
	 * Native events arrive here and go to the listener registered for their session id; events for
	 * ids with no listener are dropped.
	 */
	private static RecorderCallBack callBack = new RecorderCallBack() {
		
		@Override
		public void snCallback(int sessionId, String sn) {
			if(callBackList!=null){
				RecorderCallBack call =	callBackList.get(String.valueOf(sessionId));
				if(call!=null){
					call.snCallback(sessionId, sn);
				}				
			}		
		}
		
		@Override
		public void scheduleCallback(int sessionId, int proto, String sn, String appKey, String mainAddr) {


		}
		
		@Override
		public void recorderState(int sessionId, int event, int param,
				String info) {
			if(callBackList!=null){
				RecorderCallBack call =	callBackList.get(String.valueOf(sessionId));
				if(call!=null){
					call.recorderState(sessionId, event, param, info);
				}				
			}			
		}

		@Override
		public void onEncodedMessage(int sessionId, int event, ByteBuffer info, int len,long pts) {
			if(callBackList!=null){
				RecorderCallBack call =	callBackList.get(String.valueOf(sessionId));
				if(call!=null){
					call.onEncodedMessage(sessionId, event, info, len,pts);
				}				
			}
		}
	};
	
	/**
	 * Stays -1 until a session is created, and freePublishSesion does not reset it.
	 */
	private int sessionID = -1;

	static {
		SDKUtils.loadLibrary("openh264");
		SDKUtils.loadLibrary("transcore");
		SDKUtils.loadLibrary("viewer");
		SDKUtils.loadLibrary("publisher");
		// Runs after the libraries load, since setCallBack is native.
		setCallBack(callBack);
	}

	public int setAutoAdjust(boolean open){
		return setAutoadjust(sessionID, open);
	}
	
	public int getAdjustBitrate(){
		return getAdjustBitrate(sessionID);
	}	
	
	public int setPublishCallBack(RecorderCallBack callBack){
		// Returns 0 when there is no session. A null callback is skipped but still returns 1, and
		// a second call replaces the earlier listener.
		if(sessionID == -1){
			return 0;
		}
		if(callBackList==null){
			callBackList = new Hashtable<String, RecorderCallBack>();
		}
		if(callBack!=null){
			callBackList.put(String.valueOf(sessionID), callBack);			
		}
		return 1;		
	}
	
	public static int initPublish() {
		int ret = -1;
		// A repeat call while initialized returns -1 without calling init; after a failure bInit
		// stays false, so the next call tries again.
		if(!bInit){
			ret =init();
			bInit = ret == 0;
		}		
		return ret;		
	}

	public static int unInitPublish(){
		int ret = -1;
		if(bInit){
			ret = uninit();
			bInit = false;
		}

		// Tables are cleared even when the library was never initialized.
		if (null != sessionList) {
			sessionList.clear();
			sessionList = null;
		}

		if (null != callBackList) {
			callBackList.clear();
			callBackList = null;
		}
		return ret;
	}

	/**
	 * judge whether the session has been created
	 * @param sessionID
	 * @return
	 */
	public static boolean isSessionCreate(int sessionID){
		if(sessionList!=null){
			String str = String.valueOf(sessionID);
			// Linear scan that skips empty entries.
			for(int i = 0;i<sessionList.size();++i){
				String tmp = sessionList.get(i);
				if(!TextUtils.isEmpty(tmp)&&str.equals(tmp)){
						return true;
				}
			}
		}					
		return false;
	}

	public int createPublishSesion(PublishSettings param){
		// Returns -2 when initPublish has not succeeded; a native result of -1 means no session,
		// and that id is not recorded.
		if(!bInit){
			return -2;
		}
		sessionID = createNewSession(param);
		if(sessionID!=-1){
			if(sessionList == null){
				sessionList = new Vector<String>();
			}
			sessionList.add(String.valueOf(sessionID));
		}
		return sessionID;
	}


	public int connect(){
		return  connect(sessionID);
	}

	public int resume(){
		return  resume(sessionID);
	}

	public int pause(){
		return  pause(sessionID);
	}

	public int freePublishSesion(int reason,boolean isChange){
		if(!bInit){
			return -2;
		}
		int ret = freeSession(sessionID,reason,isChange);
		// Only a -1 result leaves the tables untouched; any other result, including other error
		// codes, removes the id and its listener.
		if(ret!=-1){
			String id = String.valueOf(sessionID);
			if(sessionList!=null){
				sessionList.remove(id);
			}
			if(callBackList!=null){
				callBackList.remove(id);
			}
		}	
		return ret;		
	}
	
	public int setWaterMarkState(boolean state){
		return setWaterMarkState(sessionID, state);
	}
	
	public int addWaterMark(byte[] src,byte[] watermark,int x,int y,int w,int h){
		// Lengths are taken from the arrays, so both must be non-null.
		return addWaterMark(sessionID, src,src.length,watermark, watermark.length, x, y, w, h);
	}
	
	public int removeAllWaterMark(){
		return removeAllWaterMark(sessionID);
	}
	
	public int encode(byte []inData, int inLen, int type, long timestamp) {
		return encode(sessionID, inData, inLen, type, timestamp);
	}

	public int getMediaTransportInfo(MediaTransportInfo info){
		return getMediaTransportInfo(sessionID, info);
	}

	public int getSessionID() {
		return sessionID;
	}

	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}

	public static void turnARGB2I420(byte[] bytes,int[] argb, int width, int height)
	{
		argb2i420(bytes, argb, width, height);
	}

	public void startRecordAAC(Object buffer, int offset, long presentationTimeUs){
		if (sessionID != -1) {
			// Forwarded only for a non-null buffer and a nonzero offset.
			if (buffer != null && offset != 0) {
				startEncodedCallback(sessionID, buffer, offset, presentationTimeUs);
			}
		}
	}

	public void stopRecordAAC() {
		if (sessionID != -1) {
			stopEncodedCallback(sessionID);
		}
	}

	public void forceReconnect(String isp_addr, String isp_addrex, short isp_port) {
		if (-1 != sessionID) {
			forcereconnect(sessionID, isp_addr, isp_addrex, isp_port);
		}
	}

	public void respawn( String sn, int sn_len) {
		if (-1 != sessionID) {
			respawn(sessionID, sn, sn_len);
		}
	}

	//是否立即发送
	public void sendUserData(byte[] data, int length, boolean islast){
		if (-1 != sessionID) {
			userdata(sessionID, data, length, islast);
		}
	}

	//获取推流状态
	public int getLivePushStatus(){
		// Returns -2 when there is no session.
		if (-1 == sessionID) {
			return -2;
		}
		return getlivepushstatus(sessionID);
	}


	private static native int init();
	
	private static native int uninit();
	
	private static native int setCallBack(RecorderCallBack callback);
	
	private static native int createNewSession(PublishSettings param);
	
	private static native int setWaterMarkState(int id,boolean state);
	
	private static native int addWaterMark(int id,byte[] src,int srcLen,byte[] watermark,int watermarkLen,int x,int y,int w,int h);
	
	private static native int removeAllWaterMark(int id);
	
	private static native int getAdjustBitrate(int id);
	
	private static native int setAutoadjust(int id,boolean state);
	
	private static native  int freeSession(int id,int reason,boolean isChange);

	private static native int connect(int id);

	private static native int resume(int id);

	private static native int pause(int id);

	private static native int getMediaTransportInfo(int id, MediaTransportInfo info);
	
	private static native void argb2i420(byte[] input, int[] argb, int w, int h);

	private static native void startEncodedCallback(int id, Object bytebuffer, int offset, long presentationTimeUs);

	private static native void stopEncodedCallback(int id);

	private static native void forcereconnect(int id, String isp_addr, String isp_addrex, short isp_port);

	private static native void respawn(int id, String sn, int sn_len);

	private static native int encode(int id, byte[] inData, int inLen, int type, long timestamp);

	private static native void userdata(int id, byte[] data, int length, boolean islast);

	//获取推流状态
	private static native int getlivepushstatus(int id);

	private static native String getSn(int id);

	public static native void NV21TurnAbgr(byte[] bytes, int[] argb,int width, int height);

	public static native int setMediaSetting(int id, MediaSettings param);

}
