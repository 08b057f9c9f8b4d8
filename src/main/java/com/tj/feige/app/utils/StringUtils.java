/*
 * Static text helpers: shared date formats, checks for IP text, and number parsing that returns a
 * default instead of throwing. It also has empty and blank tests and a count of Chinese characters
 * against all others.
 */
package com.tj.feige.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtils {
	
    /**
     * Each shared formatter formats in the JVM's default time zone.
     */
    public final static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static SimpleDateFormat DATE_FORMAT=new SimpleDateFormat("yyyy-MM-dd");
    public final static SimpleDateFormat TIME_FORMAT=new SimpleDateFormat("HH:mm:ss");

    /**
     * The * quantifier lets an empty string match each of these patterns.
     */
    private static final Pattern DIGITS_PATTERN = Pattern.compile("[0-9]*");
    private static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("[0-9a-zA-Z]*");
    private static final Pattern HEX_PATTERN = Pattern.compile("[0-9a-fA-F]*");
    /**
     * Matches one separator character: ASCII or full-width punctuation, a tab or a line break.
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[,，；;。.\t\n\r]");
    
    private static final Date EPOCH_DATE = new Date(0);
    
    private static final SimpleDateFormat CHINESE_DATE_FORMAT = new SimpleDateFormat("yyyy年MM月dd日");
    private static final String[] HTML_ESCAPE_SEQUENCES = { "<", "&lt", "/>", "/&gt", "\r\n", "<br>", " ", "&nbsp;" };
	
    /**
     * 是否是IP地址
     */
	public static boolean isIpAddress(String IP){//判断是否是一个IP
		// b stays false, and every path that rejects the input returns it.
		boolean b = false;
		// A null IP throws NullPointerException here.
		String[] ipArray=IP.split("\\.");
		//判断1：IP必须是xxx.xxx.xxx.xxx这种格式的
		if(ipArray.length==4){
			for(int i=0;i<4;i++){
	            try{
	                // An empty or non-numeric part, as in "1..2.3", throws and gives false. "-1"
	                // parses but fails the 0 to 255 range.
	                int div= Integer.parseInt(ipArray[i]);
	                if(div>255||div<0){
	                    return b;
	                }   
	            }catch(Exception ex){
	            	return b;
	            }   
	        }
			
			return true;
		}else if(ipArray.length==3){
			// Three parts, each 0 to 255, also count as an address, e.g. "192.168.1".
			try{
				for(int i=0;i<3;i++){
	    				int div= Integer.parseInt(ipArray[i]);
	    				if(div>255||div<0){
	    					return b;
	    				}
		            }
				// "1.2.3." splits into the same three parts as "1.2.3" because split drops
				// trailing empty strings; this rejects it.
				if(!IP.endsWith(".")){
					return true;
				}
	        }catch(Exception ex){
	        	
	        }
		}
		// Any other part count ends here as false, as does a three-part string with a bad part. ""
		// splits into a single part, so it is rejected too.
		return b;
	}
    /***
     * 转化成Long型
     * @param str 要转化的字符串
     * @return 返回long型，如果转化不成功返回0
     */
    public static long toLong(String str) {
        // Null or unparsable input gives 0. Spaces are trimmed, so " 12 " gives 12.
        long l = 0;
        try {
            if (str!=null) {
                // A number outside the long range also throws and leaves 0.
                l = Long.parseLong(str.trim());
            }
        } catch (NumberFormatException e) {}
        return l;
    }

    /**
     * 转换为整型，转换失败则返回默认值
     * 
     * @param numStr 要转化的字符串
     * @param defaultNum 默认值
     * @return
     */
    public static int toIntOrDefault(String numStr, int defaultNum) {
		try {
			if (numStr != null) {
				// Trimmed like toLong: " 7 " gives 7, while "3000000000" overflows an int and
				// gives the default.
				defaultNum = Integer.parseInt(numStr.trim());
			}
		} catch (Exception e) {
			
		}
		return defaultNum;
	}

    /**
     * 转化成int型 ，如果转化不成功返回-1
     *
     * @param str 要转化的字符串
     * @return 返回int型，如果转化不成功返回-1
     */
    public static int toInt(String str) {
    	// An input of "-1" and a failed parse both return -1.
    	return toIntOrDefault(str, -1);
    }

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * trim drops every character up to the space, so tabs and line breaks alone also count as
	 * blank.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Counts the characters of a name: index 0 holds the Chinese characters, index 1 all others.
	 */
	public static int[] countChars(String str) {
		int[] count = new int[2];
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				// The range is the CJK Unified Ideographs block: "中文ab" gives {2, 2} and null
				// gives {0, 0}. Chinese punctuation falls outside the range and counts as other.
				if (c >= '\u4e00' && c <= '\u9fa5') {
					count[0]++;
				} else {
					count[1]++;
				}
			}
		}
		return count;
	}
}
