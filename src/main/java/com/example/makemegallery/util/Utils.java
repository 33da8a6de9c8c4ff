/*
 * File helpers for saved images: timestamped PNG names, a share chooser for a file, and a copy
 * that writes a source file into a folder under a fresh name and reports the location in a toast.
 */
package com.example.makemegallery.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	
	 public static final String FORMAT_PNG = ".png";
     public static final String MIMETYPE_IMAGE = "image/*";
     
     
     public static String randomNameImage(String format) {
    	    // The timestamp has one-second resolution, so two names made within the same second
    	    // are equal and a later copy overwrites the earlier file.
    	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    	    return "IMG_"+ timeStamp+ format;
    	    
		}
     
    public static void shareFile(Context ctx, String title, File url, String mimeType) {
    	
    	Intent sendIntent = new Intent();
    	sendIntent.setAction(Intent.ACTION_SEND);
    	sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(url));
    	sendIntent.setType(mimeType);
    	ctx.startActivity(Intent.createChooser(sendIntent, title));
    }
    

    
    
    
    public static String copy(Context ctx, String src, String dst, int resStringFolder) {
        String nombreArchivo = Utils.randomNameImage(FORMAT_PNG);
    	
		try {

			File fileIn = new File(src);
			// dst is concatenated as is, so it must end with a separator.
			File fileOut = new File(dst + nombreArchivo);

			InputStream in = new FileInputStream(fileIn);
			OutputStream out = new FileOutputStream(fileOut);

			// Transferimos bytes desde el fichero origen al destino
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file, which ends the loop that copies 1 KB at a time.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			
			in.close();
			out.close();
			Toast.makeText(ctx, "Image saved in sdcard/" + ctx.getResources().getString(resStringFolder) + "/" + nombreArchivo, Toast.LENGTH_SHORT).show();
			
		} catch (FileNotFoundException ex) {
			// Any failure to open, read or write returns null instead of the name, and no toast is
			// shown.
			return null;
		} catch (IOException e) {
			return null;
		}
		return nombreArchivo;
    }

}
