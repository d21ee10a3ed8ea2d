/*
 * START COMMAND under Robolectric, the app's host here (see README): sets up the host
 * (Host), launches StartupActivity as Android's launcher would, follows the activities that
 * the app starts to the screen it reaches, prints that screen's texts and writes a PNG of it.
 *
 *   mvn -q test -Dtest=StartApp [-Dvoicefx.start=speaker|nospeaker|noservice|oldservice]
 */
package com.fennolor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fennolor.central.commonUI.ServicesInstallerActivity;
import com.fennolor.central.voicefx.R;
import com.fennolor.central.voicefx.StartupActivity;
import com.fennolor.central.voicefx.mobile.VoiceFxSelectionPageActicity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import svc.creative.aidlservice.ConnectionServiceStandIn;
import svc.creative.aidlservice.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static final long TIMEOUT_MS = 60000;

	public static SpeakerStandIn s_speaker = null;
	public static ConnectionServiceStandIn s_service = null;
	private static final Map<Activity, ActivityController<? extends Activity>> s_live = new LinkedHashMap<Activity, ActivityController<? extends Activity>>();
	private static StartupActivity s_startup = null;

	/** Sets up the host for the mode, and the app's launch; returns the screen the app settles on. */
	public static Activity launch(String mode) {
		switch (mode) {
		case "nospeaker":
			Host.bluetoothOn();
			s_service = Host.installService(Host.SERVICE_VERSION, null);
			break;
		case "noservice":
			s_speaker = Host.connectSpeaker();
			break;
		case "oldservice":
			s_speaker = Host.connectSpeaker();
			s_service = Host.installService(Host.SERVICE_VERSION - 1, s_speaker);
			break;
		default:
			s_speaker = Host.connectSpeaker();
			s_service = Host.installService(Host.SERVICE_VERSION, s_speaker);
			break;
		}
		start(new Intent(Host.app(), StartupActivity.class));
		return follow();
	}

	private static Activity top() {
		Activity top = null;
		for (Activity activity : s_live.keySet())
			top = activity;
		return top;
	}

	/* Android pauses and stops the activity below a new one, and destroys those that finished. */
	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) {
		for (Map.Entry<Activity, ActivityController<? extends Activity>> live : new ArrayList<>(s_live.entrySet())) {
			if (live.getKey().isFinishing()) {
				live.getValue().pause().stop().destroy();
				s_live.remove(live.getKey());
			} else if (!live.getValue().get().isChangingConfigurations()) {
				live.getValue().pause().stop();
			}
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			s_live.put(controller.get(), controller);
			if (controller.get() instanceof StartupActivity)
				s_startup = (StartupActivity) controller.get();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static ActivityController<? extends Activity> controller(Activity activity) {
		return s_live.get(activity);
	}

	/** The user leaves the activity (for another app) and comes back to it; returns the screen the app settles on. */
	public static Activity returnTo(Activity activity) {
		s_live.get(activity).pause().stop();
		s_live.get(activity).restart().resume();
		return follow();
	}

	/** Follows the activities that the app starts until a screen settles; returns it. */
	public static Activity follow() {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			Host.waitFor(() -> false, 20);
			// Only the next activity that the top activity started is taken, and only when its
			// intent names a component in the app's own package. Android would also resolve
			// implicit intents and start other apps' activities, which here are left unstarted.
			IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() != null
					&& next.intent.getComponent().getPackageName().equals(Host.app().getPackageName())) {
				Activity child = start(next.intent);
				if (child instanceof ServicesInstallerActivity && child.isFinishing()) {
					StartupActivity requester = s_startup;
					ActivityController<? extends Activity> controller = s_live.remove(child);
					controller.pause().stop().destroy();
					// The installer's result is handed to the last StartupActivity started,
					// whichever activity asked for it, and only when the installer finished during
					// its own setup. On Android the result goes to the activity that asked,
					// whenever the installer finishes.
					shadowOf(requester).receiveResult(next.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
					s_live.get(requester).start().resume();
				}
				continue;
			}
			Activity top = top();
			if (top instanceof ServicesInstallerActivity)
				return top;
			if (top instanceof VoiceFxSelectionPageActicity && !top.isFinishing()
					&& (top.findViewById(R.id.fxEnable) != null || top.findViewById(R.id.devicestatus) != null))
				return settle(top);
		}
		throw new IllegalStateException("the app did not settle on a screen");
	}

	/* Waits until the screen's texts and states stop changing. */
	private static Activity settle(Activity activity) {
		String last = screen(activity);
		long stableSince = System.currentTimeMillis();
		long end = stableSince + 20000;
		while (System.currentTimeMillis() - stableSince < 1000 && System.currentTimeMillis() < end) {
			Host.waitFor(() -> false, 50);
			String now = screen(activity);
			if (!now.equals(last)) {
				last = now;
				stableSince = System.currentTimeMillis();
			}
		}
		return activity;
	}

	/** The visible texts of the screen, with the states of its switches and selected buttons. */
	public static String screen(Activity activity) {
		List<String> lines = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), lines);
		return String.join("\n", lines);
	}

	private static void collect(View view, List<String> lines) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
		if (view instanceof CompoundButton && id != null) {
			lines.add(id + ": " + (((CompoundButton) view).isChecked() ? "on" : "off") + (view.isEnabled() ? "" : " (disabled)"));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			lines.add((id != null ? id + ": " : "") + ((TextView) view).getText());
		} else if (view.isSelected() && id != null) {
			lines.add(id + ": selected");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), lines);
		}
	}

	public static File screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void start() throws IOException {
		String mode = System.getProperty("voicefx.start", "speaker");
		Activity screen = launch(mode);
		System.out.println("== VoiceFX (" + mode + "): " + screen.getClass().getSimpleName());
		System.out.println(screen(screen));
		File png = screenshot(screen, new File("target", "voicefx-" + mode + ".png").getAbsoluteFile());
		System.out.println("== screenshot: " + png);
	}
}
