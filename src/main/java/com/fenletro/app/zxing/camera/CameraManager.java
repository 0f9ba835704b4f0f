package com.fenletro.app.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机管理: the one back camera of the device, its preview and its flash LED.
 */
public final class CameraManager {
	/** Delay before the next autofocus request is answered (ms) */
	private static final long AUTO_FOCUS_INTERVAL = 1500L;

	private static CameraManager cameraManager;

	private Camera camera;
	private boolean previewing;
	private boolean flashOn;

	private CameraManager() {
	}

	/**
	 * Creates the manager once; the camera itself needs no context.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera (once) and shows its preview on the surface.
	 */
	public void openCamera(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
			flashOn = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as message (arg1 = width, arg2 = height,
	 * obj = the YUV bytes).
	 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * Focuses once, then sends message (obj = success) to the handler after a short pause.
	 */
	public void requestAutoFocus(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					handler.sendMessageDelayed(handler.obtainMessage(message, success), AUTO_FOCUS_INTERVAL);
				}
			});
		}
	}

	/**
	 * Switches the flash LED on or off as a torch; without an open camera nothing happens.
	 */
	public void toggleFlash() {
		if (camera == null) {
			return;
		}
		flashOn = !flashOn;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}
}
