package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Owns its TElGeneralName entries: Remove and Clear free them, so callers must not keep them past
 * removal.
 */
public class TElGeneralNames extends TObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	ArrayList FNames = new ArrayList();

	public final int GetCount()
	{
		int result = FNames.GetCount();
		return result;
	}

	public final TElGeneralName GetNames(int Index)
	{
		TElGeneralName result = (TElGeneralName)FNames.GetElementByIndex(Index);
		return result;
	}

	/**
	 * Returns true if this object contains all names from the Other object, false otherwise.
	 * @param Other the other GeneralNames object.
	 */
	public final boolean Contains(TElGeneralNames Other)
	{
		// True when every name in Other has an equal entry here. An empty Other always gives true.
		// Duplicates are not counted.
		boolean result = false;
		/* var */ int ii = 0;
		/* var */ int jj = 0;
		/* var */ boolean found = false;
		/* var */ TElGeneralName OthersName = null;
		result = true;
		{
			jj = Other.GetCount() - 1;
			for (ii = 0; ii <= jj; ii++)
			{
				OthersName = Other.GetNames(ii);
				found = false;
				{
					int last = GetCount() - 1;
					for (int j = 0; j <= last; j++)
					{
						if (OthersName.Equals(GetNames(j)))
						{
							found = true;
							break;
						}
					}
				}
				if (!found)
				{
					result = false;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public void Destroy()
	{
		Clear();
		super.Destroy();
	}

	public final void Assign(TElGeneralNames Source)
	{
		/* var */ int ii = 0;
		try
		{
			// The parameter is already typed, so this only rejects a null Source, which raises
			// EElCertificateError.
			if (!(Source instanceof TElGeneralNames))
			{
				throw new EElCertificateError("Invalid type cast");
			}
			Clear();
			{
				int last = Source.GetCount() - 1;
				for (ii = 0; ii <= last; ii++)
				{
					// Add appends after Clear, so the new entry's index equals ii.
					Add();
					GetNames(ii).Assign(Source.GetNames(ii));
				}
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public final void AssignTo(TElGeneralNames Dest)
	{
		try
		{
			if (!(Dest instanceof TElGeneralNames))
			{
				throw new EElCertificateError("Invalid type cast");
			}
			Dest.Assign(this);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public final boolean Equals(TElGeneralNames Other)
	{
		boolean result;
		// Count plus mutual containment ignores multiplicity, so {A,A,B} and {A,B,B} compare
		// equal.
		if (Other.GetCount() != GetCount() || !Contains(Other) || !Other.Contains(this))
		{
			result = false;
		}
		else
		{
			result = true;
		}
		return result;
	}

	public final boolean HasCommon(TElGeneralNames Other)
	{
		// False when either collection is empty; stops at the first shared name.
		boolean result = false;
		/* var */ int ii = 0;
		/* var */ TElGeneralName Name = null;
		{
			int last = GetCount() - 1;
			for (ii = 0; ii <= last; ii++)
			{
				Name = GetNames(ii);
				{
					int otherLast = Other.GetCount() - 1;
					for (int j = 0; j <= otherLast; j++)
					{
						if (Name.Equals(Other.GetNames(j)))
						{
							result = true;
							return result;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Adds new GeneralName in the collection and returns its index.
	 * @return The index of the newly added GeneralName.
	 */
	public final int Add()
	{
		int result = 0;
		result = FNames.Add(new TElGeneralName());
		return result;
	}

	/**
	 * Removes a GeneralName by its index.
	 *
	 * @param Index the index of the GeneralName.
	 */
	public final void Remove(int Index)
	{
		try
		{
			// The bounds check must come before Free so an invalid index never frees anything.
			if (Index < 0 || FNames.GetCount() <= Index)
			{
				throw new EElCertificateError("List index out of bounds");
			}
			((TElGeneralName)FNames.GetElementByIndex(Index)).Free();
			FNames.RemoveAt(Index);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public final void Clear()
	{
		/* var */ int ii = 0;
		{
			// Entries are freed before the list is emptied; clearing first would lose the
			// references.
			int last = FNames.GetCount() - 1;
			for (ii = 0; ii <= last; ii++)
			{
				((TElGeneralName)FNames.GetElementByIndex(ii)).Free();
			}
		}
		FNames.clear();
	}

	public final boolean ContainsEmailAddress(String Addr)
	{
		boolean result = false;
		/* var */ int CurrIndex = 0;
		// Starting at -1 makes the first search begin at index 0. The loop ends when
		// FindNameByType returns -1.
		CurrIndex = -1;
		{
			String tempVar = Addr;
			do
			{
				CurrIndex = FindNameByType(TSBGeneralName.gnRFC822Name, CurrIndex + 1);
				// Both sides are lower-cased, so the match ignores case.
				if (CurrIndex >= 0 && (SBUtils.CompareStr(SBStrUtils.LowerCase(GetNames(CurrIndex).GetRFC822Name()), SBStrUtils.LowerCase(tempVar)) == 0))
				{
					result = true;
					return result;
				}
			}
			while (!(!(CurrIndex >= 0)));
		}
		return result;
	}

	public final int FindNameByType(TSBGeneralName NameType, int StartIndex)
	{
		int result = 0;
		/* var */ int index = 0;
		{
			index = StartIndex;
			// Returns -1 when no entry of NameType exists at or after StartIndex, including a
			// StartIndex past the end.
			while ((index < GetCount()) && (NameType.fpcOrdinal() != GetNames(index).GetNameType().fpcOrdinal()))
			{
				index++;
			}
		}
		if (GetCount() <= index)
		{
			index = -1;
		}
		result = index;
		return result;
	}

	/**
	 * Loads GeneralNames collection from the TElASN1ConstrainedTag object.
	 *
	 * @param Tag the TElASN1ConstrainedTag object to load data from.
	 * @param AllowRDN whether to consider RDN (Name) type during parsing.
	 * @return True if the collection has been loaded successfully, false otherwise.
	 */
	public final boolean LoadFromTag(TElASN1ConstrainedTag Tag, boolean AllowRDN)
	{
		boolean result = false;
		/* var */ int ii = 0;
		/* var */ int Index = 0;
		Clear();
		result = true;
		{
			// A field that fails to load is removed and makes the result false, but the remaining
			// fields are still loaded.
			int last = Tag.GetCount() - 1;
			for (ii = 0; ii <= last; ii++)
			{
				Index = Add();
				if (!GetNames(Index).LoadFromTag(Tag.GetField(ii)))
				{
					// With AllowRDN, a bare SEQUENCE (tag 48, 0x30) is loaded as a directory name
					// instead of being dropped.
					if (!AllowRDN || !Tag.GetField(ii).CheckType((byte)48, true))
					{
						Remove(Index);
						result = false;
					}
					else
					{
						GetNames(Index).GetDirectoryName().LoadFromTag((TElASN1ConstrainedTag)Tag.GetField(ii), false);
						GetNames(Index).SetNameType(TSBGeneralName.gnDirectoryName);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Saves GeneralNames collection to the TElASN1ConstrainedTag object.
	 *
	 * @param Tag the TElASN1ConstrainedTag object to save data to.
	 * @return True.
	 */
	public final boolean SaveToTag(TElASN1ConstrainedTag Tag)
	{
		boolean result = false;
		/* var */ int ii = 0;
		/* var */ int Index = 0;
		/* var */ TElASN1SimpleTag STag = null;
		{
			int last = GetCount() - 1;
			for (ii = 0; ii <= last; ii++)
			{
				// The field is added before saving and removed if saving fails. Such names are
				// dropped while the result stays true.
				Index = Tag.AddField(false);
				STag = (TElASN1SimpleTag)Tag.GetField(Index);
				if (!GetNames(ii).SaveToTag(STag))
				{
					Tag.RemoveField(Index);
				}
			}
		}
		// Sets the outer tag to SEQUENCE even when no names were written.
		Tag.setTagId((byte)48);
		result = true;
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
