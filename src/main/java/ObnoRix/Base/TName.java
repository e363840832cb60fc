package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The common parts of a distinguished name, each held as text.
 */
public class TName extends FpcBaseRecordType
{
    public String Country = "";
    public String StateOrProvince = "";
    public String Locality = "";
    public String Organization = "";
    public String OrganizationUnit = "";
    public String CommonName = "";

    public TName()
    {
    }

    /** Copies every part into dest. */
    public final void fpcDeepCopy(TName dest)
    {
        dest.Country = Country;
        dest.StateOrProvince = StateOrProvince;
        dest.Locality = Locality;
        dest.Organization = Organization;
        dest.OrganizationUnit = OrganizationUnit;
        dest.CommonName = CommonName;
    }
}
