/*
 * Computes the MD5 digest of a string's UTF-8 bytes as a 32-character lowercase hex string,
 * optionally cut to its middle 16 characters. An instance holds the input and reuses one
 * MessageDigest. The input must be set through the constructor or setInStr before compute. main
 * times repeated hashing of a fixed string with both constructors.
 */
package com.pelviria.cache.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	private String inStr;
	
	private MessageDigest md5;
	
	private String outStr;
	
	public MD5() {
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
	}
	
	public MD5(String inStr) {
		this.inStr = inStr;
		
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return;
		}
	}
	
	public String compute() {
		// 计算md5函数
		// 要正确转换 转换成byte类型到散列md5
		byte[] byteArray = inStr.getBytes(StandardCharsets.UTF_8);
		// digest also resets the MessageDigest, so the same instance can hash the next input
		// without a manual reset.
		byte[] md5Bytes = md5.digest(byteArray); // 返回字节数组
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = md5Bytes[i] & 0xff;
			// Pads byte values below 16 to two hex digits, e.g. 0x0a becomes '0a', which keeps the
			// output at 32 characters.
			if (val < 16)
				hexValue.append("0"); 
			hexValue.append(Integer.toHexString(val)); 
		 
		}
		outStr = hexValue.toString(); 
		return outStr;
	}
	
	public String compute(String inStr) {
		setInStr(inStr);
		return compute();
	}
	
	public String getSixteenBitsString() {
		compute();
		// Characters 8 through 23 of the 32-digit hex string, i.e. the middle 16.
		return outStr.substring(8, 24);
	}
	
	public String getInStr() {
		return inStr;
	}
	
	public void setInStr(String inStr) {
		this.inStr = inStr;
	}
	 
	public static void main(String[] args) {
		
		for(int i=0 ;i <100 ;i++)
		{
			
			long s2 = System.currentTimeMillis();
		MD5 md51 = new MD5("aaaaa");

			System.out.println(md51.compute());
			long s21 = System.currentTimeMillis();
			System.out.println( s21 -s2 );   
		}
		
		System.out.println("-----------------------------");
		for(int i=0 ;i <100 ;i++)
		{
			long s1 = System.currentTimeMillis();
		MD5 md5 = new MD5();
		
			System.out.println(md5.compute("aaaaa"));
			long s11 = System.currentTimeMillis();
			System.out.println( s11 -s1 );   
		}
		
	}
	
}
