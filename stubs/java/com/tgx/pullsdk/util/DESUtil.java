/*
 * Stand-in for com.tgx.pullsdk.util.DESUtil from an outside SDK that no registry serves.
 * Real DES through javax.crypto: encrypt gives upper-case hex, decrypt reverses it, and an
 * empty string stays empty. Only the members the app calls.
 */
package com.tgx.pullsdk.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {

    private static final byte[] KEY = "hidekey8".getBytes(StandardCharsets.US_ASCII);

    public static String encrypt(String plain) {
        if (plain.isEmpty()) {
            return "";
        }
        byte[] out = run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : out) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    public static String decrypt(String hex) {
        byte[] in = new byte[hex.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return in.length == 0 ? "" : new String(run(Cipher.DECRYPT_MODE, in), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
