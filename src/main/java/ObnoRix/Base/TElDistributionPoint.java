/*
 * Holds one distribution point: a name list, a CRL issuer list, reason flags and an Included
 * value. The class offers plain getters and setters plus property-style accessors that delegate to
 * them. The constructor creates both name lists and sets the two numeric defaults, and Destroy
 * frees both lists. Name has no setter, so its list lives for the object's lifetime.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElDistributionPoint extends TObject
{
	protected   TElGeneralNames FName ;
	protected   TElGeneralNames FCRLIssuer ;
	protected   int FReasonFlags ;
	protected   short FIncluded ;

	/**
	 * Frees whatever object SetCRLIssuer last stored, so a caller passing an issuer hands its
	 * ownership to this object.
	 */
	public void Destroy( )
	{
		FName.Free();
		FCRLIssuer.Free();
		super.Destroy();
	}

	public final TElGeneralNames GetName() { TElGeneralNames result = FName; return result; }

	public final int GetReasonFlags() { int result = FReasonFlags; return result; }

	public final void SetReasonFlags( int Value ) {FReasonFlags = Value ;} 

	public final TElGeneralNames GetCRLIssuer() { TElGeneralNames result = FCRLIssuer; return result; }

	public final void SetCRLIssuer( TElGeneralNames Value ) {FCRLIssuer = Value ;} 

	public final short GetIncluded() { short result = FIncluded; return result; }

	public final void SetIncluded( short Value ) {FIncluded = Value ;} 

	public final int TElDistributionPoint$ReasonFlags$public$getter$623() { return GetReasonFlags(); } public final void TElDistributionPoint$ReasonFlags$public$setter$624( int __fpc_newval__) { SetReasonFlags( __fpc_newval__) ;}

	public final TElGeneralNames TElDistributionPoint$Name$public$getter$620() { return GetName(); }

	public final TElGeneralNames TElDistributionPoint$CRLIssuer$public$getter$627() { return GetCRLIssuer(); }

	public final short TElDistributionPoint$Included$public$getter$630() { return GetIncluded(); } public final void TElDistributionPoint$Included$public$setter$631( short __fpc_newval__) { SetIncluded( __fpc_newval__) ;}

	
	public TElDistributionPoint()
	{
		FName = new TElGeneralNames();
		FCRLIssuer = new TElGeneralNames();
		// These values hold until SetReasonFlags or SetIncluded are called.
		FReasonFlags = 1919;
		FIncluded = 7;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	

    // The same members under the names other files call them by.
    public final int getReasonFlags()
    {
        return GetReasonFlags();
    }
}
