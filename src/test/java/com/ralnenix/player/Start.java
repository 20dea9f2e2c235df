package com.ralnenix.player;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.ralnenix.stubs.Stubs;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start (README): Robolectric is the device. Starts the replacement server, points the host setting
 * at it, launches the launcher activity (the player) as Android would, builds the main menu it starts,
 * waits for it and writes its screenshot to target/main-menu.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		System.out.println("replacement server: " + Stubs.server().base());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application activity = StartTest.launch();
		if (StartTest.waitForMainMenu(activity) == null) {
			throw new AssertionError("the main menu did not show");
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = Application.dcEngine.getContentView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main menu shown; screenshot: target/main-menu.png");
	}
}
