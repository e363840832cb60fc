/*
 * Holds a DNS Delegation Signer record: a key tag, an algorithm number, a digest type and a digest
 * of a public key. Read parses these from the raw record data the base class loads, and CalcRData
 * and SaveRData write them back in the same order. Validate rebuilds the byte form of a given
 * TElDNSPublicKeyRecord, hashes it with the algorithm that the digest type picks, and compares the
 * result with the stored digest. It returns a numeric status rather than throwing.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElDNSDelegationSignerRecord
    extends TElDNSResourceRecord
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Held as a signed byte, so every read and compare masks it with 0xff to get the unsigned
	 * value 0–255.
	 */
	protected byte FAlgorithm = 0;
	protected byte[] FDigest = new byte[0];
	protected byte FDigestType = 0;
	/**
	 * Masked with 0xffff wherever it is read, so a tag above 32767 still compares as its unsigned
	 * value.
	 */
	protected short FKeyTag = 0;

    /**
     * The size is the digest plus four fixed bytes: two for the key tag, one for the algorithm and
     * one for the digest type. A 32-byte SHA-256 digest gives 36, and a null or empty digest gives
     * 4.
     */
    protected @Override int CalcRData()
    {
    	int result = 0;
        int res = 0;
        res = (FDigest != null ? FDigest.length : 0) + 4;
        result = res;
        return result;
    }

    /**
     * Writes the bytes in the order that CalcRData counts them, so Buffer[0] must have CalcRData()
     * bytes free from Index[0]. Index[0] ends just past the digest.
     */
    protected @Override void SaveRData(byte[][] Buffer, int[] Index)
    {
        int l = 0;
        SBUtils.SwapUInt16((short)(FKeyTag & 0xffff), Buffer, Index);
        Buffer[0][Index[0]] = (byte)(FAlgorithm & 0xff);
        Index[0]++;
        Buffer[0][Index[0]] = (byte)(FDigestType & 0xff);
        Index[0]++;
        l = (FDigest != null ? FDigest.length : 0);
        // An empty or null digest writes nothing past the two single-byte fields.
        if (l > 0)
        {
            SBUtils.Move(FDigest, 0, Buffer[0], Index[0], l);
            Index[0] += l;
        }
    }

    public @Override void Assign(TElDNSResourceRecord Source)
    {
        // Base-class fields are always copied. The Delegation Signer fields are copied only when
        // Source is also a TElDNSDelegationSignerRecord.
        super.Assign(Source);
        if (Source instanceof TElDNSDelegationSignerRecord)
        {
            FAlgorithm = (byte)(((TElDNSDelegationSignerRecord)Source).FAlgorithm & 0xff);
            FDigest = SBUtils.CloneArray(((TElDNSDelegationSignerRecord)Source).FDigest);
            FDigestType = (byte)(((TElDNSDelegationSignerRecord)Source).FDigestType & 0xff);
            FKeyTag = (short)(((TElDNSDelegationSignerRecord)Source).FKeyTag & 0xffff);
        }
    }

    public @Override void Read(byte[] Buffer, short[] offset)
    {
        // The fields below are parsed from FData as super.Read leaves it, not straight from
        // Buffer.
        super.Read(Buffer, offset);
        if (((FData != null ? FData.length : 0) < 4))
            throw new EElDNSSECError(SBStrUtils.Format("Invalid Delegation Signer (DS) record data size: %d (expected at least 4 bytes)", new Object[]{ (FData != null ? FData.length : 0) }), 42812);
        // Bytes 0–1 hold the key tag, byte 2 the algorithm and byte 3 the digest type.
        FKeyTag = (short)(SBUtils.SwapUInt16(FData, 0) & 0xffff);
        FAlgorithm = FData[2];
        FDigestType = FData[3];
        // The digest takes everything after the fixed four bytes: 36 bytes of data give a 32-byte
        // digest. Exactly 4 bytes give an empty digest, and the copy below is skipped.
        FDigest = (byte[])system.fpc_setlength_dynarr_generic(FDigest, new byte[(FData != null ? FData.length : 0) - 4], false, true);
        if ((FDigest != null ? FDigest.length : 0) > 0)
            SBUtils.Move(FData, 4, FDigest, 0, (FDigest != null ? FDigest.length : 0));
    }

    /**
     * Returns 0 on a match and 42774 for a null key. It returns 42775 when the key tag or
     * algorithm differs, 42773 for an unsupported digest type and 42777 when the hash differs.
     */
    public final int Validate(TElDNSPublicKeyRecord Key)
    {
    	int result = 0;
    	byte[] KeyData = new byte[0];
        int DataPos = 0;
        byte[] KeyDigest = new byte[0];
        KeyDigest = SBUtils.EmptyArray();
        if (Key != null)
        {
            // This cheap check runs first, so a key with the wrong tag or algorithm is rejected
            // without being hashed.
            if ((Key.TElDNSPublicKeyRecord$KeyTag$public$getter$727() & 0xffff) != (FKeyTag & 0xffff)
                    || (Key.TElDNSPublicKeyRecord$Algorithm$public$getter$721() & 0xff) != (FAlgorithm & 0xff))
                result = 42775;
            else
            {
                // Sizes the name in its length-prefixed form. For "example.com" (11 characters)
                // this gives 12, and the extra byte makes 13, which is 7example3com plus a
                // terminating zero. An empty name stays at 1 byte.
                DataPos = 1 + ((Key.TElDNSResourceRecord$Name$public$getter$72() != null ? Key.TElDNSResourceRecord$Name$public$getter$72().length() : 0));
                if (DataPos > 1)
                    DataPos++;
                // Four more bytes hold the flags (2), protocol (1) and algorithm (1), and the
                // public key follows, so the array is filled exactly.
                KeyData = (byte[])system.fpc_setlength_dynarr_generic(KeyData, new byte[DataPos + 4 + (Key.TElDNSPublicKeyRecord$PublicKey$public$getter$733() != null ? Key.TElDNSPublicKeyRecord$PublicKey$public$getter$733().length : 0)], false, true);
                // Reused as the write position from the start of KeyData once the size is known.
                DataPos = 0;
                byte[][] keyDataRef = new byte[][]{ KeyData };
                int[] dataPosRef = new int[]{ DataPos };
                // The name is lowercased before writing, so names that differ only in case hash
                // the same.
                SBDNSSECUtils.WriteDomainName(SBStrUtils.LowerCase(Key.TElDNSResourceRecord$Name$public$getter$72()), keyDataRef, dataPosRef);
                SBUtils.SwapUInt16((short)(Key.TElDNSPublicKeyRecord$Flags$public$getter$724() & 0xffff), keyDataRef, dataPosRef);
                KeyData = keyDataRef[0];
                DataPos = dataPosRef[0];
                KeyData[DataPos] = (byte)(Key.TElDNSPublicKeyRecord$Protocol$public$getter$730() & 0xff);
                DataPos++;
                KeyData[DataPos] = (byte)(Key.TElDNSPublicKeyRecord$Algorithm$public$getter$721() & 0xff);
                DataPos++;
                SBUtils.Move(Key.TElDNSPublicKeyRecord$PublicKey$public$getter$733(), 0, KeyData, DataPos, (Key.TElDNSPublicKeyRecord$PublicKey$public$getter$733() != null ? Key.TElDNSPublicKeyRecord$PublicKey$public$getter$733().length : 0));
                // digest type 1 is SHA-1, 2 is SHA-256
                switch ((FDigestType & 0xff))
                {
                    case 1:
                        KeyDigest = SBUtils.DigestToByteArray160(SBSHA.HashSHA1(KeyData));
                        if (SBUtils.CompareMem(FDigest, KeyDigest))
                            result = 0;
                        else
                            result = 42777;
                        

                    break;
                    case 2:
                        KeyDigest = SBUtils.DigestToByteArray256(SBSHA2.HashSHA256(KeyData, 0, (KeyData != null ? KeyData.length : 0)));
                        if (SBUtils.CompareMem(FDigest, KeyDigest))
                            result = 0;
                        else
                            result = 42777;
                        

                    break;
                    default :
                        // Any digest type other than 1 or 2 ends here, and FDigest is never
                        // compared.
                        result = 42773;
                    

                }
            }
        }
        else
            result = 42774;
        KeyData = SBUtils.EmptyArray();
        KeyDigest = SBUtils.EmptyArray();
        return result;
    }

    public final byte TElDNSDelegationSignerRecord$Algorithm$public$getter$561()
    {
    	return (byte)(FAlgorithm & 0xff);
    }

    public final void TElDNSDelegationSignerRecord$Algorithm$public$setter$562(byte value)
    {
        FAlgorithm = (byte)(value & 0xff);
    }

    public final byte[] TElDNSDelegationSignerRecord$Digest$public$getter$565()
    {
    	byte[] result = new byte[0];
        result = FDigest;
        return result;
    }

    /**
     * The caller's array is stored without copying, so later changes to it also change this
     * record.
     */
    public final void TElDNSDelegationSignerRecord$Digest$public$setter$566(byte[] value)
    {
        FDigest = value;
    }

    public final byte TElDNSDelegationSignerRecord$DigestType$public$getter$569()
    {
    	return (byte)(FDigestType & 0xff);
    }

    public final void TElDNSDelegationSignerRecord$DigestType$public$setter$570(byte value)
    {
        FDigestType = (byte)(value & 0xff);
    }

    public final short TElDNSDelegationSignerRecord$KeyTag$public$getter$573()
    {
    	return (short)(FKeyTag & 0xffff);
    }

    public final void TElDNSDelegationSignerRecord$KeyTag$public$setter$574(short value)
    {
        FKeyTag = (short)(value & 0xffff);
    }

    public final byte GetAlgorithm()
    {
    	return (byte)(FAlgorithm & 0xff);
    }

    public final void SetAlgorithm(byte Value)
    {
        FAlgorithm = (byte)(Value & 0xff);
    }

    public final byte[] GetDigest()
    {
    	byte[] result = new byte[0];
        result = FDigest;
        return result;
    }

    /**
     * Stores the given array reference, just like the setter above. A null value is allowed and
     * counts as an empty digest in CalcRData and SaveRData.
     */
    public final void SetDigest(byte[] Value)
    {
        FDigest = Value;
    }

    public final byte GetDigestType()
    {
    	return (byte)(FDigestType & 0xff);
    }

    public final void SetDigestType(byte Value)
    {
        FDigestType = (byte)(Value & 0xff);
    }

    public final short GetKeyTag()
    {
    	return (short)(FKeyTag & 0xffff);
    }

    public final void SetKeyTag(short Value)
    {
        FKeyTag = (short)(Value & 0xffff);
    }

    public static TElDNSDelegationSignerRecord Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElDNSResourceRecord> type) {
		TElDNSDelegationSignerRecord result = new TElDNSDelegationSignerRecord();
		return result;
	}
	/**
	 * Looks up the static Create__fpcvirtualclassmethod__ method on the class given as type. It
	 * copies that binding into $pv with fpcDeepCopy and then invokes it. The result is cast, so
	 * type must produce a TElDNSDelegationSignerRecord.
	 */
	public static TElDNSDelegationSignerRecord Create(java.lang.Class<? extends TElDNSResourceRecord> type) {
		final class ClassMethodInvoker
			extends
				org.freepascal.rtl.FpcBaseProcVarType
		{

			public ClassMethodInvoker(Object inst, String methodName, Class<?>[] argTypes) {
				super(inst, methodName, argTypes);
			}

			public ClassMethodInvoker(org.freepascal.rtl.TMethod meth) {
				super(meth);
			}

			public ClassMethodInvoker() {
				super();
			}

			public TElDNSDelegationSignerRecord invoke()
			{
				Object[] _args = {};
				return (TElDNSDelegationSignerRecord)invokeObjectFunc(_args);
			}

		}

		ClassMethodInvoker $pv = new ClassMethodInvoker();
		new ClassMethodInvoker(type, "Create__fpcvirtualclassmethod__", new Class<?>[]{
			java.lang.Class.class
		}).fpcDeepCopy($pv);

		return $pv.invoke();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
