// Stand-in for the iwgang CountdownView widget: a working countdown. start(millis) shows the time
// left as text (days, then hh:mm:ss) and counts it down once a second on the main looper, to zero.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountdownView extends TextView {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long endAt;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = endAt - SystemClock.elapsedRealtime();
			show(left);
			if (left > 0) {
				// next whole second
				handler.postDelayed(this, (left - 1) % 1000 + 1);
			}
		}
	};

	public CountdownView(Context context) {
		super(context);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Counts down from millis; a new call replaces the running countdown. */
	public void start(long millis) {
		handler.removeCallbacks(tick);
		endAt = SystemClock.elapsedRealtime() + Math.max(0, millis);
		tick.run();
	}

	private void show(long left) {
		// rounded up, so the last second shows as 00:00:01 until it is over
		long s = left <= 0 ? 0 : (left + 999) / 1000;
		long days = s / 86400;
		String hms = String.format(Locale.US, "%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60);
		setText(days > 0 ? days + "天 " + hms : hms);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(tick);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (endAt > 0) {
			handler.removeCallbacks(tick);
			tick.run();
		}
	}
}
