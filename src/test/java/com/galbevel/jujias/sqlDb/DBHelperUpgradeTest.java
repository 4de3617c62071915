/*
 * Checks that an account database with an older schema survives being opened by DBManager. The
 * test writes giant_account.db by hand as version 3, with a table that lacks the referer and flag
 * columns, and inserts two rows. It then opens the file through DBManager, which is expected to
 * upgrade it. Both rows must read back unchanged, and the newer columns must accept writes.
 */
package com.galbevel.jujias.sqlDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galbevel.jujias.mvpBean.AccountBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperUpgradeTest {

    @Test
    public void upgradeFromVersion3KeepsTheAccounts() {
        Context ctx = RuntimeEnvironment.getApplication();
        // openOrCreateDatabase does not create missing parent directories, so the databases folder
        // is made first.
        ctx.getDatabasePath("giant_account.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("giant_account.db"), null);
        old.execSQL("CREATE TABLE tb_giant_account (_id integer primary key autoincrement, uid text,"
                + " viewName text, mobile text, authCode text, loginType integer, token text,"
                + " account text, info text)");
        old.execSQL("INSERT INTO tb_giant_account (uid, viewName, mobile, authCode, loginType, token,"
                + " account, info) VALUES ('1001', 'alice', '', 'auth-a', 1, 't1', 'alice', '')");
        old.execSQL("INSERT INTO tb_giant_account (uid, viewName, mobile, authCode, loginType, token,"
                + " account, info) VALUES ('1002', '13900003002', '13900003002', 'auth-b', 2, 't2',"
                + " 'm13900003002', '')");
        // Version 3 makes DBManager's helper see an older database, so it upgrades the existing
        // table instead of creating a new one.
        old.setVersion(3);
        old.close();

        DBManager db = new DBManager(ctx);
        List<AccountBean> rows = db.queryAll();
        // The two rows come back in insertion order: the one with login type 1 first, then the one
        // with type 2.
        assertEquals(2, rows.size());
        assertRow(rows.get(0), "1001", "alice", "", "auth-a", 1);
        assertRow(rows.get(1), "1002", "13900003002", "13900003002", "auth-b", 2);

        // The upgraded table takes the newer columns.
        ContentValues cv = new ContentValues();
        cv.put("referer", "R1");
        cv.put("flag", 1);
        // A true return and the matching read-backs show that the upgraded table has referer and
        // flag columns that take values.
        assertTrue(db.updateByUid(cv, "1001"));
        assertEquals("R1", db.queryReferer("1001"));
        assertEquals(1, db.queryFlag("1001"));
        db.close();
    }

    private static void assertRow(AccountBean row, String uid, String viewName, String mobile,
                                  String authCode, int loginType) {
        assertEquals(uid, row.getUid());
        assertEquals(viewName, row.getView_name());
        assertEquals(mobile, row.getMobile());
        assertEquals(authCode, row.getAuthCode());
        assertEquals(loginType, row.getType());
        // Rows carried over from version 3 have no referer, null or empty, and a flag of 0.
        assertTrue(TextUtils.isEmpty(row.getReferer()));
        assertEquals(0, row.getFlag());
    }
}
