package com.pelmedex.bean;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.pelmedex.util.FormOrderComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FormDetailInfoTest {

	// PersonalInfoActivity adds a form reply only if no equal form is listed, then sorts by order.
	private void receive(List<FormDetailInfo> formList, String id, String order) {
		FormDetailInfo form = JSON.parseObject("{\"id\":\"" + id + "\",\"selfName\":\"表单" + id + "\"}", FormDetailInfo.class);
		form.setOrder(order);
		if (!formList.contains(form)) {
			formList.add(form);
		}
		Collections.sort(formList, new FormOrderComparator());
	}

	@Test
	public void aFormArrivingTwiceIsListedOnce() {
		List<FormDetailInfo> formList = new ArrayList<FormDetailInfo>();
		receive(formList, "7", "2");
		receive(formList, "3", "1");
		receive(formList, "7", "2");
		assertEquals(2, formList.size());
		assertEquals("3", formList.get(0).getId());
		assertEquals("7", formList.get(1).getId());
	}
}
