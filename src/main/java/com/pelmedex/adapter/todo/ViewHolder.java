/*
 * Package-private view cache with one TextView field, priorityNameTXT.
 */
package com.pelmedex.adapter.todo;

import android.widget.TextView;

class ViewHolder{
	TextView priorityNameTXT;
	
}
