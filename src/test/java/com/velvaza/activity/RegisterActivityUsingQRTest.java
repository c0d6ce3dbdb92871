package com.velvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import app.database.AuthPushDbHelper;
import app.model.AppSettings;

import org.junit.Test;

import testsupport.AppTest;

public class RegisterActivityUsingQRTest extends AppTest {
    @Test
    public void serverQrActivatesAccount() throws Exception {
        activate("alice");
        AppSettings stored = AuthPushDbHelper.getInstance(app).getAllCredentials().get(0);
        assertEquals("127.0.0.1", stored.getAppIp());
        assertEquals(String.valueOf(server.port()), String.valueOf(stored.getAppPort()));
    }
}
