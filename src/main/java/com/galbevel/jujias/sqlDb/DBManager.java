/*
 * Wraps the account table in insert, update, query and delete calls over one writable connection
 * opened in the constructor. Every operation targets table_name, which defaults to the table
 * DBHelper creates and can be redirected with setTable_name. Query helpers either map rows into
 * AccountBean objects or single values and close their cursors, or return an open cursor already
 * moved to its first row for the caller to read and close. close releases the helper and nulls
 * both references, so no other method may be called after it.
 */
package com.galbevel.jujias.sqlDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbevel.jujias.mvpBean.AccountBean;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据操作管理
 */
public class DBManager {
    /**
     * Both fields are set once by the constructor and nulled by close. Every data method
     * dereferences db directly.
     */
    private DBHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * The column names used below are fixed, so a table chosen through setTable_name must have the
     * same columns as this one.
     */
    private String table_name = "tb_giant_account";

    /**
     * Opening the database here runs DBHelper's onCreate or onUpgrade when needed, so construction
     * can include a full table migration.
     */
    public DBManager(Context context) {
        dbHelper = new DBHelper(context);
        //因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
        //所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Returns the new row's id, or -1 when SQLiteDatabase.insert reports a failure.
     */
    public long add(ContentValues cv) {
        return db.insert(table_name, null, cv);
    }

    /**
     * The null check makes a second call do nothing.
     */
    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
            db = null;
        }
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    /**
     * 批量添加账号，主要应用在初始化数据
     */
    public void addList(List<AccountBean> accountBeen) {
        //采用事务处理，确保数据完整性
        db.beginTransaction(); //开始事务
        try {
            // insert returns -1 instead of throwing on a failed row, so that row is skipped and
            // the others still commit. Only an exception thrown inside the loop, for example from
            // a null list, skips setTransactionSuccessful and makes endTransaction roll everything
            // back.
            for (AccountBean accountBean : accountBeen) {
                ContentValues cv = new ContentValues();
                cv.put("uid", accountBean.getUid());
                cv.put("viewName", accountBean.getView_name());
                cv.put("mobile", accountBean.getMobile());
                cv.put("authCode", accountBean.getAuthCode());
                cv.put("loginType", accountBean.getType());
                cv.put("token", accountBean.getToken());
                cv.put("account", accountBean.getAccount());
                // info is always stored as an empty string rather than taken from the bean.
                cv.put("info", "");
                cv.put("referer", accountBean.getReferer());
                cv.put("flag", accountBean.getFlag());
                db.insert(table_name, null, cv);
            }
            db.setTransactionSuccessful();  //设置事务成功完成
        } finally {
            db.endTransaction();    //结束事务
        }
    }

    /**
     * 按显示名称更新账号
     */
    public boolean updateByName(ContentValues cv, String whereValue) {
        // Returns true when at least one row changed. Every row sharing that display name is
        // updated.
        return db.update(table_name, cv, "viewName = ?", new String[]{whereValue}) > 0;
    }

    public boolean updateByUid(ContentValues cv, String whereValue) {
        return db.update(table_name, cv, "uid = ?", new String[]{whereValue}) > 0;
    }

    public boolean update(ContentValues cv, String where, String whereValue) {
        // where is a column name joined into the clause. For example, where = "mobile" gives
        // "mobile = ?", with whereValue bound as the argument.
        return db.update(table_name, cv, where + " = ?", new String[]{whereValue}) > 0;
    }

    public boolean update(ContentValues cv, String whereClause, String[] whereArgs) {
        // whereArgs must hold one value for each ? in whereClause.
        return db.update(table_name, cv, whereClause, whereArgs) > 0;
    }

    /**
     * @param info 数据库存在账号则更新，否则添加
     */
    public int insterOrUpdate(ContentValues cv, AccountBean info) {
        // If the uid is found once, that row is updated with cv. If it is not found, cv is
        // inserted as a new row, so cv itself must carry the uid. If it is found two or more
        // times, the method only logs and writes nothing. The return value is 1 in every case and
        // does not show which path ran.
        int count = queryCount(info.getUid());
        ZTGiantCommonUtils.ZTLog.d("insterOrUpdate count = " + count);
        if (count == 1) {
            updateByUid(cv, info.getUid());
        } else if (count == 0) {
            add(cv);
        } else {
            ZTGiantCommonUtils.ZTLog.d("数据库存在多个相同uid用户");
        }
        return 1;
    }

    /**
     * @return 查询数据库信息
     */
    public List<AccountBean> queryByUid(String uid) {
        Cursor mCursor = db.query(true, table_name
                , null
                , "uid = ?"
                , new String[]{uid}
                , null
                , null
                , null
                , null);

        List<AccountBean> accounts = new ArrayList<>();
        if (mCursor != null && mCursor.getCount() > 0) {
            // getCount was checked as positive, so moveToFirst succeeds and the do-while reads
            // each matching row once. token and account are not read here.
            mCursor.moveToFirst();
            do {
                AccountBean accountBean = new AccountBean();
                accountBean.uid = mCursor.getString(mCursor.getColumnIndex("uid"));
                accountBean.view_name = mCursor.getString(mCursor.getColumnIndex("viewName"));
                accountBean.authCode = mCursor.getString(mCursor.getColumnIndex("authCode"));
                accountBean.type = mCursor.getInt(mCursor.getColumnIndex("loginType"));
                accountBean.mobile = mCursor.getString(mCursor.getColumnIndex("mobile"));
                accountBean.referer = mCursor.getString(mCursor.getColumnIndex("referer"));
                accountBean.flag = mCursor.getInt(mCursor.getColumnIndex("flag"));
                accounts.add(accountBean);
            } while (mCursor.moveToNext());
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return accounts;
    }

    public String queryAuthCode(String uid) {
        String authCode = null;
        Cursor mCursor = db.query(true, table_name
                , null
                , "uid = ?"
                , new String[]{uid}
                , null
                , null
                , null
                , null);

        // Only the first matching row is read. The result stays null when no row has this uid.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            authCode = mCursor.getString(mCursor.getColumnIndex("authCode"));
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return authCode;
    }

    public String queryReferer(String uid) {
        String referer = null;
        Cursor mCursor = db.query(true, table_name
                , null
                , "uid = ?"
                , new String[]{uid}
                , null
                , null
                , null
                , null);

        // Same pattern as queryAuthCode: the first matching row is read, and the result is null
        // when there is none.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            referer = mCursor.getString(mCursor.getColumnIndex("referer"));
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return referer;
    }

    public int queryFlag(String uid) {
        int flag = 0;
        Cursor mCursor = db.query(true, table_name
                , null
                , "uid = ?"
                , new String[]{uid}
                , null
                , null
                , null
                , null);

        // The method returns 0 both for a missing uid and for a stored flag of 0.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            flag = mCursor.getInt(mCursor.getColumnIndex("flag"));
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return flag;
    }

    /**
     * @return 查询相同uid账户的数量
     */
    public int queryCount(String uid) {
        int count = 0;
        Cursor mCursor = db.query(true, table_name
                , null
                , "uid = ?"
                , new String[]{uid}
                , null
                , null
                , null
                , null);

        // Every column, including _id, is selected, so distinct merges no rows and the cursor's
        // row count equals the number of rows with this uid.
        if (mCursor != null) {
            count = mCursor.getCount();
            mCursor.close();
        }
        ZTGiantCommonUtils.ZTLog.d("查询count = " + count);
        return count;
    }

    public int queryLoginType(String uid) {
        Cursor mCursor = db.query(true, table_name
                , null
                , "uid = ?"
                , new String[]{uid}
                , null
                , null
                , null
                , null);

        if (mCursor != null) {
            // moveToFirst fails on an empty result, and the method then returns 0, which a caller
            // cannot tell apart from a stored loginType of 0.
            if (!mCursor.moveToFirst()) {
                mCursor.close();
                return 0;
            }
            int loginType = mCursor.getInt(mCursor.getColumnIndex("loginType"));
            mCursor.close();
            return loginType;
        }
        return 0;
    }

    public List<String> queryAllName() {
        // Only viewName is selected, so distinct collapses repeated names: rows named a, a and b
        // yield [a, b].
        Cursor mCursor = db.query(true, table_name
                , new String[]{"viewName"}
                , null
                , null
                , null
                , null
                , null
                , null);

        List<String> strings = new ArrayList<>();
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String name = mCursor.getString(mCursor.getColumnIndex("viewName"));
                strings.add(name);
            }
            mCursor.close();
        }
        return strings;
    }

    /**
     * query all accounts, return list
     */
    public List<AccountBean> queryAll() {
        Cursor mCursor = db.query(true, table_name
                , null
                , null
                , null
                , null
                , null
                , null
                , null);

        List<AccountBean> accountBeans = new ArrayList<>();
        if (mCursor != null) {
            // The mapping matches DBHelper.getAll, including the fallbacks to "" and 0 when the
            // referer or flag column index is -1.
            while (mCursor.moveToNext()) {
                AccountBean accountBean = new AccountBean();
                accountBean.uid = mCursor.getString(mCursor.getColumnIndex("uid"));
                accountBean.view_name = mCursor.getString(mCursor.getColumnIndex("viewName"));
                accountBean.authCode = mCursor.getString(mCursor.getColumnIndex("authCode"));
                accountBean.type = mCursor.getInt(mCursor.getColumnIndex("loginType"));
                accountBean.token = mCursor.getString(mCursor.getColumnIndex("token"));
                accountBean.account = mCursor.getString(mCursor.getColumnIndex("account"));
                accountBean.mobile = mCursor.getString(mCursor.getColumnIndex("mobile"));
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
            mCursor.close();
        }
        return accountBeans;
    }

    public Cursor queryOneColumns(String[] columns) {
        // The cursor is returned open and already on its first row, or past the end when empty.
        // The caller must read the current row before calling moveToNext and must close the
        // cursor.
        Cursor mCursor = db.query(true, table_name
                , columns, null
                , null
                , null
                , null
                , null
                , null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * selection may contain ? placeholders, which are filled from selectionArgs. The returned
     * cursor follows the same rules as the one from queryOneColumns.
     */
    public Cursor query(String[] columns, String selection, String[] selectionArgs) {
        Cursor mCursor = db.query(true, table_name
                , columns
                , selection
                , selectionArgs
                , null
                , null
                , null
                , null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean deleteByName(String where) {
        // Removes every row with that display name and reports whether any row was removed.
        return db.delete(table_name, "viewName = ?", new String[]{where}) > 0;
    }

    public boolean deleteByUID(String where) {
        return db.delete(table_name, "uid = ?", new String[]{where}) > 0;
    }

    /**
     * delete accounts matching the clause
     */
    public boolean delete(String whereClause, String[] whereArgs) {
        return db.delete(table_name, whereClause, whereArgs) > 0;
    }

    /**
     * The SQL runs as given through rawQuery, with no bound arguments, and may target any table,
     * not only table_name. The cursor is left on its first row for the caller to read and close.
     */
    public Cursor excuteSQL(String SQL) {
        Cursor mCursor = db.rawQuery(SQL, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * @return 删除所有数据，返回删除的数据数量
     */
    public int deleteAll() {
        // A null where clause matches every row of the current table_name.
        return db.delete(table_name, null, null);
    }
}
