/*
 * Runs one daemon accept thread that hands each connection to a thread of its own. That thread
 * reads the request line, skips the headers and writes a canned response chosen by path prefix.
 * Every /held/ response waits on one shared latch. release or close opens it for all of them at
 * once, and it never closes again, so held requests are held only until the first release on each
 * instance.
 */
package com.talrilia.app.update.downloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a file server on this machine that misbehaves on purpose. /held/NAME waits until
 * released, /short/NAME closes half way through its body, /mismatch/NAME claims a total of twice
 * the bytes it sends, /unsized/NAME sends no length and ends its body by closing; each body is
 * 1000 bytes.
 */
public class LocalFileServer implements AutoCloseable {
    /**
     * Port 0 lets the system pick a free port, and url reads it back. The socket listens on the
     * loopback address only, with a backlog of 50.
     */
    private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    private final CountDownLatch release = new CountDownLatch(1);

    public LocalFileServer() throws IOException {
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket connection = socket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                answer(connection);
                            }
                        }).start();
                    } catch (IOException e) {
                        // accept throws once close has closed the socket, and this ends the loop.
                        return;
                    }
                }
            }
        });
        // As a daemon, the accept thread does not keep the JVM alive.
        accept.setDaemon(true);
        accept.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    public void release() {
        release.countDown();
    }

    private void answer(Socket connection) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // A request line such as "GET /held/a.bin HTTP/1.1" gives "/held/a.bin". If the client
            // closes before sending a line, readLine returns null and the catch below closes the
            // connection.
            String path = in.readLine().split(" ")[1];
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                // the request's headers
            }
            OutputStream out = connection.getOutputStream();
            byte[] body = new byte[1000];
            if (path.startsWith("/held/")) {
                // The latch wait's result is ignored, so after 20 seconds without a release the
                // response is sent anyway.
                release.await(20, TimeUnit.SECONDS);
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n").getBytes("UTF-8"));
                out.write(body);
            } else if (path.startsWith("/unsized/")) {
                out.write(("HTTP/1.1 200 OK\r\nContent-Range: bytes 0-999/1000\r\nConnection: close\r\n\r\n")
                        .getBytes("UTF-8"));
                out.write(body);
            } else if (path.startsWith("/short/")) {
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n").getBytes("UTF-8"));
                out.write(body, 0, 500);
            } else {
                // /mismatch/ ends up here, as does any path that matches no prefix above.
                out.write(("HTTP/1.1 200 OK\r\nContent-Range: bytes 0-999/2000\r\nContent-Length: 1000\r\n\r\n")
                        .getBytes("UTF-8"));
                out.write(body);
            }
            out.flush();
            connection.close();
        } catch (Exception e) {
            try {
                connection.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    @Override
    public void close() throws IOException {
        release();
        socket.close();
    }
}
