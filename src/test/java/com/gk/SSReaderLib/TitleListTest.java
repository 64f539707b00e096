package com.gk.SSReaderLib;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;

/**
 * The title list's jobs, each driven as a user does.
 */
public class TitleListTest extends AppTestBase {

	@Test
	public void startShowsTitleBarStoredTitlesCountAndBanner() throws Exception {
		TitleActivity activity = launch().get();
		assertEquals("短編リーダー", text(activity, R.id.titlebar_txt));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.titlebar_search).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.titlebar_policy).getVisibility());
		assertEquals(Arrays.asList("最後の一話N", "古い手紙N", "夜の散歩（改訂版）N", "坂の上の家*", "春の雨"),
				rows(activity));
		assertEquals("未読 3件 / 5件", text(activity, R.id.titlecount_txt));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pr_layout).getVisibility());
	}
}
