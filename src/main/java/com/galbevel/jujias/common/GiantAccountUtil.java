package com.galbevel.jujias.common;

import android.content.Context;
import android.text.TextUtils;

import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.sqlDb.DBManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ztgame.mobileappsdk.common.ZTGiantTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the account list and the guest account in files on external storage, as GiantUtil keeps
 * its UUID, so that they outlive the app's database.
 */
public class GiantAccountUtil {

    public static final String ACCOUNTPATH = "/giant/account/";
    public static final String accountFileName = "accounts.txt";
    public static final String visitorFileName = "visitor.txt";

    /**
     * 读取文件数据到数据库中: adds the file's accounts that the database lacks. A null manager
     * means: open one and close it.
     */
    public static void readFileDataToDB(Context context, DBManager manager) {
        try {
            String data = ZTGiantTools.readFromSDCard(ACCOUNTPATH + accountFileName);
            if (TextUtils.isEmpty(data)) {
                return;
            }
            List<AccountBean> fileAccounts = new Gson().fromJson(data, new TypeToken<List<AccountBean>>() {
            }.getType());
            DBManager db = manager != null ? manager : new DBManager(context);
            List<AccountBean> missing = new ArrayList<>();
            for (AccountBean bean : fileAccounts) {
                if (db.queryCount(bean.getUid()) == 0) {
                    missing.add(bean);
                }
            }
            db.addList(missing);
            if (manager == null) {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据库数据写入文件: the file then holds exactly the database's accounts.
     */
    public static void readDBDateToFile(Context context, DBManager manager) {
        try {
            DBManager db = manager != null ? manager : new DBManager(context);
            List<AccountBean> accounts = db.queryAll();
            if (manager == null) {
                db.close();
            }
            ZTGiantTools.writeTOSDCard(ACCOUNTPATH, accountFileName, new Gson().toJson(accounts));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游客账号, or null when no guest has logged in on this device.
     */
    public static String getVisitorFromFile() {
        return ZTGiantTools.readFromSDCard(ACCOUNTPATH + visitorFileName);
    }

    public static void saveVisitorToFile(String account) {
        ZTGiantTools.writeTOSDCard(ACCOUNTPATH, visitorFileName, account);
    }
}
