package com.gk.SSReaderLib;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches TitleActivity as the launcher does, keeps it through its first resume and
 * download, and prints what the title screen shows. Run by the README's start command.
 */
public class TitleScreenStart extends AppTestBase {

	@Test
	public void printTitleScreen() throws Exception {
		ActivityController<TitleActivity> controller = launch();
		TitleActivity activity = controller.get();
		System.out.println("[" + text(activity, R.id.titlebar_txt) + "]");
		System.out.println(text(activity, R.id.titlecount_txt));
		for (String row : rows(activity)) {
			System.out.println("  " + row);
		}
	}
}
