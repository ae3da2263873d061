package com.jalrelor.utils;

import IxveDor.T2Constants;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

	/**
	 * AES/CBC/PKCS5Padding. The AES key is the MD5 of the key text and the IV its first 16 bytes,
	 * so the same text and key always give the same Base64 ciphertext. null and "" are returned
	 * unchanged.
	 */
	public static String encrypt(String key, String plain) throws InvalidKeyException,
			UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		if (plain == null || plain.length() == 0)
			return plain;
		byte[] data = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String cipher) throws InvalidKeyException,
			UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		if (cipher == null || cipher.length() == 0)
			return cipher;
		byte[] data = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipher, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}

	private static Cipher getCipher(int mode, String key) throws InvalidKeyException,
			UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException {
		byte[] keyBytes = key.getBytes("UTF-8");
		SecretKeySpec secret = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(keyBytes), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, secret, new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
		return cipher;
	}

	/**
	 * Decodes the image scaled down by powers of two to about the view's size (the screen width
	 * while the view has no size yet). Returns null when the file is not an image.
	 */
	public static Bitmap decodeFile(File f, ImageView view) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int size = Math.max(view.getWidth(), view.getHeight());
		if (size <= 0)
			size = view.getResources().getDisplayMetrics().widthPixels;
		int scale = 1;
		while (o.outWidth / (scale * 2) >= size && o.outHeight / (scale * 2) >= size)
			scale *= 2;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), o2);
	}

	public static boolean getUserLoginStatus(Context context) {
		return context.getSharedPreferences(T2Constants.PREF_LOGIN, 0).getBoolean("login", false);
	}

	public static void setUserLoginStatus(Context context, boolean status) {
		context.getSharedPreferences(T2Constants.PREF_LOGIN, 0).edit().putBoolean("login", status).commit();
	}
}
