package stub;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备替身的一部分：让 TabActivity 的标签页像在设备上一样显示其 Activity。
 * <p>
 * Part of the device stand-in. Robolectric's own shadows of TabActivity, TabHost and TabSpec hand out a detached
 * TabHost and never start a tab's activity, so a TabActivity's tab content stays empty. The first three shadows here
 * implement nothing, so the platform's TabActivity/TabHost code runs as on a device. The platform's
 * LocalActivityManager launches through ActivityThread, which Robolectric does not set up; its shadow launches the
 * tab's activity the way Robolectric builds activities (create, start, post-create) and hands its window to the
 * TabHost; the shown tab's activity is resumed and paused with the TabActivity (and when tabs change), and all are
 * destroyed with it. Named in src/test/resources/robolectric.properties.
 */
public class RealTabs {

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		private final Map<String, ActivityController<Activity>> started = new HashMap<String, ActivityController<Activity>>();
		private ActivityController<Activity> current;
		private boolean resumed;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// A tab id that has already been started keeps its activity and ignores the new
			// intent. This is unlike the platform's LocalActivityManager, which may hand a
			// differing intent to the existing activity or recreate that activity.
			ActivityController<Activity> next = started.get(id);
			if (next != current && current != null && resumed) {
				current.pause();
			}
			if (next == null) {
				Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
				next = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
				started.put(id, next);
			}
			if (next != current && resumed) {
				next.resume();
			}
			current = next;
			return next.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (current != null) {
				current.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (current != null) {
				current.pause();
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<Activity> controller : started.values()) {
				controller.destroy();
			}
			started.clear();
			current = null;
		}
	}
}
