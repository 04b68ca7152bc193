/*
 * Binds a list of saved PcList entries to list rows, showing each entry's name and an icon chosen
 * from its machine type. The constructor keeps a reference to the list it is given, and every
 * position indexes straight into that list.
 */
package com.lenovo.quickcontrol.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.db.PcList;

import java.util.List;

/** 
 * the PCListAdapter class.
 *  
 * Used to create the adapter for the listView item.
 * 
 */

public class PcListAdapter extends BaseAdapter {
	private Context context;
	private List<PcList> pclistitems;

	public PcListAdapter(Context context, List<PcList> pclistitems) {
		this.context = context;
		this.pclistitems = pclistitems;
	}

	@Override
	public int getCount() {
		return pclistitems.size();
	}

	@Override
	public Object getItem(int position) {
		return pclistitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an entry's id changes when entries before it are
		// removed or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		PcList entry = pclistitems.get(position);

		// A recycled row is reused as it is, with only its name and icon rebound; a new row is
		// inflated from pc_row with no parent.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.pc_row, null);
		}
		TextView pcName = (TextView) convertView.findViewById(R.id.pcName);
		pcName.setText(entry.getPcaname());

		ImageView pcImage = (ImageView) convertView.findViewById(R.id.pcImage);
		int imageType = MachineTypeIcon(entry.getMachinetype());
		pcImage.setImageResource(imageType);
		return convertView;
	} 

	// method used to get the image for different machine types; an empty type shows the laptop image.
	public int MachineTypeIcon(String machineType){
		int imageValue=0;
		// A non-empty type is parsed as a decimal integer, so non-numeric text makes
		// Integer.valueOf throw NumberFormatException. Types 1, 2, 9, 10 and 14 give the laptop
		// image, 8 and 11 the tablet, 3 to 7, 12, 13 and 15 to 24 the desktop, and any other
		// number the laptop; for example "12" yields the desktop image.
		switch (machineType.compareTo("") != 0 ? Integer.valueOf(machineType)
				:1) {
		case 1:imageValue = R.drawable.list_img_laptop;
		break;
		case 2:imageValue = R.drawable.list_img_laptop;
		break;
		case 3:imageValue = R.drawable.list_img_desktop;
		break;
		case 4:imageValue = R.drawable.list_img_desktop;
		break;
		case 5:imageValue = R.drawable.list_img_desktop;
		break; 
		case 6:imageValue = R.drawable.list_img_desktop;
		break;
		case 7:imageValue = R.drawable.list_img_desktop;
		break;
		case 8:imageValue = R.drawable.list_img_tablet;
		break;
		case 9:imageValue = R.drawable.list_img_laptop;
		break;
		case 10:imageValue = R.drawable.list_img_laptop;
		break;
		case 11:imageValue = R.drawable.list_img_tablet;
		break;
		case 12:imageValue = R.drawable.list_img_desktop;
		break;
		case 13:imageValue = R.drawable.list_img_desktop;
		break;
		case 14:imageValue = R.drawable.list_img_laptop;
		break;
		case 15:imageValue = R.drawable.list_img_desktop;
		break;
		case 16:imageValue = R.drawable.list_img_desktop;
		break;
		case 17:imageValue = R.drawable.list_img_desktop;
		break;
		case 18:imageValue = R.drawable.list_img_desktop;
		break;
		case 19:imageValue = R.drawable.list_img_desktop;
		break;
		case 20:imageValue = R.drawable.list_img_desktop;
		break; 
		case 21:imageValue = R.drawable.list_img_desktop;
		break;
		case 22:imageValue = R.drawable.list_img_desktop;
		break;
		case 23:imageValue = R.drawable.list_img_desktop;
		break;	
		case 24:imageValue = R.drawable.list_img_desktop;
		break;
		default: imageValue = R.drawable.list_img_laptop;
		}
		return imageValue;
	}
}
