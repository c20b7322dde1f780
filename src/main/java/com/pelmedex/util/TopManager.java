/*
 * Empty Activity subclass that adds no behaviour of its own.
 */
package com.pelmedex.util;

import android.app.Activity;

public class TopManager extends Activity {

}
