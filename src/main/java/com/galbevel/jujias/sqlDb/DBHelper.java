/*
 * Opens the account database at version 4 and owns its single table schema. On a fresh install
 * onCreate runs the CREATE TABLE statement. When the stored version is lower, onUpgrade reads
 * every row through getAll, drops the table, recreates it with the current schema and reinserts
 * the saved rows. getAll has to run before the DROP because it reads from the table being
 * replaced.
 */
package com.galbevel.jujias.sqlDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galbevel.jujias.mvpBean.AccountBean;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库初始化
 */

public class DBHelper extends SQLiteOpenHelper {
    //数据库版本
    private static final int DB_VERSION = 4;
    //数据库名
    private static final String DB_NAME = "giant_account.db";
    //表名
    private static final String accountTableName = "tb_giant_account";
    //1-数据库创建SQL
    private static final String giantAccountSQL =
            "CREATE TABLE IF NOT EXISTS tb_giant_account "
                    + "(_id integer primary key autoincrement, "
                    + "uid text,"
                    + "viewName text, "
                    + "mobile text,"
                    + "authCode text, "
                    + "loginType integer,"
                    + "token text,"
                    + "account text,"
                    + "info text,"
                    + "referer text default null, "
                    + "flag integer default 0);";

    /**
     * A null factory selects the default cursor factory. The database file is opened only when a
     * readable or writable database is requested, and onCreate or onUpgrade runs at that point if
     * needed.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 数据库创建时使用
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Because the statement uses IF NOT EXISTS, onUpgrade can call this method when the table
        // already exists without an error.
        ZTGiantCommonUtils.ZTLog.d("onCreate：创建数据库表");
        //2-创建表
        sqLiteDatabase.execSQL(giantAccountSQL);
    }

    /**
     * 数据库更新表
     *
     * @param db         数据库
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ZTGiantCommonUtils.ZTLog.d("onUpgrade：更新数据库表 ,oldVersion = " + oldVersion + ",  newVersion = " + newVersion);
        //A.保留旧数据
        List<AccountBean> accountBeanList = null;
        // Rows are saved, and the table dropped, only when the version rises. Otherwise the list
        // stays null, the CREATE below finds the table already present and does nothing, and no
        // rows are restored.
        if (newVersion > oldVersion) {
            accountBeanList = getAll(db);
            //B.删除旧表
            db.execSQL("DROP TABLE IF EXISTS  " + accountTableName);
        }
        //C.创建表
        onCreate(db);
        //D.恢复数据
        if (accountBeanList != null && accountBeanList.size() > 0) {
            ZTGiantCommonUtils.ZTLog.d("onUpgrade：恢复数据");
            for (AccountBean bean : accountBeanList) {
                // Only uid, viewName, mobile, referer, authCode, loginType and flag are written
                // back. The other columns of the recreated table take their column defaults, and
                // each reinserted row gets a fresh _id.
                ContentValues cv = new ContentValues();
                cv.put("uid", bean.getUid());
                cv.put("viewName", bean.getView_name());
                cv.put("mobile", bean.getMobile());
                cv.put("referer", bean.getReferer());
                cv.put("authCode", bean.getAuthCode());
                cv.put("loginType", bean.getType());
                cv.put("flag", bean.getFlag());
                db.insert(accountTableName, null, cv);
            }
        }
    }

    private List<AccountBean> getAll(SQLiteDatabase db) {
        // With every column selected, _id makes each row unique, so the distinct flag merges
        // nothing.
        Cursor mCursor = db.query(true, accountTableName
                , null
                , null
                , null
                , null
                , null
                , null
                , null);

        List<AccountBean> accountBeans = new ArrayList<>();
        if (mCursor != null && mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {
                AccountBean accountBean = new AccountBean();
                accountBean.uid = mCursor.getString(mCursor.getColumnIndex("uid"));
                accountBean.view_name = mCursor.getString(mCursor.getColumnIndex("viewName"));
                accountBean.authCode = mCursor.getString(mCursor.getColumnIndex("authCode"));
                accountBean.type = mCursor.getInt(mCursor.getColumnIndex("loginType"));
                accountBean.token = mCursor.getString(mCursor.getColumnIndex("token"));
                accountBean.account = mCursor.getString(mCursor.getColumnIndex("account"));
                accountBean.mobile = mCursor.getString(mCursor.getColumnIndex("mobile"));
                // getColumnIndex returns -1 for a column the table lacks. A table without referer
                // or flag therefore still loads, with referer set to "" and flag set to 0.
                int refererIndex = mCursor.getColumnIndex("referer");
                if (refererIndex >= 0) {
                    accountBean.referer = mCursor.getString(refererIndex);
                } else {
                    accountBean.referer = "";
                }
                int flagIndex = mCursor.getColumnIndex("flag");
                if (flagIndex >= 0) {
                    accountBean.flag = mCursor.getInt(flagIndex);
                } else {
                    accountBean.flag = 0;
                }
                accountBeans.add(accountBean);
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return accountBeans;
    }
}
