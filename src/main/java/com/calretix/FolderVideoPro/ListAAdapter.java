/*
 * Adapter that shows ListA's folder names, each with a check box, an icon and a name. Tapping the
 * icon or the name opens ListB for that row's folder through ListA.startListB. Check states live
 * in the checked array, indexed by row, and are copied into ListA.alCheck as index strings, so the
 * save step in ListA sees the current selection. Rows are recycled through ViewHolder tags.
 */
package com.calretix.FolderVideoPro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ListAAdapter extends ArrayAdapter<String> {
    List<String> child;
    LayoutInflater li;
    /**
     * Sized to the list at construction, so the list must not grow afterwards.
     */
    boolean[] checked;
	
    public ListAAdapter(Context context, int textViewResourceId,
            List<String> objects) {
        super(context, textViewResourceId, objects);
        child = objects;
        li = (LayoutInflater) ListA.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checked = new boolean[getCount()];
    }

	public int getCount(){
		return child.size();
	}

	public String getItem(int position) {
		return child.get(position);
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvArt;
		ImageView icon;
		CheckBox cName;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.listitem, parent, false);

			holder.cName	= (CheckBox) convertView.findViewById(R.id.cName);
			holder.icon 	= (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.tvName 	= (TextView) convertView.findViewById(R.id.tvName);
			holder.tvArt 	= (TextView) convertView.findViewById(R.id.tvArt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Fresh listeners are set on every bind, so a recycled row always opens the folder at its
		// current position.
		holder.icon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				ListA.startListB(ListA.arrListRealPath.get(position));
			}
	    });
		// The tag carries the row index for the check listener, and it is updated before
		// setChecked below.
		holder.cName.setTag(position + "");
		String temp = child.get(position);
		holder.tvArt.setVisibility( View.GONE);

		holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

		holder.tvName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				ListA.startListB(ListA.arrListRealPath.get(position));
			}
	    });
		holder.tvName.setText(temp);
		
		// Because the tag is set first, a listener left over from a recycled row sees the new
		// position and only writes back that row's own state.
		holder.cName.setChecked(checked[position]);
		holder.cName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.setVisibility(View.GONE);
				
				// The position comes from the tag rather than the captured variable, so it follows
				// the row the box now belongs to.
				int pos = Integer.parseInt(buttonView.getTag()+"");
				checked[pos] = isChecked;

				// The map mirrors the array, keyed and valued by the index string, as ListA's
				// select-all code also expects.
				if(isChecked){
					ListA.alCheck.put(pos+"", pos+"");
				}else{
					ListA.alCheck.remove(pos+"");
				}

				buttonView.setVisibility(View.VISIBLE);
			}
		});
		
		return convertView;
	}
}
