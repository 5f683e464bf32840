/*
 * Builds the settings menu list. Each row is a map of title, id and icon index, and the adapter
 * maps the icon index onto drawableIds. Bulid must run first. Each addItem then appends a row and
 * refreshes the list. The adapter reuses recycled row views through a holder kept in the view's
 * tag.
 */
package sgt.endville.com;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings menu list: each row shows an icon and a title; "id" tells the caller which row was
 * tapped.
 */
public class ListViewset extends ListView {

	List<Map<String, Object>> listItems;
	MyAdapter listItemAdapter;
	Context m_context;
	// indexed by addItem's icon: 0 settings, 1 account, 2 about, 3 messages, 4 update
	static int[] drawableIds = new int[] {
			R.drawable.setting_icon, R.drawable.account_icon, R.drawable.about_icon,
			R.drawable.msg_icon, R.drawable.update_icon};

	public ListViewset(Context context) {
		super(context);
		m_context = context;
	}

	public ListViewset(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
	}

	/**
	 * Must run before addItem. Each call discards all rows.
	 */
	public void Bulid(){
		listItems = new ArrayList<Map<String, Object>>();
		listItemAdapter = new MyAdapter(m_context, listItems);
		this.setAdapter(listItemAdapter);
	}

	/**
	 * icon must be 0 to 4; any other value makes getView throw ArrayIndexOutOfBoundsException when
	 * that row is drawn. The id is only stored here, and callers can read it back through
	 * getItem's map.
	 */
	public void addItem(String title, String id, int icon) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("id", id);
		map.put("icon", icon);
		listItems.add(map);
		listItemAdapter.notifyDataSetChanged();
	}

	public class ListViewItem{
		public TextView ItemTitle;
		public ImageView ItemImage;
	}

	public class MyAdapter extends BaseAdapter {

		private List<Map<String, Object>> listItems;		//列表项集合
		private LayoutInflater listContainer;			//视图容器

		public MyAdapter(Context context, List<Map<String, Object>> listItems) {
			listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}

		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int position) {
			return listItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewItem listItemView;
			// A new row is inflated once and its two child views are looked up once. The holder
			// goes into the tag so a recycled row skips findViewById.
			if (convertView == null) {
				listItemView = new ListViewItem();
				convertView = listContainer.inflate(R.layout.listviewset, null);
				listItemView.ItemTitle = (TextView)convertView.findViewById(R.id.ItemTitle);
				listItemView.ItemImage = (ImageView)convertView.findViewById(R.id.ItemImage);
				convertView.setTag(listItemView);
			} else {
				// A recycled row still shows its old title and icon, which is why both are set
				// again below for every position.
				listItemView = (ListViewItem)convertView.getTag();
			}
			Map<String, Object> map = listItems.get(position);
			listItemView.ItemTitle.setText((String)map.get("title"));
			// The index picks a drawable; icon 3, for example, gives msg_icon.
			listItemView.ItemImage.setImageResource(drawableIds[(Integer)map.get("icon")]);
			return convertView;
		}
	}
}
