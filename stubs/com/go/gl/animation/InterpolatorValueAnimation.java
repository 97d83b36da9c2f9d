/*
 * Stand-in for the home screen's 3D framework (com.go.gl), which is not part of this project:
 * only what the widget calls. A value that moves from one number to another over a time span,
 * read on each frame.
 */
package com.go.gl.animation;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class InterpolatorValueAnimation {
	private float value;
	private float from;
	private float to;
	private long startTime;
	private long duration;
	private boolean running;
	private Interpolator interpolator;

	public InterpolatorValueAnimation(float value) {
		this.value = value;
	}

	public void start(float from, float to, long duration) {
		this.from = from;
		this.to = to;
		this.duration = duration;
		value = from;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		running = true;
	}

	/** null means linear. */
	public void setInterpolation(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/** Moves the value to the current time; false once the animation has reached its end. */
	public boolean animate() {
		if (!running) {
			return false;
		}
		long elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
		float t = duration <= 0 ? 1 : Math.min(1, Math.max(0, elapsed) / (float) duration);
		value = from + (to - from) * (interpolator == null ? t : interpolator.getInterpolation(t));
		running = t < 1;
		return running;
	}

	public float getValue() {
		return value;
	}
}
