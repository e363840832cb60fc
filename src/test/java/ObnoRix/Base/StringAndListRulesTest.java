/*
 * Pins down conventions that other code depends on: one-based string Copy against zero-based byte
 * Copy and SBPos, Pascal-style Format, OID text and numeric algorithm mappings, TElStringList
 * lookup and change events, content lookup in the list class, and both ways a TNotifyEvent reaches
 * a handler. The tests share no state.
 */
package ObnoRix.Base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.freepascal.rtl.TObject;
import org.junit.jupiter.api.Test;

/**
 * The string and list rules the SSH path rests on: Pascal positions and formats, object
 * identifiers with the algorithm numbers the code uses inline, the string list, the general list
 * and notification events.
 */
class StringAndListRulesTest
{
    @Test
    void stringCopyIsOneBasedAndArrayCopyAndPosAreZeroBased()
    {
        assertEquals("bc", SBStrUtils.Copy("abcd", 2, 2));
        // A count past the end is clipped, so Integer.MAX_VALUE takes the rest of the string. A
        // start one past the end gives an empty string.
        assertEquals("cd", SBStrUtils.Copy("abcd", 3, Integer.MAX_VALUE));
        assertEquals("", SBStrUtils.Copy("abcd", 5, 1));
        // The byte-array overload counts from 0, so offset 1 in {1, 2, 3} is the 2.
        assertArrayEquals(new byte[] { 2, 3 }, SBStrUtils.Copy(new byte[] { 1, 2, 3 }, 1, 2));

        byte[] version = SBUtils.BytesOfString("SSH-2.0-OpenSSH_8.9");
        // In "SSH-2.0-OpenSSH_8.9" the match starts at index 8. A search from 9 misses it and
        // yields -1, as does a pattern that is absent.
        assertEquals(8, SBStrUtils.SBPos("OpenSSH", version, 0));
        assertEquals(-1, SBStrUtils.SBPos("OpenSSH", version, 9));
        assertEquals(-1, SBStrUtils.SBPos(SBConstants.CRLFCRLFByteArray, SBUtils.BytesOfString("HTTP/1.0 200\r\n")));
    }

    @Test
    void formatFollowsPascalSpecifiers()
    {
        // %0:.4x reuses argument 0 as hex with at least four digits, and 28929 is 0x7101. The
        // following %s then takes argument 1.
        assertEquals("Unsupported algorithm: 28929 (7101) x", SBStrUtils.Format("Unsupported algorithm: %d (%0:.4x) %s", new Object[] { 28929, "x" }));
        // %2d pads 7 to width two with a space, and %% prints one percent sign.
        assertEquals("[ 7] 100%", SBStrUtils.Format("[%2d] %d%%", new Object[] { 7, 100 }));
        assertThrows(EConvertError.class, () -> SBStrUtils.Format("%d", new Object[] { "text" }));
    }

    @Test
    void objectIdentifiersAndAlgorithmNumbersAgree()
    {
        assertEquals("1.2.840.113549.1.1.1", SBStrUtils.OIDToStr(TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION)));
        // The last arc, 2^32, does not fit in 32 bits, so the round trip checks arcs wider than an
        // int.
        byte[] big = SBStrUtils.StrToOID("2.999.4294967296");
        assertEquals("2.999.4294967296", SBStrUtils.OIDToStr(big));

        // 28929 is SHA-1 and 28932 SHA-256 wherever the code writes them as numbers
        assertEquals("1.3.14.3.2.26", SBStrUtils.OIDToStr(SBConstants.GetOIDByHashAlgorithm(28929)));
        assertEquals(28932, SBConstants.GetHashAlgorithmByOID(SBStrUtils.StrToOID("2.16.840.1.101.3.4.2.1")));
        assertEquals(160, SBUtils.GetDigestSizeBits(28929));
        // MGF1 is 513; signature OIDs give certificate numbers, or the provider's RSA 29697
        assertEquals(513, SBConstants.GetAlgorithmByOID(TBufferTypeConst.assign(SBConstants.SB_OID_MGF1), false));
        byte[] sha256Rsa = TBufferTypeConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION);
        // The same OID maps to 8 or 29697 depending on the second argument, while
        // GetPKAlgorithmByOID gives unknown for it.
        assertEquals(8, SBConstants.GetAlgorithmByOID(sha256Rsa, false));
        assertEquals(29697, SBConstants.GetAlgorithmByOID(sha256Rsa, true));
        assertEquals(28932, SBConstants.GetHashAlgorithmBySigAlgorithm(8));
        assertEquals(18, SBConstants.GetSigAlgorithmByHashAlgorithm(21, 28932));
        assertEquals(SBConstants.SB_ALGORITHM_UNKNOWN, SBConstants.GetPKAlgorithmByOID(sha256Rsa));
        assertTrue(SBConstants.IsSymmetricKeyAlgorithm(28677) && SBConstants.IsPublicKeyAlgorithm(29697));
    }

    @Test
    void stringListLooksUpIgnoringCaseAndNotifiesOncePerUpdate()
    {
        int[] changes = { 0 };
        TElStringList list = new TElStringList();
        // TJNotifyEvent calls the method named Changed on the given object, passing the sender as
        // its one Object argument.
        list.TElStringList$OnChange$public$setter$82(new TJNotifyEvent(new Object()
        {
            @SuppressWarnings("unused")
            public void Changed(Object sender)
            {
                changes[0]++;
            }
        }, "Changed", new Class[] { Object.class }));

        // Between BeginUpdate and EndUpdate notifications are held back, so the two additions
        // raise one change event.
        list.BeginUpdate();
        list.Add("LANG=en_US");
        list.AddObject("TERM=xterm", "object");
        list.EndUpdate();
        assertEquals(1, changes[0]);

        int[] index = { -1 };
        // Find ignores case and stores the position in index. On a miss it still writes a
        // position, here 2, one past the last item.
        assertTrue(list.Find("term=XTERM", index));
        assertEquals(1, index[0]);
        assertEquals("object", list.GetObject(1));
        assertFalse(list.Find("PATH", index));
        assertEquals(2, index[0]);
        assertEquals("LANG", list.Name(0));
        assertEquals("xterm", list.Value("term"));
        assertEquals(1, list.IndexOfName("Term"));

        // Outside an update each change notifies at once, which brings the count to 2, and the
        // remaining entry moves up to index 0.
        list.RemoveAt(0);
        assertEquals(2, changes[0]);
        assertEquals("TERM=xterm", list.GetString(0));
    }

    @Test
    void generalListFindsBytesByContentAndRemovesByCount()
    {
        ArrayList list = new ArrayList();
        for (int i = 0; i < 5; i++)
        {
            list.Add(new byte[] { (byte) i });
        }
        // IndexOf compares byte arrays by content, so a fresh {3} finds the element at index 3.
        assertEquals(3, list.IndexOf(new byte[] { 3 }));
        // The second argument is a count: two items go from index 1, which leaves {0}, {3}, {4}.
        list.removeRange(1, 2);
        assertEquals(3, list.GetCount());
        assertArrayEquals(new byte[] { 3 }, list.GetArrayByIndex(1));
        assertEquals(-1, list.IndexOf(new byte[] { 1 }));
    }

    @Test
    void notifyEventReachesCallbackAndNamedMethod()
    {
        TObject sender = new TObject();
        Object[] seen = new Object[2];
        TNotifyEvent byCallback = new TNotifyEvent(new TNotifyEvent.Callback()
        {
            public void TNotifyEventCallback(TObject s)
            {
                seen[0] = s;
            }
        });
        TNotifyEvent copy = new TNotifyEvent();
        // fpcDeepCopy carries the callback into the empty event, so invoking the copy reaches the
        // original handler with the sender.
        byCallback.fpcDeepCopy(copy);
        copy.invoke(sender);
        assertEquals(sender, seen[0]);

        Object target = new Object()
        {
            @SuppressWarnings("unused")
            void OnOpen(TObject s)
            {
                seen[1] = s;
            }
        };
        // The named-method form finds OnOpen by name and parameter types, even though OnOpen is
        // not public.
        new TNotifyEvent(target, "OnOpen", new Class[] { TObject.class }).invoke(sender);
        assertEquals(sender, seen[1]);
    }
}
