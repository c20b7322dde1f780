/*
 * Holds item views created at run time from a class and given a file path, then collects each
 * item's data in child order; every child must implement CustomItemOp.
 */
package com.pelmedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SmallSizeItemEditableListView extends LinearLayout {
	
	public static class ItemType{
		public static final int File_Type = 0;
		public static final int Pic_Type = 1;
	}
	
	public SmallSizeItemEditableListView(Context context) {
        super(context);
        init(context, null);
    }
	

    public SmallSizeItemEditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    private void init(Context context , AttributeSet attrs){
    	
    }
    
    /**
     * Builds the view through the class's public no-argument constructor, so the class must be a
     * View that also implements CustomItemOp. Any failure is printed and no view is added.
     */
    public void addItem(String filePath, Class<?> c){
    	
    	try {
			 View v =  (View) c.newInstance();
			 CustomItemOp op = (CustomItemOp)v;
			 op.setFile(filePath);
			 this.addView(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public List<Object> getListData(){
    	List<Object> ret = new ArrayList<Object>();
    	int count = this.getChildCount();
    	for(int i = 0; i < count; i++){
    		CustomItemOp op = (CustomItemOp) this.getChildAt(i);
    		ret.add(op.getData());
    	}
    	return ret;
    }

}
