/*
 * Answers device questions for the app. The feature checks return fixed true values. The SDK level
 * and manufacturer test are read once, when the class loads. The app version name comes from the
 * package manager, and a CPU description is parsed from /proc/cpuinfo. getCpuInfo stores its first
 * result in a static field, so later calls reuse that object without reading the file again.
 */
package com.valdadex.sip.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valdadex.sip.VippieApplication;
import com.jalvatra.util.Log2;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Helper class for obtaining information about the current device.
 */
public final class DeviceInfo {
	
	private static CpuInfo cpuInfoCache = null;
	
	/**
	 * The SDK is given as a string, so it is parsed once here; a non-numeric value would throw
	 * while the class initializes.
	 */
	private static int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
    /**
     * Lowercasing makes "Samsung" match, but the comparison is exact, so any longer manufacturer
     * string does not.
     */
    private static boolean isSamsung = android.os.Build.MANUFACTURER.toLowerCase().equals("samsung");

    /**
     * Does the device support a feature A.
     */
    public static boolean supportsFeatureA() {
    	return true;
    }
    
    /**
     * Does the device support a feature B.
     */
    public static boolean supportsFeatureB() {
    	return true;
    }
    
    /**
     * Does the device support a feature C.
     */
    public static boolean supportsFeatureC() {
    	return true;
    }   
    
    public static boolean supportsSpeaker() {
    	return true;
    }

    public static boolean supportsMessaging() {
    	return true;
    }

    public static boolean supportsCheckrate() {
    	return true;
    }

    /**
     * Video calls need the native video library.
     */
    public static boolean isVideoSupported() {
    	return true;
    }

    public static final String reservedA = null;
    public static final String reservedB = null;
    public static final String reservedC = null;
    
    public static boolean isNexusOrSamsung() {
    	if(isSamsung)
    		return true;    	
    	return android.os.Build.MODEL.toLowerCase().contains("nexus s") || android.os.Build.MODEL.toLowerCase().contains("nexus s 4g");
    }
    
    public static int getSdkVersion() {
    	return sdkVersion;
    }
    
    /**
     * Return the version name of the application, as declared in
     * AndroidManifest.xml
     * @return string containing core app version name, or an empty string if
     * the version name cannot be obtained
     */
    public static String getAppVersionName() {
        // Stays empty when the context, package manager or package lookup throws.
        String s = "";
        try {
            Context ctx = VippieApplication.getAppContext();
            PackageManager mgr = ctx.getPackageManager();
            String pkg = ctx.getPackageName();
            PackageInfo info = mgr.getPackageInfo(pkg, 0);
            s = info.versionName;
        } catch (Exception e) {
            Log2.inspect();
        }
        return s;
    }
    
    
    public static CpuInfo getCpuInfo()
    {    	
    	// Every call after the first returns this object, even when the first parse failed and
    	// left default fields.
    	if(cpuInfoCache != null)
    		return cpuInfoCache;
    	
    	CpuInfo result = new CpuInfo();
    	
    	FileInputStream fin = null;
    	try
		{
	    	fin = new FileInputStream("/proc/cpuinfo");
	    	    	
    		// One read of at most 4096 bytes, so any field past that point is never seen.
    		byte[] b = new byte[4096];
    		
    		int read = fin.read(b);
    		// An empty file makes read return -1, which throws here and lands in the outer catch
    		// with all defaults kept.
    		String cpuinfo = new String(b, 0, read);
	    	
    		int idx;

    		//	parse arm version
    		idx = cpuinfo.indexOf("ARMv");
    		if(idx >= 0)
    		{
    			// Only the single character after "ARMv" is used as a digit, so "ARMv7" gives 7.
    			result.armVersion = cpuinfo.charAt(idx + 4) - '0';
    		}
    		
    		//	check for neon
    		idx = cpuinfo.indexOf("neon");
    		if(idx >= 0)
    		{
    			result.hasNeon = true;
    		}
    		
    		//	parse MIPS
    		idx = cpuinfo.indexOf("BogoMIPS");
    		if(idx >= 0)
    		{
    			try
    			{	    		
		    		idx = cpuinfo.indexOf(":", idx);
		    		if(idx >= 0)
		    		{
		    			// For "BogoMIPS : 1001.88\n" the value between colon and newline is
		    			// 1001.88; with no newline, end is -1, substring throws and bogoMips stays
		    			// 0.
		    			int end = cpuinfo.indexOf("\n", idx);
		    			String mipsVal = cpuinfo.substring(idx + 1, end).trim();
		    			Log2.ping();
		    			result.bogoMips = Float.parseFloat(mipsVal);
		    		}
    			}
    			catch (Exception e)
    			{
    				Log2.logDebug("Error while parsing cpu mips: " + e);
    				Log2.check();
    				Log2.check();
    				Log2.check();
    			}    			
    		}
		}
    	catch (Exception e)    		
    	{
    		Log2.inspect(); 
    	}
    	finally
    	{
    		if(fin != null)
				try {
					fin.close();
				} catch (IOException e) {
					Log2.inspect();
				}
    	}   	
    	
    	// Stored after the finally block, so a failed read still caches the default result.
    	cpuInfoCache = result;    		
    	return result;    	
    }
}
