package app.ntp;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

/**
 * SNTP client (RFC 4330): asks server for the time over UDP and keeps how far the device clock is
 * off. The setting "ntp_server" ("host" or "host:port") in the "com.sollator" preferences takes
 * the place of the server it is pointed at.
 */
public class NtpClient {

    public static final String SERVER_KEY = "ntp_server";
    public static final int NTP_PORT = 123;
    public static final int TIMEOUT_MS = 5000;
    /** Seconds from 1900, where NTP time starts, to 1970. */
    public static final long SECONDS_1900_TO_1970 = 2208988800L;

    public static final NtpClient instance = new NtpClient();

    public Context context;
    public String server;
    /** The server's time minus the device clock, in ms; null until a fetch succeeded. */
    public volatile Long offset;

    public NtpClient withContext(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public static boolean isSynced() {
        return instance.offset != null;
    }

    /** The device clock corrected by the last offset. */
    public static Date getNow() {
        Long offset = instance.offset;
        return new Date(System.currentTimeMillis() + (offset != null ? offset : 0));
    }

    /** One request; the offset is ((T2 - T1) + (T3 - T4)) / 2 over the four timestamps. */
    public synchronized void fetch() throws IOException {
        String host = context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE).getString(SERVER_KEY, server);
        int port = NTP_PORT;
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        byte[] request = new byte[48];
        // leap indicator 0, version 3, mode 3 (client)
        request[0] = 0x1B;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            long sent = System.currentTimeMillis();
            writeTimestamp(request, 40, sent);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), port));
            DatagramPacket response = new DatagramPacket(new byte[48], 48);
            socket.receive(response);
            long received = System.currentTimeMillis();
            byte[] data = response.getData();
            long serverReceived = readTimestamp(data, 32);
            long serverSent = readTimestamp(data, 40);
            offset = ((serverReceived - sent) + (serverSent - received)) / 2;
        }
    }

    /** An NTP timestamp (seconds since 1900, then the fraction) as ms since 1970. */
    public static long readTimestamp(byte[] data, int at) {
        long seconds = readUnsigned32(data, at);
        long fraction = readUnsigned32(data, at + 4);
        return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }

    public static void writeTimestamp(byte[] data, int at, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            data[at + i] = (byte) (seconds >> (24 - 8 * i));
            data[at + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    public static long readUnsigned32(byte[] data, int at) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (data[at + i] & 0xFF);
        }
        return value;
    }
}
