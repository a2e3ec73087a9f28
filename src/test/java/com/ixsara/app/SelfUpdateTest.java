/*
 * Tests the store updating itself. prompt() makes the stub catalog offer version 1.1 with a given
 * force flag, signs in, and opens the update DialogActivity that the main screen starts. It keeps
 * the main screen in a field for exited(). The tests then download the new apk into the app's
 * files directory and hand it to the installer, block every way past a forced update, cancel
 * mid-download, and break off a download on a WAP network.
 */
package com.ixsara.app;

import android.content.Intent;

import com.ixsara.R;
import com.ixsara.StoreTest;
import com.ixsara.dialog.DialogActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import stub.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SelfUpdateTest extends StoreTest {

	@Before
	public void restart() {
		newProcess();
	}

	/**
	 * Set by prompt() and read by exited(), so prompt() must run first.
	 */
	MainTabActivity main;

	/** Signs in to a server that has the store app in version 1.1, and opens the update prompt the main screen starts. */
	DialogActivity prompt(String force) throws Exception {
		// Rewrites the catalog's store element from version 1.0, not forced, to 1.1 with the given
		// force value, F or N in these tests.
		server = DownloadTest.serve(server, "<store version=\"1.0\" force=\"N\"", "<store version=\"1.1\" force=\"" + force + "\"");
		main = signIn();
		Intent prompt = Device.started().get(0);
		assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
		DialogActivity dialog = Device.open(prompt);
		assertEquals("升级提醒\n新版本修复了若干问题，建议更新。\n确定\n取消\n", Device.texts(dialog.getWindow().getDecorView()));
		return dialog;
	}

	/** Whether the store closed its screens (the main screen's current tab closes, and the main screen with it). */
	boolean exited() {
		// The current tab's activity finishing is taken as the store closing.
		return main.getLocalActivityManager().getCurrentActivity().isFinishing();
	}

	@Test
	public void theNewStoreIsDownloadedIntoItsFileAndOpenedInTheInstaller() throws Exception {
		DialogActivity dialog = prompt("N");
		dialog.findViewById(R.id.dialog_positive).performClick();
		// The click turns the dialog into a progress view that starts at 0 of 100.
		assertEquals("下载中\n下载进度：0/100\n取消\n", Device.texts(dialog.getWindow().getDecorView()));
		Intent installer = Device.started().get(0);
		File apk = new File(dialog.getFilesDir(), "应用商店.apk");
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer gets the file in the dialog's files directory, with the package-archive
		// MIME type.
		assertEquals(apk.getPath(), installer.getData().getPath());
		// The whole download, 1048576 bytes, is in the file by the time the installer is started.
		assertEquals(1048576, apk.length());
		assertTrue(exited()); // 装新版前商店退出
	}

	@Test
	public void aForcedUpdateLeavesNoWayPastIt() throws Exception {
		DialogActivity dialog = prompt("F");
		dialog.onBackPressed();
		// Back is ignored on a forced update; only cancel leaves it, and that closes the store.
		assertFalse(dialog.isFinishing());
		assertFalse(exited());
		dialog.findViewById(R.id.dialog_negative).performClick();
		assertTrue(exited());
	}

	@Test
	public void aCancelledDownloadStops() throws Exception {
		DialogActivity dialog = prompt("N");
		server.holdApks = new CountDownLatch(1);
		dialog.findViewById(R.id.dialog_positive).performClick();
		// Cancel is clicked before the latch set on the server is counted down, so the download is
		// stopped while its apk reply is still held.
		dialog.findViewById(R.id.dialog_negative).performClick();
		server.holdApks.countDown();
		Device.settle();
		// Nothing was written to the apk file.
		assertEquals(0, new File(dialog.getFilesDir(), "应用商店.apk").length());
	}

	@Test
	public void aDownloadOnAWapNetworkThatBreaksOffShowsTheError() throws Exception {
		DownloadTest.wap();
		DialogActivity dialog = prompt("N");
		DownloadTest.stallAfterFirstApk(server);
		dialog.findViewById(R.id.dialog_positive).performClick();
		// Waits until some bytes have arrived before stopping the server, so the failure happens
		// mid-download.
		assertTrue(Device.waitFor(() -> new File(dialog.getFilesDir(), "应用商店.apk").length() > 0));
		server.stop();
		assertTrue(Device.waitFor(() -> Device.texts(dialog.getWindow().getDecorView()).startsWith("升级失败")));
	}
}
