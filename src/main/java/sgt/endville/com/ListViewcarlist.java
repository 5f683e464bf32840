/*
 * A ListView that owns its rows as a list of string-keyed maps and draws them through the inner
 * MyAdapter, which holds the very same list objects. Callers run Bulid, or the identical reBulid,
 * to create the lists and adapter, then add rows with addItem. A row is either a group header
 * (isGroup "1") drawn from grouplist, or an item (isGroup "0") drawn from listviewcarlist with an
 * icon chosen by skind. setSelVisible and selAll change flags on item rows only, a row checkbox
 * writes its state back into its map, and getChecked gathers the Id of every checked item row.
 */
package sgt.endville.com;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewcarlist extends ListView{
	
	
	/**
	 * Shared by reference with listItemAdapter, so changes show after notifyDataSetChanged. It is
	 * null until Bulid or reBulid runs, and each map needs isGroup and title, because getView and
	 * the flag loops read them.
	 */
	List<Map<String, Object>> listItems;
	/**
	 * Filled by addgroupItem and handed to MyAdapter.
	 */
	List<Map<String, Object>> groupItems;
	MyAdapter listItemAdapter;
	View footerView;
	
	Context m_context;
	//定义数组，放置图片ID
	//需向数组中添加程序用到的图标ID，否则出错
	static int[] drawableIds = new int[] {
			  R.drawable.c0, R.drawable.c1, R.drawable.c2, R.drawable.c3, R.drawable.c4, R.drawable.c0, R.drawable.c6, 
			  R.drawable.c7, R.drawable.c8, 
			  R.drawable.c0off, R.drawable.c1off, R.drawable.c2off, R.drawable.c3off, R.drawable.c4off, R.drawable.c0off, R.drawable.c6off, 
			  R.drawable.c7off, R.drawable.c8off, 
			  R.drawable.c0stop, R.drawable.c1stop, R.drawable.c2stop, R.drawable.c3stop, R.drawable.c4stop, R.drawable.c0stop, 
			  R.drawable.c6stop, R.drawable.c7stop, R.drawable.c8stop, 
			  R.drawable.chedui};
	
	//定义数组，放置分组图片ID
	int[] drawarrids = new int[] {
			  R.drawable.group_hide, R.drawable.group_show};
	
	private LayoutInflater mInflater;

	
	public ListViewcarlist(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		m_context = context;
	}
	
	/**
	 * Used when the view is inflated from XML; only m_context is stored.
	 */
	public ListViewcarlist(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
	}
	
	/**
	 * Replaces both lists and the adapter with new empty ones and attaches the adapter. It must
	 * run before addItem, addgroupItem, clear or the flag methods, which all use these fields.
	 */
	public void Bulid(){
		listItems = null;
		groupItems = null;
		listItemAdapter =null;
		
		listItems = new ArrayList<Map<String, Object>>();
		groupItems = new ArrayList<Map<String, Object>>();
		listItemAdapter = new MyAdapter(m_context, listItems, groupItems);
		
		this.setAdapter(listItemAdapter); 
	}
	
	/**
	 * Does exactly what Bulid does.
	 */
	public void reBulid(){
		listItems = null;
		groupItems = null;
		listItemAdapter =null;
		
		listItems = new ArrayList<Map<String, Object>>();
		groupItems = new ArrayList<Map<String, Object>>();
		listItemAdapter = new MyAdapter(m_context, listItems, groupItems);
		
		this.setAdapter(listItemAdapter);         
	}
	
	/**
	 * Any present footer is removed before the new view is stored. The new one is added only when
	 * bfootVisibled is true, and setAdapter is then called again so the list is rewrapped with the
	 * current footer set.
	 */
	public void setFooterView(View v, boolean bfootVisibled){
		if (this.getFooterViewsCount() > 0){
			this.removeFooterView(this.footerView);
		}
		this.footerView = v;
		
		if (bfootVisibled){
			this.addFooterView(v);		
		}
		this.setAdapter(listItemAdapter);
	}
	
	
	/**
	 * Goes into groupItems only, not listItems, so this by itself adds no visible row.
	 */
	public void addgroupItem(String Title) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", Title);
		groupItems.add(map);

	}
	
	/**
	 * Only item rows get selvisible, since group rows have no checkbox in getView; an empty list
	 * still triggers a redraw.
	 */
	public void setSelVisible(boolean b){
		Map<String, Object> map;
		int i;
		for (i=0;i<listItems.size();i++){
			map = listItems.get(i);
			if (map.get("isGroup").toString().equals("0")){
				map.put("selvisible", b);
				listItems.set(i, map);
			}
		}
		listItemAdapter.notifyDataSetChanged();		
	}
	
	/**
	 * Unlike setSelVisible, an empty list skips the redraw.
	 */
	public void selAll(boolean b){
		if (listItems.size()>0){
			Map<String, Object> map;
			int i;
			for (i=0;i<listItems.size();i++){
				map = listItems.get(i);
				if (map.get("isGroup").toString().equals("0")){
					map.put("sel", b);
					listItems.set(i, map);
				}
			}
			listItemAdapter.notifyDataSetChanged();		
		}
	}
 

	/**
	 * Each new row starts unchecked with its checkbox hidden. isGroup must be "0" or "1", and for
	 * item rows skind must parse to an index within drawableIds.
	 */
	public void addItem(String skind, String sId, String Title, String cp, String isGroup, String simei, String groupindex) {
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("skind", skind);
		map.put("title", Title);
		map.put("cp", cp);
		map.put("Id",sId);
		map.put("IMEI", simei);
		map.put("isGroup", isGroup);
		map.put("groupindex", groupindex);
		map.put("sel", false);
		map.put("selvisible", false);
		
		listItems.add(map);
		listItemAdapter.notifyDataSetChanged(); 
	}
	
	/**
	 * Starts from "-1" and appends ",Id" for each checked item row, returning the whole string, or
	 * "" when nothing is checked. With rows of Id 5 and 7 checked the result is "-1,5,7".
	 */
	public String getChecked(){
		String s = "-1";
		String sreturn = "";
		if (listItems.size()>0){
			Map<String, Object> map;
			int i;
			for (i=0;i<listItems.size();i++){
				map = listItems.get(i);
				if (map.get("isGroup").toString().equals("0")){
					String id,b;
					b = map.get("sel").toString();
					// sel holds a Boolean, so its text form is compared with "true".
					if (b.equals("true")){
						id = map.get("Id").toString();
						s = s + "," + id;
					}
				}
			}
		}
		if (!s.equals("-1")){
			sreturn = s;
		}
		return sreturn;
	}

	/**
	 * Only listItems is emptied; groupItems keeps its entries.
	 */
	public void clear() {
		listItems.clear();
		listItemAdapter.notifyDataSetChanged();
	}
	

 
	/**
	 * Holder for one row's widgets; only item rows are tagged with it.
	 */
	public class ListViewItem{
		public TextView ItemTitle;
		public Button Itembtn;
		public ImageView ItemImage;
		public CheckBox ItemSel; 
		public TextView Itemcp;
		public TextView Itemimei;
	}
	
	/**
	 * Holds the outer class's lists by reference rather than copies, so rows added through addItem
	 * appear here after a notify.
	 */
	public class MyAdapter extends BaseAdapter { 

		private Context context;				//运行上下文  
		private List<Map<String, Object>> listItems;		//列表项集合  
		private List<Map<String, Object>> groupItems;		//分组集合  
		private LayoutInflater listContainer;			//视图容器
		/**
		 * -1 means no row is highlighted; setSelectItem does not redraw by itself.
		 */
		private int selectItem = -1;			//选中项 
		
		public MyAdapter(Context context, List<Map<String, Object>> listItems, List<Map<String, Object>> groupItems) {  
			this.context = context;
			listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文  
			this.listItems = listItems;  
			this.groupItems= groupItems;

	    }  
		
		public int getCount() {  
			return listItems.size();		//返回数组的长度  
		}  
	 
		public Object getItem(int position) {  
			return listItems.get(position);  
		}  
	 
		/**
		 * The position doubles as the row id.
		 */
		public long getItemId(int position) {  
			return position;  
		}  

		//setSelectItem  
		public void setSelectItem(int selectItem)   
		{  
			this.selectItem = selectItem;   
		}   
		//getSelectItem  
		public int getSelectItem()   
		{  
			return selectItem;  
		}  

		//对CheckBox的监听
		private void checkedChange(int checkedID,boolean bchecked){   
			// Writes the checkbox state into the row's map, where getChecked and the next getView
			// read it.
			Map<String, Object> map = listItems.get(checkedID);
			map.put("sel", bchecked);
			listItems.set(checkedID, map);
		}
		
		private void clickChange(int nselectID){
			Map<String, Object> map = listItems.get(nselectID);
			map.get("skind").toString();
		}

		/**
		 * convertView is not reused: each call inflates a fresh layout for the row's type, so a
		 * recycled group view can never end up showing an item row or the reverse.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Copied from position so that the click and check listeners refer to this row's
			// index.
			int selectID = position;
			ListViewItem listItemView = new ListViewItem();  
			String isgroup = listItems.get(position).get("isGroup").toString();
			String sgroup = listItems.get(position).get("title").toString();
			if (isgroup.equals("1")){
				convertView = listContainer.inflate(R.layout.grouplist, null); 
				listItemView.ItemTitle = (TextView)convertView.findViewById(R.id.ItemTitle);
				listItemView.ItemTitle.setText(sgroup);
				
				//列表项的图标
				listItemView.ItemImage = (ImageView)convertView.findViewById(R.id.ItemImage);
				convertView.setBackgroundColor(Color.WHITE);
				listItemView.ItemImage.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						clickChange(selectID);
					} 
				});
			} else {
				//每次构建新的列表项布局  
				convertView = listContainer.inflate(R.layout.listviewcarlist, null);  
				listItemView.ItemTitle = (TextView)convertView.findViewById(R.id.ItemTitle);
				listItemView.Itemcp = (TextView)convertView.findViewById(R.id.Itemcp);
				listItemView.Itemimei = (TextView)convertView.findViewById(R.id.Itemimei);
				//列表项的图标
				listItemView.ItemImage = (ImageView)convertView.findViewById(R.id.ItemImage);
				listItemView.ItemSel = (CheckBox)convertView.findViewById(R.id.ItemSel);
				  
				// 设置一个标识（将显示适配器和它的控件关联起来）  
				convertView.setTag(listItemView);
				  
				listItemView.ItemTitle.setText((String)listItems.get(position).get("title"));
				listItemView.Itemcp.setText((String)listItems.get(position).get("cp"));
				listItemView.Itemimei.setText((String)listItems.get(position).get("IMEI"));

				// The cast needs sel to hold a Boolean, which is what addItem, selAll and
				// checkedChange store.
				listItemView.ItemSel.setChecked((Boolean)listItems.get(position).get("sel"));
				  
				Map<String, Object> map = listItems.get(selectID);
				String skind =  map.get("skind").toString();
				int nkind=Integer.parseInt(skind);
	    		  
				// For example, skind "3" shows R.drawable.c3, and "21" shows R.drawable.c3stop.
				listItemView.ItemImage.setImageResource(drawableIds[nkind]); 
	    		  
	    		//set sel 
				if (map.get("selvisible").toString().equals("true")){
					listItemView.ItemSel.setVisibility(View.VISIBLE);
				} else {
					listItemView.ItemSel.setVisibility(View.GONE);
				}
					
				// Attached after setChecked, so setting the initial state does not write back into
				// the map.
				listItemView.ItemSel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						checkedChange(selectID, isChecked);
					}   
				});
				
				// Only the row at selectItem is yellow; every other item row is reset to white.
				if (selectItem == position){
					convertView.setBackgroundColor(Color.YELLOW);
				} else {
					convertView.setBackgroundColor(Color.WHITE);
				}
			}
		  
			return convertView;  
		}  
	 }  

}
