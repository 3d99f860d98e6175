/*
 * Computes a lowercase hex MD5 of a string and tests strings for blankness.
 */
package com.calmerel.lightidlib.util;

import java.security.MessageDigest;

public class StringUtil2 {
    public static String md5(String plainText) {
        String return_String = null;
        try {

            // Create MD5 Hash
            char[] charArray = plainText.toCharArray();
            byte[] byteArray = new byte[charArray.length];

            // Each char is narrowed to its low 8 bits, one byte per char, instead of going through
            // a charset.
            for (int i = 0; i < charArray.length; i++)
                byteArray[i] = (byte) charArray[i];

            StringBuffer hexString = new StringBuffer();
            byte[] md5Bytes = MessageDigest.getInstance("MD5")
                    .digest(byteArray);

            for (int i = 0; i < md5Bytes.length; i++) {
                // Masks the signed byte to 0..255, e.g. byte -1 becomes 255, printed "ff".
                int value2append = 0xFF & md5Bytes[i];
                // Pads one-digit values, e.g. 0x0a gives "0a", so the 16-byte digest always yields
                // 32 characters.
                if (value2append < 0x10)
                    hexString.append("0");
                hexString.append(Integer.toHexString(value2append));
            }
            return_String = hexString.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return_String = null;
        }

        return return_String;
    }

    public static boolean isBlank(String val) {
        // trim removes surrounding whitespace, so "  " counts as blank.
        return (val == null || val.trim().length() == 0);
    }
}
