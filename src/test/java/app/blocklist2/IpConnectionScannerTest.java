package app.blocklist2;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IpConnectionScannerTest {

    ConnectionRecord connection() {
        ConnectionRecord record = new ConnectionRecord();
        record.appName = "93.184.216.34";
        record.destination = "TCP";
        record.matchedRules = Collections.singletonList("example.com");
        record.hitCount = 1;
        return record;
    }

    @Test
    public void aBlockedCopyIsANewRecordAndState64IsDropped() {
        IpConnectionScanner scanner = new IpConnectionScanner(RuntimeEnvironment.getApplication());
        scanner.recordConnection(connection(), 1);
        scanner.recordConnection(connection(), 2);
        scanner.recordConnection(connection(), 2);
        scanner.recordConnection(connection(), 64);

        assertEquals(2, scanner.connectionRecords.size());
        assertEquals(1, scanner.connectionRecords.get(0).hitCount);
        assertEquals("Blocked due to IP by IPBlackList rule", scanner.connectionRecords.get(1).blockReason);
        assertEquals(2, scanner.connectionRecords.get(1).hitCount);
    }
}
