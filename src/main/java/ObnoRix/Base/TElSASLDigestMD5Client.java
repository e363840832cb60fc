/*
 * Builds the client side of a DIGEST-MD5 exchange. ProcessChallenge parses the server's
 * comma-separated name=value challenge with ParseParamsLine and looks up realm, nonce, opaque, qop
 * and algorithm through GetParamsPos. It answers with a response line whose digest combines the
 * user name, realm, password, nonces, request method and URI. Credentials and URI are kept in the
 * inherited value store under fixed keys, while nonce state lives in fields that persist across
 * calls. The first complete response is cached and returned again for later challenges, and
 * GetComplete reports true once it exists.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElSASLDigestMD5Client extends TElSASLClient
{
	/**
	 * Counts responses built; GetComplete needs at least one.
	 */
	int FStep;
	/**
	 * Cleared once a response is built; stays true when the challenge lacked realm or nonce.
	 */
	boolean FMore;
	/**
	 * Selects the method text hashed into A2: 0 means FCRequest, and any other value n picks entry
	 * n-1 of HTTPCommandStrings; the constructor sets 1.
	 */
	int FReqMethod;
	/**
	 * Last server nonce seen; a different nonce resets FCNonceCount to 1 and makes a new FCNonce.
	 */
	String FSNonce;
	String FCNonce;
	/**
	 * Sent as nc, written as at least eight decimal digits with leading zeros.
	 */
	int FCNonceCount;
	String FCRequest;
	boolean FUUEncodeData;
	/**
	 * Copy of the last response; while it is non-empty, ProcessChallenge returns a copy of it
	 * without parsing the new challenge.
	 */
	byte[] FCached;
	
	/**
	 * Splits Params at each comma into name=value records, trimming both parts and skipping pieces
	 * with no '=' or with '=' first. Example: 'realm="x"' becomes 'realm="x",'; the piece up to
	 * the comma is 'realm="x",' (10 chars, '=' at 6), the name is 'realm', the value length is
	 * 10-6-1=3 giving '"x"', and quote stripping leaves 'x'.
	 */
	final ArrayList ParseParamsLine(String Params)
	{
		ArrayList Result = null;
		String Pars = "";
		ParamRecord Param = null;
		String CurPar = "";
		Result = new ArrayList();
		Pars = "";
		Pars = Pars + Params;
		// The appended comma lets the loop cut off the last pair like the others.
		Pars = Pars + ",";
		while ((Pars == null ? false : !(Pars.length() == 0)) && (system.Pos((byte) 44, Pars)) > (1 - 1))
		{
			CurPar = SBStrUtils.Trim(SBStrUtils.Copy(Pars, 1, (system.Pos((byte) 44, Pars))));
			Pars = SBStrUtils.Trim(SBStrUtils.Copy(Pars, (system.Pos((byte) 44, Pars)) + 1, (Pars == null ? 0 : Pars.length()) - (system.Pos((byte) 44, Pars))));
			// Pos is 1-based, so a result above 1 requires a non-empty name before '='.
			if ((system.Pos((byte) 61, CurPar)) > 1)
			{
				Param = new ParamRecord();
				Param.Name = SBStrUtils.Trim(SBStrUtils.Copy(CurPar, 1, (system.Pos((byte) 61, CurPar)) - 1));
				// One extra character is subtracted because CurPar still ends with the comma that
				// split it.
				Param.Value = SBStrUtils.Trim(SBStrUtils.Copy(CurPar, (system.Pos((byte) 61, CurPar)) + 1, (CurPar == null ? 0 : CurPar.length()) - (system.Pos((byte) 61, CurPar)) - 1));
				// Strip surrounding double quotes from the value
				if ((Param.Value == null ? 0 : Param.Value.length()) > 1)
					if ((Param.Value.charAt(1 - 1)) == 34)
						if ((Param.Value.charAt((Param.Value == null ? 0 : Param.Value.length()) - 1)) == 34)
							Param.Value = SBStrUtils.Copy(Param.Value, 2, (Param.Value == null ? 0 : Param.Value.length()) - 2);
				Result.Add(Param);
			}
		}
		return Result;
	}
	
	// Index of the named parameter (case-insensitive), or -1 when absent
	final int GetParamsPos(String ParamName, final ArrayList[] Params)
	{
		int Result = 0;
		Result = 0;
		// Only element 0 of Params is read; names are lowercased on both sides and the first match
		// wins when a name repeats.
		while (Params[1 - 1].GetCount() > Result && system.fpc_unicodestr_compare_equal(SBStrUtils.LowerCase(((ParamRecord) Params[1 - 1].GetElementByIndex(Result)).Name), SBStrUtils.LowerCase(ParamName)) != 0)
			Result++;
		if (Params[1 - 1].GetCount() == Result)
			Result = -1;
		return Result;
	}
	
	/**
	 * Credentials and URI live in the inherited value store; each setter below writes under the
	 * same key its getter reads.
	 */
	final String GetPassword()
	{
		String Result = "";
		Result = SBSASL$$68GetValue$public("Password");
		return Result;
	}
	
	final String GetUserName()
	{
		String Result = "";
		Result = SBSASL$$68GetValue$public("UserName");
		return Result;
	}
	
	final String GetURI()
	{
		String Result = "";
		Result = SBSASL$$68GetValue$public("URI");
		return Result;
	}
	
	final void SetPassword(String AValue)
	{
		SBSASL$$69SetValue$public("Password", AValue);
	}
	
	final void SetUserName(String AValue)
	{
		SBSASL$$69SetValue$public("UserName", AValue);
	}
	
	final void SetURI(String AValue)
	{
		SBSASL$$69SetValue$public("URI", AValue);
	}
	
	@Override
	protected boolean GetComplete()
	{
		boolean Result = false;
		// FMore is cleared in the same step that increments FStep, so this turns true with the
		// first built response.
		Result = (FStep >= 1) && FMore == false;
		return Result;
	}
	
	@Override
	protected String GetMechanismName()
	{
		String Result = "";
		Result = "DIGEST-MD5";
		return Result;
	}
	
	public TElSASLDigestMD5Client()
	{
		super();
		FStep = 0;
		FMore = true;
		FReqMethod = 1;
		FSNonce = "";
		FCNonce = "";
		FCNonceCount = 0;
		FUUEncodeData = false;
		FCRequest = "";
		FCached = SBUtils.EmptyArray();
	}
	
	@Override
	public void ProcessChallenge(byte[] Challenge, byte[][] Response)
	{
		String QoP = "";
		String Buff = "";
		String Tmp = "";
		String NonceCnt = "";
		String A1 = "";
		String A2 = "";
		String Resp = "";
		ArrayList[] ChalBuffer = null;
		int pos = 0;
		TElHashFunction HashFunc = null;
		// Response is a one-element holder; it stays null unless a response is built or cached.
		Response[1 - 1] = null;
		// A cached response short-circuits everything, so nonce state and the count do not advance
		// on later calls.
		if ((FCached == null ? 0 : FCached.length) > 0)
			Response[1 - 1] = SBStrUtils.SBCopy(FCached);
		else
		{
			Buff = SBUtils.StringOfBytes(Challenge);
			ChalBuffer = new ArrayList[1];
			ChalBuffer[0] = ParseParamsLine(Buff);
			Buff = "";
			Buff += "username=\"";
			Buff += SBSASL$$242GetUserName$public();
			Buff += "\", ";
			// A response is only built when the challenge has both realm and nonce; otherwise the
			// method returns with Response null and all fields unchanged.
			pos = GetParamsPos("realm", ChalBuffer);
			if (pos != -1)
			{
				Buff += "realm=\"";
				Buff += ((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value;
				Buff += "\", ";
				pos = GetParamsPos("nonce", ChalBuffer);
				if (pos != -1)
				{
					Buff += "nonce=\"";
					Buff += ((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value;
					Buff += "\", ";
					// A new server nonce restarts the count with a fresh client nonce
					if (FSNonce == null ? (((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value != null) : !FSNonce.equals(((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value))
					{
						FSNonce = ((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value;
						FCNonceCount = 1;
						byte[] randBuffer;
						randBuffer = new byte[4];
						SBRandom.SBRndGenerate(randBuffer, 0, 4);
						// Four random bytes form the client nonce, lowercased and left-padded with
						// zeros to at least eight characters.
						FCNonce = SBStrUtils.LowerCase(SBUtils.BinaryToString(randBuffer));
						while ((FCNonce == null ? 0 : FCNonce.length()) < 8)
							FCNonce = "0" + FCNonce;
					}
					else
						FCNonceCount++;
					Buff += "uri=\"";
					Buff += SBSASL$$246GetURI$public();
					Buff += "\", ";
					pos = GetParamsPos("opaque", ChalBuffer);
					if (pos >= 0)
					{
						Buff += "opaque=\"";
						Buff += ((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value;
						Buff += "\", ";
					}
					pos = GetParamsPos("qop", ChalBuffer);
					QoP = "";
					if (pos != -1)
					{
						Tmp = "";
						Tmp = Tmp + ((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value;
						Tmp = Tmp + ",";
						// Prefers 'auth' when it is a list item: 'auth-int,auth' becomes
						// 'auth-int,auth,', which contains 'auth,'. Otherwise the first listed
						// item is taken, or the whole value when there is no comma, so 'auth-int'
						// alone stays 'auth-int'.
						if ((system.Pos("auth,", Tmp)) > 0)
							QoP = "auth";
						else
							if ((system.Pos((byte) 44, ((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value)) > 0)
								QoP = SBStrUtils.Copy(((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value, 1, (system.Pos((byte) 44, ((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value)) - 1);
							else
								QoP = ((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value;
					}
					HashFunc = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
					// Realm was already found above, so pos is valid here; A1 becomes the
					// lowercase hash text of 'user:realm:password'.
					pos = GetParamsPos("realm", ChalBuffer);
					A1 = "";
					A1 = A1 + SBSASL$$242GetUserName$public();
					A1 = A1 + ":";
					A1 = A1 + ((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value;
					A1 = A1 + ":";
					A1 = A1 + SBSASL$$238GetPassword$public();
					HashFunc.Update(SBUtils.BytesOfString(A1), 1 - 1, (A1 == null ? 0 : A1.length()));
					A1 = SBStrUtils.LowerCase(SBUtils.BinaryToString(HashFunc.Finish()));
					pos = GetParamsPos("algorithm", ChalBuffer);
					// Only an algorithm value of md5-sess, in any case, is echoed and rehashes A1
					// as H(A1:nonce:cnonce); other values are neither sent nor used.
					if (pos != -1)
						if (system.fpc_unicodestr_compare_equal(SBStrUtils.LowerCase(((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value), "md5-sess") == 0)
						{
							Buff += "algorithm=\"";
							Buff += ((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value;
							Buff += "\", ";
							pos = GetParamsPos("nonce", ChalBuffer);
							A1 = A1 + ":";
							A1 = A1 + ((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value;
							A1 = A1 + ":";
							A1 = A1 + FCNonce;
							HashFunc.Reset();
							HashFunc.Update(SBUtils.BytesOfString(A1), 1 - 1, (A1 == null ? 0 : A1.length()));
							A1 = SBStrUtils.LowerCase(SBUtils.BinaryToString(HashFunc.Finish()));
						}
					HashFunc.Reset();
					// A2 is 'method:uri', with the method chosen by RequestMethod.
					if (TElSASLDigestMD5Client$RequestMethod$public$getter$250() == 0)
					{
						A2 = "";
						A2 = A2 + FCRequest;
						A2 = A2 + ":";
						A2 = A2 + SBSASL$$246GetURI$public();
					}
					else
					{
						A2 = "";
						A2 = A2 + SBUtils.StringOfBytes(SBHTTPSConstants.HTTPCommandStrings[TElSASLDigestMD5Client$RequestMethod$public$getter$250() - 1]);
						A2 = A2 + ":";
						A2 = A2 + SBSASL$$246GetURI$public();
					}
					if (system.fpc_unicodestr_compare_equal(SBStrUtils.LowerCase(QoP), "auth-int") != 0)
					{
					}
					HashFunc.Update(SBUtils.BytesOfString(A2), 1 - 1, (A2 == null ? 0 : A2.length()));
					A2 = SBStrUtils.LowerCase(SBUtils.BinaryToString(HashFunc.Finish()));
					HashFunc.Reset();
					// The response digest is H(A1:nonce:nc:cnonce:qop:A2) when a qop was chosen,
					// else H(A1:nonce:A2); each ':' is fed from Tmp.
					Tmp = ":";
					HashFunc.Update(SBUtils.BytesOfString(A1), 1 - 1, (A1 == null ? 0 : A1.length()));
					HashFunc.Update(SBUtils.BytesOfString(Tmp), 1 - 1, (Tmp == null ? 0 : Tmp.length()));
					pos = GetParamsPos("nonce", ChalBuffer);
					HashFunc.Update(SBUtils.BytesOfString(((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value), 1 - 1, (((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value == null ? 0 : ((ParamRecord) ChalBuffer[0].GetElementByIndex(pos)).Value.length()));
					HashFunc.Update(SBUtils.BytesOfString(Tmp), 1 - 1, (Tmp == null ? 0 : Tmp.length()));
					if ((QoP == null ? 0 : QoP.length()) != 0)
					{
						// Count 1 gives '00000001'.
						NonceCnt = SBStrUtils.IntToStr(FCNonceCount);
						while ((NonceCnt == null ? 0 : NonceCnt.length()) < 8)
							NonceCnt = "0" + NonceCnt;
						HashFunc.Update(SBUtils.BytesOfString(NonceCnt), 1 - 1, (NonceCnt == null ? 0 : NonceCnt.length()));
						HashFunc.Update(SBUtils.BytesOfString(Tmp), 1 - 1, (Tmp == null ? 0 : Tmp.length()));
						HashFunc.Update(SBUtils.BytesOfString(FCNonce), 1 - 1, (FCNonce == null ? 0 : FCNonce.length()));
						HashFunc.Update(SBUtils.BytesOfString(Tmp), 1 - 1, (Tmp == null ? 0 : Tmp.length()));
						HashFunc.Update(SBUtils.BytesOfString(QoP), 1 - 1, (QoP == null ? 0 : QoP.length()));
						HashFunc.Update(SBUtils.BytesOfString(Tmp), 1 - 1, (Tmp == null ? 0 : Tmp.length()));
						// qop and nc are written without quotes, cnonce with them.
						Buff += "qop=";
						Buff += QoP;
						Buff += ", ";
						Buff += "cnonce=\"";
						Buff += FCNonce;
						Buff += "\", ";
						Buff += "nc=";
						Buff += NonceCnt;
						Buff += ", ";
					}
					HashFunc.Update(SBUtils.BytesOfString(A2), 1 - 1, (A2 == null ? 0 : A2.length()));
					Resp = SBStrUtils.LowerCase(SBUtils.BinaryToString(HashFunc.Finish()));
					// FreeAndNil takes a one-element array so it can replace the reference;
					// HashFunc is read back from it afterwards.
					Object[] hashHolder = new Object[] { HashFunc };
					SBUtils.FreeAndNil(hashHolder);
					HashFunc = (TElHashFunction) hashHolder[0];
					Buff += "response=\"";
					Buff += Resp;
					Buff += "\"";
					Response[1 - 1] = SBUtils.BytesOfString(Buff);
					// From here on ProcessChallenge keeps returning this copy and GetComplete
					// reports true.
					FCached = SBStrUtils.SBCopy(Response[1 - 1]);
					FMore = false;
					FStep++;
				}
			}
		}
	}
	
	/**
	 * Public accessors delegate to the private ones above, which use the inherited value store.
	 */
	public final String SBSASL$$238GetPassword$public()
	{
		String Result = "";
		Result = GetPassword();
		return Result;
	}
	
	public final void SBSASL$$239SetPassword$public(String AValue)
	{
		SetPassword(AValue);
	}
	
	public final String SBSASL$$242GetUserName$public()
	{
		String Result = "";
		Result = GetUserName();
		return Result;
	}
	
	public final void SBSASL$$243SetUserName$public(String AValue)
	{
		SetUserName(AValue);
	}
	
	public final String SBSASL$$246GetURI$public()
	{
		String Result = "";
		Result = GetURI();
		return Result;
	}
	
	public final void SBSASL$$247SetURI$public(String AValue)
	{
		SetURI(AValue);
	}
	
	/**
	 * See FReqMethod for how 0 and other values choose the method text in A2.
	 */
	public final int TElSASLDigestMD5Client$RequestMethod$public$getter$250()
	{
		int Result = 0;
		Result = FReqMethod;
		return Result;
	}
	
	public final void TElSASLDigestMD5Client$RequestMethod$public$setter$251(int value)
	{
		FReqMethod = value;
	}
	
	/**
	 * Hashed into A2 only while RequestMethod is 0.
	 */
	public final String TElSASLDigestMD5Client$CustomRequestMethod$public$getter$254()
	{
		String Result = "";
		Result = FCRequest;
		return Result;
	}
	
	public final void TElSASLDigestMD5Client$CustomRequestMethod$public$setter$255(String value)
	{
		FCRequest = value;
	}
	
	/**
	 * Ignores c and always constructs this class.
	 */
	public static TElSASLDigestMD5Client Create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> c) { TElSASLDigestMD5Client o = new TElSASLDigestMD5Client(); return o; }
	
	// Resolves the virtual class constructor by name and invokes it
	public static TElSASLDigestMD5Client Create(Class<? extends TElSASLClient> c)
	{
		// pv starts empty, receives a deep copy of a procedure variable bound to c and the method
		// name, and its result is cast to this class.
		ClassMethodProcVar pv = new ClassMethodProcVar();
		new ClassMethodProcVar(c, "Create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}
	
	/**
	 * Wraps a bound method reference; invoke calls it with an empty argument array and casts the
	 * returned object.
	 */
	private static final class ClassMethodProcVar extends FpcBaseProcVarType
	{
		public ClassMethodProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		public ClassMethodProcVar(TMethod meth)
		{
			super(meth);
		}
		public ClassMethodProcVar()
		{
			super();
		}
		public final TElSASLDigestMD5Client invoke()
		{
			TElSASLDigestMD5Client result = null;
			result = (TElSASLDigestMD5Client) invokeObjectFunc(new Object[0]);
			return result;
		}
	}
	
	static
	{
		// Runs once when the class loads; the helper body is empty.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
