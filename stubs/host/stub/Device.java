package stub;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * 设备替身：在 Robolectric 下代替 Android 设备和系统做宿主的那一份工作。
 * <p>
 * Stand-in for the device that hosts the app under Robolectric (used by the README start and the tests). It does only
 * what Android itself would do: grants the manifest's install-time permissions, reports a Wi-Fi network and a mounted
 * SD card, lets the main looper and the clock run, installs and removes apps, and opens the activities the app starts. It reads what a screen shows and draws it.
 */
public class Device {

	/** Grants the manifest's permissions, reports an active Wi-Fi network and a mounted SD card with free space (about 200 MB on it and in the phone), as a device would; like a new process, it keeps no Picasso of an earlier test's app. */
	public static Application prepare() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		opened.clear();
		dispatchers.clear();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// 每个测试是新的进程：不沿用上一个测试的 Application 上的 Picasso，它未完成的加载也不再交付
		Picasso last = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
		if (last != null) {
			for (Object action : ReflectionHelpers.<Map<?, ?>>getField(last, "targetToAction").values()) {
				ReflectionHelpers.callInstanceMethod(action, "cancel");
			}
			ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
		}
		return app;
	}

	/** The certificate every app installed through {@link #install} is signed with (a self-signed test certificate, CN=Developer). */
	static final String CERTIFICATE = "308201c930820132a003020102020900fd3ae316baf47174300d06092a864886f70d01010b050030143112301006035504031309446576656c6f7065"
			+ "723020170d3236313231353136303132385a180f32313236313132313136303132385a30143112301006035504031309446576656c6f70657230819f"
			+ "300d06092a864886f70d010101050003818d0030818902818100950399e70656aa65e7c3925d78e1ac79eaf8a81eebd80383a6dbedab48dd5639533c"
			+ "9067b138f42c3821824b9e01e56f09356d24fb429021fec0edfa2ec111bafd02eebc1d7d7446376ba8af4cae3797224926a7e61fa39851afb47b64bb"
			+ "627d6ccab728d4913ab267fe24385d0c1b654a9f0dde341d477000b5166d9e6e2e930203010001a321301f301d0603551d0e041604144c1a6cca0730"
			+ "8d5e8ed8ba0d697aa7778b2d1d3a300d06092a864886f70d01010b050003818100948b2223ac1ccee62178a2d37d669ac86ff73c58e3a497fdd5916c"
			+ "3dcbc13ea10b9665579b5b42d2b80ee15cc362e399c1e1a456ab62e4a2c4694b9118dd970ded0bdccef7ea885f2731b0752320ed2684183c4c6dc039"
			+ "2bc7a364ef312abcd7e13b077689ee5626331af9f668035d151690a74a5f962bb7d3d4281ce9fafc7b";

	/**
	 * The system's part of installing an app: the package manager holds it (signed with {@link #CERTIFICATE}, with a launcher
	 * activity) and PACKAGE_ADDED is sent.
	 */
	public static void install(String packageName, int versionCode) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		// The version name is just the version code as text, whereas a package installed on
		// Android carries the name its own manifest declares.
		info.versionName = String.valueOf(versionCode);
		info.signatures = new Signature[] { new Signature(CERTIFICATE) };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + packageName + ".apk";
		info.applicationInfo.dataDir = "/data/data/" + packageName;
		ActivityInfo launcher = new ActivityInfo();
		launcher.packageName = packageName;
		launcher.name = packageName + ".MainActivity";
		launcher.applicationInfo = info.applicationInfo;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).addOrUpdateActivity(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, launcher.name), main);
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
	}

	/** The system's part of removing an app: the package manager drops it and PACKAGE_REMOVED is sent. */
	public static void uninstall(String packageName) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).removePackage(packageName);
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
	}

	/**
	 * Delivers a system broadcast to the manifest's receivers whose filters take it, each a new instance as Android does
	 * (Robolectric registers manifest receivers without their data schemes, so package broadcasts would reach none).
	 */
	private static void deliver(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			try {
				((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** The system's part of starting services: runs each service the app asked to start (create, start command, and destroy once it stops itself), in start order. */
	@SuppressWarnings("unchecked")
	public static void runServices() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ShadowLooper.idleMainLooper();
		for (Intent next = app.getNextStartedService(); next != null; next = app.getNextStartedService()) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
			ServiceController<? extends Service> service = Robolectric.buildService(cls, next).create();
			ReflectionHelpers.setField(service.get(), "mBase", new ServiceContext(service.get().getBaseContext()));
			// Each queued intent gets a freshly built and created service started with id 1. On
			// Android, a start for a service that is already running calls onStartCommand on that
			// same instance, with a start id one above its last.
			service.startCommand(0, 1);
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
			}
		}
	}

	/** The dispatcher each receiver a service registered is registered through. */
	private static final Map<BroadcastReceiver, BroadcastReceiver> dispatchers = new HashMap<BroadcastReceiver, BroadcastReceiver>();

	/**
	 * A service's context as Android's: a receiver registered at run time is reached through a dispatcher, so it gets the
	 * broadcasts its filter takes and none that name a component (Robolectric would hand those to any registered receiver of
	 * the named class too, e.g. a widget's button presses to a Widget registered for screen events).
	 */
	private static class ServiceContext extends ContextWrapper {
		ServiceContext(Context base) {
			super(base);
		}

		@Override
		public Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
			if (receiver == null) {
				return super.registerReceiver(null, filter);
			}
			BroadcastReceiver dispatcher = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					receiver.onReceive(context, intent);
				}
			};
			dispatchers.put(receiver, dispatcher);
			return super.registerReceiver(dispatcher, filter);
		}

		@Override
		public void unregisterReceiver(BroadcastReceiver receiver) {
			BroadcastReceiver dispatcher = dispatchers.remove(receiver);
			super.unregisterReceiver(dispatcher != null ? dispatcher : receiver);
		}
	}

	/** Lets the main looper run for the given time on the device's clock. */
	public static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper (and the clock, 50 ms a step) until the condition holds, for up to 20 s of real time. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while (System.nanoTime() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
			// Each pass sleeps 20 ms of real time but moves the device clock 50 ms, so the clock
			// runs ahead of real time, unlike a device's. Within the 20 s limit it can advance up
			// to about 50 s (1000 passes of 50 ms).
			run(50);
		}
		return condition.call();
	}

	/** Lets the app's background tasks (AsyncTask's pool) finish while the main looper runs, for up to 20 s of real time. */
	public static void settle() throws Exception {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
	}

	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Opens the activity an intent names, through its whole start (create, start, resume, visible). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> activity = Robolectric.buildActivity(cls, intent).setup();
		opened.add(activity);
		return activity.get();
	}

	/** The system's part of closing: the opened activities that have finished are paused, stopped and destroyed. */
	public static void closeFinished() {
		// Finished activities are closed only when this method is called, whereas on a device the
		// system pauses, stops and destroys a finished activity by itself.
		for (Iterator<ActivityController<?>> i = opened.iterator(); i.hasNext();) {
			ActivityController<?> activity = i.next();
			if (activity.get().isFinishing()) {
				activity.pause().stop().destroy();
				i.remove();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The process ends: each opened activity still alive is paused, stopped and destroyed, newest first, so that what it
	 * runs (timers, tasks) ends with it instead of posting into the tests that follow.
	 */
	public static void closeAll() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			Activity activity = opened.get(i).get();
			if (!activity.isDestroyed()) {
				opened.get(i).pause().stop().destroy();
			}
		}
		opened.clear();
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the app to ask for activities to start, and takes their intents in the order they were started. */
	public static List<Intent> started() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		waitFor(() -> app.peekNextStartedActivity() != null);
		List<Intent> intents = new ArrayList<Intent>();
		for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
			intents.add(0, next);
		}
		return intents;
	}

	/** The texts of the shown text views under a view, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Draws an activity's window into a PNG file (needs Robolectric's native graphics). */
	public static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
