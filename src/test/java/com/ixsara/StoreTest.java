package com.ixsara;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.Device;
import stub.StoreServer;

/**
 * 测试基类：每个测试一个新的替身商店服务器，应用指向它，设备替身做好宿主的准备。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTest {

	protected StoreServer server;

	@Before
	public void startServer() throws Exception {
		server = StoreServer.start(0, new File("stubs/catalog.xml"));
		System.setProperty("store.url", server.url());
		Device.prepare();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
