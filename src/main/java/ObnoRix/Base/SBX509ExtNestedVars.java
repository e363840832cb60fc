package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame handed from an extension method to its nested helpers; the helpers read nothing from it.
 */
public final class SBX509ExtNestedVars extends FpcBaseRecordType
{
}
