/*
 * Screen that only runs the standard Activity creation and sets no content view.
 */
package com.weltetia.activity;

import android.app.Activity;
import android.os.Bundle;

public class CityListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
