/*
 * Lets a web page's file input take an image from the gallery or a new camera photo, compress it
 * and pass it back to the page; it also drives an optional progress bar from page load progress. A
 * chooser request stores the page's callback in fileCallback or filesCallback. openImageChooser
 * then shows an album/camera dialog that starts an activity for a result. The host activity must
 * forward that result to onActivityResult, which finds the image's file path, compresses it with
 * Luban and returns a file Uri through sendResult. Cancelling the dialog, or failing to start the
 * picker, answers the callback with null.
 */
package com.lanrato.riversdk.core.webveiew;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import top.zibin.luban.Luban;

public class FileChooserWebChromeClient extends WebChromeClient {
	public static final String TAG = "SDKWebChromeClient";
	/**
	 * Request codes for startActivityForResult; they also equal the dialog item indexes, so the
	 * clicked index decides which intent is launched.
	 */
	protected static final int REQUEST_ALBUM = 0x00;
	protected static final int REQUEST_CAMERA = 0x01;
	/**
	 * Uris under this authority are first copied into a local cache JPEG by
	 * getImageUrlWithAuthority before resolveResultUri looks up their path.
	 */
	protected static final String GOOGLE_PHOTOS_PREFIX = "content://com.google.android.apps.photos.contentprovider";

	protected Context context;
	/**
	 * Last intent launched from the dialog; resolveResultUri reads its EXTRA_OUTPUT to find where
	 * the camera wrote the photo.
	 */
	protected Intent pendingIntent;
	/**
	 * Rebuilt on each openImageChooser call as a timestamped path under external storage; the
	 * camera option writes its photo there.
	 */
	protected String tempImagePath = "";
	/**
	 * Set only when the camera option is chosen; on API 24+ onActivityResult returns it directly
	 * instead of resolving the result intent.
	 */
	private Uri cameraImageUri;
	protected ProgressBar progressBar;

	public FileChooserWebChromeClient(Context context) {
		this.context = context;
		progressBar = null;
	}

	public FileChooserWebChromeClient(Context context, ProgressBar progressBar) {
		this.context = context;
		this.progressBar = progressBar;
	}

	/**
	 * Each holds the page's pending callback until onActivityResult, sendResult or cancelCallbacks
	 * answers it; sendResult picks one by API level.
	 */
	protected ValueCallback<Uri> fileCallback; // sdk < 21
    public ValueCallback<Uri[]> filesCallback; // sdk >= 21

    /**
     * Unwraps one MutableContextWrapper level, since WebViewPool builds each WebView on such a
     * wrapper whose base is switched to the caller's context; any other non-activity context gives
     * null.
     */
    private Activity getActivity() {
        Context context = this.context;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            return null;
        }
    }


	@Override
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		filesCallback = filePathCallback;
		Activity activity = getActivity();
		// The temp folder lives on external storage, so the write permission is required;
		// returning true tells WebView the answer will come later through filesCallback.
		if(activity != null && hasExternalStoragePermission(activity.getApplicationContext())){
			openImageChooser();
			return true;
		}else{
			LogHelper.i(TAG, "No 'android.permission.WRITE_EXTERNAL_STORAGE' Permissions!");
			if(CommonUtils.isValidActivity(activity)){
				ToastUtil.toastByData(activity, "No Permissions!");
			}
			// Returning false tells WebView the chooser was not handled; filesCallback is still
			// set from above.
			return false;
		}
	}

	/**
	 * Form used by WebView before API 21; a null callback is ignored, so no dialog is shown with
	 * nothing to answer.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType) {
		if (uploadMsg == null) {
			return;
		}
		fileCallback = uploadMsg;
		openImageChooser();
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
		openFileChooser(uploadMsg, acceptType);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, "");
	}

	protected void openImageChooser() {
		// Creates the folder if needed, then names a fresh timestamped file inside it; any
		// leftover file with that name is deleted so the camera writes to an empty path.
		tempImagePath = Environment.getExternalStorageDirectory().getPath() + "/RiverSDK/temp";
		File imgFile = new File(tempImagePath);
		if (!imgFile.exists()) {
			imgFile.mkdirs();
		}
		tempImagePath = tempImagePath + File.separator + CommonUtils.getTimeMillisString()+"_compress.png";
		final File tempFile = new File(tempImagePath);
		if (tempFile.exists()) {
			tempFile.delete();
		}

		Activity tmpActivity = getActivity();
		// Without a live activity no dialog can be shown; the method returns without answering the
		// callback.
		if (!CommonUtils.isValidActivity(tmpActivity)) {
			return;
		}
		final Activity activity = tmpActivity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Dismissing the dialog by back press or an outside touch answers the callback with null
		// through cancelCallbacks.
		builder.setOnCancelListener((new CancelListener()));

		final String selectPicTitle  = ResourceUtils.getString(activity, "r1_select_pic");
		final String albumStr = ResourceUtils.getString(activity, "r1_album_string");
		final String cameraStr = ResourceUtils.getString(activity, "r1_camera_string");
		builder.setTitle(selectPicTitle);
		final String[] optionsStr = new String[] { albumStr, cameraStr };
		builder.setItems(optionsStr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// which is the item index: 0 is the album and 1 is the camera, matching the order
				// of optionsStr.
				if (which == REQUEST_ALBUM) {
					try {
						pendingIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						activity.startActivityForResult(pendingIntent, REQUEST_ALBUM);
					} catch (Exception e) {
						e.printStackTrace();
						LogHelper.e(TAG, "choose album error:" + e.getMessage());
						cancelCallbacks();
					}
				} else { // which == REQUEST_CAMERA
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							cameraImageUri = FileProvider.getUriForFile(activity.getApplicationContext(),
									activity.getPackageName() + ".fileprovider",
									tempFile);
						} else {
							cameraImageUri = Uri.fromFile(tempFile);
						}
						pendingIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						pendingIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
						activity.startActivityForResult(pendingIntent, REQUEST_CAMERA);
					} catch (Exception e) {
						e.printStackTrace();
						LogHelper.e(TAG, "choose Camera error:" + e.getMessage());
						cancelCallbacks();
					}
				}
			}
		});
		builder.show();
	}

	/**
	 * Decodes the image behind a content Uri and copies it to a cache JPEG, returning that file's
	 * Uri; gives null for an authority-less Uri, an undecodable image or a stream that cannot be
	 * opened.
	 */
	public Uri getImageUrlWithAuthority(Context context, Uri uri) {
		if (uri.getAuthority() == null) {
			return null;
		}
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			if (bmp == null) {
				return null;
			}
			return writeToTempImageAndGetPathUri(context, bmp);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 in memory, then writes the bytes to a timestamped
	 * file in the app cache; gives null if the write fails.
	 */
	public Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		File file = new File(inContext.getCacheDir(), CommonUtils.getTimeMillisString() + "_temp.jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return Uri.fromFile(file);
	}

	public String getRealFilePath(Activity activity, Uri uri) {
		if (null == uri) {
			return null;
		}

		String path = null;
		final String scheme = uri.getScheme();
		if (scheme == null) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = activity.getApplicationContext().getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				// An empty cursor leaves path null.
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return path;
	}

	public static boolean hasExternalStoragePermission(Context context) {
		int perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The host activity must call this from its own onActivityResult. Any non-OK result, such as
	 * the user backing out of the picker, answers both callbacks with null.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			if (fileCallback != null) {
				fileCallback.onReceiveValue(null);
			}
			if (filesCallback != null) {
				filesCallback.onReceiveValue(null);
			}
			return;
		}
		if (requestCode == REQUEST_ALBUM) {
			sendResult(resolveResultUri(activity, data));
		} else if (requestCode == REQUEST_CAMERA) {
			// On API 24+ the camera result is the FileProvider Uri chosen earlier, passed on
			// uncompressed; older versions resolve and compress it like an album pick.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				sendResult(cameraImageUri);
			} else {
				sendResult(resolveResultUri(activity, data));
			}
		}
	}

	/**
	 * Finds a file path for the picked or captured image, compresses it with Luban and returns the
	 * compressed file's Uri; gives null when no path is found or compression throws.
	 */
	protected Uri resolveResultUri(Activity activity, Intent intent) {
		Uri uri = null;
		String filePath = null;
		if (intent != null) {
			Uri dataUri = intent.getData();
			if (dataUri != null && dataUri.toString().startsWith(GOOGLE_PHOTOS_PREFIX)) {
				dataUri = getImageUrlWithAuthority(activity.getApplicationContext(), dataUri);
			}
			filePath = getRealFilePath(activity, dataUri);
		}
		// A file-scheme EXTRA_OUTPUT on the last intent overrides the data path; this is how a
		// pre-API-24 camera photo written to tempImagePath is found, since album intents carry no
		// such extra.
		if (pendingIntent != null) {
			Uri outputUri = (Uri) pendingIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (outputUri != null) {
				String scheme = outputUri.getScheme();
				if (scheme != null && scheme.startsWith("file")) {
					filePath = outputUri.getPath();
				}
			}
		}
		if (filePath == null) {
			uri = null;
			return uri;
		}

		File targetFile = null;
		// The suffix is the text after the last dot, so /x/photo.jpeg gives jpeg; tempImagePath's
		// extension is then swapped for it. A path with no dot makes the whole path the suffix.
		String[] params = filePath.split("\\.");
		String suffix = null;
		if (params != null) {
			suffix = params[params.length - 1];
		}
		if (suffix != null) {
			tempImagePath = tempImagePath.split("\\.")[0] + "." + suffix;
		}
		try {
			// Luban compresses synchronously here on the calling thread; only the first output
			// file is used.
			List<File> fileList = Luban.with(activity.getApplicationContext()).load(filePath).get();
			targetFile = fileList.get(0);
			LogHelper.d(TAG, "----afterChosePic:" + targetFile.getAbsolutePath());
		}catch(Exception e){
            e.printStackTrace();
            LogHelper.d(TAG, "----exception:" + e.getMessage());
        }

		if(targetFile != null){
			uri = Uri.fromFile(targetFile);
		}

		return uri;
	}

	/**
	 * Before API 21 the single-Uri callback receives the Uri. From API 21 the array callback gets
	 * a one-element array, or null when uri is null. The callback field is not cleared afterwards.
	 */
	private void sendResult(Uri uri) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (fileCallback == null) {
					return;
				}
				fileCallback.onReceiveValue(uri);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (filesCallback == null) {
					return;
				}
				filesCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDestory() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

    @Override
    public void onProgressChanged(WebView webView, int progress) {
		updateProgress(progress);
        super.onProgressChanged(webView, progress);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        LogHelper.i(TAG, "onReceivedTitle title=" + title);
    }
	
	/**
	 * Does nothing when no bar was given or the activity is gone. At 100 the bar is hidden; any
	 * other value shows it and sets it, so 40 shows the bar at 40.
	 */
	protected void updateProgress(int progress){
		if(progressBar == null || !CommonUtils.isValidActivity(getActivity())){
			return;
		}
		if(progress == 100){
			progressBar.setVisibility(View.GONE);
		}else{
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.setProgress(progress);
		}
	}
	
	protected class CancelListener implements DialogInterface.OnCancelListener{
		@Override
		public void onCancel(DialogInterface dialog) {
			cancelCallbacks();
		}
	}
	
	/**
	 * Answers each pending callback with null and clears it, so a later result or cancel cannot
	 * answer it a second time.
	 */
	protected void cancelCallbacks(){
		if (fileCallback != null) {
			fileCallback.onReceiveValue(null);
			fileCallback = null;
		}
		if (filesCallback != null) {
			filesCallback.onReceiveValue(null);
			filesCallback = null;
		}
	}
}
