/*
 * Caches image compression and upload results in the imgUploadCache table, keyed by original path
 * and original file size. addImgCacheDB checks isExistPath first and either updates the row for
 * that path or inserts a new one. getImgCacheDB reads back the stored name, suffix, thumbnail and
 * imgUrl.
 */
package com.dorremex.easysourcesdk.db;

import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.imagecompressor.bean.ImgCompressPath;

import java.util.List;
import java.util.Map;

public class ImgCacheDB {

    private DatabaseManager mDBM;

    public ImgCacheDB(){
        // Uses the DatabaseManager from getInstance, built over the application context.
        mDBM = DatabaseManager.getInstance(new DBHelper(BaseApplication.getAppContext().get()));
    }

    /**
     * 是否存在
     */
    public boolean isExistPath(ImgCompressPath bean) {
        String sql = " select * from imgUploadCache where originalPath =? and originalFileSize =? ";
        String[] params = new String[]{bean.getOriginalPath(), bean.getOriginalFileSize()+""};
        // Any nonzero count means the entry is present.
        int count = mDBM.getCount(sql, params);
        return count!=0;
    }

    /**
     * 添加缓存数据
     */
    public void addImgCacheDB(ImgCompressPath bean) {
        // Existence needs both path and size to match, but the update matches by path alone; a
        // file whose size changed goes to the insert branch and gets a second row for the same
        // path.
        if (isExistPath(bean)) {
            updateImgCacheDB(bean);
        }else{
            String sql = "insert into imgUploadCache ( originalPath , originalFileName , suffix , " +
                    "originalFileSize , thumbnail , imgUrl ) values(?,?,?,?,?,?)";
            Object[] params = {bean.getOriginalPath(), bean.getOriginalFileName(), bean.getSuffix(),
                    bean.getOriginalFileSize() + "", bean.getThumbnail(), bean.getImgUrl()};
            mDBM.operator(sql, params);
        }



    }

    /**
     * 更新缓存数据
     */
    private void updateImgCacheDB(ImgCompressPath bean) {
        String sql ="update imgUploadCache set imgUrl =?, originalFileSize =?, thumbnail =? where " +
                "originalPath =? ";
        Object[] params = {bean.getImgUrl(), bean.getOriginalFileSize()+"",
                bean.getThumbnail(),bean.getOriginalPath()};
        mDBM.operator(sql,params);
    }

    /**
     * 获取缓存数据
     */
    public ImgCompressPath getImgCacheDB(ImgCompressPath bean) {
        // Never returns null: with no match the caller gets an empty ImgCompressPath, and
        // originalFileSize is never copied into the result.
        ImgCompressPath response = new ImgCompressPath();
        String sql= " select * from imgUploadCache where originalPath =? and originalFileSize =" +
                "? ";
        String[] params = new String[]{bean.getOriginalPath(), bean.getOriginalFileSize()+""};
        String[] clo = {"originalFileName","suffix","thumbnail","imgUrl"};
        List<Map> resList = mDBM.query(sql,params,clo);
        if (resList!=null&&resList.size()>0){
            response.setOriginalPath(bean.getOriginalPath());
            response.setOriginalFileName(String.valueOf(resList.get(0).get("originalFileName")));
            response.setSuffix(String.valueOf(resList.get(0).get("suffix")));
            response.setImgUrl(String.valueOf(resList.get(0).get("imgUrl")));
            response.setThumbnail(String.valueOf(resList.get(0).get("thumbnail")));
        }

        return response;
    }
}
