/*
 * Only runs ActivityBase's onCreate, with no layout or data.
 */
package com.pelmedex;

import android.os.Bundle;

public class AppFormEditActivity extends ActivityBase {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
