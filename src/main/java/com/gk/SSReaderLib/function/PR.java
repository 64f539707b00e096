/*
 * Wires up a promotional banner inside a given view. It is hidden at construction when the default
 * SharedPreferences hold NeverShowPR equal to 1. Tapping the image opens a store details page
 * through the fragment, close hides the banner for now, and close_never_show hides it and stores
 * the flag. It uses the default preferences, not Global.SETTINGS.
 */
package com.gk.SSReaderLib.function;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gk.SSReaderLib.R;

/**
 * PR周辺
 *
 */
public class PR {

	private LinearLayout pr;

	/**
	 * コンストラクタ
	 * @param view
	 * @param context
	 * @param fragment
	 */
	public PR(View view, final Context context, final Fragment fragment){

		pr = (LinearLayout) view.findViewById(R.id.pr_layout);
		// Only the value 1 hides the banner; a missing key reads as 0.
		if(PreferenceManager.getDefaultSharedPreferences(context).getInt("NeverShowPR", 0) == 1)
			pr.setVisibility(View.GONE);
		((ImageView) view.findViewById(R.id.pr)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.gk.SSReaderCompleteEdition"));
				fragment.startActivity(intent);
			}
		});

		((Button) view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the banner only for this view; it shows again the next time a PR is built
				// without the stored flag.
				pr.setVisibility(View.GONE);
			}
		});

		((Button) view.findViewById(R.id.close_never_show)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pr.setVisibility(View.GONE);
				// Storing 1 here is what the constructor check reads, so later screens start with
				// the banner hidden.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(
						"NeverShowPR", 1).commit();
			}
		});

	}
}
