/*
 * Keeps an ordered list of symmetric cipher classes and answers lookups against it, either by
 * numeric algorithm id or by OID bytes. The constructor fills the list with fourteen built-in
 * classes, and RegisterClass can append more later. Every lookup walks the list from index 0 and
 * acts on the first class whose static IsAlgorithmSupported accepts the id. Registration order
 * therefore decides which class wins when two classes claim the same algorithm. Destroy releases
 * the list, so lookups belong before that call.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElBuiltInSymmetricCryptoFactory extends TObject
{
    /**
     * Holds Class objects in registration order, and that order is the search order for every
     * lookup. Add does no duplicate check, so one class may appear twice.
     */
    protected ArrayList FRegisteredClasses = new ArrayList();

    static {
        // Runs once when the class is loaded, before any instance exists.
        fpc_init_typed_consts_helper();
    }

	/**
	 * The constructor calls this, so these fourteen classes always come first in the list. A class
	 * added later for an algorithm already covered here is never reached by the lookups below.
	 */
	protected void RegisterDefaultClasses() {
        RegisterClass(TElBuiltInAESSymmetricCrypto.class);
        RegisterClass(TElBuiltInIdentitySymmetricCrypto.class);
        RegisterClass(TElBuiltInBlowfishSymmetricCrypto.class);
        RegisterClass(TElBuiltInTwofishSymmetricCrypto.class);
        RegisterClass(TElBuiltInCAST128SymmetricCrypto.class);
        RegisterClass(TElBuiltInRC2SymmetricCrypto.class);
        RegisterClass(TElBuiltInRC4SymmetricCrypto.class);
        RegisterClass(TElBuiltInSEEDSymmetricCrypto.class);
        RegisterClass(TElBuiltInRabbitSymmetricCrypto.class);
        RegisterClass(TElBuiltInDESSymmetricCrypto.class);
        RegisterClass(TElBuiltIn3DESSymmetricCrypto.class);
        RegisterClass(TElBuiltInCamelliaSymmetricCrypto.class);
	    RegisterClass(TElBuiltInSerpentSymmetricCrypto.class);
        RegisterClass(TElBuiltInGOST28147SymmetricCrypto.class);
	}

	/**
	 * Index goes straight to the list with no checks. Valid values are 0 through
	 * GetRegisteredClassCount() - 1.
	 */
	protected final Class GetRegisteredClass(int Index)
    {
        Class result;

        result = ((Class)FRegisteredClasses.GetElementByIndex(Index));
        return result;
    }

	protected final int GetRegisteredClassCount()
    {
        int result;

        result = FRegisteredClasses.GetCount();
        return result;
    }

	/**
	 * super() runs first, then the defaults are registered, so a new factory never starts with an
	 * empty list.
	 */
	public TElBuiltInSymmetricCryptoFactory()
    {
		super();
        
        RegisterDefaultClasses();
    }

	public void Destroy()
    {
        // The one-element array stands in for a by-reference argument, letting FreeAndNil replace
        // the stored value. Whatever it leaves in the slot is copied back into the field.
        Object[] temp = new Object[1];
        temp[0] = FRegisteredClasses;
        SBUtils.FreeAndNil(temp);
        FRegisteredClasses = (ArrayList)temp[0];
        
        super.Destroy();
    }

	/**
	 * Appends at the end, so the new class has the lowest priority among those already registered.
	 */
	public final void RegisterClass(Class<? extends TElBuiltInSymmetricCrypto> Cls) {
        FRegisteredClasses.Add(Cls);
    }

	/**
	 * Returns null when no class accepts the OID. With an empty list, stop is -1, and the stop >=
	 * i guard skips the loop entirely. Example: if only the class at index 3 matches, i runs 0, 1,
	 * 2, 3, and Create is called with that class.
	 */
	public final TElBuiltInSymmetricCrypto CreateInstance(byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException {
        TElBuiltInSymmetricCrypto result;
		Class Cls;

        int i = 0;
        int stop = FRegisteredClasses.GetCount() - 1;
        
        result = null;
        if (stop >= i)
            do
            {
                Cls = (Class)FRegisteredClasses.GetElementByIndex(i);
                if (TElBuiltInSymmetricCrypto.IsAlgorithmSupported(Cls, OID))
                {
                    result = TElBuiltInSymmetricCrypto.Create(Cls, OID, Mode);
                    return result;
                }
                i++;
            } while (i <= stop);
        
        return result;
    }

	/**
	 * Same first-match search keyed by the numeric id. The for condition i <= stop covers the
	 * empty list, where stop is -1.
	 */
	public final TElBuiltInSymmetricCrypto CreateInstance(int Alg,TSBBuiltInSymmetricCryptoMode Mode) {
        TElBuiltInSymmetricCrypto result;
        Class Cls;
        int i;
        int stop;

        result = null;
        
        for (i = 0, stop = FRegisteredClasses.GetCount() - 1;
            i <= stop; i++)
        {
            Cls = (Class)FRegisteredClasses.GetElementByIndex(i);
            if (TElBuiltInSymmetricCrypto.IsAlgorithmSupported(Cls, Alg))
            {
                result = TElBuiltInSymmetricCrypto.Create(Cls, Alg, Mode);
                return result;
            }

        }

        return result;

    }

	/**
	 * Stops at the first accepting class and returns true. The result is false only after every
	 * entry has rejected the OID.
	 */
	public final boolean IsAlgorithmSupported(byte[] OID) throws ClassNotFoundException {
        boolean result;

        int i = 0;
        int stop = FRegisteredClasses.GetCount() - 1;
        
        result = false;
        if (stop >= i)
            do
            {
                if (TElBuiltInSymmetricCrypto.IsAlgorithmSupported((Class)FRegisteredClasses.GetElementByIndex(i), OID))
                {
                    result = true;
                    return result;
                }
                i++;
            } while (i <= stop);

        return result;
    }

	public final boolean IsAlgorithmSupported(int Alg)
    {
        boolean result;
        int i;
        int stop;

        result = false;

        for (i = 0, stop = FRegisteredClasses.GetCount() - 1;
            i <= stop; i++)
        {
            if (TElBuiltInSymmetricCrypto.IsAlgorithmSupported((Class)FRegisteredClasses.GetElementByIndex(i), Alg))
            {
                result = true;
                return result;
            }

        }

        return result;
    }

	/**
	 * KeyLen and BlockLen are one-element arrays used as out parameters. They are filled only by
	 * the matching class and stay untouched when false is returned.
	 */
	public final boolean GetDefaultKeyAndBlockLengths(int Alg,int[] KeyLen,int[] BlockLen)
    {
        boolean result;

        int i = 0;
        int stop = FRegisteredClasses.GetCount() - 1;
        
        result = false;
        if (stop >= i)
            do
            {
                if (TElBuiltInSymmetricCrypto.IsAlgorithmSupported(
                        (Class)FRegisteredClasses.GetElementByIndex(i), Alg))
                {
                    TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(
                            (Class)FRegisteredClasses.GetElementByIndex(i),
                            Alg, KeyLen, BlockLen);
                    result = true;
                    return result;
                }
                i++;
            }
            while (i <= stop);

        return result;
    }

	/**
	 * Mirrors the numeric version, but with the OID key and a for loop. false is assigned only
	 * after the loop finishes without a match.
	 */
	public final boolean GetDefaultKeyAndBlockLengths(byte[] OID, int[] KeyLen, int[] BlockLen)
		throws ClassNotFoundException
	{
		boolean result;

		for (int i = 0, stop = FRegisteredClasses.GetCount() - 1; i <= stop; i++)
		{
			if (TElBuiltInSymmetricCrypto.IsAlgorithmSupported((Class)FRegisteredClasses.GetElementByIndex(i), OID))
			{
				TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths((Class)FRegisteredClasses.GetElementByIndex(i), OID, KeyLen, BlockLen);
				result = true;
				return result;
			}

		}

		result = false;
		return result;

	}

    // Public wrappers around the protected members
    public final Class SBCryptoProvBuiltInSym$$296GetRegisteredClass$public(int Index)
    {
        Class result;

        result = GetRegisteredClass(Index);
		return result;
    }

	public final int SBCryptoProvBuiltInSym$$299GetRegisteredClassCount$public()
    {
        int result;

        result = GetRegisteredClassCount();
        return result;
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

}
