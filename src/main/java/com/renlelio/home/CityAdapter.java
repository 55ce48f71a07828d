/*
 * Thin ArrayAdapter over city names that passes the row layout and list straight through and adds
 * no behaviour.
 */
package com.renlelio.home;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 类描述: 热门城市和搜索结果的列表
 */
public class CityAdapter extends ArrayAdapter<String> {
	public CityAdapter(Context context, int resource, List<String> cities) {
		super(context, resource, cities);
	}
}
