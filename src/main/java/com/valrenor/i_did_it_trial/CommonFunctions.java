/*
 * Static helpers: a colour for the rating bar's progress, bitmap resizing, decoding a
 * comma-separated byte list into a bitmap, and zero-padded HH:MM text.
 */
package com.valrenor.i_did_it_trial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

public class CommonFunctions 
{
	
	public static int prepareColor(int progress)
	{
		int color=0;
		// Red stays 255 while green drops from 245 and blue from 100 as progress rises: 0 gives
		// (255,245,100), 50 gives (255,184,50), 100 gives (255,123,0); 101 or more returns 0.
		if(progress < 101)
		{
			double green = 245-(progress*1.22);
			int gr = (int) green;
			int red = 255;
			int blue = 100-progress;
			
			color=Color.rgb(red,gr,blue);
		}
		return color;
	}
	
	
	
	//takes an image and its new dimensions and returns the scaled image
	public static Bitmap scaleImage(Bitmap decodedImage, int newWidth, int newHeight)
	{
		int width = decodedImage.getWidth();
		int height = decodedImage.getHeight();
		// Separate factors per axis, so aspect ratio is not kept; e.g. 130x65 scaled to 65x65
		// gives factors 0.5 and 1.0.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(decodedImage, 0, 0,
		width, height, matrix, true);
		
		return resizedBitmap;
	}
	
	
	
	
	//takes a comma delimited string of byte values then returns it converted to an image
	public static Bitmap decodePic(String pic)
	{
		String strPic[] = pic.split(",");
    	byte [] bytePic = new byte [strPic.length];
    	int[] intPic = new int[strPic.length];
    	
    	for(int i=0;i<strPic.length;i++)
    	{
    		intPic[i] = Integer.valueOf(strPic[i]);
    		// The cast keeps the low eight bits, so "255" becomes -1.
    		bytePic[i] = (byte) intPic[i];
    	}
    	
    	Bitmap decodedImage =
    		BitmapFactory.decodeByteArray(bytePic, 0, bytePic.length, null);
    	
    	return decodedImage;
	}
	
	public static String correctDisplayedTime(int hours, int minutes)
	{
		String hrs, min;
		
		// Pads values below 10, e.g. 7 and 3 give "07:03".
		if(hours<10)
			hrs = "0" + String.valueOf(hours);
		else 
			hrs = String.valueOf(hours);
		
		if(minutes<10)
			min = "0" + String.valueOf(minutes);
		else 
			min = String.valueOf(minutes);
		
		return hrs + ":" + min;
	}
}
