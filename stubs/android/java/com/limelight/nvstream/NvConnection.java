/*
 * Stand-in for the streaming engine (a native library that no registry serves): no video or
 * audio is received or decoded. It opens the host's control port and sends each controller state
 * as one text line, "buttons lt rt lsx lsy rsx rsy", on a background thread.
 */
package com.limelight.nvstream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NvConnection {
    private final String host;
    private final int controlPort;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private Socket socket;
    private PrintWriter out;

    public NvConnection(String host, int controlPort) {
        this.host = host;
        this.controlPort = controlPort;
    }

    public void start() {
        sender.execute(() -> {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(host, controlPort), 5000);
                OutputStream stream = socket.getOutputStream();
                out = new PrintWriter(new java.io.OutputStreamWriter(stream, StandardCharsets.UTF_8), true);
            } catch (IOException e) {
                // A failed connect is dropped silently here and later inputs are discarded; the
                // engine reports failures to its connection listener.
                socket = null;
            }
        });
    }

    public void sendControllerInput(int buttonFlags, byte leftTrigger, byte rightTrigger,
                                    short leftStickX, short leftStickY, short rightStickX, short rightStickY) {
        sender.execute(() -> {
            if (out != null) {
                out.println(buttonFlags + " " + (leftTrigger & 0xFF) + " " + (rightTrigger & 0xFF) + " "
                        + leftStickX + " " + leftStickY + " " + rightStickX + " " + rightStickY);
            }
        });
    }

    public void stop() {
        sender.execute(() -> {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
            out = null;
        });
        sender.shutdown();
    }
}
