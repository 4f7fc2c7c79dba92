/*
 * Runs a small Activity that Unity code starts to get a square-cropped picture from the camera or
 * the gallery, then hands back as JPEG bytes. ScreenTakePhoto or ScreenTakeCamera calls Open,
 * which clears cutPhoto and starts this activity with width, height and mtype extras. onCreate
 * then launches the camera, which writes temp.jpg to external storage, or the image picker. Each
 * result returns to onActivityResult, which sends the image to the system crop action through
 * startPhotoZoom. The crop result stores the Bitmap in the static cutPhoto and sends
 * ImageScreenShot to GameMain, after which Unity calls GetPhoto for the bytes. Because cutPhoto is
 * static and reset by each Open, only one request at a time gets a correct answer.
 */
package com.qihoo.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ScreenShot extends Activity {

	/* 用来标识请求照相功能的activity */
	public static final  int PHOTOHRAPH = 1;     
	 /* 用来标识请求裁剪图片后的activity */
	 public static final int PHOTORESOULT = 3;
	     
     /**
      * The gallery pick uses this request code. The three codes 1, 2 and 3 are distinct so
      * onActivityResult can tell camera, pick and crop results apart.
      */
     public static final int PHOTOZOOM    = 2; 
     
	 public static final String IMAGE_UNSPECIFIED = "image/*";



	 /**
	  * NONE and CAMERATYPE share the value 0.
	  */
	 public static final int NONE                  = 0;
	 public static final int CAMERATYPE            = 0;
	 public static final int PHOTOTYPRE            = 1;
	 public static final String FILE_NAME    = "image.png";	

	 
	 /**
	  * These defaults of 128 are replaced by the width and height extras in onCreate and become
	  * the crop output size.
	  */
	 int img_Width  = 128;
	 int img_Height =128;
	 
	 
	 
	 
	 
	 //step1: Unity调用
	 public static void ScreenTakePhoto(Context context,int iw,int ih)
	 {
	    // PHOTOTYPRE leads onCreate to open the gallery picker.
	    Open(context,iw,ih,PHOTOTYPRE);	 
	 }	 
	 //step1: Unity调用	 
	 public static void ScreenTakeCamera(Context context,int iw,int ih)
	 {
	    // CAMERATYPE leads onCreate to open the camera.
	    Open(context,iw,ih,CAMERATYPE);
	 }
	 
	 //step2: Open
	 public static  void Open(Context context,int iWidth, int iHeight,int mtype)
	 {
		 //先清空到
	     cutPhoto = null;
		 
         // cutPhoto was cleared just above, so a GetPhoto after a cancelled or failed request
         // returns an empty array, not the previous picture.
         Intent mIntent =new Intent(context, ScreenShot.class);
	  	 mIntent.putExtra( "width",   iWidth );
	  	 mIntent.putExtra( "height",  iHeight );
	  	 mIntent.putExtra( "mtype",   mtype );
	     context.startActivity(mIntent);
	 }
	 
	 //step3: Unity 调用 返回图片byte[] arr
	 public static byte[] GetPhoto()
	 {
		  // The method starts with an empty array, not null, so Unity always receives an array,
		  // even when there is no picture.
		  byte[] arr = new byte[0];
		  if(ScreenShot.cutPhoto==null)
		  {
			Log.w("unity", "ScreenShot image cutPhoto==null");			
		  } 
		  else
		  {
			  arr = Bitmap2Bytes(ScreenShot.cutPhoto);
			  if(arr==null)
			  { arr = new byte[0];
				Log.w("unity", "ScreenShot image byte[]==null");			
			  }
		  }		  
		  return arr; 
	 }
	 
         /**
          * Shared state: written by the activity when a crop returns, read by GetPhoto, and reset
          * by Open.
          */
         static Bitmap cutPhoto = null;
	 
	 
	 
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);     
 
        try{  
        	
            // With no extras the type falls back to PHOTOTYPRE, which opens the gallery, and the
            // size falls back to 128 by 128.
            int type = this.getIntent().getIntExtra("mtype", PHOTOTYPRE);
            this.img_Width = this.getIntent().getIntExtra("width", 128);
            this.img_Height = this.getIntent().getIntExtra("height", 128);            
            
            Log.w("unity", "ScreenShot type="+type);
            if(savedInstanceState!=null)
            {
                // recreated: the camera or gallery opened before still answers here
            }
            else if(type==CAMERATYPE)
            {
                Intent intentCame = new    Intent("android.media.action.IMAGE_CAPTURE");                
                // The camera writes the full image to temp.jpg; the PHOTOHRAPH branch of
                // onActivityResult reads the same path back.
                intentCame.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));  
                
                
                 this.startActivityForResult(intentCame, PHOTOHRAPH);  
                 
                 Log.w("unity", "ScreenShot 打开相机");  
            }
            else
            {
               // ACTION_PICK over external image content returns the chosen image's URI in the
               // result Intent's data.
               Intent intentPh  =new Intent(Intent.ACTION_PICK, null);  
               intentPh.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);      
               this.startActivityForResult(intentPh, PHOTOZOOM);  
               
               Log.w("unity", "ScreenShot 打开相册");  
               
            }
            
            
            
            
        }catch(Exception XE)
        {
        	// Any exception while launching the camera or picker ends the request through
        	// ErrorClose.
        	ErrorClose();
        }       
    }  
    
    void ErrorClose()
    {
    	// Unity waits for ImageScreenShot: it is told here too, and GetPhoto gives it no picture
    	UnityPlayer.UnitySendMessage("GameMain", "ImageScreenShot", "");
    	this.finish();
    }
    
  
  
    /**
     * Compresses to JPEG at quality 100. Any exception, including a null bitmap, yields an empty
     * array, so the result is never null.
     */
    static byte[] Bitmap2Bytes(Bitmap bm)  
    {  
    	
    	byte[] bs;
    	try
    	{
    		   ByteArrayOutputStream baos = new ByteArrayOutputStream();  
                   bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                   bs = baos.toByteArray();    		
    	}
    	catch(Exception XE)
    	{
    		bs = new byte[0];
    	}	
    	return bs;      
    }  
 

        
    

    /**
     * Every step after onCreate resumes here with its own request code. The camera path runs
     * PHOTOHRAPH, then crop, then PHOTORESOULT; the gallery path runs PHOTOZOOM, then crop, then
     * PHOTORESOULT.
     */
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data){  
    	
    	 Log.w("unity", "onActivityResult resultCode="+resultCode);
    	
        try{    	
        	
 	      
        	//用户取消拍照
		    if(resultCode==Activity.RESULT_CANCELED)
		    {
		    	// A cancel at any step finishes the activity without sending ImageScreenShot, and
		    	// cutPhoto stays null.
		    	this.finish();
		    	Log.w("unity", "ScreenShot onActivityResult null"); 
		    	return;		    	
		    }        

        	
            if(requestCode==PHOTOHRAPH)
        	{  
            	Log.w("unity", "onActivityResult PHOTOHRAPH");  
                //设置文件保存路径这里放在跟目录下  
        		File picture = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        		startPhotoZoom(Uri.fromFile(picture));  
        	}
        	if(requestCode==PHOTOZOOM)
            {
               // A pick result without data starts no crop.
               if(data!=null)
               {
                 startPhotoZoom(data.getData());
               }
            }  
              
            //上面两种类型裁剪完成后是同样的
           if(requestCode==PHOTORESOULT)
              {
        	
        	      {		  
        		     Log.w("unity", "ScreenShot 剪切完成"); 
        		     // The crop was asked for return-data, so the cropped Bitmap comes back in the
        		     // "data" extra, not as a file.
        		     Bundle extras = data.getExtras();  
                         if(extras != null)  
                         {  
                             ScreenShot.cutPhoto = extras.getParcelable("data");  
                         }
                       // The message is sent even when extras are null; GetPhoto then returns an
                       // empty array.
                       UnityPlayer.UnitySendMessage("GameMain", "ImageScreenShot", "");
                       Log.w("unity", "ScreenShot 通知unity");  
                       
       				   this.finish();     		  
        	      }
              }  
        }
        catch(Exception XE)
       {
       	   this.ErrorClose();
       }         
        // Runs after every handled branch, including after finish() and ErrorClose.
        super.onActivityResult(requestCode, resultCode, data);    
    } 
    
    public void startPhotoZoom(Uri uri)  
    {  
      try
      {
        Intent intent = new Intent("com.android.camera.action.CROP");  
        // aspectX and aspectY of 1 ask for a square crop. outputX and outputY come from img_Width
        // and img_Height, 128 by 128 by default.
        intent.setDataAndType(uri, "image/*");  
        //设置裁剪  
        intent.putExtra("crop", "true");  
        //aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        //outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputX", this.img_Width);  
        intent.putExtra("outputY", this.img_Height);  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, PHOTORESOULT);  
        Log.w("unity", "ScreenShot 打开剪切");  
      }
      catch(Exception XE)
      {
    	  this.ErrorClose();
      }
    }  
    

   @Override 
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       return super.onKeyDown(keyCode, event);

   }    
    
    
    
    
}
