/*
 * Keeps DNS resource records by extending a record set, with Add appending copies of another set's
 * records to the inherited list. Create binds a proc var to the static method named
 * Create__fpcvirtualclassmethod__ on the given class and invokes it, which here returns a new
 * empty cache.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * This class implements the DNS resource records cache
 */
public class TElDNSCache extends TElDNSResourceRecordSet
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Adds the records from given set to this set
	 * @param Records Records to add
	 * @category Methods
	 */
	public final void Add(TElDNSResourceRecordSet Records)
	{
		{
			// The upper bound is Count - 1, so an empty source gives -1 and no records are added.
			int tmp54 = Records.GetCount() - 1;
			if (tmp54 >= 0)
			{
				int i = 0;
				for (i = 0; i <= tmp54; i++)
				{
					// A new record of the source's resource type is created and filled by Assign,
					// so the list holds its own objects rather than the source's items.
					TElDNSResourceRecord R = CreateResourceByType(Records.GetItem(i).TElDNSResourceRecord$ResourceType$public$getter$83());
					R.Assign(Records.GetItem(i));
					FList.Add(R);
				}
			}
		}
	}

	public static TElDNSCache Create(Class<? extends TElDNSResourceRecordSet> _ClassType)
	{
		CreateProcVar procVar = new CreateProcVar();
		Class[] argTypes = new Class[1];
		argTypes[0] = Class.class;
		new CreateProcVar(_ClassType, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(procVar);
		return procVar.invoke();
	}

	public static TElDNSCache Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecordSet> _ClassType)
	{
		TElDNSCache result;
		result = new TElDNSCache();
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Dispatches the virtual class constructor of the given class
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProcVar(TMethod meth)
		{
			super(meth);
		}

		public CreateProcVar()
		{
		}

		public final TElDNSCache invoke()
		{
			Object[] args = new Object[0];
			return (TElDNSCache) invokeObjectFunc(args);
		}
	}
}
