/*
 * Sends three system broadcasts to registered ChangeListener objects: connectivity change, screen
 * on and screen off. addListener puts each listener into a static HashSet and registers one static
 * BroadcastReceiver on the application context; the registered flag keeps it to a single
 * registration. On each broadcast the receiver calls notifyListeners. That method asks DeviceInfo
 * once for the network type and availability, then calls the matching callback on every listener.
 * All state is static and shared by every caller in the process.
 */
package com.qihoo.sdk.report.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Collection;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;

public class ConnectivityMonitor
{
    /**
     * Each callback receives network availability and type as they were read once for that
     * broadcast.
     */
    public static interface ChangeListener
        extends EventListener
    {
        void onConnectivityChanged(boolean networkAvailable, int type);
        void onScreenOn(boolean networkAvailable, int type);
        void onScreenOff(boolean networkAvailable, int type);
    }
    
    /**
     * Exceptions and the listed Errors are caught and printed, so a failure while handling one
     * broadcast does not escape onReceive.
     */
    private static BroadcastReceiver receiver = 
        new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                try
                {
                    String action = intent.getAction();
                    DeviceInfo.logDebug("BM",action);
                    // Any other action is ignored; the filter in registerReceiver admits only
                    // these three.
                    if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    	DeviceInfo.logDebug("BM", "网络状态已经改变");
                    	notifyListeners(context,action);
                    }
                    else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    	DeviceInfo.logDebug("BM", "屏幕已解锁");
                    	notifyListeners(context,action);
                    }
                    else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    	DeviceInfo.logDebug("BM", "已锁屏");
                    	notifyListeners(context,action);
                    }
                }catch(Exception e)
                {
                	e.printStackTrace();
                } catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (StackOverflowError e) {
					e.printStackTrace();
				} catch (InternalError e) {
					e.printStackTrace();
				}
            }
        };
    
    /**
     * Becomes true only after registration succeeds, so a failed attempt is retried on the next
     * addListener.
     */
    private static boolean registered = false;
    /**
     * Created lazily by addListener. The receiver is registered only after that, so
     * notifyListeners and registerReceiver find it non-null.
     */
    private static Collection listeners;
    
    /**
     * 
     * <p>
     * 	注册广播接收监听器
     * </p>
     * @param context
     */
    private static void registerReceiver(Context context)
    {
    	DeviceInfo.logDebug("BM","StartRegisterReceiver:"+registered +",listeners.size:"+listeners.size());
        if (!registered)
        {
        	try
        	{         	
	            IntentFilter filter = new IntentFilter();
	            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	            filter.addAction(Intent.ACTION_SCREEN_ON);
	            filter.addAction(Intent.ACTION_SCREEN_OFF);
	            // The application context is used so the registration is not tied to the lifetime
	            // of the caller's component.
	            context.getApplicationContext().registerReceiver(receiver, filter);
	            registered = true;
        	}
        	catch(OutOfMemoryError OE)
        	{
			} catch (StackOverflowError e) {
			}
        	catch(Exception XE)
        	{
        		XE.printStackTrace();
        	}
        }
        DeviceInfo.logDebug("BM","EndRegisterReceiver:"+registered +",listeners.size:"+listeners.size());
    }
    
    /**
     * 加载网络监听器
     * @param context
     * @param listener
     */
    public static void addListener(Context context,ChangeListener listener)
    {
    	if(listeners==null)
    	{
    		listeners = new HashSet();
    	}
    	// A HashSet ignores a listener that is already present, by equals.
    	listeners.add(listener);
    	registerReceiver(context);
    }
    /**
     * 通知监听器
     * @param context
     */
    private static void notifyListeners(Context context,String action)
    {
    	try
    	{
	        // Read once before the loop, so every listener sees the same values for a given
	        // broadcast.
	        int type = DeviceInfo.getNetworkType(context);
	        boolean serviceAvailable = DeviceInfo.isNetworkAvailable(context);
	        // A listener must not call addListener from its callback: changing the set during this
	        // iteration throws, the exception is logged below, and the remaining listeners are
	        // skipped.
	        for (Iterator iterator = listeners.iterator(); iterator
	                .hasNext();)
	        {
	            ChangeListener listener = (ChangeListener) iterator.next();
	            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
	            	listener.onConnectivityChanged(serviceAvailable, type);
	            }
	            else if (action.equals(Intent.ACTION_SCREEN_ON)) {
	            	listener.onScreenOn(serviceAvailable, type);
	            }
	            else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
	            	listener.onScreenOff(serviceAvailable, type);
	            }
	        }
    	} catch (Exception e) {
    		// Any exception, whether from DeviceInfo or a listener, stops notification for this
    		// broadcast and is only logged.
    		DeviceInfo.logError("BM", "",e);
    	}
    }
}
