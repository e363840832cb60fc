/*
 * Holds the parts of a PKCS#7 signed-and-enveloped structure: a version number, a list of
 * recipients, a list of signers, one encrypted-content object and an in-memory certificate store.
 * The constructor creates all four owned objects. Callers add empty entries with AddRecipient or
 * AddSigner, then fetch them by index to fill them in. Destroy frees every entry still in the
 * lists, then the lists themselves and the other owned objects.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7SignedAndEnvelopedData extends TObject
{
	/**
	 * Stays 0 until the setter runs. The setter stores any value as given.
	 */
	int FVersion;
	ArrayList FRecipientList;
	ArrayList FSignerList;
	TElPKCS7EncryptedContent FEncryptedContent;
	TElMemoryCertStorage FCertStorage;

	public TElPKCS7SignedAndEnvelopedData()
	{
		this.FEncryptedContent = new TElPKCS7EncryptedContent();
		// The certificate store is built with a null argument and is handed out unchanged by the
		// Certificates getter.
		this.FCertStorage = new TElMemoryCertStorage(null);
		this.FRecipientList = new ArrayList();
		this.FSignerList = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		// Each owned field goes through a one-element array so FreeAndNil can replace the
		// reference. Whatever it leaves in the slot is copied back into the field.
		Object[] os = new Object[1];
		os[0] = this.FEncryptedContent;
		SBUtils.FreeAndNil(os);
		this.FEncryptedContent = (TElPKCS7EncryptedContent) os[0];
		Object[] os1 = new Object[1];
		os1[0] = this.FCertStorage;
		SBUtils.FreeAndNil(os1);
		this.FCertStorage = (TElMemoryCertStorage) os1[0];
		// Entries are freed before their list, because once the list is freed its elements can no
		// longer be read.
		for (int i = 0; i < this.FRecipientList.GetCount(); i++)
		{
			Object[] ro = new Object[1];
			ro[0] = this.FRecipientList.GetElementByIndex(i);
			SBUtils.FreeAndNil(ro);
		}
		Object[] os2 = new Object[1];
		os2[0] = this.FRecipientList;
		SBUtils.FreeAndNil(os2);
		this.FRecipientList = (ArrayList) os2[0];
		for (int i = 0; i < this.FSignerList.GetCount(); i++)
		{
			Object[] so = new Object[1];
			so[0] = this.FSignerList.GetElementByIndex(i);
			SBUtils.FreeAndNil(so);
		}
		Object[] os3 = new Object[1];
		os3[0] = this.FSignerList;
		SBUtils.FreeAndNil(os3);
		this.FSignerList = (ArrayList) os3[0];
		super.Destroy();
	}

	public final TElPKCS7Recipient GetRecipient(int Index)
	{
		TElPKCS7Recipient result;
		// Only the upper bound is checked. With two recipients, an index of 2 returns null.
		if (this.FRecipientList.GetCount() <= Index)
			result = null;
		else
			result = (TElPKCS7Recipient) this.FRecipientList.GetElementByIndex(Index);
		return result;
	} // GetRecipient()

	public final int GetRecipientCount()
	{
		int result;
		result = this.FRecipientList.GetCount();
		return result;
	} // GetRecipientCount()

	public final TElPKCS7Signer GetSigner(int Index)
	{
		TElPKCS7Signer result;
		if (this.FSignerList.GetCount() <= Index)
			result = null;
		else
			result = (TElPKCS7Signer) this.FSignerList.GetElementByIndex(Index);
		return result;
	} // GetSigner()

	public final int GetSignerCount()
	{
		int result;
		result = this.FSignerList.GetCount();
		return result;
	} // GetSignerCount()

	public final int AddRecipient()
	{
		// Returns what Add reports for the new empty recipient, for use with GetRecipient.
		int result = this.FRecipientList.Add(new TElPKCS7Recipient());
		return result;
	} // AddRecipient()

	public final int AddSigner()
	{
		int result = this.FSignerList.Add(new TElPKCS7Signer());
		return result;
	} // AddSigner()

	public final boolean RemoveRecipient(int Index)
	{
		boolean result;
		// Uses the same bound rule as GetRecipient. An out-of-range index returns false and leaves
		// the list unchanged.
		if (this.FRecipientList.GetCount() <= Index)
			result = false;
		else
		{
			// After removal the entry is no longer in the list, so Destroy will not free it.
			this.FRecipientList.RemoveAt(Index);
			result = true;
		}
		return result;
	} // RemoveRecipient()

	public final boolean RemoveSigner(int Index)
	{
		boolean result;
		if (this.FSignerList.GetCount() <= Index)
			result = false;
		else
		{
			this.FSignerList.RemoveAt(Index);
			result = true;
		}
		return result;
	} // RemoveSigner()

	public final int TElPKCS7SignedAndEnvelopedData$Version$public$getter$401()
	{
		int result = this.FVersion;
		return result;
	} // TElPKCS7SignedAndEnvelopedData$Version$public$getter$401()

	public final void TElPKCS7SignedAndEnvelopedData$Version$public$setter$402(int newValue)
	{
		this.FVersion = newValue;
	} // TElPKCS7SignedAndEnvelopedData$Version$public$setter$402()

	public final TElPKCS7EncryptedContent TElPKCS7SignedAndEnvelopedData$EncryptedContent$public$getter$409()
	{
		TElPKCS7EncryptedContent result = this.FEncryptedContent;
		return result;
	} // TElPKCS7SignedAndEnvelopedData$EncryptedContent$public$getter$409()

	public final TElMemoryCertStorage TElPKCS7SignedAndEnvelopedData$Certificates$public$getter$412()
	{
		TElMemoryCertStorage result = this.FCertStorage;
		return result;
	} // TElPKCS7SignedAndEnvelopedData$Certificates$public$getter$412()

	static
	{
		// Calls the empty helper once when the class is loaded.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	} // fpc_init_typed_consts_helper()

} // TElPKCS7SignedAndEnvelopedData
