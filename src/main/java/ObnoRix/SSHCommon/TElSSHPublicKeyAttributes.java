/*
 * Keeps an ordered list of public-key attribute records, each holding a name, a value and a
 * mandatory flag. All access to a record goes by its position in the list. Add appends a new
 * record, and Remove and Clear take records out of the list.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TElSSHPublicKeyAttributes extends TObject
{
	protected ArrayList FAttrs = new ArrayList();

	public final int GetCount()
	{
		int result = 0;
		result = FAttrs.GetCount();
		return result;
	}

	public final String GetAttrName(int i)
	{
		String result = "";
		// Each indexed accessor casts the list element to the record type and reads or writes one
		// field, so any index valid for the list addresses a record.
		result = ((TPubKeyAttr)FAttrs.GetElementByIndex(i)).FName;
		return result;
	}

	public final String GetAttrValue(int i)
	{
		String result = "";
		result = ((TPubKeyAttr)FAttrs.GetElementByIndex(i)).FValue;
		return result;
	}

	public final boolean GetAttrMandatory(int i)
	{
		boolean result = false;
		result = ((TPubKeyAttr)FAttrs.GetElementByIndex(i)).FMandatory;
		return result;
	}

	public final void SetAttrName(int i, String v)
	{
		((TPubKeyAttr)FAttrs.GetElementByIndex(i)).FName = v;
	}

	public final void SetAttrValue(int i, String v)
	{
		((TPubKeyAttr)FAttrs.GetElementByIndex(i)).FValue = v;
	}

	public final void SetAttrMandatory(int i, boolean v)
	{
		((TPubKeyAttr)FAttrs.GetElementByIndex(i)).FMandatory = v;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		Object[] oa;
		oa = new Object[1];
		oa[0] = FAttrs;
		SBUtils.FreeAndNil(oa);
		FAttrs = (ArrayList)oa[0];
		super.Destroy();
	}

	public final void Add(String AName, String AValue, boolean AMandatory)
	{
		TPubKeyAttr attr;
		attr = new TPubKeyAttr();
		// The record joins the list before its fields are set; since it is a reference, the later
		// assignments still show through the list.
		FAttrs.Add(attr);
		attr.FName = AName;
		attr.FValue = AValue;
		attr.FMandatory = AMandatory;
	}

	public final void Remove(int Index)
	{
		FAttrs.RemoveAt(Index);
	}

	public final void Clear()
	{
		FAttrs.clear();
	}
}
