/*
 * Receives Baidu location fixes, smooths each one against recent history and caches the result in
 * LocationDB. Algorithm keeps recent fixes and their arrival times in locationList and scores the
 * new fix by weighted apparent speed against them. When the score falls inside a narrow band, the
 * fix is replaced by the midpoint of itself and the previous fix.
 */
package com.evrivex.nbenterprise.location;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.evrivex.nbenterprise.db.LocationDB;
import com.evrivex.nbenterprise.model.LocationEntity;

import java.util.LinkedList;

public class DefaultListener implements BDLocationListener {

	/**
	 * Weights are applied by list position in the speed score, oldest fix first; the list is
	 * trimmed to five before scoring, so each index has a weight.
	 */
	private static float[] EARTH_WEIGHT = { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f };
	private LocationDB mLocationDB;
	private LinkedList<LocationEntity> locationList = new LinkedList<>();// 存放历史定位结果的链表，最大存放当前结果的前5次定位结果

	public DefaultListener(){
		try{
			// Any failure while building the database leaves mLocationDB null, and
			// onReceiveLocation then skips caching.
			mLocationDB = new LocationDB();
		}catch (Exception e){
			mLocationDB = null;
		}
	}
	private static final int nocalculate = 0;
	private static final int iscalculate = 1;

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		if (null == bdLocation || (Math.abs(bdLocation.getLatitude()) < 0.00000001 && Math.abs(bdLocation.getLongitude()) < 0.00000001)) {
			return;
		}
		LatLng ll = Algorithm(bdLocation).getParcelable("ll");
		//添加数据库缓存
		if(mLocationDB!=null){
			mLocationDB.addLocation(ll);
		}
		ELog.e("Lat:------>"+ll.latitude+";Lon:------>"+ll.longitude);
		if (GlobalVar.getGlobalUserInfo() == null){
            return;
        }
	}

	@Override
	public void onConnectHotSpotMessage(String s, int i) {
	}

	/**
	 * 对位置信息进行运动轨迹矫正
	 */
	private Bundle Algorithm(BDLocation location) {
		Bundle locData = new Bundle();
		// While fewer than two fixes are stored, the new fix is stored unchanged and not scored.
		if (locationList.isEmpty() || locationList.size() < 2) {
			LocationEntity temp = new LocationEntity();
			temp.location = location;
			temp.time = System.currentTimeMillis();
			locData.putInt("iscalculate", nocalculate);
			locData.putParcelable("ll", new LatLng(location.getLatitude(), location.getLongitude()));// 设置定位位置
			locationList.add(temp);
		} else {
			if (locationList.size() > 5)
				locationList.removeFirst();
			double score = 0;
			for (int i = 0; i < locationList.size(); ++i) {
				LatLng lastPoint = new LatLng(locationList.get(i).location.getLatitude(),
						locationList.get(i).location.getLongitude());
				LatLng curPoint = new LatLng(location.getLatitude(), location.getLongitude());
				double distance = DistanceUtil.getDistance(lastPoint, curPoint);
				// Distance in metres is divided by elapsed milliseconds and then by 1000; for
				// example, 10 m over 2000 ms gives 0.000005, and a weight of 0.4 adds 0.000002 to
				// the score.
				double curSpeed = distance / (System.currentTimeMillis() - locationList.get(i).time) / 1000;
				score += curSpeed * EARTH_WEIGHT[i];
			}
			if (score > 0.00000999 && score < 0.00005) {// 经验值,开发者可根据业务自行调整，也可以不使用这种算法
				// The incoming BDLocation is changed in place to the midpoint, and that averaged
				// fix is what gets stored in the list.
				location.setLongitude(
						(locationList.get(locationList.size() - 1).location.getLongitude() + location.getLongitude())
								/ 2);
				location.setLatitude(
						(locationList.get(locationList.size() - 1).location.getLatitude() + location.getLatitude()) / 2);
				locData.putInt("iscalculate", iscalculate);
			} else {
				locData.putInt("iscalculate", nocalculate);
			}
			locData.putParcelable("ll", new LatLng(location.getLatitude(), location.getLongitude()));
			LocationEntity newLocation = new LocationEntity();
			newLocation.location = location;
			newLocation.time = System.currentTimeMillis();
			locationList.add(newLocation);
		}
		return locData;
	}

}
