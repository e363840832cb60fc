/*
 * Builds HTTP Authorization or Proxy-Authorization header text for the Digest scheme. It feeds the
 * server challenge to a TElSASLDigestMD5Client and reports whether more round trips are needed. An
 * AUTH_SEQ record carries the nonce state, request URI and method across calls.
 * AddAuthorizationHeader resets that record when a new exchange starts and delegates to
 * AuthConverse; any other scheme yields no header. ValidateSecPacks trims a list of scheme names
 * to basic, NTLM and Digest, and a static initializer sets secInit when the class loads.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBHTTPAuth
{
	public static String cAuth = "Authorization: ";

	public static String cAuth2 = "authorization: ";

	public static String cPAuth = "Proxy-Authorization: ";

	public static String cPAuth2 = "proxy-authorization: ";

	/**
	 * Scheme names are always compared case-insensitively, by lowering both sides before
	 * comparing.
	 */
	public static String cBasic = "basic";

	public static String cNTLM = "NTLM";

	public static String cDigest = "Digest";

	public static boolean secInit = false;

	public static final byte SEC_WINNT_AUTH_IDENTITY_ANSI = 0x1;

	public static final byte SEC_WINNT_AUTH_IDENTITY_UNICODE = 0x2;

	public static final byte SECPKG_CRED_OUTBOUND = 0x2;

	public static final byte SECBUFFER_TOKEN = 0x2;

	public static String TOKEN_SOURCE_NAME = "InetSvcs";

	public static final byte SECURITY_NATIVE_DREP = 0x10;

	public static final int SEC_I_CONTINUE_NEEDED = 0x90312;

	public static final int SEC_I_COMPLETE_NEEDED = 0x90313;

	public static final int SEC_I_COMPLETE_AND_CONTINUE = 0x90314;



	/**
	 * Clears the nonce state and count of the previous exchange, so a new exchange starts from
	 * scratch.
	 */
	public static final void AuthInit( AUTH_SEQ pAS)
	{
		pAS.UUEncodeData = true;
		pAS.cNonce = "";
		pAS.cNonceCount = 0;
		pAS.sNonce = "";

		
	}

	public static final void AuthTerm( AUTH_SEQ pAS)
	{
		
	}
	
	public static final void ClearAuthSeq( AUTH_SEQ Rec)
	{
		Rec.UUEncodeData = false;
	}
	
	/**
	 * Returns false without touching the outputs unless Package equals Digest, ignoring case;
	 * "NTLM" or "basic", for example, are declined. The SASL client is configured from pAuthSeq
	 * and freed in finally.
	 */
	public static final boolean AuthConverse( AUTH_SEQ pAuthSeq, final String BuffIn, String[]/*.X.*/ BuffOut, boolean[]/*.X.*/ NeedMoreData, 
	final String Package, final String User, final String Password)
	{
		boolean result = false;
		byte[] TmpArr = new byte[0];

		// The compare returns 0 on equality, so any nonzero value means a different scheme.
		if (system.fpc_unicodestr_compare_equal(SBStrUtils.LowerCase(Package), SBStrUtils.LowerCase(cDigest)) != 0)
		{
			return result;
		}

		TElSASLDigestMD5Client Sasl = new TElSASLDigestMD5Client();

		try
		{
			Sasl.SBSASL$$243SetUserName$public( User);

			Sasl.SBSASL$$239SetPassword$public( Password);

			Sasl.SBSASL$$247SetURI$public( pAuthSeq.RequestURI);

			Sasl.TElSASLDigestMD5Client$RequestMethod$public$setter$251(pAuthSeq.RequestMethod);

			Sasl.TElSASLDigestMD5Client$CustomRequestMethod$public$setter$255(pAuthSeq.cRequest);

			TmpArr = new byte[0];

			byte[] challenge = SBUtils.BytesOfString(BuffIn);
			byte[][] responseHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(responseHolder, 0);
			
			Sasl.ProcessChallenge(challenge, responseHolder);

			TmpArr = responseHolder[0];

			BuffOut[0] = SBUtils.StringOfBytes(TmpArr);

			// NeedMoreData stays true until the SASL client reports completion, which tells the
			// caller to answer the next challenge.
			if (!Sasl.SBSASL$$59GetComplete$public())
			{
				NeedMoreData[0] = true;
			}
			else
			{
				NeedMoreData[0] = false;
			}

			result = true;
		}
		finally
		{
			Object[] saslHolder = new Object[1];
			saslHolder[0] = Sasl;
			SBUtils.FreeAndNil(saslHolder);
			Sasl = (TElSASLDigestMD5Client)saslHolder[0];
		}
		return result;
	}

	/**
	 * NeedMoreData works both ways. False on entry starts a new exchange and resets aSeq; on
	 * return it holds the SASL client's state for the next call.
	 */
	public static final boolean AddAuthorizationHeader( final String[]/*.X.*/ Str, final String Scheme, final String AuthData, 
		final String UserName, final String Password, boolean[]/*.X.*/ NeedMoreData, boolean ForProxy, AUTH_SEQ aSeq)
	{
		String hs = "";
		boolean result = false;
		if (!NeedMoreData[0])
		{
			AuthInit(aSeq);
		}

		if (system.fpc_unicodestr_compare_equal(SBStrUtils.LowerCase(Scheme), SBStrUtils.LowerCase(cDigest)) == 0)
		{
			// Digest responses are sent as the SASL client produces them, so encoding is switched
			// off in the sequence.
			aSeq.UUEncodeData = false;
		}

		String[] hsHolder = new String[1];
		system.fpc_initialize_array_unicodestring( hsHolder,0);
		hsHolder[0] = hs;
		
		boolean[] needMoreHolder = new boolean[1];
		needMoreHolder[0] = NeedMoreData[0];
		
		boolean conversed = AuthConverse(aSeq, AuthData, hsHolder,  needMoreHolder, Scheme, UserName, Password);
		hs = hsHolder[0];
		NeedMoreData[0] = needMoreHolder[0];

		// Str[0] is left as it was when AuthConverse declines the scheme.
		if (conversed)
		{
			if (!ForProxy)
			{
				String[] headerHolder = new String[1];
				system.fpc_initialize_array_unicodestring( headerHolder, 0);
				headerHolder[0] = Str[0];
				
				String[] headerParts = new String[4];
				system.fpc_initialize_array_unicodestring( headerParts, 0);
				headerParts[0] = cAuth;
				headerParts[1] = Scheme;
				headerParts[2] = " ";
				headerParts[3] = hs;

				// Str[0] receives the header text built from the prefix, the scheme, a space and
				// the response, e.g. "Authorization: " then "Digest", a space and the SASL output.
				system.fpc_unicodestr_concat_multi(headerHolder, headerParts);

				Str[0] = headerHolder[0];
			}
			else
			{
				String[] headerHolder = new String[1];
				system.fpc_initialize_array_unicodestring( headerHolder, 0);
				headerHolder[0] = Str[0];
				
				String[] headerParts = new String[4];
				system.fpc_initialize_array_unicodestring( headerParts, 0);
				headerParts[0] = cPAuth;
				headerParts[1] = Scheme;
				headerParts[2] = " ";
				headerParts[3] = hs;

				system.fpc_unicodestr_concat_multi(headerHolder, headerParts);

				Str[0] = headerHolder[0];
			}

			result = true;
		}
		return result;
	}

	public static final void ValidateSecPacks( TElStringList ls)
	{
		// Walks from the end so RemoveAt doesn't shift entries not yet visited. With [NTLM,
		// Kerberos, digest], only Kerberos at index 1 is removed.
		for (int i = ls.GetCount(); i >= 1; i--)
		{
			if (((system.fpc_unicodestr_compare_equal(SBStrUtils.LowerCase(ls.GetString(i - 1)), SBStrUtils.LowerCase(cBasic)) != 0) && (system.fpc_unicodestr_compare_equal(SBStrUtils.LowerCase(ls.GetString(i - 1)), SBStrUtils.LowerCase(cNTLM)) != 0))
				&& (system.fpc_unicodestr_compare_equal(SBStrUtils.LowerCase(ls.GetString(i - 1)), SBStrUtils.LowerCase(cDigest)) != 0))
			{
				ls.RemoveAt(i - 1);
			}
		}
	}

	public static final void InitAuthLib()
	{
		secInit = true;
	}

	static final void TermAuthLib()
	{
	}

	private static final void finalizeLib()
	{
		TermAuthLib();
	}

	/**
	 * Runs when the class loads, so secInit is already true before any method here is called.
	 */
	static
	{
		InitAuthLib();
	}
}
