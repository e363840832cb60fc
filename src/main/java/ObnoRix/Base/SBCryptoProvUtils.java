/*
 * Static helpers for a crypto provider that turn typed parameter values into byte buffers and
 * back: 4-byte big-endian integers, one-byte booleans and 8-byte pointer-sized numbers. They also
 * find named values in a TElCPParameters list, write the whole list to an ASN.1 buffer and read it
 * back, and pull a key length and IV out of ASN.1 symmetric-cipher parameters. Lookups go through
 * CryptoProvGetParamValue, which returns an empty buffer when nothing is found, and the typed
 * readers then fall back to the caller's default. Each ASN.1 method creates its own tag tree and
 * frees it in a finally block. The only shared state is the lookup table filled once when the
 * class loads.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBCryptoProvUtils
{
    /**
     * Same 1/0 byte encoding that GetBufferFromBool writes and GetBoolFromBuffer accepts.
     */
    final static byte SB_BOOL_TRUE = 1;
    final static byte SB_BOOL_FALSE = 0;

    /**
     * Has 256 entries, so any unsigned byte value 0 to 255 is a valid index. It is filled once in
     * the static block below and afterwards only read, by GetRC2KeyLengthByIdentifier.
     */
    static byte [] RC2Identifiers2KeyLength = new byte[256];

    static 
    {
        // Entries above 0x7F need the (byte) cast because Java bytes are signed. They are stored
        // in two's complement and read back with & 0xFF, so 0xBE is still returned as 190.
        RC2Identifiers2KeyLength[0] = 0x5D;   RC2Identifiers2KeyLength[1] = (byte)0xBE;   RC2Identifiers2KeyLength[2] = (byte)0x9B;   RC2Identifiers2KeyLength[3] = (byte)0x8B;   RC2Identifiers2KeyLength[4] = 0x11;  RC2Identifiers2KeyLength[5] = (byte)0x99;
        RC2Identifiers2KeyLength[6] = 0x6E;   RC2Identifiers2KeyLength[7] = 0x4D;   RC2Identifiers2KeyLength[8] = 0x59;   RC2Identifiers2KeyLength[9] = (byte)0xF3;   RC2Identifiers2KeyLength[10] = (byte)0x85;  RC2Identifiers2KeyLength[11] = (byte)0xA6;
        RC2Identifiers2KeyLength[12] = 0x3F;  RC2Identifiers2KeyLength[13] = (byte)0xB7;  RC2Identifiers2KeyLength[14] = (byte)0x83;  RC2Identifiers2KeyLength[15] = (byte)0xC5;  RC2Identifiers2KeyLength[16] = (byte)0xE4;  RC2Identifiers2KeyLength[17] = 0x73;
        RC2Identifiers2KeyLength[18] = 0x6B;  RC2Identifiers2KeyLength[19] = 0x3A;  RC2Identifiers2KeyLength[20] = 0x68;  RC2Identifiers2KeyLength[21] = 0x5A;  RC2Identifiers2KeyLength[22] = (byte)0xC0;  RC2Identifiers2KeyLength[23] = 0x47;
        RC2Identifiers2KeyLength[24] = (byte)0xA0;  RC2Identifiers2KeyLength[25] = 0x64;  RC2Identifiers2KeyLength[26] = 0x34;  RC2Identifiers2KeyLength[27] = 0xC;   RC2Identifiers2KeyLength[28] = (byte)0xF1;  RC2Identifiers2KeyLength[29] = (byte)0xD0;
        RC2Identifiers2KeyLength[30] = 0x52;  RC2Identifiers2KeyLength[31] = (byte)0xA5;  RC2Identifiers2KeyLength[32] = (byte)0xB9;  RC2Identifiers2KeyLength[33] = 0x1E;  RC2Identifiers2KeyLength[34] = (byte)0x96;  RC2Identifiers2KeyLength[35] = 0x43;
        RC2Identifiers2KeyLength[36] = 0x41;  RC2Identifiers2KeyLength[37] = (byte)0xD8;  RC2Identifiers2KeyLength[38] = (byte)0xD4;  RC2Identifiers2KeyLength[39] = 0x2C;  RC2Identifiers2KeyLength[40] = (byte)0xDB;  RC2Identifiers2KeyLength[41] = (byte)0xF8;
        RC2Identifiers2KeyLength[42] = 0x7;   RC2Identifiers2KeyLength[43] = 0x77;  RC2Identifiers2KeyLength[44] = 0x2A;  RC2Identifiers2KeyLength[45] = (byte)0xCA;  RC2Identifiers2KeyLength[46] = (byte)0xEB;  RC2Identifiers2KeyLength[47] = (byte)0xEF;
        RC2Identifiers2KeyLength[48] = 0x10;  RC2Identifiers2KeyLength[49] = 0x1C;  RC2Identifiers2KeyLength[50] = 0x16;  RC2Identifiers2KeyLength[51] = 0xD;   RC2Identifiers2KeyLength[52] = 0x38;  RC2Identifiers2KeyLength[53] = 0x72;
        RC2Identifiers2KeyLength[54] = 0x2F;  RC2Identifiers2KeyLength[55] = (byte)0x89;  RC2Identifiers2KeyLength[56] = (byte)0xC1;  RC2Identifiers2KeyLength[57] = (byte)0xF9;  RC2Identifiers2KeyLength[58] = (byte)0x80;  RC2Identifiers2KeyLength[59] = (byte)0xC4;
        RC2Identifiers2KeyLength[60] = 0x6D;  RC2Identifiers2KeyLength[61] = (byte)0xAE;  RC2Identifiers2KeyLength[62] = 0x30;  RC2Identifiers2KeyLength[63] = 0x3D;  RC2Identifiers2KeyLength[64] = (byte)0xCE;  RC2Identifiers2KeyLength[65] = 0x20;
        RC2Identifiers2KeyLength[66] = 0x63;  RC2Identifiers2KeyLength[67] = (byte)0xFE;  RC2Identifiers2KeyLength[68] = (byte)0xE6;  RC2Identifiers2KeyLength[69] = 0x1A;  RC2Identifiers2KeyLength[70] = (byte)0xC7;  RC2Identifiers2KeyLength[71] = (byte)0xB8;
        RC2Identifiers2KeyLength[72] = 0x50;  RC2Identifiers2KeyLength[73] = (byte)0xE8;  RC2Identifiers2KeyLength[74] = 0x24;  RC2Identifiers2KeyLength[75] = 0x17;  RC2Identifiers2KeyLength[76] = (byte)0xFC;  RC2Identifiers2KeyLength[77] = 0x25;
        RC2Identifiers2KeyLength[78] = 0x6F;  RC2Identifiers2KeyLength[79] = (byte)0xBB;  RC2Identifiers2KeyLength[80] = 0x6A;  RC2Identifiers2KeyLength[81] = (byte)0xA3;  RC2Identifiers2KeyLength[82] = 0x44;  RC2Identifiers2KeyLength[83] = 0x53;
        RC2Identifiers2KeyLength[84] = (byte)0xD9;  RC2Identifiers2KeyLength[85] = (byte)0xA2;  RC2Identifiers2KeyLength[86] = 0x1;   RC2Identifiers2KeyLength[87] = (byte)0xAB;  RC2Identifiers2KeyLength[88] = (byte)0xBC;  RC2Identifiers2KeyLength[89] = (byte)0xB6;
        RC2Identifiers2KeyLength[90] = 0x1F;  RC2Identifiers2KeyLength[91] = (byte)0x98;  RC2Identifiers2KeyLength[92] = (byte)0xEE;  RC2Identifiers2KeyLength[93] = (byte)0x9A;  RC2Identifiers2KeyLength[94] = (byte)0xA7;  RC2Identifiers2KeyLength[95] = 0x2D;
        RC2Identifiers2KeyLength[96] = 0x4F;  RC2Identifiers2KeyLength[97] = (byte)0x9E;  RC2Identifiers2KeyLength[98] = (byte)0x8E;  RC2Identifiers2KeyLength[99] = (byte)0xAC;  RC2Identifiers2KeyLength[100] = (byte)0xE0; RC2Identifiers2KeyLength[101] = (byte)0xC6;
        RC2Identifiers2KeyLength[102] = 0x49; RC2Identifiers2KeyLength[103] = 0x46; RC2Identifiers2KeyLength[104] = 0x29; RC2Identifiers2KeyLength[105] = (byte)0xF4; RC2Identifiers2KeyLength[106] = (byte)0x94; RC2Identifiers2KeyLength[107] = (byte)0x8A;
        RC2Identifiers2KeyLength[108] = (byte)0xAF; RC2Identifiers2KeyLength[109] = (byte)0xE1; RC2Identifiers2KeyLength[110] = 0x5B; RC2Identifiers2KeyLength[111] = (byte)0xC3; RC2Identifiers2KeyLength[112] = (byte)0xB3; RC2Identifiers2KeyLength[113] = 0x7B;
        RC2Identifiers2KeyLength[114] = 0x57; RC2Identifiers2KeyLength[115] = (byte)0xD1; RC2Identifiers2KeyLength[116] = 0x7C; RC2Identifiers2KeyLength[117] = (byte)0x9C; RC2Identifiers2KeyLength[118] = (byte)0xED; RC2Identifiers2KeyLength[119] = (byte)0x87;
        RC2Identifiers2KeyLength[120] = 0x40; RC2Identifiers2KeyLength[121] = (byte)0x8C; RC2Identifiers2KeyLength[122] = (byte)0xE2; RC2Identifiers2KeyLength[123] = (byte)0xCB; RC2Identifiers2KeyLength[124] = (byte)0x93; RC2Identifiers2KeyLength[125] = 0x14;
        RC2Identifiers2KeyLength[126] = (byte)0xC9; RC2Identifiers2KeyLength[127] = 0x61; RC2Identifiers2KeyLength[128] = 0x2E; RC2Identifiers2KeyLength[129] = (byte)0xE5; RC2Identifiers2KeyLength[130] = (byte)0xCC; RC2Identifiers2KeyLength[131] = (byte)0xF6;
        RC2Identifiers2KeyLength[132] = 0x5E; RC2Identifiers2KeyLength[133] = (byte)0xA8; RC2Identifiers2KeyLength[134] = 0x5C; RC2Identifiers2KeyLength[135] = (byte)0xD6; RC2Identifiers2KeyLength[136] = 0x75; RC2Identifiers2KeyLength[137] = (byte)0x8D;
        RC2Identifiers2KeyLength[138] = 0x62; RC2Identifiers2KeyLength[139] = (byte)0x95; RC2Identifiers2KeyLength[140] = 0x58; RC2Identifiers2KeyLength[141] = 0x69; RC2Identifiers2KeyLength[142] = 0x76; RC2Identifiers2KeyLength[143] = (byte)0xA1;
        RC2Identifiers2KeyLength[144] = 0x4A; RC2Identifiers2KeyLength[145] = (byte)0xB5; RC2Identifiers2KeyLength[146] = 0x55; RC2Identifiers2KeyLength[147] = 0x9;  RC2Identifiers2KeyLength[148] = 0x78; RC2Identifiers2KeyLength[149] = 0x33;
        RC2Identifiers2KeyLength[150] = (byte)0x82; RC2Identifiers2KeyLength[151] = (byte)0xD7; RC2Identifiers2KeyLength[152] = (byte)0xDD; RC2Identifiers2KeyLength[153] = 0x79; RC2Identifiers2KeyLength[154] = (byte)0xF5; RC2Identifiers2KeyLength[155] = 0x1B;
        RC2Identifiers2KeyLength[156] = 0xB;  RC2Identifiers2KeyLength[157] = (byte)0xDE; RC2Identifiers2KeyLength[158] = 0x26; RC2Identifiers2KeyLength[159] = 0x21; RC2Identifiers2KeyLength[160] = 0x28; RC2Identifiers2KeyLength[161] = 0x74;
        RC2Identifiers2KeyLength[162] = 0x4;  RC2Identifiers2KeyLength[163] = (byte)0x97; RC2Identifiers2KeyLength[164] = 0x56; RC2Identifiers2KeyLength[165] = (byte)0xDF; RC2Identifiers2KeyLength[166] = 0x3C; RC2Identifiers2KeyLength[167] = (byte)0xF0;
        RC2Identifiers2KeyLength[168] = 0x37; RC2Identifiers2KeyLength[169] = 0x39; RC2Identifiers2KeyLength[170] = (byte)0xDC; RC2Identifiers2KeyLength[171] = (byte)0xFF; RC2Identifiers2KeyLength[172] = 0x6;  RC2Identifiers2KeyLength[173] = (byte)0xA4;
        RC2Identifiers2KeyLength[174] = (byte)0xEA; RC2Identifiers2KeyLength[175] = 0x42; RC2Identifiers2KeyLength[176] = 0x8;  RC2Identifiers2KeyLength[177] = (byte)0xDA; RC2Identifiers2KeyLength[178] = (byte)0xB4; RC2Identifiers2KeyLength[179] = 0x71;
        RC2Identifiers2KeyLength[180] = (byte)0xB0; RC2Identifiers2KeyLength[181] = (byte)0xCF; RC2Identifiers2KeyLength[182] = 0x12; RC2Identifiers2KeyLength[183] = 0x7A; RC2Identifiers2KeyLength[184] = 0x4E; RC2Identifiers2KeyLength[185] = (byte)0xFA;
        RC2Identifiers2KeyLength[186] = 0x6C; RC2Identifiers2KeyLength[187] = 0x1D; RC2Identifiers2KeyLength[188] = (byte)0x84; RC2Identifiers2KeyLength[189] = 0x0;  RC2Identifiers2KeyLength[190] = (byte)0xC8; RC2Identifiers2KeyLength[191] = 0x7F;
        RC2Identifiers2KeyLength[192] = (byte)0x91; RC2Identifiers2KeyLength[193] = 0x45; RC2Identifiers2KeyLength[194] = (byte)0xAA; RC2Identifiers2KeyLength[195] = 0x2B; RC2Identifiers2KeyLength[196] = (byte)0xC2; RC2Identifiers2KeyLength[197] = (byte)0xB1;
        RC2Identifiers2KeyLength[198] = (byte)0x8F; RC2Identifiers2KeyLength[199] = (byte)0xD5; RC2Identifiers2KeyLength[200] = (byte)0xBA; RC2Identifiers2KeyLength[201] = (byte)0xF2; RC2Identifiers2KeyLength[202] = (byte)0xAD; RC2Identifiers2KeyLength[203] = 0x19;
        RC2Identifiers2KeyLength[204] = (byte)0xB2; RC2Identifiers2KeyLength[205] = 0x67; RC2Identifiers2KeyLength[206] = 0x36; RC2Identifiers2KeyLength[207] = (byte)0xF7; RC2Identifiers2KeyLength[208] = 0xF;  RC2Identifiers2KeyLength[209] = 0xA;
        RC2Identifiers2KeyLength[210] = (byte)0x92; RC2Identifiers2KeyLength[211] = 0x7D; RC2Identifiers2KeyLength[212] = (byte)0xE3; RC2Identifiers2KeyLength[213] = (byte)0x9D; RC2Identifiers2KeyLength[214] = (byte)0xE9; RC2Identifiers2KeyLength[215] = (byte)0x90;
        RC2Identifiers2KeyLength[216] = 0x3E; RC2Identifiers2KeyLength[217] = 0x23; RC2Identifiers2KeyLength[218] = 0x27; RC2Identifiers2KeyLength[219] = 0x66; RC2Identifiers2KeyLength[220] = 0x13; RC2Identifiers2KeyLength[221] = (byte)0xEC;
        RC2Identifiers2KeyLength[222] = (byte)0x81; RC2Identifiers2KeyLength[223] = 0x15; RC2Identifiers2KeyLength[224] = (byte)0xBD; RC2Identifiers2KeyLength[225] = 0x22; RC2Identifiers2KeyLength[226] = (byte)0xBF; RC2Identifiers2KeyLength[227] = (byte)0x9F;
        RC2Identifiers2KeyLength[228] = 0x7E; RC2Identifiers2KeyLength[229] = (byte)0xA9; RC2Identifiers2KeyLength[230] = 0x51; RC2Identifiers2KeyLength[231] = 0x4B; RC2Identifiers2KeyLength[232] = 0x4C; RC2Identifiers2KeyLength[233] = (byte)0xFB;
        RC2Identifiers2KeyLength[234] = 0x2;  RC2Identifiers2KeyLength[235] = (byte)0xD3; RC2Identifiers2KeyLength[236] = 0x70; RC2Identifiers2KeyLength[237] = (byte)0x86; RC2Identifiers2KeyLength[238] = 0x31; RC2Identifiers2KeyLength[239] = (byte)0xE7;
        RC2Identifiers2KeyLength[240] = 0x3B; RC2Identifiers2KeyLength[241] = 0x5;  RC2Identifiers2KeyLength[242] = 0x3;  RC2Identifiers2KeyLength[243] = 0x54; RC2Identifiers2KeyLength[244] = 0x60; RC2Identifiers2KeyLength[245] = 0x48;
        RC2Identifiers2KeyLength[246] = 0x65; RC2Identifiers2KeyLength[247] = 0x18; RC2Identifiers2KeyLength[248] = (byte)0xD2; RC2Identifiers2KeyLength[249] = (byte)0xCD; RC2Identifiers2KeyLength[250] = 0x5F; RC2Identifiers2KeyLength[251] = 0x32;
        RC2Identifiers2KeyLength[252] = (byte)0x88; RC2Identifiers2KeyLength[253] = 0xE; RC2Identifiers2KeyLength[254] = 0x35; RC2Identifiers2KeyLength[255] = (byte)0xFD;
    }


    /**
     * Reads a named parameter as a boolean. A missing, null or empty value gives Default.
     * Otherwise only the first byte is checked: 1 gives true, and any other first byte gives
     * false, whatever the length. This is looser than GetBoolFromBuffer, which requires exactly
     * one byte.
     */
    public static final boolean CryptoProvGetBoolParam(TElCPParameters Params, final byte[] Name, boolean Default)
    {
    	boolean result = false;
        
        byte[] S = new byte[0];
		try //finally
		{
			// Returns an empty buffer both when Params is null and when no entry matches Name, so
			// the length test below covers both cases.
			S = CryptoProvGetParamValue(Params, Name);
			if ((S != null ? S.length : 0) <= 0)
				result = Default;
			else if ((S[0] & 0xFF) != 1)
				result = false;
			else
				result = true;
		}
		finally
		{
			S = new byte[0];
		}
        return result;
    }

    /**
     * Decodes exactly four bytes as a big-endian int. A null value, or any length other than 4
     * (for example 3 or 5), returns Default rather than a partial value.
     */
    public static final int GetIntegerPropFromBuffer(final byte[] Value, int Default)
    {
    	int result = 0;
        
        if ((Value != null ? Value.length : 0) != 4)
        {
            result = Default;
            return result;
        }
        
        // Each byte is masked with & 0xFF before shifting so that sign extension cannot set high
        // bits. For example {0x00,0x00,0x01,0x02} gives 258, and {0xFF,0xFF,0xFF,0xFF} gives -1.
        result = (Value[0] & 0xFF) << 24 | (Value[1] & 0xFF) << 16 | (Value[2] & 0xFF) << 8 | (Value[3] & 0xFF);

        
        return result;
    }

    /**
     * Inverse of GetIntegerPropFromBuffer: it always returns four bytes, most significant first,
     * so 258 becomes {0,0,1,2}.
     */
    public static final byte[] GetBufferFromInteger(int Value)
    {
    	byte[] result = new byte[0];
        
      result = new byte[4];
      // The unsigned shift >>> keeps negative inputs exact: -1 gives 0xFF in every byte, and that
      // decodes back to -1.
      result[0] = (byte)((Value >>> 24) & 0xFF);
      result[1] = (byte)(((Value >>> 16) & 0xFF) & 0xFF);
      result[2] = (byte)(((Value >>> 8) & 0xFF) & 0xFF);
      result[3] = (byte)((Value & 0xFF) & 0xFF);        
        return result;
    }

    /**
     * Strict boolean decode. The buffer must be exactly one byte, and that byte must be 0 or 1. A
     * null value, a wrong length or any other byte value such as 2 all return Default.
     */
    public static final boolean GetBoolFromBuffer(final byte[] Value, boolean Default)
    {
    	boolean result = false;
        
        if ((Value != null ? Value.length : 0) != 1)
        {
            result = Default;
            return result;
        }
        
        if ((Value[0] & 0xFF) == 1)
            result = true;
        else if ((Value[0] & 0xFF) == 0)
            result = false;
        else
            result = Default;
        
        return result;
    }

    /**
     * Always returns a single byte, 1 for true and 0 for false, which GetBoolFromBuffer reads back
     * unchanged.
     */
    public static final byte[] GetBufferFromBool(boolean Value)
    {
    	byte[] result = new byte[0];
        
        if (!Value)
            result = SBUtils.GetByteArrayFromByte((byte)0);
        else
            result = SBUtils.GetByteArrayFromByte((byte)1);

        return result;
    }

    /**
     * Decodes a buffer of any length as a big-endian unsigned number, with the last byte least
     * significant. A null or empty buffer gives 0, and {0x01,0x00} gives 256.
     */
    public static final long/*TSBPointer*/ GetPointerFromBuffer(final byte[] Value)
    {
    	long result = 0;
        
        result = 0;
        int i = 0;
        // Walks from the last byte to the first while i counts up, so the byte at pos is shifted
        // by 8 times its distance from the end.
        for (int pos = ((Value != null ? Value.length : 0) - 1); pos >= 0; pos--)
        {
            // The cast to long happens before the shift so that bytes beyond the fourth are not
            // lost to int overflow.
            result |= ((long)(Value[pos] & 0xFF)) << (8 * i);
            i++;
        }
        return result;
    }

    /**
     * Encodes Value big-endian with leading zero bytes stripped, then pads the front with zeros to
     * at least eight bytes. Worked example, 256: the loop prepends 0x00 and Value becomes 1, then
     * prepends 0x01 and Value becomes 0. That gives {1,0}, which is padded to {0,0,0,0,0,0,1,0}.
     * GetPointerFromBuffer turns this back into 256.
     */
    public static final byte[] GetBufferFromPointer(long/*TSBPointer*/ Value)
    {
    	byte[] result = new byte[0];
        
        result = SBUtils.EmptyBuffer();
        // Each pass prepends the lowest byte, so the most significant byte ends up first. Because
        // the test is Value > 0, a value of zero or below skips this loop and the result is zero
        // padding only.
        while (Value > 0)
        {
            TBufferTypeConst joined = new TBufferTypeConst();
            TBufferTypeConst prefix = new TBufferTypeConst();
            TBufferTypeConst.assign((byte)(Value & 0xFF)).fpcDeepCopy(prefix);
            TBufferTypeConst.plus(prefix, result).fpcDeepCopy(joined);
            result = TBufferTypeConst.assign(joined);
            Value >>>= 8;
        }
        
        // Padding is added at the front so that the big-endian number does not change. A result
        // that already has eight bytes is left as it is.
        while ((result != null ? result.length : 0) < (8))
        {
            TBufferTypeConst joined = new TBufferTypeConst();
            TBufferTypeConst prefix = new TBufferTypeConst();
            TBufferTypeConst.assign((char)0).fpcDeepCopy(prefix);
            TBufferTypeConst.plus(prefix, result).fpcDeepCopy(joined);
            result = TBufferTypeConst.assign(joined);
        }

        
        return result;
    }

    /**
     * KeyLen and IV are one-element arrays used as output slots. The method returns false when the
     * algorithm value is 28673, when AlgParams does not parse as ASN.1, or when the 28676
     * structure is not one of the two accepted shapes. IV is only written on the paths that find
     * one.
     */
    public static final boolean ExtractSymmetricCipherParams(final byte[] AlgOID, final byte[] AlgParams, int[] KeyLen, byte[][] IV)
    {
    	boolean result = false;
      
        int Alg;
        TElASN1ConstrainedTag Tag;

        Alg = SBConstants.GetAlgorithmByOID(AlgOID, false);       
        // KeyLen is cleared before any early return, so callers read 0 on every failing path. The
        // one exception is the case noted at GetRC2KeyLengthByIdentifier below.
        KeyLen[0] = 0;

        if (Alg == 28673)
        {
            return result;
        }


        Tag = new TElASN1ConstrainedTag();
        try
        {
            // A null AlgParams is passed with length 0, so the null case is handled by the parser
            // rather than by this method.
            if (!Tag.LoadFromBuffer(AlgParams, 0, (AlgParams != null ? AlgParams.length : 0)))
            {
                return result;
            }

            // RC2: either a bare IV or a (version, IV) sequence
            if ((Alg == 28676) && (Tag.SBASN1Tree$$157GetCount$public() > 0))
            {
                // First accepted shape: a primitive OCTET STRING of exactly 8 bytes. Any other
                // length leaves result false.
                if (!Tag.GetField(0).SBASN1Tree$$32GetConstrained$public())
                {
                    if ((Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == SBASN1Tree.SB_ASN1_OCTETSTRING)
                    {
                        byte[] content = ((TElASN1SimpleTag)(Tag.GetField(0))).SBASN1Tree$$101GetContent$public();
                        if ((content != null ? content.length : 0) == 8)
                        {
                            // No version field exists in this shape, so KeyLen is fixed at 32.
                            KeyLen[0] = 0x20;
                            IV[0] = new byte[8];
                            SBUtils.Move(((TElASN1SimpleTag)(Tag.GetField(0))).SBASN1Tree$$101GetContent$public(), 0, IV[0], 0, 8);
                            result = true;
                        }
                    }
                }
                else
                {
                    // Second accepted shape: a SEQUENCE of exactly two primitive fields, an
                    // INTEGER followed by an OCTET STRING of 8 bytes. A sequence with a different
                    // count, or with a constructed child, leaves result false.
                    if (((Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == SBASN1Tree.SB_ASN1_SEQUENCE) && (((TElASN1ConstrainedTag)(Tag.GetField(0))).SBASN1Tree$$157GetCount$public() == 2) && !((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(0).SBASN1Tree$$32GetConstrained$public() && !((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(1).SBASN1Tree$$32GetConstrained$public())
                    {
                        if ((((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == SBASN1Tree.SB_ASN1_INTEGER)
                        {
                            // KeyLen is set as soon as the INTEGER is found. If the following
                            // OCTET STRING is missing or is not 8 bytes, the method returns false
                            // with KeyLen already nonzero.
                            KeyLen[0] = GetRC2KeyLengthByIdentifier(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(0))).SBASN1Tree$$101GetContent$public());
                            if ((((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == SBASN1Tree.SB_ASN1_OCTETSTRING)
                            {
                                byte[] content = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(1))).SBASN1Tree$$101GetContent$public();
                                if ((content != null ? content.length : 0) == 8)
                                {
                                    IV[0] = new byte[8];
                                    SBUtils.Move(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.GetField(0))).GetField(1))).SBASN1Tree$$101GetContent$public(), 0, IV[0], 0, 8);
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                //All other algorithms.
                if ((Tag.SBASN1Tree$$157GetCount$public() > 0) && Tag.GetField(0).CheckType((byte)SBASN1Tree.SB_ASN1_OCTETSTRING, false))
                {
                    // Any other algorithm, and also 28676 when the tag has no fields, reaches this
                    // branch. Here IV is set only when the first field is an OCTET STRING, and the
                    // method succeeds either way.
                    IV[0] = ((TElASN1SimpleTag)(Tag.GetField(0))).SBASN1Tree$$101GetContent$public();			   
                }

                result = true;
            }
        }
        finally
        {
            // The finally block also runs on the early returns above, so the tag tree is released
            // on every path. The wrapper array lets FreeAndNil replace the reference, and the
            // value is read back from os[0].
            Object[] os = new Object[] { Tag };
            SBUtils.FreeAndNil(os);
            Tag = (TElASN1ConstrainedTag)os[0];
        }

        return result;        
    }

    /**
     * A null Params gives an empty array. Otherwise the parameters are written into a fresh tag
     * tree, and that tree is then written out to bytes.
     */
    public static final byte[] SerializeParams(TElCPParameters Params)
    {
    	byte[] result = new byte[0];
        
        if (Params == null)
        {
            result = SBUtils.EmptyArray();
            return result;
        }
        
        TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
        try
        {
        	Params.SaveToTag(Tag);
        	int Size = 0;
        	byte[][] buf = new byte[1][];
        	buf[0] = result;
        	int[] sizeout = new int[] {Size};
        	// First pass: called with the still-empty buffer to obtain the encoded size through
        	// sizeout.
        	Tag.SaveToBuffer(buf, sizeout);
        	result = buf[0];
        	Size = sizeout[0];
        

            // Resizes the buffer to the reported Size so that the second SaveToBuffer call has
            // room to write the full encoding.
            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
            buf = new byte[1][];
            sizeout = new int[] {Size};
            buf[0] = result;
            Tag.SaveToBuffer(buf, sizeout);
            result = buf[0];
            Size = sizeout[0];
            // Trims the buffer to the size reported by the second pass, so the result is exactly
            // the encoded bytes.
            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
        } 
        finally
        {
        	Object[] os = new Object[] { Tag };
        	SBUtils.FreeAndNil(os);
        	Tag = (TElASN1ConstrainedTag)os[0];
        }
        
        return result;
    }

    /**
     * Reverses SerializeParams and returns null instead of throwing. Null is returned for an empty
     * buffer, a Size of 0, ASN.1 that does not parse, a tree whose first field is missing or
     * primitive, and a load that fails or throws.
     */
    public static final TElCPParameters UnserializeParams(final byte[] Buffer, int StartIndex, int Size)
    {
    	TElCPParameters result = null;
        
      if (((Buffer != null ? Buffer.length : 0) == 0) || (Size == 0))
          return result;

      TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
      try
      {
        // Only the first field is used, and it must be a constructed tag because it is cast to
        // TElASN1ConstrainedTag below.
        if (!Tag.LoadFromBuffer(Buffer, StartIndex, Size) || (Tag.SBASN1Tree$$157GetCount$public() <= 0) || !Tag.GetField(0).SBASN1Tree$$32GetConstrained$public())
        {
            return result;
        }

        try 
        {
        	result = new TElCPParameters();
            // When LoadFromTag reports failure, the partly filled object is released so that the
            // caller never receives a half-loaded instance.
            if (!result.LoadFromTag((TElASN1ConstrainedTag)(Tag.GetField(0)), false))
            {
            	Object[] os = new Object[] { result };
            	SBUtils.FreeAndNil(os);
            	result = (TElCPParameters)os[0];
            }
        } catch (Throwable e)
        {
        	// Any Throwable raised during loading is swallowed here, and the method returns
        	// whatever FreeAndNil left in os[0] instead of propagating the error.
        	Object[] os = new Object[] { result };
        	SBUtils.FreeAndNil(os);
        	result = (TElCPParameters)os[0];
        }
      }
      finally
      {
      	// Runs after both the early return and the catch path, so the tag tree is freed whether or
      	// not parameters were produced.
      	Object[] os = new Object[] { Tag };
      	SBUtils.FreeAndNil(os);
      	Tag = (TElASN1ConstrainedTag)os[0];
      }
      
      return result;        
    }

    /**
     * Returns true for operation codes 1 to 6, 8 and 9. Code 7, 0 and every other value return
     * false.
     */
    public static final boolean IsKeyDrivenOperation(int OpType)
    {
    	boolean result = false;
        
        switch (OpType)
        {
        	case 1:
        	case 2:
        	case 3:
        	case 4:
        	case 5:
        	case 6:
        	case 8:
        	case 9:
        	{
        		result = true;
        		break;
        	}
        	default:
        		result = false;
        		break;
        }        
        return result;
    }

    /**
     * Returns true for codes 2, 3, 4 and 9, each of which IsKeyDrivenOperation also accepts. A
     * code passing this test is therefore always key-driven as well.
     */
    public static final boolean IsSecretKeyOperation(int OpType)
    {
    	boolean result = false;
        
        switch (OpType)
        {
        	case 2:
        	case 3:
        	case 4:
        	case 9:
        	{
        		result = true;
        		break;
        	}
        	default:
        		result = false;
        		break;
        }
        return result;
    }

    public static final boolean IsAlgorithmIndependentOperation(int OpType)
    {
        // Codes 0, 10 and 12. None of these is accepted by IsKeyDrivenOperation, so the two sets
        // never overlap.
        return (OpType == 0 || OpType == 10 || OpType == 12);
    }

    //internal implementations

    final static byte[] CryptoProvGetParamValue(TElCPParameters Params, final byte[] Name)
    {
    	byte[] result = new byte[0];
        
        // A null Params gives an empty buffer, the same result as a missing name, so callers
        // cannot tell the two cases apart.
        result = SBUtils.EmptyBuffer();
        if (Params == null)
        {
            return result;
        }
        
        // A linear scan in index order. If Name appears more than once, the value at the lowest
        // index wins.
        int lastIndex = (Params.GetCount() - 1);
        for (int I = 0; I <= lastIndex; I++)
        {
        	byte[] OID = Params.GetOIDs(I);
            boolean b = SBUtils.CompareContent(OID, Name);
            // Entries are matched by the byte content of the OID, not by reference, so an equal
            // copy of the name also matches.
            if (b)
            {
                result = Params.GetValues(I);
                return result;
            }
        }

        
        return result;
    }


    /**
     * Maps the content bytes of an ASN.1 INTEGER to an entry of RC2Identifiers2KeyLength. When
     * there is more than one byte, only the last, lowest-order byte is used as the index, so
     * {0x01,0x00} reads index 0. A single byte is used directly. Null or empty content reads index
     * 0.
     */
    static final int GetRC2KeyLengthByIdentifier(final byte[] Id)
    {
    	int result = 0;
        
        if ((Id != null ? Id.length : 0) > 1)
            result = RC2Identifiers2KeyLength[Id[Id.length - 1] & 0xFF] & 0xFF;
        else if ((Id != null ? Id.length : 0) == 1)
            result = RC2Identifiers2KeyLength[Id[0] & 0xFF] & 0xFF;
        else
            result = RC2Identifiers2KeyLength[0] & 0xFF;
        // The & 0xFF applied to the table entry above keeps the returned value in the range 0 to
        // 255.
        return result;
    }

}
