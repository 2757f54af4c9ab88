/*
 * Keeps per-user download records in the downloadList table and turns them into DownloadInfo lists
 * for display. Each public method reloads userId from the global user's phone, directly or through
 * the helper it calls, and every statement binds that value, so an account sees and changes only
 * its own rows. writeRequest registers or re-arms a download, then downloading, downloadSuccess,
 * downloadFail and fileLost set the _status code to 1, 2, 3 or 4, while a re-request sets 5. The
 * query methods read rows and map them through analysis. A row that succeeded or failed has its
 * tag cleared, so later tag-based updates no longer reach it.
 */
package com.dorremex.easysourcesdk.db;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.util.DownloadInfo;
import com.dorremex.easysourcesdk.util.EasyLinkFileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadFileDB {
    /**
     * Own DatabaseManager instance, shared by all methods of this object.
     */
    private DatabaseManager dbOperator = new DatabaseManager();
    private static final String TAG = DownloadFileDB.class.getSimpleName();
    /**
     * Cached phone of the current user; reassigned at the start of each public method and read by
     * get_D_id, which never sets it itself.
     */
    private String userId;

    /**
     * Upserts the record for one message download, keyed by url, message id and chat id for the
     * current user.
     */
    public void writeRequest(String originalName, String tempName, String suffix, Integer _M_id, String chatId, Long size,
                             String url, String tag) {
        // Must run before get_D_id, which binds userId in its query.
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        // -100 means no matching row: a first request for a url in a chat inserts, and a repeat
        // request with the same url, _M_id and chatId updates the row found.
        int _D_id = get_D_id(url, _M_id, chatId);
        if (_D_id == -100) { //没有   插入
            String sql = "insert into downloadList(originalName,tempName,suffix,_M_id,chatId,size,url,tag,time, userId)" +
                    " values(?,?,?,?,?,?,?,?,?,?)";
            // Numbers are bound as text, so _M_id 7 becomes "7" and a null size becomes "null";
            // time is the current epoch millis.
            String[] object = {originalName, tempName, suffix, _M_id + "", chatId, size + "",
                    url, tag, System.currentTimeMillis() + "", userId};
            dbOperator.getCount(sql, object);
        } else { // 之前存在  更新
            // A re-request resets _status to 5, which puts the row back into getDownloadList, and
            // refreshes time.
            String sql = "UPDATE downloadList SET  originalName = ? , tempName = ? , suffix = ?, _M_id = ? ," +
                    " chatId = ? , size = ? , url = ? , tag = ? , _status = 5 ,time = ?  WHERE _D_id = ? AND " +
                    " userId = ?";
            String[] objects = {originalName, tempName, suffix, _M_id + "", chatId, size + "",
                    url, tag, System.currentTimeMillis() + "", _D_id + "", userId};
            dbOperator.getCount(sql, objects);
        }
    }

    /**
     * 到数据库找到相同的数据
     *
     * @param url   url编号
     * @param _M_id MessageID
     */
    private int get_D_id(String url, Integer _M_id, String chatId) {
        // Only the _D_id column is read; if several rows match, the first one returned wins.
        String sql = "SELECT * FROM downloadList WHERE  url = ? AND _M_id = ? AND chatId = ? AND userId = ? ";
        String[] objects = {url, _M_id + "", chatId, userId};
        String[] colums = {"_D_id"};
        List<Map> list = dbOperator.query(sql, objects, colums);
        if (list != null && list.size() != 0) {
            Map map = list.get(0);
            return Integer.valueOf(String.valueOf(map.get("_D_id")));
        } else {
            return -100;
        }
    }

    /**
     * Removes all of the current user's download rows in that chat.
     */
    public void deleteByChatId(String chatId) {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        String sql = "DELETE FROM downloadList WHERE chatId =? AND " +
                "userId = ?";
        String[] objects = {chatId, userId};
        dbOperator.operator(sql, objects);
    }

    /**
     * Sets _status and time on every row of the current user carrying this tag and returns the
     * count from getCount, which downloadSuccess and downloadFail use to decide whether to clear
     * the tag.
     */
    private int updateStatus(String tag, Integer status) {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        String sql = "UPDATE downloadList SET _status = ? ,time = ? WHERE tag = ? And " +
                " userId =?";

        String[] objects = {status + "", System.currentTimeMillis() + "", tag, userId};
        int count = dbOperator.getCount(sql, objects);
        return count;
    }

    //删除tag数据
    private void deleteTag(String tag) {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        // Setting the tag to an empty string detaches the row, so a later call with the same tag
        // no longer changes it.
        String sql = "UPDATE downloadList SET tag ='' WHERE tag =? AND " +
                " userId = ?";
        String[] objects = {tag, userId};
        dbOperator.getCount(sql, objects);
    }


    public void downloading(String tag) {
        // Status 1 rows are listed by getDownloadList.
        updateStatus(tag, 1);
    }

    public void downloadSuccess(String tag) {
        // The tag is cleared only when the status update reports a changed row; with a count of 0
        // nothing else happens.
        if (updateStatus(tag, 2) > 0) {
            deleteTag(tag);
        }
    }

    public void downloadFail(String tag) {
        if (updateStatus(tag, 3) > 0) {
            deleteTag(tag);
        }
    }

    /**
     * Matches by locationName rather than tag, so it still finds rows whose tag was cleared; sets
     * status 4 and refreshes time.
     */
    public void fileLost(String locationName) {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        String sql = "UPDATE downloadList SET _status=4,time = ? WHERE locationName=? AND userId =" +
                " ?";
        dbOperator.getCount(sql, new String[]{System.currentTimeMillis() + "", locationName,
                userId});
    }

    ///-----------------------------------------------------显示列表所需数据------------------------------------

    //正在下载的列表在前，已结束的列表在后
    public List<DownloadInfo> getAllListSort() {
        // getDownloadList returns a fresh ArrayList from analysis, so the finished rows can be
        // appended to it: status 1 and 5 rows come first, all others after.
        List<DownloadInfo> info = getDownloadList();
        info.addAll(getFinishList());
        return info;
    }

    public List<DownloadInfo> getAllList() {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        // No ORDER BY, so row order is whatever the database returns.
        String sql = "SELECT * FROM " +
                "downloadList WHERE userId = ?";
        String[] colums = {"tag", "url", "originalName", "size",
                "chatId", "_M_id", "_status", "locationName", "suffix", "tempName",
                "time"};
        String[] objects = {userId};
        List<Map> list = dbOperator.query(sql, objects, colums);
        return analysis(list);
    }

    public List<DownloadInfo> getAllListSortByTime() {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        // Ascending by time, the epoch millis written on insert and on each status change.
        String sql = "SELECT * FROM " +
                "downloadList WHERE userId = ? ORDER BY " +
                "time ";
        String[] colums = {"tag", "url", "originalName", "size",
                "chatId", "_M_id", "_status", "locationName", "suffix", "tempName",
                "time"};
        String[] objects = {userId};
        List<Map> list = dbOperator.query(sql, objects, colums);
        return analysis(list);
    }

    //正在下载的列表
    public List<DownloadInfo> getDownloadList() {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        // Ordering by _status puts status 1 rows before status 5 rows.
        String sql = "SELECT * FROM " +
                "downloadList WHERE (_status = 1 OR _status = 5) AND " +
                "userId=? ORDER BY " +
                "_status ";
        String[] colums = {"tag", "url", "originalName", "size",
                "chatId", "_M_id", "_status", "locationName", "suffix", "tempName",
                "time"};
        String[] objects = {userId};
        List<Map> list = dbOperator.query(sql, objects, colums);
        return analysis(list);
    }

    /**
     * Builds one DownloadInfo per row, in row order, and every entry gets the same temp path from
     * EasyLinkFileUtil. Values pass through String.valueOf, so a value missing from the map
     * becomes the text "null" in string fields.
     */
    private List<DownloadInfo> analysis(List<Map> list) {
        List<DownloadInfo> downloadInfos = new ArrayList<>();
        for (Map map : list) {
            DownloadInfo info = new DownloadInfo(String.valueOf(map.get("tag")));
            info.setLocationTempPath(EasyLinkFileUtil.singleton().getFileDownloadTempPath());
            info.setUrl(String.valueOf(map.get("url")));
            info.setOriginalName(String.valueOf(map.get("originalName")));
            info.setSize(Long.valueOf(String.valueOf(map.get("size"))));
            info.setChatId(String.valueOf(map.get("chatId")));
            info.set_M_id(Integer.valueOf(String.valueOf(map.get("_M_id"))));
            info.set_status(Integer.valueOf(String.valueOf(map.get("_status"))));
            info.setLocationName(String.valueOf(map.get("locationName")));
            info.setSuffix(String.valueOf(map.get("suffix")));
            info.setTempName(String.valueOf(map.get("tempName")));
            info.setTime(Long.valueOf(String.valueOf(map.get("time"))));
            downloadInfos.add(info);
        }
        return downloadInfos;
    }

    //下载完成列表
    public List<DownloadInfo> getFinishList() {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        // Complement of getDownloadList: every status other than 1 and 5, ascending, e.g. success
        // 2 before failed 3 before lost 4.
        String sql = "SELECT * FROM " +
                "downloadList WHERE _status != 1 AND _status != 5 AND userId=? ORDER BY " +
                "_status";
        String[] colums = {"tag", "url", "originalName", "size",
                "chatId", "_M_id", "_status", "locationName", "suffix", "tempName",
                "time"};
        String[] objects = {userId};
        List<Map> list = dbOperator.query(sql, objects, colums);
        return analysis(list);
    }

    //成功列表
    public List<DownloadInfo> getSuccessList() {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        String sql = "SELECT * FROM " +
                "downloadList WHERE _status = 2 AND userId=? ";
        String[] colums = {"tag", "url", "originalName", "size",
                "chatId", "_M_id", "_status", "locationName", "suffix", "tempName",
                "time"};
        String[] objects = {userId};
        List<Map> list = dbOperator.query(sql, objects, colums);
        return analysis(list);
    }

    //更改本地路径
    public void updateLocationName(String tag, String locationName) {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        // Leaves time and status untouched; fileLost and deleteByLocationName later find the row
        // by this value.
        String sql = "UPDATE downloadList SET locationName = ? " +
                "WHERE tag = ? AND " +
                "userId = ?";
        String[] objects = {locationName, tag, userId};
        dbOperator.getCount(sql, objects);
    }

    /**
     * Returns the first matching row's status, or 0 when there is none, so 0 means this download
     * was never requested.
     */
    public int checkStatus(String url, String chatId, Integer _M_id) {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        String sql = "SELECT _status FROM " +
                "downloadList WHERE url=? " +
                "AND chatId =? And _M_id =? AND userId = ?";
        String[] params = {url, chatId, _M_id + "", userId};
        String[] colums = {"_status"};
        List<Map> list = dbOperator.query(sql, params, colums);
        if (list != null && list.size() != 0) {
            Map map = list.get(0);
            return Integer.valueOf(String.valueOf(map.get("_status")));
        } else {
            return 0;
        }
    }

    /**
     * Matches by url alone across all chats and messages; with several matches the first row
     * decides.
     */
    public int checkStatus(String url) {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        String sql = "SELECT _status FROM " +
                "downloadList WHERE url=? " +
                "AND userId = ?";
        String[] params = {url, userId};
        String[] colums = {"_status"};
        List<Map> list = dbOperator.query(sql, params, colums);
        if (list != null && list.size() != 0) {
            Map map = list.get(0);
            return Integer.valueOf(String.valueOf(map.get("_status")));
        } else {
            return 0;
        }
    }

    public DownloadInfo getInfo(String url, String chatId, Integer _M_id) {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        ELog.e("DownloadInfo getInfo", url + "-----" + chatId + "-------" + _M_id);
        String sql = "SELECT * FROM " +
                "downloadList WHERE url=? " +
                "AND chatId =? And _M_id =? AND userId = ? ";
        String[] params = {url, chatId, _M_id + "", userId};
        String[] colums = {"tag", "url", "originalName", "size",
                "chatId", "_M_id", "_status", "locationName", "suffix", "tempName",
                "time"};
        // The full row is mapped through analysis; the result is null when nothing matches,
        // otherwise the first entry.
        List<DownloadInfo> infos = analysis(dbOperator.query(sql, params, colums));
        return infos.size() <= 0 ? null : infos.get(0);

    }

    //删除  通过路径删除记录
    public void deleteByLocationName(String locationName) {
        userId = GlobalVar.getGlobalUserInfo().getPhone();
        // Removes every row of the current user with that path.
        String sql = "DELETE FROM downloadList WHERE locationName = ? AND " +
                "userId = ?";
        String[] objects = {locationName, userId};
        dbOperator.operator(sql, objects);

    }
}
