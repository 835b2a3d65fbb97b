/*
 * Runs the main activity under Robolectric with native graphics, prints the header title and each
 * list row's text, then draws the whole window into a bitmap and writes it out as a PNG.
 */
package com.valbetor.android.apps.thaisoccerfriend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app inside Robolectric, prints what its first screen shows and saves that screen as
 * target/screen.png. Run it with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		ThaiSoccerFriend activity = Robolectric.setupActivity(ThaiSoccerFriend.class);
		System.out.println("Title: " + ((TextView) activity.findViewById(R.id.textViewTitle)).getText());
		ListView list = activity.getListView();
		// Asks the adapter for a fresh view per row and treats it as a TextView, so a row layout
		// with another root type would fail the cast.
		for (int i = 0; i < list.getCount(); i++)
			System.out.println("Row " + (i + 1) + ": " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
		View screen = activity.getWindow().getDecorView();
		// The decor view has been laid out by setupActivity; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/screen.png");
	}
}
