/*
 * Reads a QR code from the live camera preview and hands its text back to the caller. The camera
 * opens once the preview surface exists, and each preview frame goes to the ZXing QR reader. The
 * first successful decode closes the camera and finishes with RESULT_OK. closeCamera is the one
 * release path, called on success, on surface destruction and in onPause, and it nulls the field
 * so a repeated call does nothing.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.bradatro.eforp.utils.Utils;
import com.bradatro.oa.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码获取服务器地址, 结果以"result"返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView previewView = (SurfaceView) findViewById(R.id.preview_view);
		// Camera setup waits for surfaceCreated, because setPreviewDisplay needs a created
		// surface.
		previewView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Utils.print("打开相机失败" + e);
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			// Any failure while opening or starting the camera ends the screen without setting a
			// result, so the caller receives RESULT_CANCELED.
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	/** 解码预览帧, 没有二维码时等待下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The crop covers the whole preview, from 0,0 to width by height, and the frame is not
		// mirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			closeCamera();
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 本帧没有识别到二维码
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed before stopping and releasing, so no further onPreviewFrame
			// call reaches a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
