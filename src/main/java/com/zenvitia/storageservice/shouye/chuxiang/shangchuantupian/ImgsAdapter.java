/*
 * Backs the grid of one folder's pictures and remembers which positions are ticked. Cell taps go
 * to OnItemClickClass together with that cell's CheckBox, and the caller decides whether to toggle
 * it. Each toggle is recorded in checked under the cell's current position, so ticks survive view
 * recycling. Thumbnails load through Util.imgExecute in the same way as in the folder list.
 */
package com.zenvitia.storageservice.shouye.chuxiang.shangchuantupian;

import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.zenvitia.storageservice.R;

/**
 * The picture grid of one folder (cell imgsitem: picture imageView1, tick checkBox1). A tap on a
 * cell is passed to OnItemClickClass with the cell's CheckBox, unchanged; the caller ticks it.
 */
public class ImgsAdapter extends BaseAdapter {

	public interface OnItemClickClass {
		public void OnItemClick(View v, int Position, CheckBox checkBox);
	}

	private Context context;
	private List<String> data;
	private OnItemClickClass onItemClickClass;
	private Util util;
	private SparseBooleanArray checked = new SparseBooleanArray();

	public ImgsAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.data = data;
		this.onItemClickClass = onItemClickClass;
		util = new Util(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imgsitem, parent, false);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			// The CheckBox takes no clicks or focus, so the tap reaches the whole cell's click
			// listener.
			holder.checkBox.setClickable(false);
			holder.checkBox.setFocusable(false);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Uses holder.position rather than the position of the first bind, because the
					// holder is reused for other positions.
					checked.put(holder.position, isChecked);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Must be set before setChecked below, which fires the listener. With the old position
		// still stored, rebinding a view from ticked position 3 to unticked position 20 would
		// record false for 3.
		holder.position = position;
		// Positions never ticked read false from the SparseBooleanArray.
		holder.checkBox.setChecked(checked.get(position));
		final String path = data.get(position);
		holder.imageView.setTag(path);
		holder.imageView.setImageBitmap(null);
		util.imgExecute(holder.imageView, new ImgCallBack() {
			@Override
			public void resultImgCall(ImageView imageView, Bitmap bitmap) {
				if (imageView.getTag() == path) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}, path);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the one captured at this bind; the listener is replaced on every
				// bind, so it matches holder.position.
				onItemClickClass.OnItemClick(v, position, holder.checkBox);
			}
		});
		return convertView;
	}

	private static class Holder {
		int position;
		ImageView imageView;
		CheckBox checkBox;
	}
}
