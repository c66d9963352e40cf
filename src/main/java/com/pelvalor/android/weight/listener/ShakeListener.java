/*
 * Registers for accelerometer events at game rate on construction and turns them into shake
 * callbacks. onSensorChanged keeps at most one sample per 70 ms and measures how far the
 * acceleration vector moved since the last kept sample. It scales that change by the elapsed time
 * and calls onShake when the result reaches the threshold. A null listener means shakes are
 * ignored.
 */
package com.pelvalor.android.weight.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Reports a shake of the phone from the accelerometer; listens from construction until stop().
 */
public class ShakeListener implements SensorEventListener {
	/** Speed of change of the acceleration that counts as a shake. */
	private static final int SPEED_THRESHOLD = 3000;
	/** Minimum time between two samples, in ms. */
	private static final int UPDATE_INTERVAL = 70;
	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.uptimeMillis();
		long interval = now - lastUpdateTime;
		// lastUpdateTime and lastX/Y/Z start at 0, so the first event always passes and is
		// compared against a zero vector.
		if (interval < UPDATE_INTERVAL) {
			return;
		}
		lastUpdateTime = now;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// Change per ms times 10000: a change of 2.1 over 70 ms gives 300, while reaching 3000 in
		// 70 ms takes a change of about 21.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
