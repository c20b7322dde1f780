/*
 * Sorts FormDetailInfo items in ascending order of their order strings, parsed as integers.
 */
package com.pelmedex.util;

import com.pelmedex.bean.FormDetailInfo;

import java.util.Comparator;

public class FormOrderComparator implements Comparator<FormDetailInfo> 
{

	@Override
	public int compare(FormDetailInfo lhs, FormDetailInfo rhs) 
	{
		// A null or non-numeric order throws NumberFormatException.
		int lOrder = Integer.parseInt(lhs.getOrder());
		int rOrder = Integer.parseInt(rhs.getOrder());
		
		return lOrder - rOrder;
	}

}
