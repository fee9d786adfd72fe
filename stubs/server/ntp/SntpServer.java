// Stand-in for the NTP servers the app asks (time.apple.com, time.google.com, 0.europe.pool.ntp.org):
// an SNTP responder on 127.0.0.1 whose clock runs offsetMillis ahead of this machine's.
package ntp;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class SntpServer implements Closeable {
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private final DatagramSocket socket;
    private final long offsetMillis;

    /** Starts answering on a free port. */
    public SntpServer(long offsetMillis) throws IOException {
        this.offsetMillis = offsetMillis;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "SntpServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** "127.0.0.1:port", the form of the app's ntp_server setting. */
    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(new byte[48], 48);
                socket.receive(request);
                long now = System.currentTimeMillis() + offsetMillis;
                ByteBuffer answer = ByteBuffer.allocate(48);
                answer.put((byte) 0x1C);   // leap indicator 0, version 3, mode 4 (server)
                answer.put((byte) 1);      // stratum 1
                answer.position(24);
                answer.put(request.getData(), 40, 8);   // originate = the client's transmit time
                putTime(answer, now);      // receive
                putTime(answer, now);      // transmit
                socket.send(new DatagramPacket(answer.array(), 48, request.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void putTime(ByteBuffer buffer, long millis) {
        buffer.putInt((int) (millis / 1000 + SECONDS_1900_TO_1970));
        buffer.putInt((int) ((millis % 1000) * 4294967296L / 1000));
    }

    @Override
    public void close() {
        socket.close();
    }
}
