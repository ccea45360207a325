/*
 * Each start command parses the target, closes any earlier socket under the service lock, and
 * starts a new thread that connects, sends the token line and reads pushed lines until the stream
 * ends or fails. The thread keeps its own socket reference, so closing that socket from a later
 * start or from onDestroy makes its blocked read throw and the thread end.
 */
package com.obmemex.sdklibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.HTLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Keeps a socket open to the "targetHostAndPort" extra (host:port). It first sends the user's
 * token as one line; every line the server pushes afterwards is handed to
 * QLGameSDK.kickUser on the main thread. A new start replaces the earlier socket.
 */
public class QLSocketService extends Service {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Socket mSocket;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra leaves target null and leads to the invalid-address
        // branch.
        String target = intent == null ? null : intent.getStringExtra("targetHostAndPort");
        // lastIndexOf lets a host that contains colons keep them; a separator at 0 means an empty
        // host and is rejected like -1. For example, "game:9000" gives host "game" and port 9000.
        int separator = target == null ? -1 : target.lastIndexOf(':');
        if (separator <= 0) {
            HTLog.e("QLSocketService", "无效地址: " + target);
            return START_NOT_STICKY;
        }
        final String host = target.substring(0, separator);
        final int port;
        try {
            // trim tolerates spaces after the colon; a number outside 0..65535 passes this check
            // and reaches InetSocketAddress on the worker thread.
            port = Integer.parseInt(target.substring(separator + 1).trim());
        } catch (NumberFormatException e) {
            HTLog.e("QLSocketService", "无效端口: " + target);
            return START_NOT_STICKY;
        }
        // The token is read once here, so a later token change reaches the server only after
        // another start.
        final String token = SDKParams.USER_TOKEN;
        final Socket socket = new Socket();
        // The lock matches closeSocket's, so two concurrent starts cannot both keep their socket
        // in mSocket.
        synchronized (this) {
            closeSocket();
            mSocket = socket;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                listen(socket, host, port, token);
            }
        }, "QLSocketService").start();
        // START_NOT_STICKY: if the process is killed, the system does not restart the service by
        // itself.
        return START_NOT_STICKY;
    }

    private void listen(Socket socket, String host, int port, String token) {
        try {
            // connect has no timeout argument, so it blocks until the system gives up or the
            // socket is closed.
            socket.connect(new InetSocketAddress(host, port));
            OutputStream out = socket.getOutputStream();
            // The newline marks the end of the token as one line.
            out.write((token + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                final String message = line;
                // Posting to the main looper runs kickUser off the socket thread, and lines are
                // delivered in the order they were read.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        QLGameSDK.defaultSDK().kickUser(message);
                    }
                });
            }
        } catch (IOException e) {
            HTLog.e("QLSocketService", "连接结束: " + e);
        } finally {
            try {
                // Closing here also covers a socket that failed to connect or was never read.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                HTLog.e("QLSocketService", "关闭失败: " + e);
            }
            // Cleared so a later call, such as onDestroy after a failed connection, finds nothing
            // to close.
            mSocket = null;
        }
    }

    @Override
    public void onDestroy() {
        closeSocket();
        super.onDestroy();
    }
}
