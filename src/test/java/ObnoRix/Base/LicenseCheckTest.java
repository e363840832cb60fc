package ObnoRix.Base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The licence check refuses every key: the placeholder key the program sets, any other key, and
 * a key given through the licence manager.
 */
class LicenseCheckTest
{
    @Test
    void everyKeyIsRefused()
    {
        for (String key : new String[] { "YOUR_OBNORIX_LICENSE_KEY", "0123456789ABCDEF", "" })
        {
            SBUtils.SetLicenseKey(key);
            assertTrue(SBUtils.GetLicense().isEmpty(), key);
            assertThrows(EElLicenseError.class, SBUtils::CheckLicenseKey, key);
        }

        TElSBLicenseManager manager = new TElSBLicenseManager();
        manager.SetLicenseKey("YOUR_OBNORIX_LICENSE_KEY");
        assertEquals("YOUR_OBNORIX_LICENSE_KEY", manager.GetLicenseKey());
        assertTrue(SBUtils.GetLicense().isEmpty());
        EElLicenseError error = assertThrows(EElLicenseError.class, SBUtils::CheckLicenseKey);
        // the error is unchecked, so callers raise it without throws clauses
        assertTrue(error instanceof RuntimeException);
    }
}
