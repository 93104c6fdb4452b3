package com.altario.access.persistence;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Interface to manage the local files and the application's database
 *
 */
public interface FileManager {

	/**
	 * Copies the application's raw data file to the local database directory
	 * if it does not exist yet or the version changed, and if necessary,
	 * creates the image directories
	 */
	void initialize();

	/**
	 * Retrieves an image file and returns it as a Bitmap
	 * 
	 * @param imgPath
	 *            - name of the file to retrieve
	 * @return file as Bitmap, or null if image was not found
	 */
	Bitmap loadBitmap(String imgPath);
	
	/**
	 * Saves a bitmap as a file, either in the main files directory or a specific image directory
	 * 
	 * @param img - Bitmap to save
	 * @param imgPath - name to save file as
	 * @param isImageFile - Whether or not to save in the image directories or just as a file
	 * @param hasCheckedImage - Whether or not this bitmap should be stored with checkedOff images. <i>This parameter has no effect if only the file is given (i.e., parameter <b>isImageFile</b> is false)</i>
	 */
	void saveBitmap(Bitmap img, String imgPath, boolean isImageFile, boolean hasCheckedImage);

	/**
	 * Loads an image from an external source as a Bitmap
	 * 
	 * @param url - url to load image from
	 * @param onFinished - Handler to be notified when file loading is completed. The message's <b>what</b> will be 1 with the Bitmap as <b>obj</b> if the loading was successful; otherwise it will be -1.
	 */
	void downloadBitmap(String url, Handler onFinished);

	/**
	 * Deletes the stored product images; the active images are kept if
	 * <b>keepActiveImages</b> is true
	 */
	void clearImages(boolean keepActiveImages);

	/**
	 * Returns the file path for the given file name in the application's files directory
	 * 
	 * @param file - name of file to get file path of
	 * @return file path, or null if file was not found
	 */
	String getFilePath(String file);
	
	/**
	 * Processes a file path and returns the file name (i.e. text after last / character in path)
	 * 
	 * @param path - String to parse out a file name
	 * @return file name, or null if <b>path</b> is null
	 */
	String getFileName(String path);

	/**
	 * Deletes a file from the application's directory. 
	 * 
	 * @param file - name of the file to delete
	 * @param isImageFile - whether or not this is a file used for images
	 */
	void deleteFile(String file, boolean isImageFile);

}
