/*
 * Keeps a static registry of character sets and creates charset objects by name, alias or
 * description. Initialize runs once from the static block: it sets up SBChSConvBase, creates the
 * shared lists and registers eight built-in charset classes. InitCharsets hands SBChSConvBase a
 * handle to RegisterCharsetLibraryProc. That method adds one info record per charset to Charsets
 * and one uppercase key per alias to CharsetsNames. The lookup methods read these lists and fall
 * back to ISO-8859-1 when nothing matches.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBitSet;
import org.freepascal.rtl.system;

public final class SBChSConv
{

	/**
	 * Option flags are distinct powers of two, so they can be OR-ed together into one byte and
	 * tested with a mask.
	 */
	public final static byte coContinuePrevious = 1;
	public final static byte coNoDefaultChar = 2;
	public final static byte coInvalidCharException = 4;
	public final static byte coWriteFileHeader = 8;
	public final static byte coWriteLineBegin = 16;
	public final static byte coWriteLineEnd = 32;
	static ArrayList Charsets;
	static TElStringList CharsetsNames;
	static TElStringList CharsetLibraries;
	/**
	 * Indexed by UTF-8 sequence length: the lead-byte prefix for that length. For example, length
	 * 3 gives 0xE0.
	 */
	static byte[] UT8LeadBytes = new byte [7];
	/**
	 * Same index as UT8LeadBytes: the mask that keeps the payload bits of the lead byte. Length 3
	 * gives 0x0F.
	 */
	static byte[] UT8LeadMasks = new byte [7];
	/**
	 * Same index again: the smallest code point that needs that many bytes. Length 3 starts at
	 * 0x0800, so 0x07FF still fits in 2 bytes.
	 */
	static int/*unsigned*/[] UTF8Ranges = new int/*unsigned*/[7];
	/**
	 * The 64-character Base64 alphabet is copied in from the string below, in order.
	 */
	static char[] Base64Chars = new char[65];
	static FpcBitSet DirectSet = new FpcBitSet();
	static boolean bIsInit;

	static 
	{
		UT8LeadBytes[0] = 0x00;
		UT8LeadBytes[1] = 0x00;
		UT8LeadBytes[2] = (byte) 0xC0;
		UT8LeadBytes[3] = (byte) 0xE0;
		UT8LeadBytes[4] = (byte) 0xF0;
		UT8LeadBytes[5] = (byte) 0xF8;
		UT8LeadBytes[6] = (byte) (0xFC & 0xFF);

		UT8LeadMasks[0] = 0x00;
		UT8LeadMasks[1] = 0x7F;
		UT8LeadMasks[2] = 0x1F;
		UT8LeadMasks[3] = 0x0F;
		UT8LeadMasks[4] = 0x07;
		UT8LeadMasks[5] = 0x03;
		UT8LeadMasks[6] = 0x01;

		UTF8Ranges[0] = 0x0000;
		UTF8Ranges[1] = 0x0000;
		UTF8Ranges[2] = 0x0080;
		UTF8Ranges[3] = 0x0800;
		UTF8Ranges[4] = 0x10000;
		UTF8Ranges[5] = 0x200000;
		UTF8Ranges[6] = 0x4000000;

		system.fpc_unicodestr_to_widechararray(Base64Chars, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");

		system.fpc_bitset_copy(system.fpc_bitset_from_string("d\0\u81cf\uffe1\u7fff\uffe0\u7fff\uffe0"), DirectSet);
		// The flag is reset just before Initialize, so the call below actually performs the
		// registration.
		bIsInit = false;
		Initialize();
	}

	final public static void EnumCharsets(TEnumCharsetsProc proc, Object UserData)
	{
		// The caller's callback is deep-copied, and the copy is invoked for each charset.
		TEnumCharsetsProc EnumProc = new TEnumCharsetsProc();
		proc.fpcDeepCopy(EnumProc);
		InitCharsets();
		boolean Stop = false;
		// Walks Charsets, which holds one entry per registered charset, not one per alias.
		// Enumeration ends early as soon as the callback returns true.
		for (int /*Cardinal*/ Index = 0, last = Charsets.GetCount() - 1; Index <= last; ++Index)
		{
			TPlCharsetInfo info = (TPlCharsetInfo)Charsets.GetElementByIndex(Index);
			Stop = EnumProc.invoke(
				info.TPlCharsetInfo$Category$public$getter$471(), 
				info.TPlCharsetInfo$Description$public$getter$479(), 
				info.TPlCharsetInfo$Name$public$getter$487(), 
				info.TPlCharsetInfo$Aliases$public$getter$467(), 
				UserData);
			if (Stop)
			{
				break;
			}
		}
	}

	final public static IPlCharset CreateCharset(String Name)
	{
		IPlCharset result = null;
		String UpperName = "";
		// Keys in CharsetsNames are stored uppercased, so the name is uppercased before lookup.
		// For example, "utf-8" is looked up as "UTF-8".
		UpperName = SBStrUtils.UpperCase(Name);
		int /*Cardinal*/ Index = 0;
		InitCharsets();
		{
			TElStringList list = CharsetsNames;
			int[] indexOut = new int[1];
			boolean found = list.Find(UpperName, indexOut);
			Index = indexOut[0];
			if (!found)
			{
				// An unknown name does not fail; it yields an ISO-8859-1 charset.
				result = new TPlISO_8859_1();
			}
			else
			{
				TPlCharsetInfo info = (TPlCharsetInfo)CharsetsNames.GetObject(Index);
				// The registered create procedure builds the instance from the class handle stored
				// with the info record.
				result = info.TPlCharsetInfo$CreateProc$public$getter$475().invoke(info.TPlCharsetInfo$Handle$public$getter$483());
			}
		}
		return result;
	}

	final public static IPlCharset CreateCharsetByDescription(String ADescription)
	{
		IPlCharset result = null;
		int /*Cardinal*/ Index = 0;
		InitCharsets();
		result = null;
		// Iterates the alias list, so a charset with several aliases is checked once per alias.
		// The first description that CompareText reports equal wins.
		for (Index = 0; Index <= (int)(CharsetsNames.GetCount() - 1); ++Index)
		{
			TPlCharsetInfo info = (TPlCharsetInfo)CharsetsNames.GetObject(Index);
			if (SBUtils.CompareText(info.TPlCharsetInfo$Description$public$getter$479(), ADescription) == 0)
			{
				result = info.TPlCharsetInfo$CreateProc$public$getter$475().invoke(info.TPlCharsetInfo$Handle$public$getter$483());
				break;
			}
		}
		if (result == null)
		{
			result = new TPlISO_8859_1();
		}
		return result;
	}

	final public static IPlCharset CreateSystemDefaultCharset()
	{
		IPlCharset result = null;
		result = CreateCharset("iso-8859-1");
		return result;
	}

	final public static String GetSystemDefaultCharsetName()
	{
		String result = "";
		result = "iso-8859-1";
		return result;
	}

	final public static String GetCharsetNameByAlias(String Alias)
	{
		String result = "";
		String UpperAlias = "";
		UpperAlias = SBStrUtils.UpperCase(Alias);
		int /*Cardinal*/ Index = 0;
		InitCharsets();
		{
			TElStringList list = CharsetsNames;
			int[] indexOut = new int[1];
			boolean found = list.Find(UpperAlias, indexOut);
			Index = indexOut[0];
			if (!found)
			{
				result = "iso-8859-1";
			}
			else
			{
				// Returns the canonical name, which is the first alias given at registration, with
				// its original case.
				result = ((TPlCharsetInfo)CharsetsNames.GetObject(Index)).TPlCharsetInfo$Name$public$getter$487();
			}
		}
		return result;
	}

	final public static void Initialize()
	{
		if (!bIsInit)
		{
			// The do/while(false) block only serves as a breakable block; the inner flag check
			// repeats the outer one.
			do
			{
				if (bIsInit)
				{
					break;
				}
				SBChSConvBase.Initialize();
				Charsets = new ArrayList();
				CharsetsNames = new TElStringList();
				CharsetLibraries = new TElStringList();
				SBChSConvBase.RegisterCharset(TPlUTF32.class);
				SBChSConvBase.RegisterCharset(TPlUTF32BE.class);
				SBChSConvBase.RegisterCharset(TPlUTF16.class);
				SBChSConvBase.RegisterCharset(TPlUTF16BE.class);
				SBChSConvBase.RegisterCharset(TPlUTF8.class);
				SBChSConvBase.RegisterCharset(TPlUTF7.class);
				SBChSConvBase.RegisterCharset(TPlASCII.class);
				SBChSConvBase.RegisterCharset(TPlISO_8859_1.class);
				bIsInit = true;
			}
			while(false);
		}
	}

	final static void RegisterCharsetLibraryProc(String Category, String Description, String Aliases, Class<? extends TPlCharset> Handle, TCharsetCreateProc CreateProc)
	{
		String[] initArray = new String[0];
		system.fpc_initialize_array_unicodestring(initArray, 0);
		String[] aliasArray = initArray;

		TElStringList Names = new TElStringList();
		// Aliases is a comma-separated list. For example, "UTF-8,utf8" splits into two names.
		aliasArray = SBStrUtils.StringSplit(Aliases, (char)44);
		for (int aliasIndex = 0, lastAlias = (aliasArray != null ? aliasArray.length : 0) - 1; aliasIndex <= lastAlias; ++aliasIndex)
		{
			Names.Add(aliasArray[aliasIndex]);
		}
		// When no aliases come out of the split, nothing is registered.
		if (Names.GetCount() > 0)
		{
			int /*Cardinal*/ Index = 0;
			// Skip registration if any of the aliases is already known
			for (int lastLookup = Names.GetCount() - 1; Index <= lastLookup; ++Index)
			{
				TElStringList list = CharsetsNames;
				String s = SBStrUtils.UpperCase(Names.GetString(Index));
				int[] indexOut = new int[1];
				boolean found = list.Find(s, indexOut);
				int/*Cardinal*/ aliasIndex;
				aliasIndex = indexOut[0];
				if (found)
				{
					return;
				}
			}
			// Reached only when none of the aliases is known yet. All aliases then share this
			// single info record.
			TPlCharsetInfo Info = new TPlCharsetInfo();
			Info.TPlCharsetInfo$Aliases$public$setter$468(Aliases);
			Info.TPlCharsetInfo$Category$public$setter$472(Category);
			Info.TPlCharsetInfo$CreateProc$public$setter$476(CreateProc);
			Info.TPlCharsetInfo$Description$public$setter$480(Description);
			Info.TPlCharsetInfo$Handle$public$setter$484(Handle);
			// The first alias becomes Name unchanged, so "UTF-8,utf8" gets Name "UTF-8" and the
			// keys "UTF-8" and "UTF8".
			Info.TPlCharsetInfo$Name$public$setter$488(Names.GetString(0));
			Charsets.Add(Info);

			Index = 0;
			for (int lastName = Names.GetCount() - 1; Index <= lastName; ++Index)
			{
				CharsetsNames.AddObject(SBStrUtils.UpperCase(Names.GetString(Index)), Info);
			}
		}
	}

	final static void InitCharsets()
	{
		// Registration is triggered only while the name list is empty. If it adds nothing, every
		// later lookup tries again.
		if (CharsetsNames.GetCount() == 0)
		{
			Class ownerClass = SBChSConv.class;
			Class[] paramTypes = new Class[5];
			Class[] typeSlots = paramTypes;
			typeSlots[0] = String.class;
			typeSlots[1] = String.class;
			typeSlots[2] = String.class;
			typeSlots[3] = Class.class;
			typeSlots[4] = TCharsetCreateProc.class;
			// The callback is described by method name and the five parameter types above. These
			// must stay in step with RegisterCharsetLibraryProc's signature.
			SBChSConvBase.RegisterCharsetLibrary(new TCharsetLibraryRegProc(ownerClass, "RegisterCharsetLibraryProc", paramTypes));
		}
	}

	final static short SwapWord(short word)
	{
		short result = 0;
		// The word is masked to 16 bits, so a negative short does not carry sign bits into the
		// shifts.
		int Value = ((Integer)((int) word)).intValue() & 0xFFFF;
		short/*Word*/ Lo = (short)(Value >>> 8);
		short/*Word*/ Hi = (short)(((short/*Word*/)(Value << 8)) & 0xFFFF);
		// For example, 0x1234 becomes Hi 0x3400 and Lo 0x12, so the result is 0x3412.
		result = (short)((Hi | Lo) & (int)0xFFFF);
		return result;
	}

	final static int SwapLong(int Value)
	{
		int result = 0;
		// The unsigned shifts keep the top byte from sign-extending. For example, 0x11223344
		// becomes 0x44332211.
		result = (0xFF000000 & Value) >>> 24
				| (0x00FF0000 & Value) >>> 8
				| (0x000000FF & Value) << 24
				| (0x0000FF00 & Value) << 8;
		return result;
	}

	private static final void unregisterCharsets()
	{
		// Removes the same eight classes that Initialize registers.
		SBChSConvBase.UnregisterCharset(TPlUTF32.class);
		SBChSConvBase.UnregisterCharset(TPlUTF32BE.class);
		SBChSConvBase.UnregisterCharset(TPlUTF16.class);
		SBChSConvBase.UnregisterCharset(TPlUTF16BE.class);
		SBChSConvBase.UnregisterCharset(TPlUTF8.class);
		SBChSConvBase.UnregisterCharset(TPlUTF7.class);
		SBChSConvBase.UnregisterCharset(TPlASCII.class);
		SBChSConvBase.UnregisterCharset(TPlISO_8859_1.class);
	}
}
