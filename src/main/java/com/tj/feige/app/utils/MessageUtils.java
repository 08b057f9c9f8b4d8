package com.tj.feige.app.utils;

import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.core.model.PeerAddress;

import java.io.UnsupportedEncodingException;

public class MessageUtils {
	/**
	 * Field mapping: ip to ip, hostName to hostname, sender to nickname, userName to name.
	 * Exceptions are swallowed, and fields already set are kept.
	 */
	public static final PeerAddress convertMessage(FileMessage f) {
		PeerAddress model = new PeerAddress();
		model.setIp(f.ip);
		model.setHostname(f.hostName);
		model.setNickname(f.sender);
		model.setName(f.userName);
		try {
			if (f.extra != null && !f.extra.trim().equals("")) {
				// extra parts are NUL-separated. With a non-blank first part and at least two
				// parts, the second becomes the nickname.
				String[] p = f.extra.split("\0");
				if (p != null) {
					if (p[0] != null && !"".equals(p[0].trim())
							&& p.length >= 2) {
						if (288 == f.command || f.command == 32) {
							model.setName(f.userName);
						} else {
							model.setName(p[0]);
						}
						model.setNickname(p[1]);
						Logger.logInfo(" setGroup-->" + p[1]);
					} else if (StringUtils.isNotEmpty(p[0])
							&& 3 == f.command) {
						model.setName(p[0]);
					}
					else if ((288 == f.command || f.command == 32)
							&& (f.options & 0x200000) != 0) {
						model.setNickname("");
					} else {
						model.setName(f.userName);
					}
				}
			} else {
				model.setName(f.userName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 解析消息
	 * 
	 * @param buffer
	 *            数据
	 * @param length
	 *            长度
	 * @param remoteIP
	 *            当前对象ip
	 * @return 消息对象
	 */
	public static final FileMessage parseMessage(byte[] buffer, int length,
			String remoteIP, String encode) {
		try {
			// Returns null if the encoding is unsupported or there are fewer than five separators.
			String line = new String(buffer, 0, length, encode);
			Logger.logInfo("FeiGeiUtil.createMessage接收的--->" + line);
			// First pass splits on every colon. sender is taken from the sixth piece here and is
			// revised below from the extra section, where doubled colons no longer shift the pieces.
			String msgs[] = line.split("[:]");
			FileMessage msg = new FileMessage("", "", "", 0);
			msg.ip = remoteIP;

			for (int i = 0; i < msgs.length; i++) {
				switch (i) {
				case 0:
					msg.version = msgs[i];
					break;
				case 1:
					msg.messageId = msgs[i];
					break;
				case 2:
					msg.userName = msgs[i];
					break;
				case 3:
					msg.hostName = msgs[i];
					break;
				case 4:
					{
						try {
							msg.command = Integer.parseInt(msgs[i]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 5:
					msg.extra = msgs[i];
					String[] extraParts = msgs[i].split("\0");
					if (extraParts != null && extraParts.length >= 2) {
						msg.sender = extraParts[1];
					}
					break;

				}
			}
			// version:messageId:userName:hostName:command:extra
			// 两个连续的冒号表示字段内的冒号
			int pos = 0;
			int textLength = 0;

			int i = 0;
			// Second pass re-reads the first five fields. A doubled colon stays inside the field,
			// e.g. "v:id:a::b:p:5:rest" gives userName "a::b" and extra "rest".
			while (i < 5) {
				pos = line.indexOf(':', pos);
				if (pos < 0) {
					return null;
				}
				int flag = 1;
				while (true) {
					pos++;
					try {
						if (line.charAt(pos) == ':') {
							flag++;
							continue;
						} else if (flag % 2 == 0) {
							break;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					String value = line.substring(textLength, pos - 1);
					switch (i) {
					case 0:
						msg.version = value;
						break;
					case 1:
						msg.messageId = value;
						break;
					case 2:
						msg.userName = value;
						break;
					case 3:
						msg.hostName = value;
						break;
					case 4:
						try {
							msg.command = Integer.parseInt(value);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						return null;
					}
					i++;
					textLength = pos;
					break;
				}
			}
			// Everything after the fifth separator, colons included.
			msg.extra = line.substring(pos);
			String[] extraParts = msg.extra.split("\0");
			if (extraParts.length >= 2) {
				msg.sender = extraParts[1];
			}
			return msg;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/** 对应一个字节的低八位 */
	public static int lowByte(int value) {
		// Example: 0x1234 gives 0x34.
		return value & 0x000000ff;
	}

	/** 高24位 */
	public static int highBits(int value) {
		// Example: 0x1234 gives 0x1200.
		return value & 0xffffff00;
	}

}
