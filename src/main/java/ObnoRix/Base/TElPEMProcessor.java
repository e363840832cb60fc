/*
 * Wraps the SBPEM encode and decode routines in an object that holds a header label, passphrase,
 * cipher algorithm and cipher mode. PEMEncode and PEMDecode each call the library twice: the first
 * pass learns the output size, the buffer is sized to it, and the second pass fills it. The result
 * is then resized to the size the second pass reported, or emptied on failure. One-element arrays
 * act as by-reference arguments, both for the caller's OutBuffer and for the library's size and
 * header outputs. PEMDecode writes the header it gets back into FHeader, so a later PEMEncode
 * reuses that label unless it is reset.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPEMProcessor extends TObject {
    /**
     * Label passed to EncodeEx. Each PEMDecode pass overwrites it with the header value Decode
     * returns, whether the pass succeeds or fails.
     */
    protected String FHeader;
    protected String FPassphrase;
    protected int FEncryptionAlgorithm;
    protected TSBSymmetricCryptoMode FEncryptionMode;

/**
 * Returns the success flag of the second EncodeEx call and leaves the encoded bytes in
 * OutBuffer[0]. With Encrypt false, the fixed algorithm value replaces FEncryptionAlgorithm, while
 * the passphrase and mode are still passed unchanged.
 */
public final boolean PEMEncode(byte[] InBuffer, byte[][] OutBuffer, boolean Encrypt) {
        boolean result = false;
        int Alg;
        int OutSize;
        if (!Encrypt) {
            // algorithm used when no encryption is requested
            Alg = 28682;
        } else {
            Alg = FEncryptionAlgorithm;
        }
        OutSize = 0;
        // first call only reports the required output size
        final byte[][] outBufBox = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufBox, 0);
        byte[][] outBufRef = outBufBox;
        outBufRef[0] = OutBuffer[0];
        final int[] outSizeBox = new int[1];
        outSizeBox[0] = OutSize;
        // The return value of this pass is not checked; only the size written into outSizeBox is
        // used.
        SBPEM.EncodeEx(InBuffer, outBufRef, outSizeBox, FHeader, Alg, FEncryptionMode,
                                FPassphrase);
        OutBuffer[0] = outBufRef[0];
        OutSize = outSizeBox[0];
        // Sizes the caller's buffer to exactly the reported length before the second pass; for
        // example, a reported 120 gives a 120-byte array.
        OutBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(OutBuffer[0], new byte[OutSize
                        ], false, true);
        final byte[][] outBufBox2 = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufBox2, 0);
        byte[][] outBufRef2 = outBufBox2;
        outBufRef2[0] = OutBuffer[0];
        final int[] outSizeBox2 = new int[1];
        outSizeBox2[0] = OutSize;
        result = SBPEM.EncodeEx(InBuffer, outBufRef2, outSizeBox2, FHeader, Alg,
                                     FEncryptionMode, FPassphrase);
        OutBuffer[0] = outBufRef2[0];
        OutSize = outSizeBox2[0];
        // On failure the caller gets an empty array rather than a partly written buffer. On
        // success the array is resized only if its length differs from the size the second pass
        // reported.
        if (!result) {
            OutBuffer[0] = new byte[0];
        } else {
            if ((OutBuffer[0] != null ? OutBuffer[0].length : 0) != OutSize) {
                OutBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(OutBuffer[0],
                                new byte[OutSize], false, true);
            }
        }
        return result;
    }

/**
 * Returns the library status code. Any first-pass code other than 7427 is returned as is, with an
 * empty buffer. Otherwise the second pass's code is returned, and only a code of 0 keeps the
 * decoded bytes.
 */
public final int PEMDecode(byte[] InBuffer, byte[][] OutBuffer) {
        int result = (int) 0;
        int OutSize;
        OutSize = 0;
        final byte[][] outBufBox = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufBox, 0);
        byte[][] outBufRef = outBufBox;
        outBufRef[0] = OutBuffer[0];
        String passphrase = FPassphrase;
        final int[] outSizeBox = new int[1];
        outSizeBox[0] = OutSize;
        final String[] headerBox = new String[1];
        system.fpc_initialize_array_unicodestring(headerBox, 0);
        String[] headerRef = headerBox;
        headerRef[0] = FHeader;
        result = SBPEM.Decode(InBuffer, outBufRef, passphrase, outSizeBox, headerRef);
        OutBuffer[0] = outBufRef[0];
        OutSize = outSizeBox[0];
        // The header is stored before the status is checked, so it changes even when this pass
        // fails.
        FHeader = headerRef[0];
        // 7427: the first pass only reported the required buffer size
        if (result != 7427) {
            OutBuffer[0] = new byte[0];
        } else {
            // If the first pass reports 48 bytes, a 48-byte array is created here and handed to
            // the second pass to fill.
            OutBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(OutBuffer[0],
                            new byte[OutSize], false, true);
            final byte[][] outBufBox2 = new byte[1][];
            system.fpc_initialize_array_dynarr(outBufBox2, 0);
            byte[][] outBufRef2 = outBufBox2;
            outBufRef2[0] = OutBuffer[0];
            String passphrase2 = FPassphrase;
            final int[] outSizeBox2 = new int[1];
            outSizeBox2[0] = OutSize;
            final String[] headerBox2 = new String[1];
            system.fpc_initialize_array_unicodestring(headerBox2, 0);
            String[] headerRef2 = headerBox2;
            headerRef2[0] = FHeader;
            result = SBPEM.Decode(InBuffer, outBufRef2, passphrase2, outSizeBox2,
                                       headerRef2);
            OutBuffer[0] = outBufRef2[0];
            OutSize = outSizeBox2[0];
            FHeader = headerRef2[0];
            if (result != 0) {
                OutBuffer[0] = new byte[0];
            } else {
                // Resizes the array when the second pass reports a different size than the first,
                // so on success OutBuffer[0].length equals the final OutSize.
                if ((OutBuffer[0] != null ? OutBuffer[0].length : 0) != OutSize) {
                    OutBuffer[0] =
                    (byte[]) system.fpc_setlength_dynarr_generic(OutBuffer[0],
                    new byte[OutSize], false, true);
                }
            }
        }
        return result;
    }

/**
 * Sets the default algorithm value and CBC mode; AOwner is not used.
 */
public TElPEMProcessor(TObject AOwner) {
        super();
        FEncryptionAlgorithm = 28675;
        FEncryptionMode = TSBSymmetricCryptoMode.cmCBC;
    }

/**
 * These accessors and the get/set pairs below read and write the same four fields, so the two
 * forms are interchangeable.
 */
public final String TElPEMProcessor$Header$public$getter$7() {
        String result = "";
        result = FHeader;
        return result;
    }

public final void TElPEMProcessor$Header$public$setter$8(String value) {
        FHeader = value;
    }

public final String TElPEMProcessor$Passphrase$public$getter$11() {
        String result = "";
        result = FPassphrase;
        return result;
    }

public final void TElPEMProcessor$Passphrase$public$setter$12(String value) {
        FPassphrase = value;
    }

public final int TElPEMProcessor$EncryptionAlgorithm$public$getter$15() {
        int result = 0;
        result = FEncryptionAlgorithm;
        return result;
    }

public final void TElPEMProcessor$EncryptionAlgorithm$public$setter$16(int value) {
        FEncryptionAlgorithm = value;
    }

public final TSBSymmetricCryptoMode TElPEMProcessor$EncryptionMode$public$getter$19() {
        TSBSymmetricCryptoMode result = null;
        result = FEncryptionMode;
        return result;
    }

public final void TElPEMProcessor$EncryptionMode$public$setter$20(TSBSymmetricCryptoMode value) {
        FEncryptionMode = value;
    }

public final void setHeader(String Header) {
        FHeader = Header;
    }

public final String getHeader() {
        String result = "";
        result = FHeader;
        return result;
    }

public final void setPassphrase(String Passphrase) {
        FPassphrase = Passphrase;
    }

public final String getPassphrase() {
        String result = "";
        result = FPassphrase;
        return result;
    }

public final void setEncryptionAlgorithm(int EncryptionAlgorithm) {
        FEncryptionAlgorithm = EncryptionAlgorithm;
    }

public final int getEncryptionAlgorithm() {
        int result = 0;
        result = FEncryptionAlgorithm;
        return result;
    }

public final void setEncryptionMode(TSBSymmetricCryptoMode EncryptionMode) {
        FEncryptionMode = EncryptionMode;
    }

public final TSBSymmetricCryptoMode getEncryptionMode() {
        TSBSymmetricCryptoMode result = null;
        result = FEncryptionMode;
        return result;
    }

/**
 * Unlike the owner constructor, this one leaves FEncryptionAlgorithm at 0 and FEncryptionMode null
 * until a setter assigns them.
 */
public TElPEMProcessor() {
        super();
    }

static {
        // Runs the typed-constant helper once when the class loads; the helper's body is empty.
        fpc_init_typed_consts_helper();
    }

public static void fpc_init_typed_consts_helper() {
    }
}
