/*
 * Adapts a list of MyMoneyEntity records to rows showing title, add time, finish time and a
 * progress name, reusing row views through a ViewHolder kept in each view's tag. The constructor
 * keeps the caller's list itself, so changes the caller makes to that list appear after
 * notifyDataSetChanged; dataChange swaps in a different list and refreshes.
 */
package com.renlelio.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlelio.R;
import com.renlelio.entity.MyMoneyEntity;

import java.util.List;

public class MyMoneyAdapter extends BaseAdapter {

    private Context context;
    private List<MyMoneyEntity> myMoneyList;

    public MyMoneyAdapter(Context context, List<MyMoneyEntity> myMoneyList) {
        this.context = context;
        this.myMoneyList = myMoneyList;
    }

    public void dataChange(List<MyMoneyEntity> myMoneyList) {
        this.myMoneyList = myMoneyList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Row count follows the list's current size.
        return myMoneyList.size();
    }

    @Override
    public Object getItem(int position) {
        return myMoneyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a record when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder attached only when no recycled view is given;
        // otherwise the tag supplies the holder.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_money,null);

            holder.titleText = (TextView) convertView.findViewById(R.id.item_my_money_title_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_my_money_time_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.item_my_money_finish_time_text);
            holder.scheduleText = (TextView) convertView.findViewById(R.id.item_my_money_schedule_text);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyMoneyEntity entity = myMoneyList.get(position);
        holder.titleText.setText(entity.getTitle());
        holder.timeText.setText(entity.getAdd_time());
        holder.dateText.setText(entity.getFinish_time());
        holder.scheduleText.setText(entity.getName());
        // State 9 colours the progress name grey; every other state shows it in red.
        switch (entity.getState()){
            case 9:
                holder.scheduleText.setTextColor(context.getResources().getColor(R.color.grey_text_my));
                break;

            default:
                holder.scheduleText.setTextColor(context.getResources().getColor(R.color.main_red));
        }

        return convertView;
    }

    public class ViewHolder{
        private TextView titleText, timeText, dateText, scheduleText;
    }
}
