/*
 * Checks MainActivity's startup and the manifest. After login, MainActivity must show
 * Fragment_location in layout_main and start CarSendService; an atcar extra must switch it to
 * Fragment_atCar_new. The manifest test loads every declared activity class and opens those that
 * directly extend Activity and declare no methods of their own.
 */
package cn.fenvaza.dudu.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.TestSupport;
import cn.fenvaza.dudu.common.fragment.Fragment_atCar_new;
import cn.fenvaza.dudu.common.fragment.Fragment_location;
import cn.fenvaza.dudu.lenovo.receivers.CarSendService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsTheLocationOrAtCarScreenAndStartsTheService() {
		TestSupport.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main) instanceof Fragment_location);
		// getNextStartedService reads the service start recorded while setup ran.
		assertEquals(CarSendService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		Intent atcar = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("atcar", true);
		main = Robolectric.buildActivity(MainActivity.class, atcar).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main) instanceof Fragment_atCar_new);
	}

	/** Every activity the manifest declares exists; those that are only opened open. */
	@Test
	public void manifestActivitiesExistAndTheOpenedOnesOpen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		int bare = 0;
		for (ActivityInfo info : activities) {
			Class<?> c = Class.forName(info.name);
			// Class.forName throws when a declared class does not exist, which fails the test; a
			// class that overrides even one method, such as onCreate, is not counted as bare and
			// is not opened.
			if (c.getSuperclass() == Activity.class && c.getDeclaredMethods().length == 0) {
				assertTrue(Robolectric.buildActivity(c.asSubclass(Activity.class)).setup().get().getWindow() != null);
				bare++;
			}
		}
		// These counts pin the manifest at 26 activities, 12 of them bare; adding or removing an
		// activity means updating them.
		assertEquals(26, activities.length);
		assertEquals(12, bare);
	}
}
