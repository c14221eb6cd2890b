/*
 * Stores favourite entries in the collection_info table through the shared DataBaseHelper, and
 * reads them or recent-view rows back as Collection objects. Each instance keeps one dataList that
 * both list readers append to and return, so a caller gets the same list object each time.
 * Favourites are matched by the _name column: saveCollectionInfo fills it, delCollection deletes
 * by it and isCollection looks it up. getRecentList instead stores a puid in _name and fills _road
 * from all_monitor_table. Database failures are caught inside each method and become a log line, a
 * toast or a false result.
 */
package com.pelneren.tytraffic.collection;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixvelor.entity.Collection;
import com.ixvelor.helper.DataBaseHelper;
import com.pelneren.tytraffic.util.TispToastFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionList  {
	/**
	 * The list that both list readers return. It is created once in the constructor and is not
	 * cleared, so rows read by earlier calls on the same instance stay in it.
	 */
	List<Collection> dataList;
	/**
	 * Used only to show the failure toast in delCollection.
	 */
	Context context ;
	public CollectionList(Context context ) {
		super();
		this.context = context ;
		dataList = new ArrayList<Collection>();
	}

	public void createTable(DataBaseHelper instance, String tableName) {
		Map<String, String> columns = new HashMap<String, String>();
		columns.put("_id", "integer primary key autoincrement");
		// _name is unique, so it serves as the key that delCollection and isCollection match on.
		columns.put("_name", "text unique");
		columns.put("_imgPath", "text");
		columns.put("_road", "text");
		columns.put("_area", "text");

		instance.createTable(tableName, columns);
	}

	// 保存收藏夹信息
	public long saveCollectionInfo(String name, String road, String imgPath,
			String areaname) {
		DataBaseHelper instance = DataBaseHelper.getInstance();
		// createTable runs before every insert, so saving does not depend on the table having been
		// made elsewhere.
		createTable(instance, "collection_info");
		Map<String, String> datas = new HashMap<String, String>();
		datas.put("_name", name);
		datas.put("_imgPath", imgPath);
		datas.put("_road", road);
		datas.put("_area", areaname);
		// Returns whatever the helper's insert returns for the new row.
		return instance.insert(datas, "collection_info");
	}
	
	// 从收藏夹中删除某组数据
	public boolean delCollection(Collection clt) {
		boolean flag = false;
		try {
			DataBaseHelper instance = DataBaseHelper.getInstance();
			Map<String, String> selections = new HashMap<String, String>();
			selections.put("_name", clt.get_name());
			int ret = instance.delete(selections, "collection_info");
			// Any non-negative result counts as success, so a ret of 0 still returns true.
			if (ret >= 0) {
				flag = true;
			}
		} catch (Exception e) {
			// On an exception the user sees this toast and the method returns false.
			TispToastFactory.getToast(context, "数据删除失败，请稍后再试...").show();
		}
		return flag;

	}

	public List<Collection> getCollectionList() {

		DataBaseHelper instance = null;
		Cursor cursor = null;
		try {
			instance = DataBaseHelper.getInstance();
			cursor = instance.select(null, "collection_info");
			if (cursor == null) {
				Log.i("TYTRAFFIC", "selectCollectionInfo cursor is null");
			}

			// An empty result leaves dataList unchanged, and the method still returns it.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Collection clt = new Collection();
					clt.set_id(cursor.getInt(cursor
							.getColumnIndex("_id")));
					clt.set_name(cursor.getString(cursor
							.getColumnIndex("_name")));
					clt.set_imgPath(cursor.getString(cursor
							.getColumnIndex("_imgPath")));
					clt.set_road(cursor.getString(cursor
							.getColumnIndex("_road")));
					clt.set_area(cursor.getString(cursor
							.getColumnIndex("_area")));

					dataList.add(clt);
					Log.i("TYTRAFFIC", "selectCollectionInfo add a dataList");

				}
			}
		} catch (Exception e) {
			Log.i("TYTRAFFIC", "selectCollectionInfo Exception");
		} finally {
			// Closes the outer cursor on both the normal path and the exception path.
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}

		return dataList;
	}

	public List<Collection> getRecentList(String tableName) {
		DataBaseHelper instance = null;
		Cursor cursor = null;
		try {
			instance = DataBaseHelper.getInstance();
			cursor = instance.select(null, tableName);
			if (cursor == null) {
				Log.i("TYTRAFFIC", "selectCollectionInfo cursor is null");
			}

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Collection clt = new Collection();
					
					DataBaseHelper instance1 = DataBaseHelper.getInstance();
					Map<String, String> selections1 = new HashMap<String, String>();
					
					Cursor cursor1 = null;
					// The puid column of the given table is stored in _name and then used as the
					// lookup key into all_monitor_table.
					clt.set_name(cursor.getString(cursor
							.getColumnIndex("puid")));
					selections1.put("puid", clt.get_name());
					cursor1 = instance1.select(selections1, "all_monitor_table");
					
					if(cursor1!=null && cursor1.getCount()>0){
						// If several monitors share the puid, each one overwrites _road, so the
						// last row wins; with no match, _road stays unset.
						while (cursor1.moveToNext()) {
							clt.set_road(cursor1.getString(cursor1
									.getColumnIndex("monitor_name")));
						}
					}
					if (cursor1 != null) {
						// Each inner cursor is closed before the loop moves on to the next outer
						// row.
						cursor1.close();
					}

					dataList.add(clt);
					Log.i("TYTRAFFIC", "getRecentList add a dataList");
				}
			}
		} catch (Exception e) {
			Log.e("TYTRAFFIC","getRecentList Exception");
			
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}

		return dataList;
	}
	public List<Collection> getRecentList1(String tableName) {
		
		
		return dataList;
	}

	/**
	 * Returns true when collection_info holds at least one row whose _name equals puid. A null
	 * cursor or an exception gives false.
	 */
	public boolean isCollection(String puid) {
		boolean flag = false;
		Cursor cursor = null;
		try {
			DataBaseHelper instance = DataBaseHelper.getInstance();
			Map<String, String> selections = new HashMap<String, String>();
			selections.put("_name", puid);
			cursor = instance.select(selections, "collection_info");
			if (cursor != null && cursor.getCount() > 0) {
				// Returning here still runs the finally block, which closes the cursor.
				return true;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
				cursor = null;
			}
		}
		return flag;
	}

}
