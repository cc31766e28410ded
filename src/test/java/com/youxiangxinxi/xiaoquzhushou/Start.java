package com.youxiangxinxi.xiaoquzhushou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalbetix.ui.HelpActivity;
import com.zalbetix.ui.InitAcitvity;
import com.zalbetix.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): with the backend stand-in running, InitAcitvity is launched under Robolectric
 * and each Activity it leads to is followed (HelpActivity, then MainActivity and its current tab);
 * each screen's visible texts are printed and its screenshot written under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	int shots;

	@Test
	public void start() throws Exception {
		Activity a = start(InitAcitvity.class, new Intent());
		show(a);
		Intent next;
		while ((next = shadowOf(a).getNextStartedActivity()) != null || a instanceof InitAcitvity) {
			if (next == null) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				continue;
			}
			a = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			show(a);
			if (a instanceof HelpActivity) {
				a.findViewById(R.id.help_enter).performClick();
			} else if (a instanceof MainActivity) {
				// Robolectric's TabHost starts no tab: the current tab's Intent is started here.
				TabHost tabs = (TabHost) a.findViewById(R.id.tabhost);
				Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
				show(start(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab));
			}
		}
	}

	/** Lets the screen load for a moment, then prints its texts and writes its screenshot. */
	void show(Activity a) throws Exception {
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		System.out.println("== " + a.getClass().getSimpleName() + ":" + texts);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName())))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
