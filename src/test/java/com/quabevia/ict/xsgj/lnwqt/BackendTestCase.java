package com.quabevia.ict.xsgj.lnwqt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.quabevia.ict.xsgj.lnwqt.activity.LoginActivity;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Runs each test against a fresh backend stand-in that the app's lnwqt.server setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		backend = BackendServer.start(0, BackendServer.DEFAULT_SEED);
		System.setProperty("lnwqt.server", backend.url());
	}

	/** The setting stays on this machine, so a request still under way fails here. */
	@After
	public void stopBackend() {
		backend.stop();
	}

	/** The next request of functiontype is refused with "01", and the ones after it are answered again. */
	protected void refuseOnce(String functiontype) {
		BackendServer.Handler answer = backend.handler(functiontype);
		backend.on(functiontype, r -> {
			backend.on(functiontype, answer);
			return BackendServer.result(functiontype, "01", "暂时无法处理");
		});
	}

	/**
	 * Opens screen with its functiontype request held, cancels the loading dialog and leaves the
	 * screen; then lets the reply come and hands it to the screen.
	 */
	protected <T extends Activity> T leaveBeforeReply(Class<T> screen, Intent intent, String functiontype)
			throws InterruptedException {
		CountDownLatch left = new CountDownLatch(1);
		BackendServer.Handler answer = backend.handler(functiontype);
		backend.on(functiontype, r -> {
			left.await();
			return answer.handle(r);
		});
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		ShadowDialog.getLatestDialog().cancel();
		activity.finish();
		shadowOf(Looper.getMainLooper()).idle();
		left.countDown();
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		waitUntil(condition, 10);
	}

	/** Runs the main looper until the condition holds, for at most the given seconds. */
	public static void waitUntil(BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in through LoginActivity and returns the intent that opens the main menu. */
	protected static Intent login(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_edit_username)).setText(user);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		waitUntil(login::isFinishing);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Waits for the activity to start another and returns its intent. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
