/*
 * Converts a relative distinguished name to and from text made of prefix=value pairs joined by a
 * separator. The constructor fills two parallel lists, one of short prefixes and one of encoded
 * attribute OIDs, where the same index links a prefix to its OID. SaveToDNString looks up OIDs to
 * choose prefixes, and LoadFromDNString looks up prefixes to choose OIDs. The separator and the
 * leading-separator flag are shared state that both directions read. Destroy releases the two
 * lists.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElRDNConverter extends TObject
{
    
    /**
     * Entry i here belongs with entry i of FOIDs, so entries must only ever be added in pairs, or
     * every later lookup maps to the wrong OID.
     */
    protected TElStringList FPrefixes = new TElStringList();
    protected ArrayList /* of ByteArray */ FOIDs = new ArrayList();
    /**
     * Used both to join pairs when saving and to split the input when loading, so changing it
     * affects both directions at once.
     */
    protected String /* TString */ FSeparator = "/";
    /**
     * When true, a saved string starts with the separator before the first pair; when false it
     * starts directly with the first pair.
     */
    protected boolean FInsertSeparatorPrefix = true;
    
	/**
	 * Appends to both lists together so their indices stay aligned.
	 */
	protected final void AddPair(String /* TString */ Prefix, byte[] OID ) 
    {
        
		FPrefixes.Add(Prefix);
		FOIDs.Add(OID);
	}
    
	/**
	 * Several prefixes share one OID (E, Email and emailAddress; SN and serialNumber). Loading
	 * therefore accepts any of them, while saving writes whichever entry the OID lookup finds.
	 */
	protected final void SetupKnownOIDs() {
        SetupKnownOIDsFrame frame = new SetupKnownOIDsFrame();
        frame.self = this;
		addPairNested(frame, "C", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_COUNTRY));
		addPairNested(frame, "ST", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE));
		addPairNested(frame, "L", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_LOCALITY));
		addPairNested(frame, "O", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION));
		addPairNested(frame, "OU", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT));
		addPairNested(frame, "CN", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
		addPairNested(frame, "N", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_NAME));
		addPairNested(frame, "G", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_GIVEN_NAME));
		addPairNested(frame, "S", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_SURNAME));
		addPairNested(frame, "I", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_INITIALS));
		addPairNested(frame, "T", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_TITLE));
		addPairNested(frame, "E", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_EMAIL));
		addPairNested(frame, "Email", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_EMAIL));
		addPairNested(frame, "emailAddress", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_EMAIL));
		addPairNested(frame, "SN", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_SERIAL_NUMBER));
		addPairNested(frame, "serialNumber", TBufferTypeConst.assign(SBConstants.SB_CERT_OID_SERIAL_NUMBER));
	}

    /**
     * Does the same work as AddPair, reaching the lists through the frame's reference to the
     * converter being set up.
     */
    public static final void addPairNested(SetupKnownOIDsFrame frame, String /* TString */ Prefix, byte[] OID) {
        frame.self.FPrefixes.Add(Prefix);
        frame.self.FOIDs.Add(OID);
    }
    
    /**
     * The known pairs are registered here, so a new converter can map the standard prefixes
     * without further setup.
     */
    public TElRDNConverter() {
        super();
		SetupKnownOIDs();
    }
    
	@Override
	public void Destroy()
    {
        // The one-element array acts as a by-reference argument, so FreeAndNil can release the
        // list and the field is then read back from whatever it leaves in the slot.
        Object[] tempVar = new Object[1];
		tempVar[0] = FPrefixes;
		SBUtils.FreeAndNil(tempVar);
		FPrefixes = (TElStringList)tempVar[0];
        
		Object[] tempVar1 = new Object[1];
		tempVar1[0] = FOIDs;
		SBUtils.FreeAndNil(tempVar1);
		FOIDs = (ArrayList ) tempVar1[0];
		super.Destroy();
	}
    
    public final String /* TString */ SaveToDNString(TElRelativeDistinguishedName RDN) {
        String /* TString */ result = "";
        int /* Integer */ Idx = 0;
        String /* TString */ Prefix = "";
        String /* TString */ Token = "";
        
		if (!FInsertSeparatorPrefix)
			result = "";
		else
			result = FSeparator;
        
		// last is the count minus one, so an empty RDN skips the loop and the result is just the
		// optional leading separator.
		int /* Integer */ last = RDN.GetCount() - 1;
        for (int i = 0; i <= last; i++)
        {
            // An OID missing from the table is written in string form via OIDToStr, so the text
            // still names the attribute.
            Idx = FOIDs.indexOf(RDN.GetOIDs(i));
            if (Idx < 0)
                Prefix = SBStrUtils.OIDToStr(RDN.GetOIDs(i));
            else
                Prefix = FPrefixes.GetString(Idx);
            // Token becomes "Prefix=Value"
            String[] tmp1 = { Token };
            String[] tmp2 = { Prefix, "=", SBUtils.StringOfBytes(RDN.GetValues(i)) };
            system.fpc_unicodestr_concat_multi(tmp1, tmp2);
            Token = tmp1[0];
            // The separator is appended after every pair except the last, which leaves no trailing
            // separator.
            if (RDN.GetCount() - 1 != i)
            {
                String[] tmp3 = { Token };
                system.fpc_unicodestr_concat(tmp3, Token, FSeparator);
                Token = tmp3[0];
            }
            String[] tmp4 = { result };
            system.fpc_unicodestr_concat(tmp4, result, Token);
            result = tmp4[0];
        }
        return result;
    }   
    
    /**
     * Clears RDN and refills it from S. Each pass cuts the text before the next separator as a
     * token, trims it, and splits it at the first '=' into prefix and value; tokens that are empty
     * or have no '=' are skipped. For "/C=US/O=Acme" with separator "/", the first token is empty,
     * then "C=US" and "O=Acme" are added, and the loop ends once no separator remains.
     */
    public final void LoadFromDNString(TElRelativeDistinguishedName RDN, String /* TString */ S, boolean LiberalMode )
    {
        int /* Integer */ Idx = 0;
        String /* TString */ Chunk = "";
        String /* TString */ Token = "";
        String /* TString */ Oid = "";
        String /* TString */ Val = "";
        byte[] EncOid = new byte[0];
        int /* Integer */ OtherIdx = 0;
        
		RDN.Clear();
        Chunk = S;
        do 
        {
            
			// Pos is 1-based and returns 0 when the separator is absent, which makes the rest of
			// Chunk the last token and ends the do-while.
			Idx = system.Pos(FSeparator, Chunk);
            if (Idx <= 0)
            {
                Token = Chunk;
                Chunk = "";
            }
            else
            {
                Token = SBStrUtils.Copy(Chunk, 1, Idx - 1);
                // Asking for the full length from Idx + 1 takes everything after the separator;
                // the count only needs to reach the end.
                Chunk = SBStrUtils.Copy(Chunk, Idx + 1, Chunk == null ? 0 : Chunk.length());
            }
            Token = SBStrUtils.Trim(Token);
            if ((Token == null ? 0 : Token.length()) > 0)
            {
                // Only the first '=' splits the token, so a value may itself contain '='.
                OtherIdx = system.Pos((byte)'=', Token);
                if (OtherIdx > 0)
                {
                    Oid = SBStrUtils.Copy(Token, 1, OtherIdx - 1);
                    Val = SBStrUtils.Copy(Token, OtherIdx + 1, Token == null ? 0 : Token.length());
                    // A prefix not found in the table is tried as a textual OID instead.
                    OtherIdx = FPrefixes.IndexOf(Oid);
                    if (OtherIdx < 0)
                    try
                    {
                        EncOid =  SBStrUtils.StrToOID(Oid);
                        RDN.Add(EncOid, SBUtils.BytesOfString(Val), (byte)0);
                    } catch(Throwable e)
					{
						// In liberal mode, a token whose prefix can't be turned into an OID, or
						// that RDN.Add rejects, is dropped and parsing continues; otherwise the
						// error propagates to the caller.
						if (!LiberalMode)
							throw e;
					}
                    else
                        RDN.Add((byte[])(FOIDs.GetElementByIndex(OtherIdx)),
                            SBUtils.BytesOfString(Val), (byte)0);
                    
				}
            }
            
		}
		while (Idx > 0);
	}
    
	/**
	 * These property accessors and the Get/Set methods below read and write the same two fields.
	 */
	public final String getSeparatorProperty() {
        return FSeparator;
    }
            
    public final void setSeparatorProperty(String value) {
        FSeparator = value;
    }
    
    public final boolean getInsertSeparatorPrefixProperty() {
        return FInsertSeparatorPrefix;
    }

    public final void setInsertSeparatorPrefixProperty(boolean value) {
        FInsertSeparatorPrefix = value;
    }    
    
    public final void SetSeparator(String /* TString */ Separator )
    {
        
		FSeparator = Separator;
	}
    
	public final String /* TString */ GetSeparator()
    {
        String /* TString */ result = "";
        
		result = FSeparator;
		return result;
	}
    
	public final void SetInsertSeparatorPrefix(boolean InsertSeparatorPrefix )
    {
        
		FInsertSeparatorPrefix = InsertSeparatorPrefix;
	}
    
	public final boolean GetInsertSeparatorPrefix()
    {
        boolean result = false;
        
		result = FInsertSeparatorPrefix;
		return result;
	}
    static {
        initTypedConstsHelper();
    }

    public static void initTypedConstsHelper() {

    }
}

// Holds the enclosing converter for the nested AddPair helper.
class SetupKnownOIDsFrame {
    TElRDNConverter self;
}
