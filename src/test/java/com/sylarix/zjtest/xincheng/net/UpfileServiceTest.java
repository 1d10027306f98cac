package com.sylarix.zjtest.xincheng.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sylarix.zjtest.MyApplication;
import com.sylarix.zjtest.xincheng.db.Upfile;
import com.sylarix.zjtest.xincheng.db.UpfileDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UpfileServiceTest {

    private MyApplication app;
    private UpfileDao dao;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = MyApplication.getInstance();
        dao = app.getDaoSession().getUpfileDao();
    }

    private Upfile picture(String prtNum, String name, String uporNot) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.writeString(file.toPath(), "picture " + name);
        Upfile upfile = new Upfile();
        upfile.setPrtNum(prtNum);
        upfile.setPicNo(name);
        upfile.setPicType("04");
        upfile.setPicPath(file.getPath());
        upfile.setUporNot(uporNot);
        dao.insert(upfile);
        return upfile;
    }

    /** Starts the service as MainActivity does (broadcast 3004) and collects what it reports. */
    private void upload(String prtNum) {
        UpfileResultReceiver receiver = new UpfileResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setRecever((code, data) -> results.add(code + " " + data.getInt("total") + "/" + data.getInt("last")
                + (data.getString("error") != null ? " error" : "")));
        Intent intent = new Intent(Intent.ACTION_SYNC, null, app, UpfileService.class);
        intent.putExtra("receiver", receiver);
        intent.putExtra("prtNum", prtNum);
        app.startService(intent);
        Robolectric.buildIntentService(UpfileService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsEachPictureNotSentYetAndMarksItSent() throws Exception {
        Upfile first = picture("P1", "a.jpg", "false");
        Upfile second = picture("P1", "b.jpg", "false");
        picture("P1", "sent.jpg", "true");
        Upfile other = picture("P2", "c.jpg", "false");

        upload("P1");

        assertEquals(List.of(UpfileService.RESULT_OK + " 2/1", UpfileService.RESULT_OK + " 2/2"), results);
        assertEquals("true", dao.load(first.getId()).getUporNot());
        assertEquals("true", dao.load(second.getId()).getUporNot());
        assertEquals("false", dao.load(other.getId()).getUporNot());
        Path received = Path.of(System.getProperty("appserver.received"), "upfile", "P1");
        assertArrayEquals(Files.readAllBytes(Path.of(first.getPicPath())), Files.readAllBytes(received.resolve("a.jpg")));
        assertEquals(List.of("a.jpg", "b.jpg"), List.of(received.toFile().list()).stream().sorted().toList());
    }

    @Test
    public void reportsNothingToSend() throws Exception {
        picture("P3", "d.jpg", "true");

        upload("P3");

        assertEquals(List.of(UpfileService.RESULT_OK_NO + " 0/0"), results);
    }

    @Test
    public void reportsAPictureThatCannotBeSentAndKeepsItToSend() throws Exception {
        Upfile lost = picture("P4", "e.jpg", "false");
        new File(lost.getPicPath()).delete();

        upload("P4");

        assertEquals(List.of(UpfileService.RESULT_ERROR + " 1/1 error"), results);
        assertEquals("false", dao.load(lost.getId()).getUporNot());
    }
}
