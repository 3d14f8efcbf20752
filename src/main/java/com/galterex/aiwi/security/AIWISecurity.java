/*
 * Turns strings into hex text and back with XOR against a string key. StringEncrypt XORs each char
 * with a stepping position value, a random per-call value and a number folded from the key. It
 * writes four hex digits per char and appends the random value last. StringDecrypt reads that
 * trailing value and undoes the XOR in the same position order.
 */
package com.galterex.aiwi.security;

import android.util.Log;

import java.util.Random;

public class AIWISecurity {
	/**
	 * An empty key leaves the starting value unchanged; each char is XORed with the stepping value
	 * and added modulo 65000.
	 */
	static int GetKeyLong(String sKey)
	{
		int nKey = 59352;
		char iChar;		
		int nPosKey = 23456;
		if(sKey.length()>=1)
		{		
			char ckey[] = sKey.toCharArray();		
			for(int i=0;i<ckey.length;i++)
			{
				iChar = ckey[i];		
				nPosKey = (nPosKey + 789 ) % 60000;
				iChar ^= nPosKey;
				nKey = (nKey + iChar) % 65000;
			}
		}
		return nKey;
	}

	public static String StringEncrypt(String sKey, String sData) {
		String strEncWord = "";
		if (sData.length() > 0) {
			int nPosKey = 23456;
			int nKey = GetKeyLong(sKey) % 60000;
			int iChar;
			char[] sbuf = sData.toCharArray();
			StringBuilder list = new StringBuilder();
			Random r = new Random();

			String strTemp;
			// The product may overflow to a negative int and % keeps the sign, so the value falls
			// between 1 and 59999 and always fits in four hex digits.
			int nTempKey = (((r.nextInt() * 12347) % 30000) + 30000);
			for (int i = 0; i < sbuf.length; i++) {
				nPosKey = (nPosKey + 789) % 60000;
				iChar = sbuf[i];
				// Every operand is below 65536, so the result stays within 16 bits and pads to
				// exactly four digits; output length is 4 * (chars + 1).
				iChar = iChar ^ nPosKey ^ nTempKey ^ nKey;

				strTemp = String.format("%4s",
						Integer.toHexString(iChar)).replace(' ', '0');
				list.append(strTemp);
			}

			strTemp = String.format("%4s", Integer.toHexString(nTempKey))
					.replace(' ', '0');
			list.append(strTemp);

			strEncWord = list.toString();
		}
		return strEncWord;
	}

	public static String StringDecrypt(String sKey, String sData) {
		String strDecWord = "";
		if (sData.length() <= 0)
			return strDecWord;
		int nPosKey = 23456;
		int nKey = GetKeyLong(sKey) % 60000;
		char cChar;
		int iChar;
		StringBuilder list = new StringBuilder();
		try {

			int nLength = sData.length() / 4;
			// Input shorter than four characters or containing non-hex text throws here or below,
			// and the catch returns an empty string.
			int nTempKey = Integer.parseInt(sData.substring(sData.length() - 4,
					sData.length()), 16);

			for (int i = 0; i < nLength - 1; i++) {
				nPosKey = (nPosKey + 789) % 60000;
				iChar = Integer.parseInt(sData.substring(i * 4, i * 4 + 4), 16);
				cChar = (char) (iChar ^ nPosKey ^ nTempKey ^ nKey);
				list.append(cChar);
			}

		} catch (Exception e) {
			Log.e("AIWI", "AIWISecurity::StringDecrypt , Error : " + e.toString());
			return strDecWord;
		}

		strDecWord = list.toString();
		return strDecWord;
	}
}
