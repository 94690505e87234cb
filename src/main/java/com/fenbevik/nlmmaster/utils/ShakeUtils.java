/*
 * Detects shakes from the accelerometer and calls a listener at most once per second. onResume
 * registers this object for accelerometer events and onPause removes it, so callers pair these
 * with their own lifecycle. Each event checks every axis against the threshold and against the
 * time since the last reported shake.
 */
package com.fenbevik.nlmmaster.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇：监听加速度传感器
 */
public class ShakeUtils implements SensorEventListener {

	private static final float SHAKE_THRESHOLD = 17;// 任一轴加速度超过此值视为摇动
	private static final long SHAKE_INTERVAL = 1000;// 一次摇动只通知一次

	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * Starting one interval in the past lets the first shake through even while elapsedRealtime is
	 * still under 1000 ms.
	 */
	private long lastShakeTime = -SHAKE_INTERVAL;

	public ShakeUtils(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener onShakeListener) {
		this.onShakeListener = onShakeListener;
	}

	public void onResume() {
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void onPause() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.elapsedRealtime();
		for (float value : event.values) {
			// Readings are in m/s² and include gravity, so a device at rest reads about 9.8 on one
			// axis, which is below 17. After a shake is reported at time t, events before t+1000
			// are ignored, and setting lastShakeTime also stops the remaining axes of this event
			// from reporting again.
			if (Math.abs(value) > SHAKE_THRESHOLD && now - lastShakeTime >= SHAKE_INTERVAL && onShakeListener != null) {
				lastShakeTime = now;
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
