package credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenGeneratorTest {
    @Test
    public void tokenIsUrlSafeAndFresh() {
        String a = TokenGenerator.generateToken();
        assertEquals(22, a.length());
        assertTrue(a.matches("[A-Za-z0-9_-]+"));
        assertNotEquals(a, TokenGenerator.generateToken());
    }
}
