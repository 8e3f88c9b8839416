/*
 * Binds one row per title in the given list, taking the thumbnail and duration at the same index
 * from ListB's static lists and keeping each row's check state in its own boolean array. Checking
 * a row updates both that array and ListB.alCheck, so ListB's select-all and save steps see the
 * same selection. Row views are recycled through a ViewHolder kept as the view's tag.
 */
package com.calretix.FolderVideoPro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ListBAdapter extends ArrayAdapter<String> {

	ViewHolder holder;
	/**
	 * Evaluated during construction, so ListB.mThis must already be set when the adapter is
	 * created.
	 */
	LayoutInflater li = (LayoutInflater)ListB.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	List<String> child;
	/**
	 * Sized once from the list length at construction; if the list grew later, positions past that
	 * size would fall outside it.
	 */
	boolean[] checked;
	Drawable noImg;
	static class ViewHolder{
		TextView tvName;
		TextView tvArt;
		ImageView icon;
		CheckBox cName;
	}

	public ListBAdapter(Context context, int textViewResourceId,List<String> objects) {
		super(context, textViewResourceId, objects);
		this.child = objects;
		this.checked = new boolean[getCount()];
		// Placeholder for rows whose thumbnail is absent or null; Main.mThis must be set here.
		noImg = Main.mThis.getResources().getDrawable(R.drawable.no_album);
	}

	public int getCount() {
		return this.child.size();
	}

	public String getItem(int position) {
		return this.child.get(position);
	}

	public View getView(int position, View convertView, final ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.listitem, parent, false);

			// 항목 체크박스
			holder.cName = (CheckBox)convertView.findViewById(R.id.cName);
			holder.icon = (ImageView)convertView.findViewById(R.id.ivIcon);

			// 제목 텍스트뷰 객체
			holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
			// 재생시간 텍스트뷰 객체
			holder.tvArt = (TextView)convertView.findViewById(R.id.tvArt);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		// The position is stored on the checkbox before setChecked below, so a listener still
		// attached from the recycled row reads this row's index and only writes back this row's
		// own state.
		holder.cName.setTag(position + "");

		// 해당 위치의 ArrayList의 값을 받아온다.
		String temp = child.get(position);

		// A position beyond the bitmap list, or a null bitmap, shows the placeholder.
		if(ListB.arrListBm.size() < position + 1) holder.icon.setImageDrawable(noImg);
		else {
			if(ListB.arrListBm.get(position) == null) holder.icon.setImageDrawable(noImg);
			else holder.icon.setImageBitmap(ListB.arrListBm.get(position));
		}

		holder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		holder.tvName.setText(temp);
		holder.tvArt.setText(ListB.arrListDur.get(position));

		holder.cName.setChecked(checked[position]);

		holder.cName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 체크하는 순간 어떤 번호를 눌렀는지 알아야 한다.
				buttonView.setVisibility(View.GONE);
				// Takes the row from the tag rather than the captured position, so a recycled
				// checkbox updates the row it currently shows.
				int pos = Integer.parseInt(buttonView.getTag() + "");

				checked[pos] = isChecked;
				if(isChecked == true) ListB.alCheck.put(pos + "" , pos + "");
				else ListB.alCheck.remove(pos + "");
				buttonView.setVisibility(View.VISIBLE);
			}
		});
		return convertView;
	}

}
