/*
 * Holds string constants that name analytics events, event parameter keys, and short query and
 * share codes, with no methods or state. UMengUtil uses ACTION_USER as the key for the subscriber
 * id it attaches to every event.
 */
package com.pelneren.tytraffic.util;

public class UserAction {
		/**
		 * The action strings name events by feature, such as route, station and parking queries,
		 * or client start.
		 */
		public final static String ACTION_ROAD = "actionRoad";// 路线点击量
		public final static String ACTION_STATION_QUERY = "actionStationQuery";// 加油站点击量
		public final static String ACTION_PARKING_QUERY = "actionParkingQuery";// 停车场点击量
		public final static String ACTION_FAVOURITE = "actionFavourite";// 路况点击量
		public final static String ACTION_CAMERA_START = "actionCameraStart";// 电子眼点击量
		public final static String ACTION_CLIENT_START = "actionClientStart";// 客户端启动量
		public final static String ACTION_MAP_CONDITION = "actionMapCondition";// 全览地图
		public final static String ACTION_ROAD_CONDITION = "actionRoadCondition";// 实时路况
		/**
		 * UMengUtil uses this as the parameter key under which each event's subscriber id is sent.
		 */
		public final static String ACTION_USER = "actionUser";

		/**
		 * Flags and keys for sharing, media and module viewing; the module values name map points,
		 * routes, favourites, berths and stations.
		 */
		public final static String SHARED = "SHARED";//分享的热门链接
		public final static String CLOSE = "CLOSE";
		public final static String OPEN = "OPEN";
		public final static String MODULE = "MODULE";// 分享开关
		public final static String MEDIA = "MEDIA";// 多媒体视频
		public final static String VIDEO = "play_video";// 播放视频
		public final static String MODULES = "tyt_module";// 模块观看
		public final static String VIDEO_NAME = "tyt_video_name";// 观看视频名
		public final static String VIDEO_NUMBER = "tyt_video_number";// 观看视频数量
		public final static String VIDEO_CITY_NAME = "tyt_city_name"; // 城市名
		public final static String MODULES_AREAPOINT = "area_points";
		public final static String MODULES_MAPPOINT = "map_points";
		public final static String MODULES_ROUTE = "route";// 路线
		public final static String MODULES_FAVOURITE = "my_favourite";// 收藏位置
		public final static String MODULES_BERTH = "berth";// 车位
		public final static String MODULES_STATION = "station";// 加油站
		// 点击量标识
		public final static String BUS_QUERY = "Q1";// 公交查询
		public final static String BICYCLE_QUERY = "Q2";//  自行车车位查询
		public final static String DRIVER_QUERY = "Q3";// 代驾信息查询
		public final static String MOTO_QUERY = "Q4";// 摩托车位信息查询
		public final static String TRAFFIC_BREAK_QUERY = "Q5";// 交通管制信息查询
		public final static String TRAFFIC_ACCIDENT_QUERY = "Q6";// 交通事故信息查询
		public final static String TRAFFIC_ANNOUNCE_QUERY = "Q7";// 交通公告查询
		public final static String PARKING_QUERY = "Q8";// 停车位信息查询
		public final static String PETROL_SATION_QUERY = "Q9";// 加油站信息查询
		public final static String ILLEGAL_PARKING_QUERY = "Q10";// 违停告警信息查询
		public static final String TRAFFIC_INFO_QUERY = "Q11";// 资讯信息查询
		// 分享
		public final static String SHARE = "SHARE";
		/**
		 * Single letters and S1 to S3 tag favourites, road views, the map, share counts, camera
		 * devices, routes and client visits.
		 */
		public final static String FAVOURITE = "F"; // 收藏
		public final static String ROAD_CONDITION = "N"; // 实景路况
		public final static String MAP = "M"; // 全览地图
		public final static String CLIENT_SHARED = "S1"; // 客户端分享次数
		public final static String CAMERA_IMAGE_SHARED = "S2"; // 图片分享次数
		public final static String CAMERA_URL_SHARED = "S3"; // 视频链接分享次数
		public final static String CAMERA_DEVICE = "K"; // 电子眼设备量
		public final static String ROAD = "R"; // 路线访问量
		public final static String CLIENT = "C"; // 客户端累计访问量
	
}
