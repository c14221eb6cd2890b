/*
 * Base for list adapters: the count and the item lookup read the list directly, the id is the
 * position, and subclasses must supply getView through the shared inflater.
 */
package com.pelneren.tytraffic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter{
	List<T> dataList;
	Context ctx;
	LayoutInflater mInflater ;  
	/**
	 * Holds whichever item getItem returned last, shared across calls.
	 */
	T item;
	public ListBaseAdapter(List<T> dataList, Context ctx) {
		super();
		this.dataList = dataList;
		this.ctx = ctx;
		this.mInflater = LayoutInflater.from(this.ctx);
	}



	@Override
	public int getCount() {//获得数据的总条数
		// The list is held by reference, so its current size is reported.
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		//获得对应的item对象
		item =  dataList.get(position);
		return item;
	}

	@Override
	public long getItemId(int position) {
		
		return position;//直接作为这个 布局的 id 
	}
}
