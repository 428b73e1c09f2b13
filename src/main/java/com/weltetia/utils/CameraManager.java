/*
 * Starts the system camera, the gallery picker and a crop screen through startActivityForResult,
 * and tags each launch with one of the public request codes so the hosting Activity can route the
 * result in onActivityResult. doPickPhotoAction shows a two-button dialog. Each button checks that
 * external storage is mounted, launches the camera or the gallery, and then dismisses the dialog.
 * The camera path has the image written to a timestamped file in the camera cache directory and
 * keeps that file's Uri in cameraPictureUri, which the caller reads once the result arrives. The
 * class also names timestamped upload files and decodes Bitmaps from a Uri.
 */
package com.weltetia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.weltetia.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraManager {
	/**
	 * Holds the Activity from the first getInstance call; the public constructor can still build
	 * separate instances.
	 */
	private static CameraManager cameraManager = null;
	private Dialog dialog;
	private Button btn_fromcamera;
	private Button btn_fromlocal;
	
	/**
	 * Passed as the requestCode so onActivityResult can tell which screen has returned.
	 */
	public static final int CAMERA_WITH_DATA = 3021;
	public static final int PHOTO_PICKED_WITH_DATA = 3023;
	public static final int PHOTO_PICKED_WITH_DATA_CROP = 3033;
	public static final int PHOTO_ROLL = 3043;
	public static final int PHOTO_DEL = 3053;
	
	private static final int DEFAULT_IMAGE_SIZE = 480;
	
	private Activity activity;
	
	private File photoTmpDir;
	private File uploadTmpDir;
	
	/**
	 * Replaced each time a capture intent is built, and null before the first camera launch.
	 */
	public Uri cameraPictureUri;
	
	private Matrix matrix;
	
	/**
	 * Both cache directories are created if absent, so later files can be placed in them.
	 */
	public CameraManager(Activity activity){
		this.activity = activity;
		photoTmpDir  = new File(WlConst.getCameraCacheDir());
		uploadTmpDir = new File(WlConst.getUploadCacheDir());
		matrix = new Matrix();
		if(!photoTmpDir.exists())
			photoTmpDir.mkdirs();
		if(!uploadTmpDir.exists())
			uploadTmpDir.mkdirs();
	}
	
	/**
	 * Later calls return the instance bound to the first Activity and ignore their argument.
	 */
	public static CameraManager getInstance(Activity activity){
		if(cameraManager == null)
			cameraManager = new CameraManager(activity);
		return cameraManager;
	}
	
	public void pickPicture(){
		// Any state other than MEDIA_MOUNTED, such as removed or read-only storage, shows the
		// no_sdcard toast instead of opening the picker.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
			doPickPhotoFromGallery();
		else
			showToast(R.string.no_sdcard);
	}
	
	public void takePicture(){
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
			doTakePhoto();
		else
			showToast(R.string.no_sdcard);
	}
	private void showToast(int resourceId) {
		Toast.makeText(activity, resourceId, Toast.LENGTH_SHORT).show();
	}
	
	public void doPickPhotoAction(){
		View view = LayoutInflater.from(activity).inflate(R.layout.layout_selectpic,null);
		btn_fromcamera = (Button)view.findViewById(R.id.btn_fromcamera);
		btn_fromlocal  = (Button)view.findViewById(R.id.btn_fromlocal);
		// The dialog and its buttons are stored in fields and replaced on every call.
		dialog = new Dialog(activity,R.style.MyDialog);
		dialog.setContentView(view);
		dialog.show();
		btn_fromcamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraManager.this.takePicture();
				dialog.dismiss();
			}
		});
		btn_fromlocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraManager.this.pickPicture();
				dialog.dismiss();
			}
		});
	}
	
	public void doTakePhoto() {
		try {
			Intent intent = getTakePickIntent();
			// Thrown when no installed app handles image capture, and reported with a toast
			// instead.
			activity.startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.photo_picker_not_found);
		}
	}
	
	private Intent getTakePickIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name has a resolution of one second, so a second capture within the same second
		// reuses the name and replaces the earlier image.
		File photo = new File(photoTmpDir, getPhotoFileName());
		cameraPictureUri = Uri.fromFile(photo);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPictureUri);
		return intent;
	}
	
	/**
	 * Catches every exception, so a launch failure shows a toast, while a null uri yields a null
	 * intent and nothing happens.
	 */
	public void doCropPhoto(Uri uri){
		try{
			Intent intent = getCropImageIntent(uri);  
            if(intent != null)
            	activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA_CROP);  
		}catch (Exception e) {
			showToast(R.string.photo_picker_not_found);
		}
	}
	
    /**
     * Asks for a square 1:1 selection scaled to 254×254 pixels, returned as a Bitmap in the result
     * extras because "return-data" is true.
     */
    private Intent getCropImageIntent(Uri photoUri) {
    	Intent intent = null;
    	if(photoUri == null)
    		return intent;
        intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(photoUri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 254);  
        intent.putExtra("outputY", 254);  
        intent.putExtra("return-data", true);
        return intent;  
    }
    
    public Uri getCameraPictureUri(){
    	return cameraPictureUri;
    }
	
	@SuppressLint("SimpleDateFormat") 
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted literal keeps IMG as plain text, giving IMG_ followed by fourteen digits from
		// year to second, and then .jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Only builds the path; no file is created on disk.
	 */
	public File getNewUploadFile(){
		return new File(uploadTmpDir, getUploadFileName());
	}
	
	@SuppressLint("SimpleDateFormat") 
	private String getUploadFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Uses the same pattern as the photo name with an UP prefix, so two calls within one
		// second return the same path.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'UP'_yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	public void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.photo_picker_not_found);
		}
	}
	
	private Intent getPhotoPickIntent() {
		// GET_CONTENT restricted to image MIME types; the chosen item comes back as the data Uri
		// of the result intent.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}
	
	/**
	 * Returns null for a null uri or when reading fails with IOException; otherwise the image is
	 * decoded at full size.
	 */
	public Bitmap getBitmapFromUri(Uri uri){
		Bitmap bitmap = null;	
		if(uri == null)
			return bitmap;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(this.activity.getContentResolver(), uri);
		} catch (IOException e) {
		}
		return bitmap;
	}
	
	/**
	 * Delegates straight to getBitmapFromUri, so the bitmap is returned at its decoded size with
	 * no scaling.
	 */
	public Bitmap resizeBitmap(Uri uri) {
		Bitmap bitmap = null;	
		if(uri == null)
			return bitmap;
		bitmap = getBitmapFromUri(uri);
		return bitmap;
	}
}
