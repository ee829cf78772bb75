/*
 * Reads bytes from app assets, raw resources or file paths and returns them as byte arrays, UTF-8
 * strings or Bitmaps, passing them through the native decryptPictureData first when decryption is
 * on. The single instance is created eagerly, and its constructor loads the native library and
 * records a load failure in initFailure. init must run before any asset or raw read, because those
 * readers use the stored context. Each public getter forwards to a private reader with the flag
 * set by init. Each reader buffers the whole stream in 1000-byte chunks, optionally decrypts it,
 * then converts the result.
 */
package com.prilaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class EncryptShaderUtil {

    /**
     * Chosen by init; it stays false until init runs, so getters called earlier skip decryption.
     */
    private boolean isEncrypt;
    private Context context;
    /**
     * Set true only when loading the native library throws; callers can check it before relying on
     * decrypted reads.
     */
    public boolean initFailure=false;

    public static EncryptShaderUtil instance = new EncryptShaderUtil();
    private EncryptShaderUtil(){
        try {
            // decryptPictureData can only be called after this load succeeds; Throwable is caught
            // because load failures are Errors, not Exceptions.
            System.loadLibrary("ArmArchNewEncrypt");
        } catch (Throwable t) {
            t.printStackTrace();
            initFailure = true;
        }
    }
    public void init(Context context,boolean isEncrypt){
        this.context = context;
        this.isEncrypt = isEncrypt;
    }
    /**
     * The one-argument form always turns decryption on.
     */
    public void init(Context context){
        this.context = context;
        isEncrypt = true;
    }

    public byte[] getBinFromAsset(String asset){return privateGetBinFromAsset(asset,isEncrypt);}
    public String getShaderStringFromAsset(String asset){return privateGetShaderStringFromAsset(asset,isEncrypt);}
    public String getShaderStringFromRaw(int rawId){ return privateGetShaderStringFromRaw(rawId,isEncrypt);}
    public Bitmap getImageFromAsset(String asset){return privateGetImageFromAsset(asset,isEncrypt);}
    public Bitmap getImageFromFullPath(String fullPath){return privateGetImageFromFullPath(fullPath,isEncrypt);}
    public byte[] getBinFromFullPath(String fullPath){return privateGetBinFromFullPath(fullPath,isEncrypt);}
    /**
     * Ignores the flag set by init and always decrypts, returning an empty string rather than null
     * when the file cannot be read.
     */
    public String getShaderFromFullPath(String fullPath){
        byte[] binFromFullPath = privateGetBinFromFullPath(fullPath, true);
        if(binFromFullPath==null) return "";
        try {
            return new String(binFromFullPath,"utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        return "";
    }

    private byte[] privateGetBinFromAsset(String fileName,boolean encrypt ){
        InputStream result = null;
        try {
            // context comes from init; without it the NullPointerException is caught below and
            // null is returned.
            result = context.getAssets().open(fileName);
            //从输入流创建字节数组流
            ByteArrayOutputStream data = new ByteArrayOutputStream(1000);
            byte[] buff = new byte[1000];
            int i = 0;
            // read returns how many bytes it filled, up to 1000, or -1 at end of stream; only that
            // count is copied, so a short final chunk adds no stale bytes.
            while ((i = result.read(buff)) != -1) {
                data.write(buff, 0, i);
            }
            // The explicit close covers the normal path, and closeQuietly in finally covers paths
            // where open or read throws; closing twice is harmless.
            result.close();//关闭输入流
            data.close();
            byte[] bytes = data.toByteArray();
            if(encrypt) return decryptPictureData(bytes);
            else return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(result);
        }
        // Reached only after an exception, so callers get null rather than an empty array.
        return null;
    }

    private byte[] privateGetBinFromFullPath(String fullPath,boolean encrypt){
        InputStream result = null;
        try {
            result = new FileInputStream(fullPath);
            //从输入流创建字节数组流
            ByteArrayOutputStream data = new ByteArrayOutputStream(1000);
            byte[] buff = new byte[1000];
            int i = 0;
            while ((i = result.read(buff)) != -1) {
                data.write(buff, 0, i);
            }
            result.close();//关闭输入流
            data.close();
            byte[] bytes = data.toByteArray();
            if(encrypt) return decryptPictureData(bytes);
            else return bytes;
        } catch (Exception e) {
        } finally {
            closeQuietly(result);
        }
        // Unlike the asset reader, failures here are not logged.
        return null;
    }
    private Bitmap privateGetImageFromAsset(String fileName,boolean encrypt ){
        InputStream result = null;
        try {
            result = context.getAssets().open(fileName);
            //从输入流创建字节数组流
            ByteArrayOutputStream data = new ByteArrayOutputStream(1000);
            byte[] buff = new byte[1000];
            int i = 0;
            while ((i = result.read(buff)) != -1) {
                data.write(buff, 0, i);
            }
            result.close();//关闭输入流
            data.close();
            byte[] dataImg = data.toByteArray();//数据字节数组
            if(encrypt) dataImg = decryptPictureData(dataImg);
            // decodeByteArray returns null when the bytes are not a decodable image, so a null
            // result covers both read failure and decode failure.
            return BitmapFactory.decodeByteArray(dataImg, 0, dataImg.length);
        } catch (Exception e) {

        } finally {
            closeQuietly(result);
        }
        return null;
    }

    private Bitmap privateGetImageFromFullPath(String fullPath,boolean encrypt ){
        InputStream result = null;
        try {
            result = new FileInputStream(fullPath);
            //从输入流创建字节数组流
            ByteArrayOutputStream data = new ByteArrayOutputStream(1000);
            byte[] buff = new byte[1000];
            int i = 0;
            while ((i = result.read(buff)) != -1) {
                data.write(buff, 0, i);
            }
            result.close();//关闭输入流
            data.close();
            byte[] dataImg = data.toByteArray();//数据字节数组
            if(encrypt) dataImg = decryptPictureData(dataImg);
            return BitmapFactory.decodeByteArray(dataImg, 0, dataImg.length);
        } catch (Exception e) {

        } finally {
            closeQuietly(result);
        }
        return null;
    }
    private String privateGetShaderStringFromAsset(String fileName,boolean encrypt ){
        try {
            byte[] binFromAsset = privateGetBinFromAsset(fileName,encrypt);
            // A missing or empty result is turned into the same empty-string return as any other
            // failure.
            if(binFromAsset==null||binFromAsset.length == 0) throw new IOException();
            return new String(binFromAsset,"utf-8");
        } catch (Exception e) {
        }
        return "";
    }

    private String privateGetShaderStringFromRaw(int id,boolean encrypt){

        InputStream result = null;
        try{
           // Only IOException is caught in this reader, so other exceptions, such as a missing
           // context, propagate to the caller.
           result = context.getResources().openRawResource(id);
           //从输入流创建字节数组流
           ByteArrayOutputStream data = new ByteArrayOutputStream(1000);
           byte[] buff = new byte[1000];
           int i = 0;
           while ((i = result.read(buff)) != -1) {
             data.write(buff, 0, i);
           }
           result.close();//关闭输入流
           data.close();
           byte[] bytes = data.toByteArray();
           if(encrypt) bytes = decryptPictureData(bytes);
           return new String(bytes,"utf-8");
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(result);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) return;
        try { in.close(); } catch (IOException ignored) { }
    }

    /**
     * Static and synchronized, so calls from all threads share the class lock and only one
     * decryption runs at a time.
     */
    private static synchronized native byte[]  decryptPictureData(byte[] data);
}
