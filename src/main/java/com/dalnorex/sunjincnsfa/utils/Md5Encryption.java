/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters, or null if
 * MD5 is unavailable.
 */
package com.dalnorex.sunjincnsfa.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Encryption {

    public String getMd5(String pass) {

        String passwd = null;

        try {
            MessageDigest mdCreate = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            mdCreate.update(pass.getBytes());
            byte[] md5Hash = mdCreate.digest();
            StringBuffer hexMd5Hash = new StringBuffer();
            for (int i = 0; i < md5Hash.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps exactly two with a
                // leading zero, e.g. byte 0x0A becomes 0x10A, then "10a", then "0a".
                String h = Integer.toString((md5Hash[i] & 0xFF) + 0x100, 16).substring(1);
                hexMd5Hash.append(h);
            }
            passwd = hexMd5Hash.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        return passwd;
    }

}
