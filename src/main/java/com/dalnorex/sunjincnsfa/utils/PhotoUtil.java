/*
 * Image helpers built around a SunjinSFA folder on external storage. They empty that folder, find
 * the newest image file through MediaStore, copy files, build a timestamped crop target Uri, and
 * decode a bitmap downscaled and then turned upright by its EXIF orientation. photoResize and
 * setPhotoRotate take the same path, so a decoded bitmap can be passed on for rotation.
 */
package com.dalnorex.sunjincnsfa.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoUtil {

    public static void setCncFolder() {

        String strSDDir = Environment.getExternalStorageDirectory() + "/SunjinSFA/";
        File f = new File(strSDDir);
        
        if (!f.exists()) {
            // mkdir creates only the last directory level, which is enough because the parent is
            // the external storage root.
            f.mkdir();
        }

        final String[] children = f.list();
        if (children != null) {
            // Removes each plain file in the folder; subdirectories are removed only if they are
            // empty, since File.delete does not recurse.
            for (int i = 0; i < children.length; i++) {
                String filename = children[i];
                File file = new File(strSDDir + filename);

                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

	public static File getImageFile(Context c, Uri photoUri) {

        String[] proj = { MediaStore.Images.Media.DATA };
        if( photoUri == null ) {
            // With no Uri, the whole external images table is queried; sorting by DATE_MODIFIED
            // descending puts the most recently modified image in the first row.
            photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = c.getContentResolver().query(photoUri, proj, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        
        // Returns null when the query fails or matches nothing, and closes the cursor on that path
        // too.
        if (cursor == null || cursor.getCount() < 1) {
        	if (cursor != null) cursor.close();
        	return null; // no cursor or no record
        }

        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        
        // The DATA column holds the image's file system path.
        String path = cursor.getString( column_index );
        
        if (cursor != null ) {
  		   cursor.close();
  		}
        return new File(path);
    }
	
	public static boolean copyFile(File src, File dst) {
		// Returns false on any IOException, including a missing source file, and true only when
		// copyToFile reports that every byte was copied.
		boolean res = false;
		try {
		   InputStream in = new FileInputStream(src);
		   try {
			   res = copyToFile(in, dst);
		   } finally {
		      in.close();
		   }
		} catch (IOException e) {
		   return false;
		}
		return res;
	}
	
	private static boolean copyToFile(InputStream inputStream, File destFile) {
	    try {
	        OutputStream out = new FileOutputStream(destFile);
	        try {
	            byte[] buffer = new byte[4096];
	            int bytesRead;
	            // Keeps reading while read returns zero or more bytes and stops only at -1.
	            while ((bytesRead = inputStream.read(buffer)) >= 0) {
	                out.write(buffer, 0, bytesRead);
	            }
	        } finally {
	            // out is closed even when a write fails.
	            out.close();
	        }
	    } catch (IOException e) {
	        return false;
	    }
	    return true;
	}
	
	public static Uri createSaveCropFile(Context context) {
        Uri uri;
        // The name is tmp_ plus the current time in milliseconds plus .png, e.g. tmp_1000.png at
        // 1000 ms.
        String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";

        try {
            // The file itself is not created here; the catch branch builds a content Uri through
            // FileProvider for the same path.
            uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/SunjinSFA/", url));
        } catch (Exception e) {
            e.printStackTrace();

            uri = FileProvider.getUriForFile(context, "com.dalnorex.sunjincnsfa.provider", new File(Environment.getExternalStorageDirectory() + "/SunjinSFA/", url));
            Log.e("SONG", "FileProvider.getUriForFile() = " + uri.toString());
        }

        return uri;
    }
	
	/**
	 * 비트 리사이즈
	 * @param targetImagePath
	 * @return
	 */
	public static Bitmap photoResize(String targetImagePath, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// An inSampleSize of 4 decodes a 4000x3000 image as about 1000x750, and values below 1 act
		// as 1. decodeFile returns null if the file cannot be decoded.
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(targetImagePath, options);
	}
	
	/**
	 * 비트 회전
	 * @param targetImagePath
	 * @param bitmap
	 * @return
	 */
	public static Bitmap setPhotoRotate(String targetImagePath, Bitmap bitmap) {
		
		ExifInterface exif = null;
		// Starting at 0 means a missing or unreadable EXIF leaves the image unrotated.
		int exifOrientation = 0;
		int exifDegree = 0; 

		try {
		    exif = new ExifInterface(targetImagePath);
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
		if (exif != null) {
			exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL
					);
		}
		
		// Only the three pure rotations are handled; any other orientation value, such as a flip,
		// leaves exifDegree at 0.
		switch(exifOrientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                exifDegree = 90;
                break;
                
            case ExifInterface.ORIENTATION_ROTATE_180:
                exifDegree = 180;
                break;
                
            case ExifInterface.ORIENTATION_ROTATE_270:
                exifDegree = 270;
                break;
        }
		
		Matrix m = new Matrix();
        m.postRotate(exifDegree);
        // The rotation matrix swaps width and height for 90 and 270 degrees, and filtering smooths
        // the result; a null bitmap throws here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),m, true);
	}
}
