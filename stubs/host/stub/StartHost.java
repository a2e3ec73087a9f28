package stub;

import android.app.Activity;
import android.content.Intent;

import com.ixsara.app.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * 启动入口（README 的启动命令）：启动替身商店服务器，在 Robolectric 这个宿主里打开启动页。
 * <p>
 * The README's start: starts the stand-in store server from stubs/, opens the launcher activity (LoginActivity) under
 * Robolectric as the host, then each screen the app opens in turn, printing what each shows and writing a screenshot
 * of it under target/screens/. Run by {@code mvn -q test -Dtest=StartHost} (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

	@Test
	public void start() throws Exception {
		int port = Integer.parseInt(System.getProperty("store.port", "8089"));
		StoreServer server = StoreServer.start(port, new File("stubs/catalog.xml"));
		System.setProperty("store.url", server.url());
		try {
			Device.prepare();
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName("com.ixsara", LoginActivity.class.getName());
			show(Device.open(launch));
			// 按启动顺序打开应用要求启动的界面（首页，首次运行时引导页在其上）
			for (Intent next : Device.started()) {
				show(Device.open(next));
			}
		} finally {
			server.stop();
		}
	}

	private static Activity show(Activity activity) throws Exception {
		Device.settle();
		Device.run(500);
		String name = activity.getClass().getSimpleName();
		File png = new File("target/screens/" + name + ".png");
		Device.screenshot(activity, png);
		System.out.println("=== " + name + " (" + png + ")\n" + Device.texts(activity.getWindow().getDecorView()));
		return activity;
	}
}
