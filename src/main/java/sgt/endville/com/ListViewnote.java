package sgt.endville.com;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message/alert list: each row shows a read or unread icon, title, date and message, an arrow and
 * a tick box that is hidden until setSelVisible(true) or selSel.
 */
public class ListViewnote extends ListView {

	List<Map<String, Object>> listItems;
	MyAdapter listItemAdapter;
	Context m_context;

	public ListViewnote(Context context) {
		super(context);
		m_context = context;
	}

	public ListViewnote(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
	}

	/**
	 * Must run before any other call. Each call discards all rows.
	 */
	public void Bulid(){
		listItems = new ArrayList<Map<String, Object>>();
		listItemAdapter = new MyAdapter(m_context, listItems);
		this.setAdapter(listItemAdapter);
	}

	public void clear() {
		listItems.clear();
		listItemAdapter.notifyDataSetChanged();
	}

	/**
	 * read 0 shows the unread icon, any other value the read one.
	 */
	public void addItem(String id, String title, String date, String message, int read) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("title", title);
		map.put("date", date);
		map.put("message", message);
		map.put("read", read);
		map.put("sel", false);
		map.put("selvisible", false);
		listItems.add(map);
		listItemAdapter.notifyDataSetChanged();
	}

	/**
	 * true ticks every row, false inverts every tick. Either way the tick boxes are shown.
	 */
	public void selSel(boolean b){
		for (Map<String, Object> map : listItems) {
			map.put("sel", b ? true : !(Boolean)map.get("sel"));
			map.put("selvisible", true);
		}
		listItemAdapter.notifyDataSetChanged();
	}

	public void setSelVisible(boolean b){
		for (Map<String, Object> map : listItems) {
			map.put("selvisible", b);
		}
		listItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Seeded with "-1": with ids 5 and 7 ticked it returns "-1,5,7", with none "-1". Callers skip
	 * the -1.
	 */
	public String getChecked(){
		String s = "-1";
		for (Map<String, Object> map : listItems) {
			if ((Boolean)map.get("sel")) {
				s = s + "," + map.get("id").toString();
			}
		}
		return s;
	}

	public class ListViewItem{
		public ImageView ItemImage2;
		public TextView ItemTitle;
		public TextView ItemDate;
		public TextView ItemMsg;
		public CheckBox ItemSel;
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

		/**
		 * A fresh row is inflated on every call, so no old tick listener carries over.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, Object> map = listItems.get(position);
			ListViewItem listItemView = new ListViewItem();
			convertView = listContainer.inflate(R.layout.listviewnote, null);
			listItemView.ItemImage2 = (ImageView)convertView.findViewById(R.id.ItemImage2);
			listItemView.ItemTitle = (TextView)convertView.findViewById(R.id.ItemTitle);
			listItemView.ItemDate = (TextView)convertView.findViewById(R.id.ItemDate);
			listItemView.ItemMsg = (TextView)convertView.findViewById(R.id.ItemMsg);
			listItemView.ItemSel = (CheckBox)convertView.findViewById(R.id.ItemSel);
			convertView.setTag(listItemView);

			listItemView.ItemImage2.setImageResource((Integer)map.get("read") == 0 ? R.drawable.msg_unread : R.drawable.msg_read);
			listItemView.ItemTitle.setText((String)map.get("title"));
			listItemView.ItemDate.setText((String)map.get("date"));
			listItemView.ItemMsg.setText((String)map.get("message"));
			listItemView.ItemSel.setChecked((Boolean)map.get("sel"));
			listItemView.ItemSel.setVisibility((Boolean)map.get("selvisible") ? View.VISIBLE : View.GONE);
			listItemView.ItemSel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					map.put("sel", isChecked);
				}
			});
			return convertView;
		}
	}
}
