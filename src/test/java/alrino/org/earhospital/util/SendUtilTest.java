/*
 * Checks that SendUtil.receive undoes SendUtil.send and that it rejects text that send did not
 * produce.
 */
package alrino.org.earhospital.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wire envelope: every request field and reply goes through send/receive. */
@RunWith(RobolectricTestRunner.class)
public class SendUtilTest {

    @Test
    public void sendThenReceiveGivesTheTextBack() {
        // The sample mixes Chinese characters with +, / and =, which are special in URL and Base64
        // text.
        String text = "{\"loginName\":\"张三\",\"password\":\"a+b/c=\"}";
        String wire = SendUtil.send(text);
        assertNotEquals(text, wire);
        assertEquals(text, SendUtil.receive(wire));
    }

    @Test
    public void receiveOfSomethingNotOursGivesNull() {
        // An HTML error page must give null, not an exception.
        assertNull(SendUtil.receive("<html>502 Bad Gateway</html>"));
    }
}
