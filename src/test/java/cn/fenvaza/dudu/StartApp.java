/*
 * Runs the app's start under Robolectric: log in through TestSupport, build MainActivity, and run
 * the main looper until the Baidu map has a Marker overlay. It then prints every visible text or
 * content description and the first marker's position and rotation, and saves a PNG of the decor
 * view. Native graphics mode is what makes drawing the view produce real pixels.
 */
package cn.fenvaza.dudu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.tools.UserInfo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: backend, login as the seed user, MainActivity; prints the screen's texts and writes target/start-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		TestSupport.login();
		System.out.println("后台: " + System.getProperty("dudu.server") + "  用户: " + UserInfo.getInstance().nick_name);
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		BaiduMap map = ((MapView) act.findViewById(R.id.bmapView)).getMap();
		// Markers appear only after setup, once the app's background work has answered, so
		// printing before this wait could miss the car marker.
		TestSupport.waitFor(() -> map.getOverlays().stream().anyMatch(o -> o instanceof Marker));
		View root = act.getWindow().getDecorView();
		print(root);
		// get() cannot fail here because the wait above only returns once at least one Marker
		// exists.
		Marker car = (Marker) map.getOverlays().stream().filter(o -> o instanceof Marker).findFirst().get();
		System.out.println("车辆标记: " + car.getPosition() + "  朝向 " + car.getRotate() + "°");
		// The bitmap takes the decor view's laid-out size, so drawing into it captures the whole
		// window.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File("target/start-screen.png");
		// mkdirs creates the target directory when the run starts from a clean checkout.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: " + f.getAbsolutePath());
	}

	static void print(View v) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// A TextView with empty text falls through to its content description, so icon-only
		// buttons are still listed.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("文字: " + ((TextView) v).getText());
		} else if (v.getContentDescription() != null) {
			System.out.println("按钮: " + v.getContentDescription());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
