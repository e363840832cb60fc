package ObnoRix.Base;

import org.bouncycastle.crypto.engines.CamelliaEngine;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Camellia key schedule for one direction, held by Bouncy Castle's CamelliaEngine.
 */
public class TSBCamelliaExpandedKey extends FpcBaseRecordType
{
	public CamelliaEngine Engine;
}
