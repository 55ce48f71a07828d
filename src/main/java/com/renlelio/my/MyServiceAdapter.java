/*
 * Binds each service record in a shared list to a row showing its title, add time, finish time and
 * name, and picks the name's color from the record's state. Rows are recycled through a ViewHolder
 * stored in each row's tag.
 */
package com.renlelio.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlelio.R;
import com.renlelio.entity.MyServiceEntity;

import java.util.List;

/**
 * 我的服务 适配器类
 */
public class MyServiceAdapter extends BaseAdapter {
	private List<MyServiceEntity> myServiceList;
	private Context context;

	public MyServiceAdapter(Context context, List<MyServiceEntity> myServiceList) {
		this.context = context;
		// Keeps the caller's list itself, so changes the caller makes show up after
		// notifyDataSetChanged.
		this.myServiceList = myServiceList;
	}

	public void dataChange(List<MyServiceEntity> myServiceList) {
		this.myServiceList = myServiceList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myServiceList.size();
	}

	@Override
	public Object getItem(int position) {
		return myServiceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_service, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.item_my_service_title_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.item_my_service_time_text);
			holder.dateText = (TextView) convertView.findViewById(R.id.item_my_service_finish_time_text);
			holder.scheduleText = (TextView) convertView.findViewById(R.id.item_my_service_schedule_text);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyServiceEntity myService = myServiceList.get(position);
		holder.titleText.setText(myService.getTitle());
		holder.timeText.setText(myService.getAdd_time());
		holder.dateText.setText(myService.getFinish_time());
		holder.scheduleText.setText(myService.getName());
		// Both branches set a color, so a recycled row never keeps the color of the record it
		// showed before; state 9 is grey and every other state is red.
		if(myService.getState()==9){
			holder.scheduleText.setTextColor(context.getResources().getColor(R.color.grey_text_my));
		}else{
			holder.scheduleText.setTextColor(context.getResources().getColor(R.color.main_red));
		}
		
		
		return convertView;
	}

	public class ViewHolder {
		private TextView titleText;
		private TextView timeText;
		private TextView dateText;
		private TextView scheduleText;
	}
}
