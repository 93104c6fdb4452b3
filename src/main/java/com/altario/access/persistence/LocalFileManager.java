/*
 * Sets up and manages the app's local files: it copies the bundled raw data resource into a
 * databases directory beside the files directory, and keeps product images in "productImages" with
 * "active" and "checkedOff" subdirectories. On a version change, setupDatabase reads the stores
 * from the open database, closes it, copies the file, reopens it and syncs the stores back.
 * Saving, loading and deleting find a file by name in the files directory or the image
 * directories. The image methods use directory fields that only initialize sets, so initialize
 * must run first.
 */
package com.altario.access.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Store;
import com.altario.p2g.business.StoreManager;
import com.altario.util.DataUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Implementation of FileManager interface
 *
 */
public class LocalFileManager implements FileManager {

	/**
	 * setupDatabase does nothing when this is null.
	 */
	private final Context context;

	public LocalFileManager(Context context) {
		this.context = context;
	}

	@Override
	public void initialize() {
		// The database is prepared first, then the image directories are created.
		setupDatabase();
		initImageDirectories();
	}

	/**
	 * Copies the application's data file to the local database directory
	 */
	private void setupDatabase() {
		if (context != null) {
			InputStream ins = context.getResources().openRawResource(R.raw.data);
			// The databases directory is a sibling of the files directory, under their common
			// parent.
			File databasesDir = new File(context.getFilesDir().getParent(), "databases");

			if (!databasesDir.exists()) {
				databasesDir.mkdir();
			}

			// This list is refilled only when an existing database is replaced, so syncStores gets
			// the stores read before the copy.
			ArrayList<Store> stores = new ArrayList<Store>();
			File db = new File(databasesDir, "database");
			boolean exists = db.exists();
			
			// copy the database if it is missing or the version is changed
			if (!exists || ConfigurationManager.getInstance().isVersionChanged()) {
				if (exists) {
					if (ConfigurationManager.getInstance().isVersionChanged()) {
						// keep the stores to restore them after the copy
						stores = ApplicationDatabaseAdapter.getInstance().getAllStores();
					}

					// The adapter is closed so the database file is not held open while it is
					// replaced.
					ApplicationDatabaseAdapter.getInstance().close();
				}

				// The data file is written beside the database and renamed over it only once the
				// whole copy is written, so a copy that fails partway leaves the old file in place.
				File copy = new File(databasesDir, "database.copy");
				try {
					copy.createNewFile();
					OutputStream os;

					try {
						os = new FileOutputStream(copy);

						try {
							byte[] buffer = new byte[1024];
							int length;
							
							// write to file in chunks of 1024
							while ((length = ins.read(buffer)) > 0) {
								os.write(buffer, 0, length);
							}
							
							ins.close();
							os.close();
							// Both streams are closed before the rename, so the database name only
							// ever points to a complete copy.
							copy.renameTo(db);
						} catch (Exception ex) {
							// Reading the data file or writing to file failed
							ex.printStackTrace();
						} finally {
							try {
								os.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (FileNotFoundException e) {
						// Creating file outputsteam failed
						e.printStackTrace();
					}
				} catch (IOException e) {
					// Creating the database file failed
					e.printStackTrace();
				}
				
				// The database is reopened only on the path that closed it above, such as an
				// upgrade where the old file existed.
				if (exists) {
					ApplicationDatabaseAdapter.getInstance().open();
					StoreManager.getInstance().syncStores(stores);
				}
			}

			try {
				// The resource stream is closed here as well, because it was opened even on the
				// path where no copy is needed.
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void downloadBitmap(final String url, final Handler onFinished) {
		// Loading runs on a new thread, and the result reaches the caller as a message sent
		// through its Handler.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					URL u = null;

					try {
						u = new URL(url);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
						onFinished.sendMessage(onFinished.obtainMessage(-1));
						return;
					}

					HttpURLConnection conn = null;
					InputStream stream = null;

					try {
						conn = u != null ? (HttpURLConnection) u.openConnection() : null;

						if (conn != null) {
							conn.setDoInput(true);
						}

						if (conn != null) {
							conn.connect();
						}
						
						stream = conn != null ? conn.getInputStream() : null;
						// decodeStream returns null for data it cannot decode, so such a download
						// still sends what 1, with a null obj.
						Bitmap b = BitmapFactory.decodeStream(stream);
						onFinished.sendMessage(onFinished.obtainMessage(1, b));
					} catch (IOException e) {
						e.printStackTrace();
						onFinished.sendMessage(onFinished.obtainMessage(-1));
					} catch (OutOfMemoryError e) {
						onFinished.sendMessage(onFinished.obtainMessage(-1));
					} finally {
						if (stream != null) {
							try {
								stream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						if (conn != null) {
							conn.disconnect();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFinished.sendMessage(onFinished.obtainMessage(-1));
				}
			}
		});
		t.start();
	}

	/**
	 * Set by initImageDirectories; null until initialize has run.
	 */
	private File productImagesDir, activeImagesDir, checkedOffImagesDir;

	/**
	 * Initializes directories to save images in
	 */
	private void initImageDirectories() {
		productImagesDir = new File(context.getFilesDir(), "productImages");

		if (!productImagesDir.exists()) {
			productImagesDir.mkdir();
		}
		
		// mkdir creates only one level, so the parent directory must exist before its
		// subdirectories are made.
		activeImagesDir = new File(productImagesDir, "active");

		if (!activeImagesDir.exists()) {
			activeImagesDir.mkdir();
		}
		
		checkedOffImagesDir = new File(productImagesDir, "checkedOff");
		
		if (!checkedOffImagesDir.exists()) {
			checkedOffImagesDir.mkdir();
		}
	}

	@Override
	public void saveBitmap(Bitmap img, String imgPath, boolean isImageFile, boolean hasCheckedImage) {
		File f;
		
		if (isImageFile) {
			if (hasCheckedImage) {
				f = new File(checkedOffImagesDir, imgPath);
			} else {
				f = new File(activeImagesDir, imgPath);
			}
		} else {
			f = new File(context.getFilesDir(), imgPath);
		}
		
		// An existing file is never overwritten: saving "a.png" twice keeps the first image.
		if (!f.exists()) {

			try {
				f.createNewFile();
				FileOutputStream fos = new FileOutputStream(f);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				img.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public Bitmap loadBitmap(String imgPath) {
		Bitmap returnImg = null;

		// The files directory is searched first, then active, then checkedOff, and the first file
		// found is decoded.
		if (!DataUtils.isBlank(imgPath)) {
			File f = new File(context.getFilesDir(), imgPath);
			
			if (f.exists()) {
				returnImg = BitmapFactory.decodeFile(f.getPath());
			} else {
				f = new File(activeImagesDir, imgPath);
	
				if (f.exists()) {
					returnImg = BitmapFactory.decodeFile(f.getPath());
				} else {
					f = new File(checkedOffImagesDir, imgPath);
					
					if (f.exists()) {
						returnImg = BitmapFactory.decodeFile(f.getPath());
					}
				}
			}
		}

		return returnImg;
	}

	@Override
	public String getFilePath(String file) {
		String result = null;

		if (file != null) {
			File f = new File(context.getFilesDir(), file);

			if (f.exists()) {
				result = f.getPath();
			}
		}

		return result;
	}
	
	@Override
	public String getFileName(String path) {
		String result = null;
		
		if (path != null) {
			// For example, "img/p/12.png" splits into three parts and returns "12.png".
			String[] strArray = path.split("/");
			result = strArray[strArray.length - 1];
		}
		
		return result;
	}

	@Override
	public void deleteFile(String file, boolean isImageFile) {
		// delete specific file
		if (isImageFile) {
			if (file != null) {
				File f = new File(productImagesDir, file);

				if (f.exists() && f.isFile()) {
					f.delete();
				} else {
					f = new File(activeImagesDir, file);
					
					if (f.exists() && f.isFile()) {
						f.delete();
					} else {
						f = new File(checkedOffImagesDir, file);
						
						if (f.exists() && f.isFile()) {
							f.delete();
						}
					}
				}
			}
		} else {
			if (file != null) {
				File f = new File(context.getFilesDir(), file);

				if (f.exists() && f.isFile()) {
					f.delete();
				}
			}
		}
	}

	@Override
	public void clearImages(boolean keepActiveImages) {
		// delete active images
		if (!keepActiveImages && activeImagesDir.listFiles().length != 0) {
			for (File f : activeImagesDir.listFiles()) {
				f.delete();
			}
		}
		
		if (checkedOffImagesDir != null && checkedOffImagesDir.listFiles() != null) {
			for (File f : checkedOffImagesDir.listFiles()) {
				f.delete();
			}
		}
	}
}
