/*
 * Shows a scrollable list of names and numbers and turns a tap on a row's phone button into an
 * in-app broadcast carrying that row's index. Bulid creates the row list and an adapter over that
 * same list. addItem appends to the list and notifies the adapter. getView fills each row from its
 * map and attaches the button listener.
 */
package sgt.endville.com;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of stored phones: each row shows the name and number and a phone button that broadcasts,
 * within the app only, "sgt.endville.com.lvkjadmin" with int extra "phone" = the row index (kjadmin
 * sends the SMS).
 */
public class ListViewkjadminlist extends ListView {

	/**
	 * Null until Bulid. The adapter holds this same list object, so adding here and then notifying
	 * is what makes a new row appear.
	 */
	List<Map<String, Object>> listItems;
	MyAdapter listItemAdapter;
	Context m_context;

	public ListViewkjadminlist(Context context) {
		super(context);
		m_context = context;
	}

	public ListViewkjadminlist(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
	}

	/**
	 * Must run before addItem. Each call discards all rows.
	 */
	public void Bulid(){
		listItems = new ArrayList<Map<String, Object>>();
		// The adapter stores the reference, not a copy, and a later Bulid swaps in a new empty
		// list and a new adapter.
		listItemAdapter = new MyAdapter(m_context, listItems);
		this.setAdapter(listItemAdapter);
	}

	/**
	 * Calling this before Bulid throws NullPointerException, because listItems and listItemAdapter
	 * are still null.
	 */
	public void addItem(String title, String phone) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("phone", phone);
		listItems.add(map);
		// Makes the ListView ask getCount and getView again. Without it the new row would not show
		// until the list redraws for another reason.
		listItemAdapter.notifyDataSetChanged();
	}

	public class ListViewItem{
		public TextView ItemTitle;
		public TextView ItemText;
		public ImageButton Itemphone;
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

		/**
		 * The id is simply the index, so after three addItem calls the ids are 0, 1 and 2.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call and convertView is ignored. position is final so the
		 * listener below can capture it.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListViewItem listItemView = new ListViewItem();
			convertView = listContainer.inflate(R.layout.listviewkjadminlist, null);
			listItemView.ItemTitle = (TextView)convertView.findViewById(R.id.ItemTitle);
			listItemView.ItemText = (TextView)convertView.findViewById(R.id.ItemText);
			listItemView.Itemphone = (ImageButton)convertView.findViewById(R.id.Itemphone);
			convertView.setTag(listItemView);

			listItemView.ItemTitle.setText((String)listItems.get(position).get("title"));
			listItemView.ItemText.setText((String)listItems.get(position).get("phone"));
			// ImageButton makes itself focusable; a focusable child would keep row taps from the list
			listItemView.Itemphone.setFocusable(false);
			listItemView.Itemphone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent("sgt.endville.com.lvkjadmin");
					intent.setPackage(m_context.getPackageName());
					// The extra is the index, not the number string. A tap on the third row sends
					// 2, so the receiver must look the number up itself.
					intent.putExtra("phone", position);
					LocalBroadcastManager.getInstance(m_context).sendBroadcast(intent);
				}
			});
			return convertView;
		}
	}
}
