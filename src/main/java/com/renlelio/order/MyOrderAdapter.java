/*
 * List adapter that renders MyOrderEntity rows for both order fragments, recycling row views
 * through a ViewHolder kept in each view's tag. The entity's type_id picks the icon pair and date
 * label, and its state picks the color of the status text. The adapter keeps the caller's list
 * reference, so callers that change that list must call notifyDataSetChanged themselves;
 * dataChange swaps in another list and refreshes in one step.
 */
package com.renlelio.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelio.R;
import com.renlelio.entity.MyOrderEntity;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	private Context context;
	private List<MyOrderEntity> myOrderList;
	
	public MyOrderAdapter(Context context,List<MyOrderEntity> myOrderList) {
		this.context=context;
		this.myOrderList=myOrderList;
	}
	
	public void dataChange(List<MyOrderEntity> myOrderList) {
		this.myOrderList=myOrderList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return myOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id names a slot, not an order, and changes
		// when the list is reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views cached in a new holder; otherwise the holder in the tag is reused and no lookups
		// are needed.
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order, null);
			holder.distanceText = (TextView) convertView.findViewById(R.id.item_my_order_distance_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.item_my_order_time_text);
			holder.titleText = (TextView) convertView.findViewById(R.id.item_my_order_title_text);
			holder.finishTimeText = (TextView) convertView.findViewById(R.id.item_my_order_finish_time_text);
			holder.scheduleText = (TextView) convertView.findViewById(R.id.item_my_order_schedule_text);
			holder.cText = (TextView) convertView.findViewById(R.id.item_my_order_c_text);
			holder.aImage  = (ImageView) convertView.findViewById(R.id.item_my_order_a_image);
			holder.bImage  = (ImageView) convertView.findViewById(R.id.item_my_order_b_image);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyOrderEntity entity = myOrderList.get(position);
		// Distance is shown exactly as stored, e.g. "3.2" becomes 距您3.2千米.
		holder.distanceText.setText("距您"+entity.getDistance()+"千米");
		holder.timeText.setText(entity.getAdd_time());
		holder.titleText.setText(entity.getTitle());
		holder.finishTimeText.setText(entity.getFinish_time());
		holder.scheduleText.setText(entity.getStateName());
		// State 9 gets the grey color and every other state the red one; both branches set a color
		// because a recycled row would otherwise keep the previous row's color.
		if (entity.getState() == 9) {
			holder.scheduleText.setTextColor(context.getResources().getColor(R.color.grey_text_my));
		}else {
			holder.scheduleText.setTextColor(context.getResources().getColor(R.color.main_red));
		}
		// type_id 2 is what MyOrderMoneyFragment assigns; any other value, including the 1 set by
		// MyOrderServiceFragment, gets the address and order icons with the time label.
		if (entity.getType_id()==2) {
			holder.aImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pub_icon_position));
			holder.bImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pub_icon_title));
			holder.cText.setText(context.getResources().getString(R.string.finish_date));
		}else {
			holder.aImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pub_icon_addr));
			holder.bImage.setImageDrawable(context.getResources().getDrawable(R.drawable.m_icon_order));
			holder.cText.setText(context.getResources().getString(R.string.time));
		}
		return convertView;
	}
	
	public class ViewHolder{
		private TextView distanceText, timeText, titleText, finishTimeText, scheduleText, cText;
		private ImageView aImage, bImage;
	}

}
