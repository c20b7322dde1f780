/*
 * Shows one library file's details, taken from the serializable "ifilelibrary" argument read in
 * onCreate: the name, the description (hidden when null), the uploader and a formatted time.
 * onCreateView inflates the layout, looks up the four text views and fills them, relying on
 * onCreate having already read the file.
 */
package com.pelmedex.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.bean.IFileLibrary;
import com.pelmedex.util.TimeUtils;

public class FileInfoFragment extends Fragment {

	private View v;
	private TextView fileName;
	private TextView fileDesc;
	private TextView fileUploaderName;
	private TextView time;
	
	private IFileLibrary file;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		file = (IFileLibrary) getArguments().getSerializable("ifilelibrary");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.file_library_file_info_view, null);
		initView(v);
		initData();
		return v;
	}
	
	private void initView(View view) {
		fileName = (TextView) view.findViewById(R.id.tv_file_name);
		fileDesc = (TextView) view.findViewById(R.id.tv_file_description);
		fileUploaderName = (TextView) view.findViewById(R.id.tv_uploader_name);
		time = (TextView) view.findViewById(R.id.tv_time);
	}

	private void initData() {
		fileName.setText(file.getName());
		// A null description hides its view so no empty line is left in the layout.
		if (file.getFileDesc() != null) {
			fileDesc.setText(file.getFileDesc());
		}else{
			fileDesc.setVisibility(View.GONE);
		}
		fileUploaderName.setText(file.getCreater());
		time.setText(TimeUtils.getTime(file.getTime()));
	}
}
