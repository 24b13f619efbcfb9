package com.file.manager.app.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.file.manager.app.android.misc.ConnectionUtils;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the external storage over FTP (anonymous login, write allowed) while it runs. Tells
 * FTPSERVER_STARTED or FTPSERVER_FAILEDTOSTART on start and FTPSERVER_STOPPED on destroy.
 */
public class ConnectionsService extends Service {
    private static final String TAG = "ConnectionsService";

    public static final String ACTION_FTPSERVER_STARTED = "com.file.manager.app.android.action.FTPSERVER_STARTED";
    public static final String ACTION_FTPSERVER_STOPPED = "com.file.manager.app.android.action.FTPSERVER_STOPPED";
    public static final String ACTION_FTPSERVER_FAILEDTOSTART = "com.file.manager.app.android.action.FTPSERVER_FAILEDTOSTART";

    // Static so the screen and the receiver can ask without binding.
    private static FtpServer server;

    public static boolean isRunning() {
        return server != null && !server.isStopped();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isRunning()) {
            startServer();
        }
        return START_STICKY;
    }

    // MINA binds the port on its own acceptor thread, so starting here does no network I/O on the
    // main thread.
    private void startServer() {
        FtpServerFactory serverFactory = new FtpServerFactory();

        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(ConnectionUtils.getFTPPort(this));
        serverFactory.addListener("default", listenerFactory.createListener());

        ConnectionConfigFactory connectionConfigFactory = new ConnectionConfigFactory();
        connectionConfigFactory.setAnonymousLoginEnabled(true);
        serverFactory.setConnectionConfig(connectionConfigFactory.createConnectionConfig());

        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
        List<Authority> authorities = new ArrayList<Authority>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);

        try {
            // No file given: the users are kept in memory only.
            UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
            userManager.save(user);
            serverFactory.setUserManager(userManager);

            FtpServer ftpServer = serverFactory.createServer();
            ftpServer.start();
            server = ftpServer;
            sendBroadcast(new Intent(ACTION_FTPSERVER_STARTED));
        } catch (Exception e) {
            // FtpException, or a runtime exception when the port cannot be bound.
            Log.e(TAG, "FTP server failed to start", e);
            sendBroadcast(new Intent(ACTION_FTPSERVER_FAILEDTOSTART));
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a server that came up reports STOPPED, so a failed start keeps its error shown.
        if (server != null) {
            server.stop();
            server = null;
            sendBroadcast(new Intent(ACTION_FTPSERVER_STOPPED));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
