package stub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 设备替身的一部分：让 Picasso 的线程池像在设备上一样随网络调整线程数。
 * <p>
 * Part of the device stand-in. When the network changes, Picasso 2.5.2 sets its pool's core size before its maximum
 * (4 threads on Wi-Fi, above the maximum of 3). Android's ThreadPoolExecutor allows that for a moment; the JVM's throws,
 * which kills Picasso's dispatcher thread under Robolectric. This shadow sets the two sizes in an order the JVM accepts.
 * Named in src/test/resources/robolectric.properties.
 */
@Implements(className = "com.squareup.picasso.PicassoExecutorService", isInAndroidSdk = false)
public class PicassoThreads {

	@RealObject
	private ThreadPoolExecutor executor;

	@Implementation
	protected void setThreadCount(int threadCount) {
		if (threadCount > executor.getMaximumPoolSize()) {
			executor.setMaximumPoolSize(threadCount);
			executor.setCorePoolSize(threadCount);
		} else {
			executor.setCorePoolSize(threadCount);
			executor.setMaximumPoolSize(threadCount);
		}
	}
}
