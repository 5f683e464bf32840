/*
 * A single-column ListView whose rows are maps holding one "item1" string, drawn by the inner
 * MyAdapter from the downlist layout. Bulid or reBulid must run before addItem to create the list
 * and adapter. addItem appends a row and redraws, and the row at selectItem is painted blue while
 * every other row is transparent.
 */
package sgt.endville.com;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewdown extends ListView {
	
	List<Map<String, Object>> listItems;
    MyAdapter listItemAdapter;
    View footerView;
    String[] sHeader = {"item1"};
    int[] nlayout ={R.id.Item1};
    Context m_context;
	private LayoutInflater mInflater;
	
	public ListViewdown(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		m_context = context;
	}
	
	public ListViewdown(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
	}
	
	/**
	 * Creates a new empty list and adapter, so rows added earlier are dropped; reBulid does the
	 * same.
	 */
	public void Bulid(){
		listItems = null;
		listItemAdapter =null;
		
		listItems = new ArrayList<Map<String, Object>>();
		
		listItemAdapter = new MyAdapter(m_context, listItems);

		this.setAdapter(listItemAdapter);         
	}
	
	public void reBulid(){
		listItems = null;
		listItemAdapter =null;
		
		listItems = new ArrayList<Map<String, Object>>();
		
		listItemAdapter = new MyAdapter(m_context, listItems);

		this.setAdapter(listItemAdapter);         
	}
	
	/**
	 * Appends one single-string row and redraws at once.
	 */
	public void addItem(String item1) {
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("item1", item1);
		listItems.add(map);
		listItemAdapter.notifyDataSetChanged();
	}
	
	public class ListViewItem{
		public TextView Item1;
	}	
	
	public class MyAdapter extends BaseAdapter { 

		private Context context;				//运行上下文  
		private List<Map<String, Object>> listItems;		//列表项集合  
		private LayoutInflater listContainer;			//视图容器
		private int selectItem = -1;			//选中项 
		
		/**
		 * Keeps the caller's list by reference, so rows added by the outer addItem show after a
		 * notify.
		 */
		public MyAdapter(Context context, List<Map<String, Object>> listItems) {  
			this.context = context;
			listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文  
			this.listItems = listItems;  
	    }  
		
		public int getCount() {  
			return listItems.size();		//返回数组的长度  
		}  
	 
		public Object getItem(int position) {  
			return listItems.get(position);  
		}  
	 
		public long getItemId(int position) {  
			return position;  
		}
		
	  
		public int getSelectItem()   
		{  
			return selectItem;  
		}  
		
	  
		//setSelectItem  
		public void setSelectItem(int selectItem)   
		{  
			// Does not redraw; the highlight moves only on the next getView pass.
			this.selectItem = selectItem;   
		}

		/**
		 * Recycles convertView: a new row is inflated and tagged with its holder only when
		 * convertView is null, otherwise the holder is read back from the tag.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {  
			ListViewItem listItemView;  
			if (convertView == null) {  
				//构建新的列表项对象  
				listItemView = new ListViewItem();  
				convertView = listContainer.inflate(R.layout.downlist, null);  
				  
				listItemView.Item1 = (TextView)convertView.findViewById(R.id.Item1);
				  
				// 设置一个标识（将显示适配器和它的控件关联起来）  
				convertView.setTag(listItemView);  
			} else { 
				listItemView = (ListViewItem)convertView.getTag();  
			}  
		  
			listItemView.Item1.setText((String)listItems.get(position).get("item1"));
			
			// Every row sets its background, so a recycled view that was blue turns transparent
			// again.
			if (selectItem == position){
				convertView.setBackgroundColor(Color.BLUE);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			  
			return convertView;  
		}  
	 }
	 
}
