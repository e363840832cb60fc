/*
 * Converts between a simple ASN.1 tag's content and a raw value, padding INTEGERs so their
 * encoding stays positive. Reading drops one leading zero byte from INTEGER content, and writing
 * adds one when the first byte has its high bit set, so the two round-trip any value whose first
 * byte is nonzero; other tag ids are copied unchanged.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBAlgorithmIdentifier
{
	static final String SInvalidAlgorithmIdentifer = "Invalid algorithm identifier";
	
	static final String SUnknownAlgorithmIdentifier = "Unknown algorithm identifier";
	
	static final String SInvalidAlgorithmParameters = "Invalid algorithm identifier parameters";
	
	static final String SUnsupportedAlgorithmParameters = "Unsupported algorithm parameters";
	
	static final String SInvalidParameter = "Invalid parameter";
	
	static final byte[] ReadASN1TagData(TElASN1SimpleTag Tag)
	{
		byte[] result = new byte[0];
		if ((Tag.getContent() != null ? Tag.getContent().length : 0) != 0)
		{
			// an INTEGER with a leading zero byte is returned without it
			if ((int)(Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != SBASN1Tree.SB_ASN1_INTEGER || (int)(Tag.getContent()[0] & 0xFF) != 0)
			result = (byte[])SBUtils.CloneArray(Tag.getContent());
			else
			{
				// Content {00, 80} yields the one-byte result {80}; content {00} alone yields an
				// empty result, and the length check below then skips the copy.
				result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(Tag.getContent() != null ? Tag.getContent().length : 0) - 1], false, true);
				if ((result != null ? result.length : 0) > 0)
				SBUtils.Move(Tag.getContent(), 1, result, 0, result != null ? result.length : 0);
			}
			
		}
		else
		result = (byte[])SBUtils.EmptyArray();
		return result;
	}

	/**
	 * Reads the tag's id to choose the padding, so the id must be set before this call.
	 */
	static final void WriteASN1TagData(TElASN1SimpleTag Tag, byte[] Value)
	{
		byte[] Content = new byte[0];
		if ((Value != null ? Value.length : 0) != 0)
		{
			try
			{
				// an INTEGER with the high bit set gets a leading zero byte
				if ((int)(Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != SBASN1Tree.SB_ASN1_INTEGER || (int)(Value[0] & 0xFF) < 128)
				Tag.setContent(SBUtils.CloneArray(Value));
				else
				{
					// Value {80} becomes content {00, 80}, one byte longer.
					Content = (byte[])system.fpc_setlength_dynarr_generic(Content, new byte[(Value != null ? Value.length : 0) + 1], false, true);
					Content[0] = (byte)(0);
					SBUtils.Move(Value, 0, Content, 1, Value != null ? Value.length : 0);
					Tag.setContent(Content);
				}
				
			}
			finally
			{
				Content = (byte[])null;
			}
			
		}
		else
		{
			// Empty values get empty content for any tag id.
			Tag.setContent(SBUtils.EmptyBuffer());
		}
		
	}

}
