/*
 * Scans one barcode with a camera view built in code and returns its text to the caller. onCreate
 * builds a DecoratedBarcodeView, hands it to a CaptureManager configured from the launching
 * intent, and asks for a single decode with this activity as the callback. The lifecycle,
 * saved-state and permission methods pass their calls on to that same CaptureManager, so onCreate
 * must have created it before any of them run.
 */
package com.fenbevik.nlmmaster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * 扫码页：提示语、摄像头等取自 IntentIntegrator 的 intent，扫到的内容以 "result" 返回
 */
public class CustomCaptureActivity extends Activity implements BarcodeCallback {

	/**
	 * Set in onCreate and used by every lifecycle method below.
	 */
	private CaptureManager capture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DecoratedBarcodeView barcodeView = new DecoratedBarcodeView(this);
		setContentView(barcodeView);
		capture = new CaptureManager(this, barcodeView);
		capture.initializeFromIntent(getIntent(), savedInstanceState);
		// decodeSingle reports only the first decoded code, so barcodeResult runs once per scan.
		barcodeView.decodeSingle(this);
	}

	@Override
	public void barcodeResult(BarcodeResult result) {
		Intent data = new Intent();
		// The caller reads the scanned text from the "result" extra of the intent sent back with
		// RESULT_OK.
		data.putExtra("result", result.getText());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Candidate points found while decoding are ignored; only a finished result matters here.
	 */
	@Override
	public void possibleResultPoints(List<ResultPoint> resultPoints) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		capture.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		capture.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		capture.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		capture.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
