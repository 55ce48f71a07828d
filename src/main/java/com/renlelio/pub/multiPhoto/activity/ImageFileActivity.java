/*
 * Shows the image folders in a grid through FolderAdapter, passing on the "type" extra it was
 * started with (0 if absent). The adapter is built in initModule, after onCreate() has set the
 * layout, and the gallery-style back button finishes the screen.
 */
package com.renlelio.pub.multiPhoto.activity;

import android.widget.GridView;

import com.renlelio.R;
import com.renlelio.pub.extendsclass.MyActivity;
import com.renlelio.pub.multiPhoto.adapter.FolderAdapter;

/*******************************************************************************
 * 项目名称：RENLELIO_SERVER_MOBILE 
 * 类名称：ImageFileActivity 
 * 类描述：显示照片目录的Activity
********************************************************************************/
public class ImageFileActivity extends MyActivity{

	private FolderAdapter folderAdapter;

	
	@Override
	public void onCreate() {
		setContentView(R.layout.multiphoto_activity_image_file);
	}

	@Override
	public void initModule() {
		GridView gridView = (GridView) findViewById(R.id.fileGridView);
		folderAdapter = new FolderAdapter(this, this.getIntent().getIntExtra("type",0));
		gridView.setAdapter(folderAdapter);
		setGalleryBackButton();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setSpecialListener() {
		
	}

}
