/*
 * Holds an ip and a mask as dotted strings; once both are set, calculateNetwork fills the network
 * field, which stays empty until then. Each octet becomes ~ip | mask, is cut to eight binary
 * digits, and is turned back into a dotted decimal string.
 */
package com.tj.feige.app.utils;

/**
 * 子网管理者
 * 
 */
public class SubnetCalculator {

	private String ip = "";

	private String mask = "";

	private String network = "";

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getNetwork() {
		return network;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void calculateNetwork() {
		String[] ips = getIp().split("\\.");
		StringBuffer ipBuff = new StringBuffer();
		// 按位取反
		for (int i = 0; i < ips.length; i++) {
			int _ip = Integer.valueOf(ips[i]);
			ips[i] = String.valueOf(~_ip);
		}
		// 按位或
		String[] masks = getMask().split("\\.");
		for (int i = 0; i < ips.length; i++) {
			int _ip = Integer.valueOf(ips[i]);
			int _mask = Integer.valueOf(masks[i]);
			ips[i] = String.valueOf(_ip | _mask);
		}
		for (int i = 0; i < ips.length; i++) {
			ipBuff.append(decimalOctetToBinary(ips[i])).append(".");
		}
		ipBuff.deleteCharAt(ipBuff.length() - 1);
		this.network = binaryToDottedDecimal(ipBuff.toString());
	}

	/**
	 * Pads short binary strings to eight digits. For a non-negative octet, ~ then | leaves a
	 * negative value, so toBinaryString returns 32 digits and only the low eight are kept.
	 */
	private String toBinary8(int ip) {
		String toBinString = Integer.toBinaryString(ip);
		int wei = 8 - toBinString.length();
		for (int i = 0; i < wei; i++) {
			toBinString = "0" + toBinString;
		}
		if (wei < 0) {
			return toBinString.substring(24, 32);
		}
		return toBinString;
	}

	/**
	 * Decimal
	 * 
	 * @param decimalOctet
	 *            选定要转换的ip
	 * @return 这个ip的二进制的形式
	 */
	private String decimalOctetToBinary(String decimalOctet) {
		int decimal = Integer.parseInt(decimalOctet);
		return toBinary8(decimal);
	}

	/**
	 * Binary to Dotted Decimal
	 * 
	 * @param binaryNetwork
	 *            要转换的二进制
	 * @return 点分十进制的字符串
	 */
	private String binaryToDottedDecimal(String binaryNetwork) {
		String binaryOctets[] = binaryNetwork.split("\\.");
		StringBuffer strBuffer = new StringBuffer();

		for (int i = 0; i < binaryOctets.length; i++) {
			strBuffer.append(binaryOctetToInt(binaryOctets[i]));
			strBuffer.append(".");
		}
		strBuffer.deleteCharAt(strBuffer.length() - 1);
		return strBuffer.toString();
	}

	/**
	 * 8位转为int
	 * 
	 * @param binaryOctet
	 *            要转换的二进制
	 * @return 十进制
	 */
	private int binaryOctetToInt(String binaryOctet) {
		int decimal = 0;
		// Weights each digit from the left: "11110101" gives 128+64+32+16+4+1 = 245.
		int exp = binaryOctet.length();

		for (int i = 0; i < binaryOctet.length(); i++) {
			// The bit
			String bit = binaryOctet.charAt(i) + "";
			exp--;
			int squ = (int) Math.pow(2, exp);
			decimal += Integer.parseInt(bit) * squ;
		}
		return decimal;
	}

}
