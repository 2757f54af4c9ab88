/*
 * Looks up a contact by id in the local stranger database and, when called off the main thread,
 * refreshes it from the user-info HTTP endpoint, then writes the result back into the database. A
 * refresh happens when there is no stored record, when the record has an empty update date, or
 * when TimeUtils.checkTimeForUpdateUserInfo returns true for that date. Calls for the same id are
 * serialized on one ReentrantLock taken from a static map that all instances share, so two threads
 * asking for one id do not fetch it at the same time.
 */
package com.evrivex.nbmessage.util;

import android.content.Context;
import android.os.Looper;

import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easylinkingutils.utils.TimeUtils;
import com.dorremex.easysourcesdk.global.HttpInterface;
import com.evrivex.nbmessage.db.StrangerDB;
import com.evrivex.nbmessage.model.ContactBean;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 连接数据库的下载各个用户头像并放置在数据库
 */
public class ConcurrentUserInfoService {

    /**
     * Static, so the lock for a given id is shared by every instance of the service; entries are
     * added by getLock and not removed in this class.
     */
    private static Map<String,Lock> locks=new ConcurrentHashMap<>();
    private StrangerDB userDB;

    public ConcurrentUserInfoService(Context context) {
        userDB=new StrangerDB();
    }

    /**
     * 根据用户id获取数据库中查找用户信息，
     * id判断去线上获取与更新时间限制
     */
    public ContactBean getUserInfoById(String id){
        Lock lock=getLock(id);
        try{
            lock.lock();
            ContactBean data=  userDB.getUserData(id);
            // On the main thread only the stored record is returned, which may be null, because
            // Android forbids network calls on the main thread.
            if(Looper.myLooper()!=Looper.getMainLooper()){
                if(data!=null){
                    String updateDate=data.getUpdateDate();
                    if(!StringUtil.isEmpty(updateDate)){
                        if(!TimeUtils.checkTimeForUpdateUserInfo(updateDate)){
                         return data;
                        }
                    }
                }
                // Reached when there is no record, no update date, or the date check asks for an
                // update; if the fetch fails this returns null even when a stored record existed.
                data= getInfoOnline(id);
            }
            return data;
        }finally {
            lock.unlock();
        }
    }

    /**
     * 从线上获取信息与更新数据库
     */
    private ContactBean getInfoOnline(String id){
     //联网获取线上数据
        try {
            // A blocking synchronous GET that sends the id as the "mobile" parameter; it runs
            // while the per-id lock is held.
            Response response= OkHttpUtils.get().url(HttpInterface.Document.GET_USER_INFO)
                    .addParams("mobile",id).build().execute();
            String result=response.body().string();
            JSONObject object=new JSONObject(result);
            int status=object.getInt("status");
            // Only a status of 10001 is treated as success; any other status, a missing JSON field
            // or a network error ends in null.
            if(status==10001){
                JSONObject jinfo=object.getJSONObject("data");
                String jid=jinfo.getString("mobile");
                String jname=jinfo.getString("nickName");
                String jimg=jinfo.getString("headImage");
                // The database call takes (image, name, id), while the ContactBean constructor
                // takes (id, image, name).
                userDB.addChatUser(jimg,jname,jid);
                return new ContactBean(jid,jimg,jname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Synchronized so that two threads asking for an id with no lock yet get the same instance;
     * without it, each thread could create and store its own lock.
     */
    private static synchronized Lock getLock(String id) {
        if(locks.containsKey(id)){
            Lock lock= locks.get(id);
            if(lock!=null){
                return lock;
            }
        }
        Lock lock=new ReentrantLock();
        locks.put(id, lock);
        return lock;
    }
}
