/*
 * Exercises the launch through LoginActivity. The tests cover signing in and starting the main
 * tabs with the first-run guide, the error dialog when the server is down, leaving and returning
 * before the launch, and pressing back during login. launcher() supplies the launch intent, and
 * Device.started() gives the activities started in response.
 */
package com.ixsara.app;

import android.content.Intent;
import android.widget.RadioButton;

import com.ixsara.R;
import com.ixsara.StoreTest;
import com.ixsara.dialog.DialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stub.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends StoreTest {

	@Test
	public void launcherSignsInAndOpensTheServersTabsWithTheGuideOnTop() throws Exception {
		Device.open(launcher());
		List<Intent> started = Device.started();
		for (ShadowLog.LogItem log : ShadowLog.getLogs())
			assertFalse(log.msg, log.msg.contains("<atom>")); // 设备号、手机号等不进系统日志
		// The main tabs start first and the guide after them, so the guide ends up on top.
		assertEquals(MainTabActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(FristGuideActivity.class.getName(), started.get(1).getComponent().getClassName());

		MainTabActivity main = Device.open(started.get(0));
		// The tab titles come from the server's catalog.
		assertEquals("应用", ((RadioButton) main.findViewById(R.id.radioButton1)).getText().toString());
		assertEquals("游戏", ((RadioButton) main.findViewById(R.id.radioButton2)).getText().toString());
		assertEquals("精品", ((RadioButton) main.findViewById(R.id.radioButton3)).getText().toString());
	}

	@Test
	public void withTheServerDownTheNetworkErrorDialogShows() throws Exception {
		server.stop();
		Device.open(launcher());
		Intent error = Device.started().get(0);
		assertEquals(DialogActivity.class.getName(), error.getComponent().getClassName());
		// The dialog is told its kind through the type extra, which is expected to be 2 here.
		assertEquals(2, error.getIntExtra("type", -1));
	}

	@Test
	public void leavingAndReturningBeforeTheLaunchSignsInAndOpensTheMainScreenOnce() throws Exception {
		// The activity is paused and resumed before the launch it schedules has happened.
		Robolectric.buildActivity(LoginActivity.class, launcher()).setup().pause().resume();
		Device.settle();
		Device.run(2000);
		// One login request and two starts, the main screen and the guide, show that resuming
		// didn't repeat the launch; run(2000) gives any second launch time to appear.
		assertEquals(1, server.received("login").size());
		assertEquals(2, Device.started().size());
	}

	@Test
	public void backDuringTheLoginOpensNothing() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, launcher()).setup();
		login.get().onBackPressed();
		login.pause().stop().destroy();
		Device.settle();
		Device.run(2000);
		// Nothing was started after back and destroy.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
