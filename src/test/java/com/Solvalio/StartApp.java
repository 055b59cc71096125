package com.Solvalio;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Solvalio.sliding.MainActivity;
import com.Solvalio.stub.StubServer;
import com.hzlh.Solvalio.R;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine (README): the site's stand-in server as the proxy, MainActivity
 * launched, what the screen shows printed, and a picture of it saved as target/start.png.
 * Run alone with -Dtest=StartApp; the ordinary test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.startAsProxy();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("title: " + ((TextView) main.findViewById(R.id.titleText105)).getText());
			print("left menu:", main.findViewById(R.id.menu_frame));
			print("right menu:", main.findViewById(R.id.menu_frame2));
			print("tabs:", (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0));
			print("home page:", main.findViewById(R.id.pager));
			View root = main.getWindow().getDecorView();
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen saved: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void print(String head, View v) {
		StringBuilder b = new StringBuilder();
		texts(v, b);
		System.out.println(head + b);
	}

	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).length() > 0)
			b.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), b);
	}
}
