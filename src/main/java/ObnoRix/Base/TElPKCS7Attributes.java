/*
 * Holds a set of PKCS#7 attributes as three parallel lists that share one index: attribute
 * identifiers, a list of encoded values for each attribute, and a cached DER encoding of each
 * whole attribute. SetCount, Remove and QuickSort change all three lists together, so entry i
 * always refers to one attribute. SortLexicographically builds any missing cached encodings and
 * then sorts the entries by comparing those bytes, with the shorter one padded with zeros. This is
 * the ordering DER requires for a SET OF. SaveToBuffer serializes the collection as a SET (tag
 * 0x31) through SBPKCS7Utils.SaveAttributes.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7Attributes extends TObject
{
	/**
	 * Attribute identifiers, one buffer per entry, aligned by index with FValues and
	 * FRawAttributeSequences.
	 */
	ArrayList FAttributes;
	/**
	 * One ArrayList of value buffers per attribute, at the same index as its identifier.
	 */
	ArrayList FValues;
	/**
	 * Encoded attribute SEQUENCE per entry; an empty buffer tells SortLexicographically it still
	 * has to be built.
	 */
	ArrayList FRawAttributeSequences;

	// Sorts attributes, raw sequences and values together by raw attribute sequence
	protected final void QuickSort(int L, int R)
	{
		$SBPKCS7Utils$$_fpc_nestedvars$2 fp = new $SBPKCS7Utils$$_fpc_nestedvars$2();
		int I = 0;
		int J = 0;
		byte[] P = new byte[0];
		byte[] T = new byte[0];

		P = new byte[0];
		T = new byte[0];
		do 
		{
			I = L;
			J = R;
			
			// The pivot is the midpoint entry, for example L=0 and R=5 give (0+5)>>>1 = 2. The
			// unsigned shift keeps the index non-negative even if L+R overflows.
			int lr = L + R;
			P = GetRawAttributeSequence(lr >>> 1);
			do 
			{
				while ($QuickSort$45$CompareLex(fp, GetRawAttributeSequence(I), P) < 0) {
					I = I + 1;
				}
				;
				
				while ($QuickSort$45$CompareLex(fp, GetRawAttributeSequence(J), P) > 0) {
					J = J - 1;
				}
				;
				
				if (I <= J) 
				{
					// All three lists swap together, so an attribute keeps its own values and
					// encoding.
					if (I != J) 
					{
						T = GetRawAttributeSequence(I);
						SetRawAttributeSequence(I, GetRawAttributeSequence(J));
						SetRawAttributeSequence(J, SBUtils.CloneBuffer(T));
						
						T = GetAttribute(I);
						SetAttribute(I, GetAttribute(J));
						SetAttribute(J, SBUtils.CloneBuffer(T));
						
						Object OVT = FValues.GetElementByIndex(I);
						FValues.SetElementByIndex(I, FValues.GetElementByIndex(J));
						FValues.SetElementByIndex(J, OVT);
					}
					
					I = I + 1;
					J = J - 1;
				}
				
			}
			while (!(I > J));
			if (J > L) 
			{
				QuickSort(L, J);
			}
			
			L = I;
			
		}
		while (!(I >= R));
	}

	// Compares two buffers byte by byte, the shorter one padded with zeros
	public final static int $QuickSort$45$CompareLex($SBPKCS7Utils$$_fpc_nestedvars$2 parentFp, byte[] A, byte[] B1)
	{
		int result;
		byte[] BufA = new byte[0];
		byte[] BufB = new byte[0];
		int LenA;
		int LenB;
		int Len;
		int K;
	
		BufA = new byte[0];
		BufB = new byte[0];
		try 
		{
			result = 0;
			LenA = (A != null)?A.length:0;
			LenB = (B1 != null)?B1.length:0;
			// Both copies take the longer length and are zero-filled past their data. For example,
			// {01} against {01,00} gives 0, and {01} against {01,05} gives -5.
			Len = (int) SBUtils.Max(LenA, LenB);
			BufA = (byte[]) system.fpc_setlength_dynarr_generic(BufA, new byte[Len], false, true);
			BufB = (byte[]) system.fpc_setlength_dynarr_generic(BufB, new byte[Len], false, true);
			SBUtils.Move(A, 0, BufA, 0, LenA);
			SBUtils.Move(B1, 0, BufB, 0, LenB);
	
			SBUtils.FillChar(BufA, Len - LenA, (byte)( 0), LenA);
			SBUtils.FillChar(BufB, Len - LenB, (byte)( 0), LenB);
	
			// With two empty or null inputs, Len is 0, the loop is skipped and the result stays 0.
			if (Len - 1 >= 0) 
			{
				K = -(1);
				do 
				{
					K = K + 1;
					
					// Bytes are compared unsigned through & 0xff, so 0x80 sorts after 0x7F. The
					// loop stops at the first differing byte and returns that difference.
					result = (BufA[K] & 0xff) - (BufB[K] & 0xff);
				}
				while (!(result != 0 || Len - 1 <= K));
			}
			
			
		}
		finally 
		{
			BufA = new byte[0];
			BufB = new byte[0];
		}
	
		return result;
	}

	public final void SetCount(int Value)
	{
		// Growing pads each list up to Value with empty placeholders and fresh value lists.
		// Shrinking drops the tail of every list from Value onward.
		if (FAttributes.GetCount() <= Value) {
			if (FAttributes.GetCount() < Value) {
				while (FAttributes.GetCount() < Value) {
					FAttributes.Add("");
				}
				
				while (FRawAttributeSequences.GetCount() < Value) {
					FRawAttributeSequences.Add("");
				}
				
				while (FValues.GetCount() < Value) {
					FValues.Add(new ArrayList());
				}
				
			}
			
		}
		 else {
			// FValues is trimmed first because the removal count is read from FAttributes before
			// that list shrinks.
			FValues.removeRange(Value, FAttributes.GetCount() - Value);
			FAttributes.removeRange(Value, FAttributes.GetCount() - Value);
			FRawAttributeSequences.removeRange(Value, FRawAttributeSequences.GetCount() - Value);
		}
	}

	public final int GetCount() { int result; result = FAttributes.GetCount(); return result; }

	public final byte[] GetAttribute(int Index)
	{
		byte[] result = new byte[0];
		// An index past the end yields an empty buffer instead of an element.
		if (FAttributes.GetCount() <= Index) {
			result = new byte[0];
		}
		 else {
			result = (byte[]) FAttributes.GetElementByIndex(Index);
		}
		return result;
	}

	/**
	 * An index past the end leaves the list unchanged.
	 */
	public final void SetAttribute(int Index, byte[] Value) { if (FAttributes.GetCount() > Index) 
		{
		FAttributes.SetArrayByIndex(Index, Value);
		}
	}

	/**
	 * Returns null for an index past the end.
	 */
	public final ArrayList GetValues(int Index) { ArrayList result; if (FValues.GetCount() <= Index) 
		result = null;
	 else 
		result = (ArrayList) FValues.GetElementByIndex(Index);
		 return result;}

	public final byte[] GetRawAttributeSequence(int Index)
	{
		byte[] result = new byte[0];
		if (FRawAttributeSequences.GetCount() <= Index) {
			result = new byte[0];
		}
		 else {
			result = FRawAttributeSequences.GetArrayByIndex(Index);
		}
		
		return result;
	}

	public final void SetRawAttributeSequence(int Index, byte[] Value) { if (FRawAttributeSequences.GetCount() > Index) 
		{
		FRawAttributeSequences.SetArrayByIndex(Index, Value);
		}
	}

	public TElPKCS7Attributes() 
	{
		super();
		FAttributes = new ArrayList();
		FRawAttributeSequences = new ArrayList();
		FValues = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		Object[] OFA = new Object[1];
		OFA[0] = FAttributes;
		SBUtils.FreeAndNil(OFA);
		FAttributes = (ArrayList)(Object)OFA[0];
		
		Object[] OFR = new Object[1];
		OFR[0] = FRawAttributeSequences;
		SBUtils.FreeAndNil(OFR);
		FRawAttributeSequences = (ArrayList)(Object)OFR[0];
		
		// The value lists are dropped before their container is freed.
		FValues.clear();
		
		Object[] OFV = new Object[1];
		OFV[0] = FValues;
		SBUtils.FreeAndNil(OFV);
		FValues = (ArrayList)(Object)OFV[0];
		
		super.Destroy();
	}

	public final boolean Remove(int Index)
	{
		boolean result;
		// The same index is removed from all three lists. The result is false only when the index
		// is past the end.
		if (FAttributes.GetCount() <= Index) {
			result = false;
		}
		 else
		{
			FAttributes.RemoveAt(Index);
			FRawAttributeSequences.RemoveAt(Index);
			FValues.RemoveAt(Index);
			result = true;
		}
	
		return result;
	}

	public final void Copy(TElPKCS7Attributes Dest)
	{
		int i = 0;
		int j = 0;
		int OldCount = 0;
	
		if (Dest != null) 
		{
			// Entries are appended, not replaced. A destination holding 2 entries that receives 3
			// gets them at indexes 2 to 4.
			OldCount = Dest.GetCount();
			Dest.SetCount(OldCount + FAttributes.GetCount());
	
			if (FAttributes.GetCount() - 1 >= 0) 
			{
				i = -(1);
				do 
				{
					i = i + 1;
	
					// Buffers are cloned, so the destination holds its own arrays.
					Dest.FAttributes.SetArrayByIndex(OldCount + i, SBUtils.CloneBuffer(FAttributes.GetArrayByIndex(i)));
					Dest.FRawAttributeSequences.SetArrayByIndex(OldCount + i, SBUtils.CloneBuffer(FRawAttributeSequences.GetArrayByIndex(i)));
	
					if (GetValues(i).GetCount() - 1 >= 0) 
					{
						j = -(1);
						do 
						{
							j = j + 1;
							// Values go into the empty lists that SetCount created for the new
							// slots.
							Dest.GetValues(OldCount + i).Add(SBUtils.CloneBuffer(GetValues(i).GetArrayByIndex(j)));
						}
						while (!(GetValues(i).GetCount() - 1 <= j));
					}
					
				}
				while (!(FAttributes.GetCount() - 1 <= i));
			}
						
		}
	}

	public final boolean SaveToBuffer(byte[] Buffer, int[] Size)
	{
		TElASN1ConstrainedTag Tag = null;
		boolean result;
	
		Tag = new TElASN1ConstrainedTag();
		try 
		{
			// Builds a SET-tagged tree of the attributes. Size is passed in and updated by
			// Tag.SaveToBuffer.
			SBPKCS7Utils.SaveAttributes(Tag, this, (byte)( 0x31));
			byte[][] Buffer_Ref = new byte[1][];
			system.fpc_initialize_array_dynarr(Buffer_Ref, 0);
			byte[][] Buffer_Ref_value = Buffer_Ref;
			Buffer_Ref_value[0] = Buffer;
			int[] Size_Ref = new int[1];
			Size_Ref[0] = Size[0];
			result = Tag.SaveToBuffer(Buffer_Ref_value, Size_Ref);
			Buffer = Buffer_Ref_value[0];
			Size[0] = Size_Ref[0];
			
		}
		finally 
		{
			// Tag is released even when encoding throws.
			Object[] OTag = new Object[1];
			OTag[0] = Tag;
			SBUtils.FreeAndNil(OTag);
			Tag = (TElASN1ConstrainedTag)(Object)OTag[0];
		}
	
		return result;
	}

	public final boolean SaveToBuffer(byte[][] Buffer)
	{
		int Size = 0;
		boolean result;
		int[] Size_Ref = new int[]{Size};
		// The first pass, with Size 0, only learns the required size, and its result is ignored.
		// The buffer is then resized and the second pass writes into it.
		SaveToBuffer(Buffer[0], Size_Ref);
		Size = Size_Ref[0];
		
		Buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Size], false, true);
		int[] Size_Ref1 = new int[]{Size};
		result = SaveToBuffer(Buffer[0], Size_Ref1);
		Size = Size_Ref1[0];
		
		// Trims the buffer to the size the second pass reported.
		Buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Size], false, true);
		
		return result;
	}

	public final int FindAttribute(byte[] Name)
	{
		int i = 0;
		int result = 0;
	
		result = -(1);
		// Linear scan by content that returns the first matching index. It returns -1 when nothing
		// matches or the set is empty.
		if (FAttributes.GetCount() - 1 >= 0) 
		{
			i = -(1);
			do 
			{
				i = i + 1;
				if (SBUtils.CompareContent(FAttributes.GetArrayByIndex(i), Name)) 
				{
					result = i;
					break;
				}
	
			}
			while (!(FAttributes.GetCount() - 1 <= i));
		}
	
		return result;
	}

	public final void SortLexicographically()
	{
		TElASN1ConstrainedTag STag = null;
		TElASN1SimpleTag SSTag = null;
		TElASN1ConstrainedTag SubCTag = null;
		int i = 0;
		int j = 0;
		byte[] Buf = new byte[0];
		int Size = 0;
		byte[] X = new byte[0];
	
	
		Buf = new byte[0];
		// An empty set is left unchanged.
		if (GetCount() != 0) 
		{
			try 
			{
				if (GetCount() - 1 >= 0) 
				{
					i = -(1);
					do 
					{
						i = i + 1;
	
						// Build the raw sequence for attributes that don't have one yet
						int lengthX = (GetRawAttributeSequence(i) != null) ? GetRawAttributeSequence(i).length : 0;
						// Only entries without a cached encoding are built. Entries that already
						// have one keep it.
						if (lengthX == 0) 
						{
							STag = new TElASN1ConstrainedTag();
							try 
							{
								// The layout is a SEQUENCE (0x30) holding an OBJECT IDENTIFIER
								// (0x06) with the identifier, followed by a SET (0x31) of the
								// values.
								STag.TElASN1CustomTag$TagId$public$setter$21((byte)( 0x30));
								SSTag = (TElASN1SimpleTag) STag.GetField(STag.AddField(false));
								SSTag.TElASN1CustomTag$TagId$public$setter$21((byte)( 0x6));
								X = (byte[]) FAttributes.GetElementByIndex(i);
								SSTag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(X));
								SubCTag = (TElASN1ConstrainedTag) STag.GetField(STag.AddField(true));
								SubCTag.TElASN1CustomTag$TagId$public$setter$21((byte)( 0x31));
								if (GetValues(i).GetCount() - 1 >= 0) 
								{
									j = -(1);
									do 
									{
										j = j + 1;
										SSTag = (TElASN1SimpleTag) SubCTag.GetField(SubCTag.AddField(false));
										// With the header disabled, the content is written as is,
										// so each stored value must already be a complete
										// encoding.
										SSTag.TElASN1CustomTag$WriteHeader$public$setter$29(false);
										X = (byte[]) (Object) GetValues(i).GetElementByIndex(j);
										SSTag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(X));
									}
									while (!(GetValues(i).GetCount() - 1 <= j));
								}
								
								// Uses the same two-pass sizing as SaveToBuffer: measure, resize,
								// write, then trim.
								Size = 0;
								byte[][] Buf_Ref = new byte[1][];
								system.fpc_initialize_array_dynarr(Buf_Ref, 0);
								byte[][] Buf_Ref_value = Buf_Ref;
								Buf_Ref_value[0] = Buf;
								int[] Size_Ref = new int[1];
								Size_Ref[0] = Size;
								STag.SaveToBuffer(Buf_Ref_value, Size_Ref);
								Buf = Buf_Ref_value[0];
								Size = Size_Ref[0];
								
								Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
								
								byte[][] Buf_Ref1 = new byte[1][];
								system.fpc_initialize_array_dynarr(Buf_Ref1, 0);
								byte[][] Buf_Ref_value1 = Buf_Ref1;
								Buf_Ref_value1[0] = Buf;
								int[] Size_Ref1 = new int[1];
								Size_Ref1[0] = Size;
								STag.SaveToBuffer(Buf_Ref_value1, Size_Ref1);
								Buf = Buf_Ref_value1[0];
								Size = Size_Ref1[0];
								Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
								
								// The encoding is cloned before it is cached, so later reuse of
								// Buf cannot alter it.
								SetRawAttributeSequence(i, SBUtils.CloneBuffer(Buf));
								
							}
							finally 
							{
								Object[] OSTag = new Object[1];
								OSTag[0] = STag;
								SBUtils.FreeAndNil(OSTag);
								STag = (TElASN1ConstrainedTag)(Object)OSTag[0];
							}
						}
						
	
					}
					while (!(GetCount() - 1 <= i));
				}
				
			
				// Sorting runs only after every entry has an encoding, so each comparison sees
				// real bytes.
				QuickSort(0, GetCount() - 1);
				
			}
			finally 
			{
				Buf = new byte[0];
			}
		}
		
	}

	/**
	 * Has an empty body; the static block below calls it when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() {

	}

	static {
		fpc_init_typed_consts_helper();
	}
}
