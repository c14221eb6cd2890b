package com.pelneren.status;

public class StatusCode {
	
	/**
	 * Generic outcome codes. Only SUCCESSFUL is zero, so a nonzero value always means not done.
	 */
	static public final int SUCCESSFUL = 0;//成功
	
	static public final int FAILED = 1;//失败

	static public final int NO_DATA = 2;//没有数据 
	
	static public final int NETWORK_ERROR = 3;//连接错误
	
	static public final int TIME_OUT = 4;//超时	

	static public final int DATA_ERROR = 5;//数据解析错误
	
	static public final int SERVER_ERROR = 6;//服务器端错误
	
	static public final int FILE_ERROR = 7;//文件错误
	
	static public final int OUT_OF_MEMORY = 8;//内存不足
	
	static public final int UNAUHORIZED = 9;//未经许可

	static public final int DOING = 10;//处理中

	static public final int UNMODIFIED = 11;//未变化
	
	/**
	 * One past the highest code, usable as an exclusive bound when validating.
	 */
	static public final int STATUS_MAX = 12;//最大值(没有实际作用)

}
