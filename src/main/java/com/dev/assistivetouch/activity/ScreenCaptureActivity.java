/*
 * Takes one screenshot through MediaProjection. onCreate starts a looper thread whose Handler runs
 * the capture work, then asks for capture permission. onActivityResult ensures a Screenshots
 * folder exists under the public Pictures directory, shows a saving notification, builds a
 * VirtualDisplay that renders into an ImageReader, and listens for rotation changes and projection
 * stop. ImageSaver writes a frame as a PNG and requests a media scan, then stops the projection
 * and finishes. ProjectionCallback then releases the display, reader and orientation listener on
 * the capture thread. MainAppService is started with its start action from onStop and when
 * permission is refused.
 */
package com.dev.assistivetouch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.dev.assistivetouch.service.MainAppService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.panel.DisplayUtils;
import app.panel.OverlayController;

public class ScreenCaptureActivity extends Activity
{
	private static final String logTag = ScreenCaptureActivity.class.getCanonicalName();
	private static final int REQUEST_CODE = 100;
	
	/**
	 * Static and set in onActivityResult before any reader exists. It ends with "/" so ImageSaver
	 * can append a file name directly.
	 */
	private static String screenshotDir;
	
	private OrientationEventListener orientationListener;
    private VirtualDisplay virtualDisplay;
    private Handler handler;
    private int rotation;
    private ImageReader imageReader;
    private MediaProjectionManager projectionManager;
    /**
     * Static, and read by the Runnable in stopProjection and by ProjectionCallback; it stays null
     * when permission is refused.
     */
    private static MediaProjection projection;
    private Display display;
    /**
     * Set by setupVirtualDisplay and read by ImageSaver for the row-padding arithmetic and the
     * final crop, so a rebuild after rotation changes the saved size.
     */
    private int width,height,densityDpi;
    
    /**
     * Needs display, densityDpi, projection and handler to be set first. The reader holds at most
     * two RGBA frames, and its listener runs on the capture thread.
     */
    private void setupVirtualDisplay()
    {
        Point screenSize = new Point();
        display.getSize(screenSize);
        width = screenSize.x;
        height = screenSize.y;

        imageReader = ImageReader.newInstance(width,height, PixelFormat.RGBA_8888,2);
        virtualDisplay = projection.createVirtualDisplay("screencap",
                width,height,densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                imageReader.getSurface(),null,handler);
        imageReader.setOnImageAvailableListener(new ImageSaver(),handler);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any other request code restarts the service and ends the activity without capturing.
        if (requestCode == REQUEST_CODE){
            projection = projectionManager.getMediaProjection(resultCode, data);
            if (projection != null) {
                screenshotDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Screenshots/";
                File filesDir = new File(screenshotDir);
                if (!filesDir.exists()) {
                    // When the folder cannot be created, the granted projection is stopped before
                    // finishing, so no capture starts.
                    if (!filesDir.mkdirs()) {
                        Log.e(logTag, "Failed to create file storage directory.");
                        projection.stop();
                        finish();
                        return;
                    }
                }

                densityDpi = getResources().getDisplayMetrics().densityDpi;
                display = getWindowManager().getDefaultDisplay();

                // Blocks the UI thread for 350 ms before the notification is shown and the virtual
                // display is built.
                SystemClock.sleep(350);

                OverlayController.getInstance(getApplicationContext())
                        .showSavingScreenshotNotification(getApplicationContext());

                setupVirtualDisplay();

                orientationListener = new RotationListener(this);
                if (orientationListener.canDetectOrientation()){
                    orientationListener.enable();
                }
                // Registered with the capture handler, so stop callbacks, and the cleanup they
                // post, run on the same thread as the reader.
                projection.registerCallback(new ProjectionCallback(),handler);
            }
            else
            {
                // no projection granted, run service again
                startService(new Intent(this, MainAppService.class)
                    .setAction("com.dev.assistivetouch.assistive_start_action")
                );
                finish();
            }
        }
        else
        {
            // run service again
            startService(new Intent(this, MainAppService.class)
                .setAction("com.dev.assistivetouch.assistive_start_action")
            );
            finish();
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(logTag, "onCreate: " + ScreenCaptureActivity.class.getSimpleName());

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        //start capture handling in thread
        new Thread(){
            // handler is assigned on this thread, not on the UI thread. Code that posts to it, or
            // passes it as a callback thread, relies on that assignment having already happened.
            public void run(){
                Looper.prepare();
                handler = new Handler();
                Looper.loop();
            };
        }.start();

        startCapture();
	}
	
	/**
	 * Restarts the service on every stop, whether or not a capture took place.
	 */
	@Override
	protected void onStop()
	{
		// run service
		startService(new Intent(this, MainAppService.class)
	        .setAction("com.dev.assistivetouch.assistive_start_action")
		);
		
		super.onStop();
	}

	private void startCapture()
	{
		startActivityForResult(projectionManager.createScreenCaptureIntent(),REQUEST_CODE);
	}
	
	private void stopProjection()
	{
        // Posted so that the stop happens on the capture thread after any work queued before it.
        // The null check covers a projection that was never granted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (projection != null) {
                	projection.stop();
                }
            }
        });
    }
	
	private class ProjectionCallback extends MediaProjection.Callback
	{
        @Override
        public void onStop() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (virtualDisplay != null) {
                    	virtualDisplay.release();
                    }
                    if (imageReader != null) {
                    	imageReader.setOnImageAvailableListener(null, null);
                    	imageReader.close();
                    }
                    if (orientationListener != null) {
                    	orientationListener.disable();
                    }
                    // Unregistering last, after the cleanup, keeps this callback from being
                    // invoked again for the same projection.
                    projection.unregisterCallback(ProjectionCallback.this);
                }
            });
        }
    }

    private class RotationListener extends OrientationEventListener
    {
        public RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Compares display rotation values, not the degree argument, so only a real change in
            // screen rotation triggers a rebuild; for example, a change from 0 to 1 swaps width
            // and height.
            synchronized (this) {
                int newRotation = display.getRotation();
                if(newRotation != rotation){
                    rotation = newRotation;
                    // Rebuilt on the capture thread, which is the only one that uses the display
                    // and the reader.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // clean up
                                if(virtualDisplay != null){
                                	virtualDisplay.release();
                                }
                                if(imageReader != null){
                                	imageReader.setOnImageAvailableListener(null,null);
                                	imageReader.close();
                                }

                                // re-create virtual display depending on device width / height
                                setupVirtualDisplay();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }
	
	private class ImageSaver implements ImageReader.OnImageAvailableListener{
        @Override
        public void onImageAvailable(ImageReader reader) {
            FileOutputStream output = null;
            Bitmap bitmap = null;
            Image image = null;
            try{
                image = reader.acquireLatestImage();

                if (image != null){
                    Image.Plane[] planes = image.getPlanes();

                    if(planes[0].getBuffer() == null){
                        return;
                    }

                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Extra bytes at the end of each row; for example, a width of 1080 with
                    // pixelStride 4 and rowStride 4352 gives 4352 - 4320 = 32 bytes, which is 8
                    // extra pixels.
                    int rowPadding = rowStride - pixelStride * width;

                    // Wide enough to take the padded rows unchanged, so copyPixelsFromBuffer
                    // matches the buffer's layout; the next line crops the result back to width by
                    // height.
                    bitmap = Bitmap.createBitmap(width+rowPadding/pixelStride, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(planes[0].getBuffer());
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

                    String path = screenshotDir + "Screenshot_" + DisplayUtils.getTimestamp() + ".png";
                    output = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.PNG,100, output);

                    // Scan media file to show it in media gallery
                    OverlayController.getInstance(getApplicationContext()).scanMediaFile(getApplicationContext(), path, false);

                    // clean up
                    if(imageReader != null){
                    	// Detaching the listener stops later frames from writing more files before
                    	// the projection stops.
                    	imageReader.setOnImageAvailableListener(null,null);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(output != null){
                    try {
                    	output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(bitmap != null){
                	bitmap.recycle();
                }
                if(image != null){
                    image.close();
                }
            }

            // Finish capture activity
            stopProjection();
            finish();
        }
    }
}
