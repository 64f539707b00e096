/*
 * Base activity that gives subclasses title-bar helpers, shared result and request codes, and
 * app-wide shutdown. Each instance registers a receiver in onCreate and unregisters it in
 * onDestroy; the receiver listens for a broadcast whose action is the package name.
 * quitApplication sends that broadcast, so every live activity built on this class finishes.
 */
package com.gk.SSReaderLib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SSFragmentActivity extends FragmentActivity {
	
	/*
	 * setTitleBarText() can use when Activity extends this class.
	 */
	protected void setTitleBarText(String text) {
		// titlebar_txt exists only after the custom title layout is installed, as ContentActivity
		// does in onCreate before calling this.
		TextView titleBar = (TextView)findViewById(R.id.titlebar_txt);
		titleBar.setText(text);
	}
	
	/*
	 * show the "search" and "policy" icons in the title bar.
	 */
	protected void setVisibleSearchIcon() {
		ImageView searchIcon = (ImageView)findViewById(R.id.titlebar_search);
		searchIcon.setVisibility(View.VISIBLE);
		ImageView policyImg = (ImageView)findViewById(R.id.titlebar_policy);
		policyImg.setVisibility(View.VISIBLE);
	}
	
	// result code
	protected static final int RESULT_FAVORITE_SET = 2;
	/**
	 * Result values are distinct bits so they can be OR-ed into one result code.
	 */
	protected static final int RESULT_FAVORITE_UNSET = 4;
	protected static final int RESULT_BOOKMARK_SET = 8;
	
	protected static final int REQUEST_CODE = 1;

	private KillReceiver mKillReceiver;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // prepare killReceiver
        mKillReceiver = new KillReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName());
        // Any broadcast whose action is the package name matches, which is what quitApplication
        // sends.
        registerReceiver(mKillReceiver, intentFilter);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        // Pairs with the registration in onCreate; a receiver left registered would keep the
        // destroyed activity referenced.
        unregisterReceiver(mKillReceiver);
    }
    
    public void quitApplication() {
        Intent intent = new Intent(getPackageName());
        sendBroadcast(intent);
    }
	
	private final class KillReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only the activity that owns this receiver; every registered activity
            // receives its own call.
            finish();
        }
    }

}
