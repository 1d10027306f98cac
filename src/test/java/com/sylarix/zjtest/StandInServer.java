package com.sylarix.zjtest;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import stubs.server.AppServer;

/**
 * Starts the server stand-in (stubs/server, with its sample data) on a free port before the tests
 * run, and points the app's server settings (src/main/assets/server.properties) at it through the
 * system properties that override them. The folder where it keeps what it receives is the system
 * property "appserver.received"; the stand-in itself is the system property "appserver".
 */
public class StandInServer extends RunListener {

    private AppServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        Path received = Files.createTempDirectory("appserver");
        server = AppServer.start(0, new File("stubs/server/data.json"), received.toFile());
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of("src/main/assets/server.properties"))) {
            settings.load(in);
        }
        for (String key : settings.stringPropertyNames()) {
            System.setProperty(key, settings.getProperty(key).replace("127.0.0.1:8090", "127.0.0.1:" + server.port()));
        }
        System.setProperty("appserver.received", received.toString());
        // Tests reach the running stand-in (and the data it serves) here.
        System.getProperties().put("appserver", server);
    }

    @Override
    public void testRunFinished(Result result) {
        server.stop();
    }
}
