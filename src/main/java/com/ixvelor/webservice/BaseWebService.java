/*
 * Calls a named web service method with a list of parameters and turns the JSON reply into a
 * List<T> or a Result through a parser the caller supplies. parserTagsToList reads a cached copy
 * first and goes to the network when caching is off or the cache yields no text. The network path
 * writes the reply to a temp file, renames it to the cache name and reads it back as UTF-8. A
 * parse that yields a null or empty list deletes that cache file, so the next call fetches again.
 * For getAreaList and getBussList, a fetch also stores a timestamp and a monitor total in the
 * default SharedPreferences.
 */
package com.ixvelor.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvelor.entity.Area;
import com.ixvelor.entity.Buss;
import com.ixvelor.entity.Result;
import com.ixvelor.helper.BaseFileHelper;
import com.ixvelor.intnet.Parameters;
import com.ixvelor.intnet.WebServiceUntil;
import com.ixvelor.webservice.parser.ResponeseParserInterface;
import com.pelneren.tytraffic.util.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * <p/>
 * 访问WebService的类
 * <p/>
 * 该类只要功能为解析数据
 */
public class BaseWebService<T> {
	/**
	 * 调用方法的名字
	 */
	String methodName;

	/**
	 * 提交方法需要的参数
	 */
	List<Parameters> params;

	/**
	 * 是否使用缓存
	 */
	boolean useCache;

	/**
	 * File helper from BaseFileHelper.getInstance, used to create, read and delete the files named
	 * under "cache".
	 */
	BaseFileHelper helper;

	/**
	 * Context used to reach the default SharedPreferences, where fetch times and monitor totals
	 * are stored.
	 */
	Context context;

	/**
	 * @param methodName
	 *            调用方法名字
	 * @param params
	 *            方法参数
	 */
	public BaseWebService(List<Parameters> params, String methodName, Context c) {
		// Caching is on by default; setUseCache(false) before a call makes reads skip the cache
		// file and makes accessService return the reply's first line instead of writing a file.
		useCache = true;
		this.params = params;
		this.methodName = methodName;
		helper = BaseFileHelper.getInstance(true, c);
		this.context = c;
	}

	/**
	 * 设置是否使用缓存，默认值为使用缓存
	 * 
	 * @param use
	 */
	public void setUseCache(boolean use) {
		useCache = use;
	}

	/**
	 * 解析成list 从服务器获取
	 * 
	 * @param jsonParser
	 */
	public List<T> parserTagsToListFromService(
			ResponeseParserInterface<T> jsonParser) throws IOException {
		// Delegates to the URL overload with the fixed service endpoint.
		return parserTagsToListFromService(
				"http://traffic.portal.example:8888/Service.asmx",
				jsonParser);
	}

	public List<T> parserTagsToListFromService(String url,
			ResponeseParserInterface<T> jsonParser) throws IOException {
		Log.i("TYTRAFFIC", " parserTagsToListFromService");
		// With useCache true this also rewrites the cache file; null means the service gave no
		// stream, and the fetch time is then left unchanged.
		String s = accessService(url, methodName, params);
		if (s == null) {
			return null;
		}

		//save last get Monitor time
		saveLastGetMonitorTime();
		
		// The fetch time is saved before parsing, so it changes even when the reply later fails to
		// parse; a parse exception is only printed, and the method returns null.
		List<T> list = null;
		try {
			list = jsonParser.parserTagsToList(s);
			
			// A null or empty result removes the cache file that accessService just wrote, so a
			// later cached read fetches again.
			if(list == null || list.size() == 0){
				deleteCacheFile(methodName,params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 调用WebService并解析返回的JSON到列表对像
	 */
	public List<T> parserTagsToList(ResponeseParserInterface<T> jsonParser)
			throws IOException {

		Log.i("BaseWebService:", "enter baseWebService parserTagsToList");
		List<T> list = null;
		String s = null;
		// 读缓存
		s = useCache ? readCache(methodName, params) : null;

		// 如果无缓存，则访问网络
		if (s == null || s.equals("")) {
			// An empty cache file counts as no cache. The monitor total is saved only on this
			// network path, never when the list comes from the cache.
			Log.i("BaseWebService:", "enter baseWebService get data from net");
			list = parserTagsToListFromService(jsonParser);

			if (list != null) {
				saveMonitorNumber(list);
			}

		} else {
			try {
				// Cached text goes through the same parser; an exception is printed and null is
				// returned.
				list = jsonParser.parserTagsToList(s);
				
				//判断是否正确获取数据或数据一致,如果不一致则删除该文件重新读取数据
				if(list == null || list.size() == 0){
					deleteCacheFile(methodName,params);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return list;

	}

	/**
	 * 调用WebService,将结果解析为一个对象
	 * 
	 * @param jsonParser
	 * @return
	 */
	public Result parserTagsToObject(ResponeseParserInterface<T> jsonParser) {
		// No cache is read or written here; the reply string goes straight to the parser, and any
		// parser exception gives a null Result.
		String s = accessService2(
				"http://traffic.portal.example:8888/Service.asmx",
				methodName, params);
		Result result = null;
		try {
			result = jsonParser.parserTagsToObject(s);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 访问WebService，根据是否使用缓存，获取的字符串可能是缓存中读取的结果也可能是从服务器获取的
	 */
	public String accessService(String url, String methodName,
			List<Parameters> params) throws IOException {
		// 访问webservice
		InputStream in = WebServiceUntil.parserWebServce(url, methodName,
				params);
		// Returning null here makes parserTagsToListFromService return null as well.
		if (in == null) {
			Log.v("TYTRAFFIC",
					"accessService parserWebServce fail in=null");
			return null;
		}
		String s = null;
		// 如果不使用缓存，则直接返回内容
		if (!useCache) {
			// Without caching, only the first line of the reply is returned.
			BufferedReader rd = new BufferedReader(new InputStreamReader(in));
			try {
				s = rd.readLine();
				return s;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// 解析成文件
		File file = createCacheFile(methodName, params, in);
		// 按UTF-8读取
		s = readCacheFile(file);
		// On the cache path the whole file text is returned as readCacheFile reads it back.
		return s;

	}

	/**
	 * Gets the reply as a string from WebServiceUntil without touching the cache;
	 * parserTagsToObject is its caller here.
	 */
	public String accessService2(String url, String methodName,
			List<Parameters> params) {
		// 访问webservice
		return WebServiceUntil.parserWebServce4String(url,
				methodName, params);
	}

	/**
	 * 如果缓存文件存在，则读取文件内容
	 * 
	 * @param methodName
	 * @param params
	 * @return
	 */
	private String readCache(String methodName, List<Parameters> params) {

		// 获取缓存文件的路径
		String fileName = createCacheFileName(methodName, params);
		File file;
		try {
			// readCacheFile gives null for a file that does not exist and an empty string for an
			// empty one; parserTagsToList treats both as no cache.
			file = helper.create("cache", fileName);
			return readCacheFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * 删除缓存文件
	 * @param methodName
	 * @param params
	 * @return
	 */
	private boolean deleteCacheFile(String methodName,List<Parameters> params){
		Log.i("BaseWebService:", "enter baseWebService delete cache file");
		String fileName = createCacheFileName(methodName,params);
		// Returns helper.deleteFile's result, which both callers ignore.
		return helper.deleteFile("cache", fileName);
	}

	/**
	 * 如果缓存文件存在，则读取文件内容
	 * 
	 * @param cacheFile
	 * @return
	 */
	private String readCacheFile(File cacheFile) {
		// 如果文件存在，则读取文件内容
		String s = null;
		if (cacheFile != null && cacheFile.exists()) {
			// Reads in 2048-char chunks decoded as UTF-8; on a read error the text appended so far
			// is returned, so a failed read can give a partial or empty string rather than null.
			char[] temp = new char[1024 * 2];
			StringBuffer sb = new StringBuffer();
			FileInputStream fis;
			try {
				fis = new FileInputStream(cacheFile);
				InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
				int len;
				while ((len = isr.read(temp)) > 0) {
					sb.append(temp, 0, len);
				}
				isr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			s = sb.toString();
		}
		return s;
	}

	/**
	 * 创建缓存文件
	 * 
	 * @param methodName
	 * @param params
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private File createCacheFile(String methodName, List<Parameters> params,
			InputStream in) throws IOException {
		// 获取缓存文件的路径
		String fileName = createCacheFileName(methodName, params);
		// The reply is written under a tmp-prefixed name first, so the existing cache file is
		// replaced only after the write has finished.
		fileName = "tmp" + fileName;
		File cacheFile = null;
		// 写入到临时文件
		try {
			cacheFile = helper.create(in, "cache", fileName,false);
			String newName = cacheFile.getAbsolutePath();
			// Builds the final path in the same directory by cutting the temp name off the end of
			// the absolute path, e.g. /x/cache/tmpgetAreaList12.txt becomes
			// /x/cache/getAreaList12.txt.
			newName = newName
					.substring(0, newName.length() - fileName.length())
					+ createCacheFileName(methodName, params);
			Log.v("TYTRAFFIC", newName);
			File NewcacheFile = new File(newName);
			// The old cache file is deleted first so that renameTo can take its name.
			if (NewcacheFile.exists()) {
				NewcacheFile.delete();
				Log.v("TYTRAFFIC",
						"createCacheFile new file is exist");
			}

			if (cacheFile.renameTo(NewcacheFile)) {
				Log.v("TYTRAFFIC",
						"createCacheFile rename success");
				// If the rename fails, the temp file is returned and read instead.
				cacheFile = new File(newName);
			}
		} catch (IOException e) {
			// On a write failure the partial temp file is removed and the exception goes on to the
			// caller; other exceptions are printed and the file reached so far, possibly null, is
			// returned.
			if (cacheFile != null) {
				cacheFile.delete();
			}
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheFile;
	}

	/**
	 * 创建缓存文件的文件名
	 * 
	 * @param methodName
	 * @param params
	 * @return
	 */
	private String createCacheFileName(String methodName,
			List<Parameters> params) {
		// The name is the method name, then the current city id when a city is set, then each
		// parameter value in order, then .txt; e.g. getAreaList with city 12 and values a and b
		// gives getAreaList12ab.txt.
		StringBuffer fileName = new StringBuffer();

		// city根据当前选中的城市确定
		if (Constant.getContentCity() != null) {
			String cityId = Constant.getContentCity().getCityId();
			fileName.append(methodName).append(cityId);
		} else {
			fileName.append(methodName);
		}

		if (params != null) {
			for (Parameters p : params) {
				fileName.append(p.getValue());
			}
		}

		fileName.append(".txt");
		return fileName.toString();
	}

	private void saveMonitorNumber(List<T> list) {
		SharedPreferences prf = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prf.edit();

		int all = 0;
		// The casts assume T is Area for getAreaList and Buss for getBussList. Each count string
		// must parse as an int, or Integer.valueOf throws out of parserTagsToList; counts 3 and 5
		// store 8 under area_monitor_count.
		if (methodName.equals("getAreaList")) {
			List<Area> areaList = (List<Area>) list;
			for (Area a : areaList) {
				all += Integer.valueOf(a.getMonitoringPointsCount());
			}
			Log.i("TYTRAFFIC", "get AreaMonitor number:" + all);
			editor.putInt("area_monitor_count", all);
		} else if (methodName.equals("getBussList")) {
			List<Buss> bussList = (List<Buss>) list;
			for (Buss b : bussList) {
				all += Integer.valueOf(b.getBussMonitorCount());
			}
			Log.i("TYTRAFFIC", "get BussMonitor number:" + all);
			editor.putInt("buss_monitor_count", all);
		}
		// For any other method name nothing was put, so this commit changes nothing.
		editor.commit();

	}

	private void saveLastGetMonitorTime() {
		SharedPreferences prf = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prf.edit();
		// Stores the current time as a locale-formatted string; other method names record nothing.
		if (methodName.equals("getAreaList")) {
			editor.putString("area_update_time",
					new Date().toLocaleString());
		} else if (methodName.equals("getBussList")) {
			editor.putString("buss_update_time",
					new Date().toLocaleString());
		}
		editor.commit();
	}
}
