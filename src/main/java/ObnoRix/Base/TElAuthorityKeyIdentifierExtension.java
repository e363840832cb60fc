/*
 * Holds the fields of the certificate authority key identifier extension and converts them to and
 * from DER. SetValue reads a single SEQUENCE whose optional elements come in order: key
 * identifier, issuer names [1], serial [2]. The key identifier is accepted either as a primitive
 * [0] or as a constructed [0] that wraps an OCTET STRING. GetValue returns FValue as is when it
 * holds bytes; otherwise it builds the SEQUENCE from the fields, writing each element only when it
 * has content. There is no issuer flag here, so [1] is written only when at least one name is
 * held.
 */
package ObnoRix.Base;

public class TElAuthorityKeyIdentifierExtension extends TElCustomExtension
{
	protected byte[] FKeyIdentifier;
	protected TElGeneralNames FAuthorityCertIssuer;
	protected byte[] FAuthorityCertSerial;

	public TElAuthorityKeyIdentifierExtension()
	{
		super();
		FAuthorityCertIssuer = new TElGeneralNames();
	}

	@Override
	public void Destroy()
	{
		FAuthorityCertIssuer.Free();
		super.Destroy();
	}

	@Override
	protected void Clear()
	{
		FKeyIdentifier = new byte[0];
		FAuthorityCertSerial = new byte[0];
		// Clear replaces the names object with a new, empty one rather than emptying the existing
		// one.
		FAuthorityCertIssuer = new TElGeneralNames();
	}

	@Override
	public byte[] GetOID()
	{
		byte[] result;
		result = new byte[0];
		// The OID is constant; SetOID below ignores any value passed to it.
		result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER);
		return result;
	}

	@Override
	public void SetOID(byte[]Value)
	{

	}

	@Override
	public void SetValue(byte[]Value)
	{
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag SeqTag;
		int CurrTagIndex;

		super.SetValue(Value);
		Tag = new TElASN1ConstrainedTag();
		try 
		{
			if (!Tag.LoadFromBuffer(Value))
			{
				// Parsing raises unless the buffer holds exactly one constructed SEQUENCE at the
				// top level.
				RaiseInvalidExtensionError();
			}
			else
				if (Tag.SBASN1Tree$$157GetCount$public() !=1||!Tag.GetField(0).CheckType((byte)(0x20|0x10),true))
			{
					RaiseInvalidExtensionError();
			}
			else
			{
				SeqTag = (TElASN1ConstrainedTag)Tag.GetField(0);
				CurrTagIndex = 0;
				if (SeqTag.SBASN1Tree$$157GetCount$public()>CurrTagIndex&&SeqTag.GetField(CurrTagIndex).CheckType((byte)0x80,false))
				{
					FKeyIdentifier = ((TElASN1SimpleTag)SeqTag.GetField(CurrTagIndex)).SBASN1Tree$$101GetContent$public();
					CurrTagIndex++;
				}
				else
					// key identifier wrapped in a constructed [0] holding an OCTET STRING
					if (SeqTag.SBASN1Tree$$157GetCount$public()>CurrTagIndex&&SeqTag.GetField(CurrTagIndex).CheckType((byte)0xA0,true))
					{
						// A constructed [0] with no children, or whose first child is not an OCTET
						// STRING, is still stepped over, but the identifier keeps its earlier
						// value.
						if (((TElASN1ConstrainedTag)SeqTag.GetField(CurrTagIndex)).SBASN1Tree$$157GetCount$public()>0&&((TElASN1ConstrainedTag)SeqTag.GetField(CurrTagIndex)).GetField(0).CheckType((byte)0x04,false))
						{
							FKeyIdentifier = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)SeqTag.GetField(CurrTagIndex)).GetField(0)).SBASN1Tree$$101GetContent$public();
						}
						CurrTagIndex++;
					}
				// Because the index moves only past matched elements, a SEQUENCE holding just [1]
				// and [2] reads them from positions 0 and 1.
				if (SeqTag.SBASN1Tree$$157GetCount$public()>CurrTagIndex&&SeqTag.GetField(CurrTagIndex).CheckType((byte)0xA1,true))
				{
						FAuthorityCertIssuer.LoadFromTag((TElASN1ConstrainedTag)SeqTag.GetField(CurrTagIndex),true);
					CurrTagIndex++;
				}
				if (SeqTag.SBASN1Tree$$157GetCount$public()>CurrTagIndex&&SeqTag.GetField(CurrTagIndex).CheckType((byte)0x82,false))
				{
					// Only the serial is stored through CloneBuffer; the key identifier is stored
					// as GetContent returns it.
					FAuthorityCertSerial = SBUtils.CloneBuffer(((TElASN1SimpleTag)SeqTag.GetField(CurrTagIndex)).SBASN1Tree$$101GetContent$public());
				}
			}
		}
		finally
		{
			// The parsed tree is released whether parsing succeeded or raised.
			SBUtils.FreeAndNil(new Object[]{Tag});
		}
	}

	@Override
	public byte[] GetValue()
	{
		byte[] result;
		ArrayList Lst;
		byte[] Tmp;
		TElASN1ConstrainedTag Tag;
		int Size;

		result = new byte[0];
		Tmp = new byte[0];
		// Field changes show up in the output only while FValue is empty; any stored raw value
		// takes precedence.
		if ((FValue!=null?FValue.length:0)<=0)
		{
			Lst = new ArrayList();
			try
			{
				// The identifier is encoded as an OCTET STRING, and its tag byte is then replaced
				// with 0x80. This gives an implicit [0] with the same length bytes. This element
				// is added only when the identifier is non-empty.
				if ((TElAuthorityKeyIdentifierExtension$KeyIdentifier$public$getter$190()!=null?TElAuthorityKeyIdentifierExtension$KeyIdentifier$public$getter$190().length:0)!=0)
				{
					Tmp = SBASN1.WriteOctetString(TElAuthorityKeyIdentifierExtension$KeyIdentifier$public$getter$190());
					// For example, a 20-byte identifier encodes as 04 14 followed by the data, and
					// becomes 80 14 followed by the same data.
					Tmp[0] = (byte)0x80;
					Lst.Add(Tmp);
				}
				// The issuer element is written only when at least one name is held, so an empty
				// names object adds nothing.
				if (TElAuthorityKeyIdentifierExtension$AuthorityCertIssuer$public$getter$194().GetCount()>0)
				{
					Tag = new TElASN1ConstrainedTag();
					try
					{
						TElAuthorityKeyIdentifierExtension$AuthorityCertIssuer$public$getter$194().SaveToTag(Tag);
						// Same two-pass pattern: the first pass reports the needed size, and after
						// the resize the second pass fills the buffer.
						Size = 0;
						
						// first pass obtains the required size, second pass writes the data
						byte[][] bufHolder = new byte[1][];
						bufHolder[0] = Tmp;
						int[] sizeHolder = new int[1];
						sizeHolder[0] = Size;
						Tag.SaveToBuffer(bufHolder,sizeHolder);
						Tmp = bufHolder[0];
						Size = sizeHolder[0];
						
						Tmp = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Tmp, new byte[Size],false,true);
						
						bufHolder = new byte[1][];
						bufHolder[0] = Tmp;
						sizeHolder = new int[1];
						sizeHolder[0] = Size;
						Tag.SaveToBuffer(bufHolder,sizeHolder);
						Tmp = bufHolder[0];
						Size = sizeHolder[0];
						
						Tmp = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Tmp, new byte[Size],false,true);

					}
					finally
					{
						// The temporary tag is released even if encoding raises.
						SBUtils.FreeAndNil(new Object[]{Tag});
					}
					// Only the first byte, the tag id, is overwritten, so the length and content
					// bytes from SaveToBuffer stay valid under the [1] tag.
					Tmp[0] = (byte)0xA1;
					Lst.Add(Tmp);
				}
				// Tmp is reused for the serial; it is written only when it holds at least one
				// byte.
				Tmp = TElAuthorityKeyIdentifierExtension$AuthorityCertSerial$public$getter$197();
				if ((Tmp!=null?Tmp.length:0)!=0)
				{
					// The serial is written as a primitive [2] around its raw bytes.
					Lst.Add(SBASN1.WritePrimitive((byte)0x82, Tmp));
				}
				// The list holds the elements in the order [0], [1], [2], which is the order
				// SetValue reads them.
				result = SBASN1.WriteSequence(Lst);
			}
			finally
			{
				// The list is released even if building an element raised.
				SBUtils.FreeAndNil(new Object[]{Lst});
			}
		}
		else
			result = FValue;
		return result;
	}

	public final byte[] TElAuthorityKeyIdentifierExtension$KeyIdentifier$public$getter$190()
	{
		byte[] result;
		result = new byte[0];
		result = FKeyIdentifier;
		return result;
	}

	public final void TElAuthorityKeyIdentifierExtension$KeyIdentifier$public$setter$191(byte[] v)
	{
		FKeyIdentifier = v;
	}

	public final TElGeneralNames TElAuthorityKeyIdentifierExtension$AuthorityCertIssuer$public$getter$194()
	{
		TElGeneralNames result;
		result = FAuthorityCertIssuer;
		return result;
	}

	public final byte[] TElAuthorityKeyIdentifierExtension$AuthorityCertSerial$public$getter$197()
	{
		byte[] result;
		result = new byte[0];
		result = FAuthorityCertSerial;
		return result;
	}

	public final void TElAuthorityKeyIdentifierExtension$AuthorityCertSerial$public$setter$198(byte[] v)
	{
		FAuthorityCertSerial = v;
	}

	/**
	 * Returns the same array as the KeyIdentifier property getter; the two are interchangeable.
	 */
	public final byte[] GetKeyIdentifier()
	{
		byte[] result;
		result = new byte[0];
		result = FKeyIdentifier;
		return result;
	}

	public final void SetKeyIdentifier(byte[] value)
	{
		FKeyIdentifier = value;
	}

	public final TElGeneralNames GetAuthorityCertIssuer()
	{
		TElGeneralNames result;
		result = FAuthorityCertIssuer;
		return result;
	}

	public final byte[] GetAuthorityCertSerial()
	{
		byte[] result;
		result = new byte[0];
		result = FAuthorityCertSerial;
		return result;
	}

	public final void SetAuthorityCertSerial(byte[] value)
	{
		FAuthorityCertSerial = value;
	}


	static public void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
