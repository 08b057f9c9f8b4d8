/*
 * Singleton that drives both the device's hotspot and its Wi-Fi client side. For the hotspot,
 * enable and disableAp go through startApSwitch, which first turns Wi-Fi off with
 * WifiDisablePoller when it is on. That poller's message 0 reaches WifiStateHandler, which starts
 * WifiConnectPoller to bring the hotspot up or ApStatePoller to take it down. The pollers read and
 * re-post through package fields here: ssid, password, mCallback, mApConfig, the task references
 * and the two handlers. On the client side, scanWifi must run before connectWifi, and the IP
 * helpers also publish their result in CoreConstants.emptyString.
 */
package com.tj.feige.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.tj.feige.app.AppConfig;
import com.tj.feige.app.core.CoreConstants;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 使用WifiManager开关AccessPoint热点
 */
public class WifiApManager {

	/**
	 * Defaults used until loadApStates replaces them with WifiManager's WIFI_AP_STATE_* values;
	 * all the pollers compare against these static fields.
	 */
	public static int apStateDisabling = 0;
	public static int apStateDisabled = 1;
	public static int apStateEnabling = 2;
	public static int apStateEnabled = 3;
	public static int apStateFailed = 4;

	private static WifiApManager sInstance = null;
	/**
	 * Shared callback that ApStatePoller and WifiConnectPoller report to; enable sets it and
	 * startApSwitch may replace it.
	 */
	WifiStateCallback mCallback = null;

	WifiManager mWifiManager = null;
	/**
	 * Receives WifiDisablePoller's message 0, and also runs the pollers that are posted to it.
	 */
	Handler mRetryHandler = new WifiStateHandler(this);
	/**
	 * Created in initialize with new Handler(), so it is bound to the Looper of the thread that
	 * first calls getInstance, and re-posted pollers run on that thread.
	 */
	Handler mHandler = null;
	/**
	 * The connect, state-poll and Wi-Fi-off pollers re-post these fields rather than themselves,
	 * so replacing a field redirects the next tick.
	 */
	WifiConnectPoller mConnectTask = null;
	private Context mContext;	
	ApStatePoller mApPollTask = null;
	WifiDisablePoller mWifiDisableTask = null;
	String ssid;
	String password;
	/**
	 * Direction of the last startApSwitch call; WifiStateHandler reads it once Wi-Fi is off.
	 */
	boolean enableRequested;
	/**
	 * Hotspot config saved by getApConfig before switching on, and passed back when switching off.
	 */
	WifiConfiguration mApConfig;
	/**
	 * Filled only by scanWifi, and read by connectWifi.
	 */
	private List mConfiguredNetworks;
	private WifiMonitor mMonitor;
	/**
	 * Mobile-data state recorded by enable and reapplied by restoreMobileData.
	 */
	private boolean mMobileDataWasEnabled;
	
	public String getSsid() {
		return ssid;
	}

	public void startMonitor(){
		mMonitor.start();
	}
	
	public void stopMonitor(){
		mMonitor.stop();
	}
	
	/** 获取Wifi安全类型 */
	public int getSecurityType(ScanResult scanResult) {
		int type = 0;
		if (scanResult.capabilities.contains("WEP")) {
			type = 1;
		} else if (scanResult.capabilities.contains("PSK")) {
			type = 2;
		} else if (scanResult.capabilities.contains("EAP")) {
			type = 3;
		}
		return type;
	}
	/**
	 * The first call's Context is kept for the singleton's lifetime, and later calls ignore their
	 * argument.
	 */
	public static synchronized WifiApManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (WifiApManager.class) {
				sInstance = new WifiApManager(context);
			}
		}
		return sInstance;
	}

	private WifiApManager(Context context) {
		initialize(context);
	}

	private void initialize(final Context context) {
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		mHandler = new Handler();
		mContext = context;
		mMonitor = new WifiMonitor(context);
		// Must come after mWifiManager is set, since the state constants are read from it.
		loadApStates();
	}
	
	private void loadApStates() {
		try {
			// If one lookup throws, that value and the ones after it keep their previous values,
			// while the earlier ones are already replaced.
			apStateDisabling = (Integer) CommonUtils.getFieldValue(mWifiManager, "WIFI_AP_STATE_DISABLING", Integer.class);
			apStateDisabled = (Integer) CommonUtils.getFieldValue(mWifiManager, "WIFI_AP_STATE_DISABLED", Integer.class);
			apStateEnabling = (Integer) CommonUtils.getFieldValue(mWifiManager, "WIFI_AP_STATE_ENABLING", Integer.class);
			apStateEnabled = (Integer) CommonUtils.getFieldValue(mWifiManager, "WIFI_AP_STATE_ENABLED", Integer.class);
			apStateFailed = (Integer) CommonUtils.getFieldValue(mWifiManager, "WIFI_AP_STATE_FAILED", Integer.class);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the target SSID, password and callback first, because the pollers read them from this
	 * object. It passes a null callback to startApSwitch so that the callback just stored stays in
	 * place.
	 */
	public void enable(String ssid, String password, WifiStateCallback callback) {
		mCallback = callback;
		this.ssid = ssid;
		this.password = password;
		
		// Saved here so restoreMobileData can put mobile data back as it was before the hotspot
		// started.
		mMobileDataWasEnabled = isMobileDataEnabled();
		startApSwitch(true, null);
	}

	/**
	 * If the hotspot is on or coming up, it is first taken down with ApEnableStep as the callback,
	 * whose onApEnabled then calls ensureWifiEnabled; otherwise Wi-Fi is brought up directly.
	 */
	public void enableAp(WifiStateCallback callback) {
		if (isApActive()) {
			disableAp(new ApEnableStep(this, callback));
		} else {
			ensureWifiEnabled(callback);
		}
	}

	/**
	 * With Wi-Fi already on, the callback, if any, hears onWifiEnabled at once; otherwise
	 * WifiEnablePoller switches Wi-Fi on and reports.
	 */
	public void ensureWifiEnabled(WifiStateCallback callback) {
		if (!mWifiManager.isWifiEnabled()) {
			AppConfig.execute(new WifiEnablePoller(this, callback));
		} else {
			if (callback != null)
				callback.onWifiEnabled();
		}
	}

	public void disableAp(WifiStateCallback callback) {
		startApSwitch(false, callback);
	}

	public boolean isApActive() {
		int stateSDK = WifiApController.getApState(mWifiManager);
		return apStateEnabled == stateSDK || apStateEnabling == stateSDK;
	}

	/**
	 * Whenever Wi-Fi client mode is on, it is turned off first, and WifiStateHandler then picks
	 * the next task from enableRequested. With Wi-Fi already off, switching on starts the connect
	 * task directly, unless the hotspot is active and sForceWifiOff is false. In that case
	 * ApEnablePoller takes the hotspot down first and ApConnectStep then starts the connect task.
	 * Switching off starts the state poller.
	 */
	private void startApSwitch(boolean enable, WifiStateCallback callback) {
		enableRequested = enable;
		// A given callback replaces mCallback; a null one keeps the current callback, or installs
		// a no-op instance if there was none.
		if (mCallback == null) {
			mCallback = new NoOpWifiCallback();
		}
		if (callback != null) {
			mCallback = callback;
		}
		if (mWifiManager.isWifiEnabled()) {
			mWifiDisableTask = new WifiDisablePoller(this);
			AppConfig.execute(mWifiDisableTask);
		} else {
			if (enable) {
				if (sForceWifiOff || !isApActive()) {
					startConnectTask(ssid, password);
				} else {
					AppConfig.execute(new ApEnablePoller(this,
							new ApConnectStep(this)));
				}

			} else
				pollApState();
		}
	}

	/**
	 * The new poller is stored in its field before it runs, because it re-posts that field.
	 */
	final void startConnectTask(String ssid, String password) {
		mConnectTask = new WifiConnectPoller(this, ssid, password);
		AppConfig.execute(mConnectTask);
	}

	/**
	 * Stored before running for the same reason as the connect task.
	 */
	final void pollApState() {
		mApPollTask = new ApStatePoller(this);
		AppConfig.execute(mApPollTask);
	}

	/**
	 * When true, startApSwitch skips taking down an active hotspot before starting the connect
	 * task.
	 */
	public static boolean sForceWifiOff = false;

	public void scanWifi(){
		// 开始扫描wifi
		mWifiManager.startScan();
		// 获取配置好的wifi网络信息
		mConfiguredNetworks = mWifiManager.getConfiguredNetworks();
	}
	/** 获取扫描结果 */
	public List getScanResults() {
		return mWifiManager.getScanResults();
	}

	/**
	 * 连接WIFI
	 * 
	 * @param ssid
	 * @param password
	 *            为空则连接为空的WIFI
	 */
	public void connectWifi(String ssid, String password) {
		// If scanWifi was never called, mConfiguredNetworks is null, and the resulting exception
		// is only logged.
		try {
			mWifiManager.disconnect();
			WifiConfiguration tempConfig = null;
			// 配置好特定的WIFI网络
			for (Iterator iterator = mConfiguredNetworks.iterator(); iterator.hasNext();) {
				WifiConfiguration existingConfig = (WifiConfiguration) iterator.next();
				// Configured SSIDs are stored quoted, hence quote(ssid); if several entries match,
				// the last one wins.
				if (existingConfig.SSID.equals(quote(ssid))) {
					tempConfig = existingConfig;
				}
			}
			// 如果配置过的，则直接连接wifi
			if (tempConfig != null) {
				// With a password, a fresh WPA_PSK entry is added even though a saved one exists;
				// without one, the saved entry is updated and enabled as it is.
				if (StringUtils.isNotEmpty(password)) {
					WifiConfiguration wifiConfiguration = new WifiConfiguration();
					wifiConfiguration.SSID = quote(ssid);
					wifiConfiguration.preSharedKey = quote(password);
					wifiConfiguration.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
					int wcgId = mWifiManager.addNetwork(wifiConfiguration);
					mWifiManager.enableNetwork(wcgId, true);
					reconnectNetwork(wcgId);
				} else{
					tempConfig.networkId = mWifiManager.updateNetwork(tempConfig);
					mWifiManager.enableNetwork(tempConfig.networkId, true);
				}
			} else { // wifi没有配置信息或无密码
				WifiConfiguration wifiConfiguration = new WifiConfiguration();
				if (StringUtils.isNotEmpty(password))
					wifiConfiguration.preSharedKey = quote(password);
				else
					wifiConfiguration.allowedKeyManagement.set(KeyMgmt.NONE);

				wifiConfiguration.SSID = quote(ssid);

				int wcgId = mWifiManager.addNetwork(wifiConfiguration);
				mWifiManager.enableNetwork(wcgId, true);
				reconnectNetwork(wcgId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps the text in double quotes, so MyNet becomes "MyNet", the form WifiConfiguration uses
	 * for SSID and preSharedKey strings.
	 */
	private String quote(String s) {
		return "\"" + s + "\"";
	}

    private void reconnectNetwork(int netId) {
    	// addNetwork returns -1 when the network could not be added, and then nothing is
    	// reconnected.
    	if (netId != -1){
    		WifiConfiguration cfg = new WifiConfiguration();
    		cfg.networkId = netId;
    		mWifiManager.updateNetwork(cfg);
        	mWifiManager.enableNetwork(netId, true);
        	mWifiManager.reconnect();
    	}
    }

	/**
	 * Also caches the result in mApConfig, which WifiConnectPoller relies on. On failure it
	 * returns null and leaves mApConfig unchanged.
	 */
	final WifiConfiguration getApConfig() {
		try {

			Method method = mWifiManager.getClass().getMethod(
					"getWifiApConfiguration");
			mApConfig = (WifiConfiguration) method.invoke(mWifiManager);
			return mApConfig;

		} catch (Exception e) {

		}
		return null;
	}
	/**
	 * 获取wifi-ip
	 * 
	 */
	public String getWifiIp(){
		// Returns null when there is no connection info or the address is 0, and overwrites
		// CoreConstants.emptyString only when an address was found.
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		String ipAddress = null;
		if(wifiInfo != null){
			
			int ip = wifiInfo.getIpAddress();
			if(ip != 0){
				ipAddress = intToIp(ip);
				Logger.logInfo("getWifiIP()--->" + ipAddress);
				CoreConstants.emptyString =  ipAddress; 
			}
		}
		
		return ipAddress;
		
	}
	
	/**
	 * Reads the low byte first, so 0x0100A8C0 gives 192.168.0.1.
	 */
	private String intToIp(int i) {       

        return (i & 0xFF)+"."+   
        ((i >> 8) & 0xFF)+"."+   
        ((i >> 16) & 0xFF)+ "."+   
        ( i >> 24 & 0xFF) ;
     }

	
	/**
	 * 获取Ap-ip
	 * 
	 */
	public String getLocalIp() {        
		  
		// Returns the first non-loopback IPv4 address across all interfaces, in enumeration order,
		// and stores it in CoreConstants.emptyString. If none is found, or an exception occurs, it
		// stores and returns null.
		try {
			
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                String ip = inetAddress.getHostAddress();
	                Logger.logInfo("getLocalIpAddress()-->"+ip);
	                
	                // 取第一个非回环的IPv4地址
	                if(!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip)){
	                	Logger.logInfo("getLocalIpAddress-->ap 连接成功" + ip);
	                	CoreConstants.emptyString =  inetAddress.getHostAddress().toString(); 
	                	CoreConstants.emptyString = inetAddress.getHostAddress();
	                	return CoreConstants.emptyString;
	                	
	                }else{
	                	Logger.logInfo("关闭....");
	                }
	            }
	        }
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		CoreConstants.emptyString = null;
        return null;  
	}
	
	
	
	
    /**
     * 设置Android系统是否开启移动网络
     * @param enabled
     * @return 设置前移动网络是否开启
     */
    public boolean setMobileDataEnabled(boolean enabled) {
    	boolean mobileEnabledState = isMobileDataEnabled();
    	// Calls the setter only when the current state differs from the requested one, and returns
    	// the state from before the call.
    	if (mobileEnabledState == !enabled){
    		invokeBooleanSetter("setMobileDataEnabled", enabled);
    	}
    	return mobileEnabledState;
    }
    
    /** 恢复移动数据连接 */
    public void restoreMobileData(){
    	setMobileDataEnabled(mMobileDataWasEnabled);
    }
    
    /** 检测移动数据连接是否打开 */
    private boolean isMobileDataEnabled(){
    	return invokeBooleanGetter("getMobileDataEnabled");
    }
    
    /**
     * Any reflection failure is logged, and the result is false.
     */
    private boolean invokeBooleanGetter(String methodName){
    	Boolean state = false;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method getMobileDataEnabledMethod = connMgr.getClass().getMethod(methodName);
	    	state = (Boolean)getMobileDataEnabledMethod.invoke(connMgr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	return state;
    }
    
    /**
     * Failures are only logged, and the caller is not told.
     */
    private void invokeBooleanSetter(String methodName, boolean newState){
    	try {
			ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    		Method setMobileDataEnabledMethod = connMgr.getClass().getMethod(methodName, boolean.class);
	    	setMobileDataEnabledMethod.invoke(connMgr, newState);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
