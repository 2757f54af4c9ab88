/*
 * Builds the SQLite DDL for the app database by joining table and column names from the sibling
 * constant classes with space-padded keyword fragments. Every CREATE statement uses IF NOT EXISTS,
 * so running it against an existing table does nothing. Changes to an existing user table
 * therefore go through the ALTER ADD COLUMN statements instead. The download list and badge count
 * statements are literal SQL, so renaming constants leaves them unchanged. Every field is a
 * compile-time constant built only from constants, so nothing here runs at call time.
 */
package com.dorremex.easysourcesdk.db.constant;

/**
 * 数据库常量
 */
public class DbConstant {

    /**
     * 数据库名称
     */
    public final static String DB_NAME = "tour.db";


    /**
     * Each keyword fragment has a space on both sides so neighbouring pieces never fuse. For
     * example, CREATE_TAB + " userinfo " + "(" + " phone " + TEXT yields " CREATE TABLE IF NOT
     * EXISTS  userinfo ( phone  TEXT ", and SQLite ignores the doubled spaces. In each column list
     * only the last column has no trailing comma; a comma there would be a syntax error.
     */
    private static final String INTEGER = " INTEGER ";

    private static final String CREATE_TAB = " CREATE TABLE IF NOT EXISTS ";

    /**
     * The user table puts this on phone, which is TEXT with no AUTOINCREMENT, so a second row with
     * the same phone is rejected rather than given a new id.
     */
    private static final String PRIMARY_KEY = " PRIMARY KEY ";

    /**
     * SQLite accepts AUTOINCREMENT only right after INTEGER PRIMARY KEY, which is why each id
     * column joins INTEGER, PRIMARY_KEY and AUTO_INCREMENT in that order.
     */
    private static final String AUTO_INCREMENT = " AUTOINCREMENT ";

    /**
     * Most columns are TEXT, even numeric-looking ones such as chatType, status and createTime.
     * They compare as strings, so "10" sorts before "9".
     */
    private static final String TEXT = " TEXT ";

    private static final String NULL = " NULL ";

    private static final String NOT_NULL = " NOT NULL ";

    /**
     * The download table writes its defaults inline instead, as _status DEFAULT '5' and time
     * DEFAULT '0'. INTEGER affinity stores those quoted literals as the integers 5 and 0.
     */
    private static final String DEFAULT = " DEFAULT ";


    /**
     * 创建用户表
     */
    public final static String CREATE_USER_TABLE = CREATE_TAB
            + UserTable.TABLE_NAME + "("
            + UserTable.USER_PHONE + TEXT + PRIMARY_KEY + ","       //唯一
            + UserTable.USER_CHANNEL + TEXT + ","
            + UserTable.USER_APPID + TEXT + ","
            + UserTable.USER_SUCCESSED + TEXT + ","
            + UserTable.USER_HEAD_IMAGE + TEXT + ","
            + UserTable.USER_NICK_NAME + TEXT + ","
            + UserTable.USER_CHATSIGN + TEXT + ","
            + UserTable.USER_COMPANY + TEXT + ","
            + UserTable.USER_NAME + TEXT + ","
            + UserTable.USER_USERID + TEXT
            +")";


    /**
     * 聊天消息表
     */
    public final static String CREATE_CHAT_MESSAGE = CREATE_TAB
            + ChatMsgConstant.TABLE_NAME + "("
            + ChatMsgConstant.ID_INT + INTEGER + PRIMARY_KEY + AUTO_INCREMENT + ","
            + ChatMsgConstant.CHAT_ID + TEXT + ","
            + ChatMsgConstant.USER_TO_ID + TEXT + ","
            + ChatMsgConstant.MESSAGE + TEXT + ","
            + ChatMsgConstant.USER_ID + TEXT + ","
            + ChatMsgConstant.CHAT_TYPE + TEXT + ","
            + ChatMsgConstant.STATUS + TEXT + ","
            + ChatMsgConstant.MSG_TYPE + TEXT + ","
            + ChatMsgConstant.MSG_SIZE + TEXT + ","
            + ChatMsgConstant.MSG_DATE + TEXT + ","
            + ChatMsgConstant.MSG_TITLE + TEXT + ","
            + ChatMsgConstant.REF_BUSINESSID + TEXT + ","
            + ChatMsgConstant.VEDIO_STAUS + TEXT + ","
            + ChatMsgConstant.UID + TEXT + ","
            + ChatMsgConstant.MSG_ID + INTEGER
            + ")";

    /**
     * 建表 -- 聊天列表   chatList Talk list
     */
    public final static String CREATE_CHAT_LIST = CREATE_TAB
            + ChatList.TABLE_NAME + "("
            + ChatList.ID_INT + INTEGER + PRIMARY_KEY + AUTO_INCREMENT + ","            // 聊天ID
            + ChatList.IMG + TEXT + ","             //头像

            + ChatList.CHAT_ID + TEXT + ","             //唯一

            + ChatList.CHAT_NAME + TEXT + ","             //名称
            + ChatList.ASSIS_TO_ID + TEXT + ","             //所属
            + ChatList.CHAT_TYPE + TEXT + ","             //  0 单聊  1 个人   2 群聊  3公众号
            + ChatList.CREATE_TIME + TEXT + ","             //创建时间
            + ChatList.USER_ID + TEXT + ","             //用户ID
            + ChatList.LAST_CONTENT + TEXT + ","             //最后消息内容
            + ChatList.UNREADCOUNT + INTEGER + ","             //未读消息数

            + ChatList.PREFIX + TEXT + ","             //拼音
            + ChatList.IS_KICK + TEXT + ","             //群聊时是否被踢
            + ChatList.DISTURB + TEXT + ","             //免打扰
            + ChatList.SAVE + TEXT + ","             //将内容保存
            + ChatList.IS_MANAGER + INTEGER        //群聊中是否是群主

            +")";

    /**
     * 建表 -- 陌生人列表    stranger user list
     */
    public final static String CREATE_STRANGERLIST = CREATE_TAB
            + StrangerUser.TABLE_NAME + "("
            + StrangerUser.ID_INT + INTEGER + PRIMARY_KEY + AUTO_INCREMENT + ","            // 主键
            + StrangerUser.USER_ID + TEXT + ","             //用户ID
            + StrangerUser.IMG_URL + TEXT + ","             //图片URL
            + StrangerUser.NAME + TEXT + ","             //名称
            + StrangerUser.IS_DUAL + TEXT + ","             //双工聊天通道ID
            + StrangerUser.UPDATE_DATE + TEXT
            +")";

    /**
     * 创建缓存图片信息数据表 imgUploadCache
     */
    public final static String CREATE_IMAGE_CACHE_TABLE = CREATE_TAB
            + ImageUploadCache.TABLE_NAME + "("
            + ImageUploadCache.ID_INT + INTEGER + PRIMARY_KEY + AUTO_INCREMENT + ","  //ID
            + ImageUploadCache.ORIGINAL_PATH + TEXT + ","       //原图片地址
            + ImageUploadCache.ORIGINAL_FILENAME + TEXT + ","       //原图片名称
            + ImageUploadCache.ORIGINAL_FILESIZE + TEXT + ","            //原图片大小
            + ImageUploadCache.SUFFIX + TEXT + ","                          //原图片后缀
            + ImageUploadCache.THUMBNAIL + TEXT + ","                         //缩略图
            + ImageUploadCache.IMGURL + TEXT                           //服务器返回的缓存的图片
            + ")";

    /**
     * 建表 -- 文件下载列表
     */
    public final static String CREATE_DOWNLOAD_FILE_DB = "CREATE TABLE IF NOT EXISTS downloadList("
            + " _D_id INTEGER PRIMARY KEY AUTOINCREMENT ,"            // 下载文件id
            + " originalName TEXT ,"             //原文件名称
            + " locationName TEXT ,"             //本地下载的文件名
            + " tempName TEXT  ,"             //临时下载的文件名
            + " suffix TEXT ,"             //文件后缀
            + " _M_id INTEGER ,"             // 消息msgid
            + " chatId TEXT ,"             //所属分组
            + " _status INTEGER DEFAULT '5',"             //下载文件状态
            + " size INTEGER ,"         //文件大小
            + " url TEXT ,"             // 下载文件地址
            + " tag TEXT ,"             //下载或上传的文件标识
            + " time INTEGER DEFAULT '0',"
            + " userId TEXT"
            + ")";


    /**
     * 策略
     * 更新用户表 如果有需要 ALTER新增单列
     */
    public final static String UPDATE_USER_TABLE_1 = "ALTER TABLE "
            + UserTable.TABLE_NAME + " ADD COLUMN "
            + UserTable.USER_HEAD_IMAGE + TEXT + ";";

    /**
     * Each ALTER statement adds one column that CREATE_USER_TABLE already declares. It only fits a
     * user table created before that column existed; on a table that already has the column,
     * SQLite rejects it as a duplicate column, so the caller has to pick which statements to run.
     */
    public final static String UPDATE_USER_TABLE_2= "ALTER TABLE "
            + UserTable.TABLE_NAME + " ADD COLUMN "
            + UserTable.USER_NAME + TEXT+";";


    /**
     * The ALTER set covers headImage, name, nickName, chatSign and company. Phone, channel, appId,
     * successed and userId come only from CREATE_USER_TABLE.
     */
    public final static String UPDATE_USER_TABLE_3 = "ALTER TABLE "
            + UserTable.TABLE_NAME + " ADD COLUMN "
            + UserTable.USER_NICK_NAME + TEXT + ";";

    public final static String UPDATE_USER_TABLE_4= "ALTER TABLE "
            + UserTable.TABLE_NAME + " ADD COLUMN "
            + UserTable.USER_CHATSIGN + TEXT+";";


    /**
     * The badge count statement below also declares extra and updateTime columns, which have no
     * constant in BadgeCount.
     */
    public final static String UPDATE_USER_TABLE_5 = "ALTER TABLE "
            + UserTable.TABLE_NAME + " ADD COLUMN "
            + UserTable.USER_COMPANY + TEXT + ";";

    /**
     * 建表 -- 地理位置缓存
     */
    public final static String CREATE_LOCATION_CACHE_TABLE = CREATE_TAB
            + LocationCache.TABLE_NAME + "("
            + LocationCache.ID_INT + INTEGER + PRIMARY_KEY + AUTO_INCREMENT + ","            // 主键
            + LocationCache.LONGITUDE + TEXT + ","             //经度
            + LocationCache.LATITUDE + TEXT + ","             //纬度
            + LocationCache.USER_ID + TEXT + ","             //用户ID
            + LocationCache.UPDATETIME + TEXT
            +")";
    /**
     * 建表 -- 角标数
     */
    public final static String CREATE_BADGE_COUNT = "CREATE TABLE IF NOT EXISTS tblBadgeCount(_c_id INTEGER PRIMARY KEY AUTOINCREMENT,key text,value text,userid text,extra text,updateTime text)";

}
