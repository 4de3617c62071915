package com.galbevel.jujias;

import static org.junit.Assert.assertEquals;

import com.galbevel.jujias.ui.LoginPassportActivity;
import com.galbevel.jujias.ui.MainGiantActivity;
import com.ztgame.mobileappsdk.common.ZTMessage;

import org.junit.Test;

public class FirstLoginTest extends SdkTestBase {

    @Test
    public void passportLoginReachesTheGame() {
        String uid = server.addAccount(1, "player01", "secret01", "");
        plugin.loginZTGame("1", "zone 1", true);
        click(next(MainGiantActivity.class), "ll_passport_login");
        LoginPassportActivity passport = next(LoginPassportActivity.class);
        type(passport, "et_passport", "player01");
        type(passport, "et_input_password", "secret01");
        click(passport, "tv_login");

        ZTMessage login = awaitMessage(1);
        assertEquals(0, login.errcode);
        assertEquals(uid, login.get("accid"));
        assertEquals("player01", login.get("account"));
    }
}
