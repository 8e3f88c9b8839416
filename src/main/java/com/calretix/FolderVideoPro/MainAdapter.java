/*
 * Binds a list of video names to reusable rows, each with a thumbnail, the name, a duration and a
 * checkbox. Thumbnails and durations come per position from Main.mThis.mService, and tapping the
 * icon or either text asks that service to move to that position. Checkbox state lives in the
 * checked array and is mirrored into Main.alCheck, so reused rows still show the right state.
 */
package com.calretix.FolderVideoPro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class MainAdapter extends ArrayAdapter<String> {
	LayoutInflater li = (LayoutInflater)Main.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
	List<String> child;
	boolean[] checked;
	boolean[] color ;
	Drawable noImg; 
	public MainAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		child = objects;
		// Both flag arrays are sized once here from the list's length, one slot per position, and
		// start all false.
		checked = new boolean[getCount()];
		color = new boolean[getCount()];
		noImg = Main.mThis.getResources().getDrawable(R.drawable.no_album);
		
	}
	@Override
	public int getCount() {
		return child.size();
	}
	@Override
	public String getItem(int position) {
		return child.get(position);
	}
	static class ViewHolder {
		CheckBox cName;
		ImageView icon;
		TextView tvName;
		TextView tvArt;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	 
	    ViewHolder holder;
	 
	    if (convertView == null) {       
	        holder = new ViewHolder();       
	        convertView = li.inflate(R.layout.listitem, parent, false);
	        holder.cName = (CheckBox) convertView.findViewById(R.id.cName);
	        holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
	        holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
	        holder.tvArt = (TextView) convertView.findViewById(R.id.tvArt);
	        convertView.setTag(holder);       
	    } else {
	        holder = (ViewHolder) convertView.getTag();       
	    }
	 
	    // The position is written to the checkbox on every bind, so its listener reads the row the
	    // view shows now, not the row it was first built for.
	    holder.cName.setTag(position+"");
	    final String temp = child.get(position);
	    // A null thumbnail falls back to the no_album drawable loaded once in the constructor.
	    final Bitmap bm = Main.mThis.mService.getArrListBm(position);
		if(bm==null){
			holder.icon.setImageDrawable(noImg);
		}else{
			holder.icon.setImageBitmap(bm);
		}
		holder.icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Main.mThis.mService.moveVideo(position);
			}
		});
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Main.mThis.mService.moveVideo(position);
			}
		});
		holder.tvArt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Main.mThis.mService.moveVideo(position);
			}
		});
		holder.tvName.setText(temp);
		holder.tvArt.setText(Main.mThis.mService.getArrListDur(position));
		// The colour is set on every bind, so a reused row does not keep the colour of the row it
		// showed before.
		if(color[position])holder.tvName.setTextColor(Color.rgb(111, 130, 240));
		else holder.tvName.setTextColor(Color.WHITE);
		// This runs before the new listener is attached, so a reused row's old listener may fire;
		// it reads the tag already updated above and writes back checked[position]'s own value.
		holder.cName.setChecked(checked[position]);
		holder.cName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				buttonView.setVisibility(View.GONE);
				int pos = Integer.parseInt(buttonView.getTag()+"");
				checked[pos]=isChecked;
				// Main.alCheck is keyed by the position as text, with the same text as value, so
				// checking row 5 adds "5" to "5" and unchecking removes it.
				if(isChecked) Main.alCheck.put(pos+"", pos+"");
				else Main.alCheck.remove(pos+"");
				buttonView.setVisibility(View.VISIBLE);
				
			}
		});
	     
	    return convertView;
	}
}
