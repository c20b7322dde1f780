/*
 * Lets the user view, add and save a list of personal tags passed in as one comma-separated
 * string. The tags are split into tagList and shown through TagListAdapter. The add button appends
 * the typed tag. The title bar's save button joins the adapter's tags back into a comma-separated
 * string and returns it, with the incoming identify value, as an OK result.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pelmedex.adapter.TagListAdapter;
import com.pelmedex.view.PublicTopView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 标签Activity，出现标签列表，用户可以删除编辑
 *
 */
public class TagActivity extends ActivityBase implements View.OnClickListener {
	
	private PublicTopView topView;
	private ListView tagListLV;		// 标签列表
	private EditText tagEditET;
	private Button addBTN;
	private TagListAdapter adapter;
	private List<String> tagList = new ArrayList<String>();
	
	private String from;
	private String identify;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_list);
		
		// 获取传递值
		Intent intent = this.getIntent();
		from = intent.getStringExtra("from");
		String tag = intent.getStringExtra("tag");
		identify = intent.getStringExtra("identify");
		
		if(tag != null && !tag.trim().equals("")) {
			String [] tags = tag.split(",");
			// Arrays.asList gives a fixed-size view, so its items are copied into the ArrayList to
			// keep tagList growable. Example: "a,b" yields ["a","b"].
			List<String> tempList = Arrays.asList(tags);
			tagList.addAll(tempList);
		}
		// 初始化界面
		initView();
	}
	
	private void initView(){
		
		topView = (PublicTopView) this.findViewById(R.id.head);
		this.initTitle(R.drawable.ico_back, R.drawable.icon_save,
				"个人标签", null, 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TagActivity.this.finish();
					}
				}, 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						List<String> tagList = adapter.getTagList();
						String tags = "";
						// Joins with commas and no trailing separator: ["a","b","c"] becomes
						// "a,b,c", and an empty list gives an empty string.
						for(int i=0; i<tagList.size(); i++) {
							String item = tagList.get(i);
							if(i!=0) {
								item = ","+item;
							}
							tags += item;
						}
						Intent intent = new Intent();
						intent.putExtra("tags", tags);
						// identify is returned as it was received, alongside the joined tags.
						intent.putExtra("identify", identify);
						setResult(RESULT_OK, intent);
						TagActivity.this.finish();
					}
				},
				
				null);
		
		
		tagListLV = (ListView) this.findViewById(R.id.tag_list_lv);
		
		tagEditET = (EditText) this.findViewById(R.id.tag_edit_et);
		
		addBTN = (Button) this.findViewById(R.id.add_btn);
		addBTN.setOnClickListener(this);
		
		adapter = new TagListAdapter(this, tagList);
		tagListLV.setAdapter(adapter);
		
		
	}

	public void onClick(View v) {
		String text = tagEditET.getText().toString();
		// Blank input is ignored. The trim is only used for this check, so the untrimmed text is
		// what gets added. More than 10 characters shows a toast and adds nothing.
		if(text != null && !text.trim().equals("")) {
			if(text.length() > 10) {
				Toast.makeText(getApplicationContext(), "最多10个字", 1000).show();
			}else {
				tagList.add(text);
				adapter.notifyDataSetChanged();
				// Scrolls to the newly added last row, then clears the input.
				tagListLV.setSelection(tagList.size()-1);
				tagEditET.setText("");
			}
		}
	}
}
