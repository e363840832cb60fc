/*
 * Does no certificate lookup of its own: RetrieveCertificate passes the certificate, name type and
 * URL to the application's OnCertificateNeeded handler and returns its result, or null when no
 * handler is set. SupportsLocation accepts every location, so the retriever is offered all
 * requests. The handler is stored and read back as deep copies of the event value. Create builds
 * an instance by calling a class method looked up by name.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElFileCertificateRetriever extends TElCustomCertificateRetriever
{
    /**
     * Starts as an empty event; a null method.code means no handler is set.
     */
    protected TSBCertificateRetrievalEvent FOnCertificateNeeded = new TSBCertificateRetrievalEvent();

    @Override
    public TElX509Certificate RetrieveCertificate(TElX509Certificate Certificate, TSBGeneralName NameType, String URL) {
        TElX509Certificate result = null;
        // With no handler set the result is null, and no lookup is attempted.
        if ( FOnCertificateNeeded.method.code == null ) {
            result = null;
         }
        else {
            result = FOnCertificateNeeded.invoke(this, Certificate, NameType, URL);
        }
        return result;
    }

    @Override
    public boolean SupportsLocation(TSBGeneralName NameType, String URI) {
        // Returns true for every name type and URI, including null.
        boolean result = false;
        result = true;
        return result;
    }
    public final TSBCertificateRetrievalEvent TElFileCertificateRetriever$OnCertificateNeeded$public$getter$33() {
      TSBCertificateRetrievalEvent result = new TSBCertificateRetrievalEvent();
      // The caller gets a copy, so changing it does not change the stored handler.
      FOnCertificateNeeded.fpcDeepCopy(result);
      return result;
    }
    public final void TElFileCertificateRetriever$OnCertificateNeeded$public$setter$34(TSBCertificateRetrievalEvent value) {
      value.fpcDeepCopy(FOnCertificateNeeded);
    }

	    public final TSBCertificateRetrievalEvent GetOnCertificateNeeded(){
	       TSBCertificateRetrievalEvent result = new TSBCertificateRetrievalEvent();

	        TElFileCertificateRetriever$OnCertificateNeeded$public$getter$33().fpcDeepCopy(result);

	       return result;
	    }
	    public final void SetOnCertificateNeeded(TSBCertificateRetrievalEvent event){
	       TSBCertificateRetrievalEvent Value = new TSBCertificateRetrievalEvent(), _p_0 = new TSBCertificateRetrievalEvent();

	        // The event is copied twice before storing, so the field never shares the caller's
	        // object.
	        event.fpcDeepCopy(Value);

	        Value.fpcDeepCopy(_p_0);
	        TElFileCertificateRetriever$OnCertificateNeeded$public$setter$34(_p_0);

	    }

	   public static TElFileCertificateRetriever Create__fpcvirtualclassmethod__(Class<? extends TElFileCertificateRetriever> c) {
	     TElFileCertificateRetriever result;
// The class argument c is not used; this always builds a plain TElFileCertificateRetriever.
result = new TElFileCertificateRetriever();
return result;
	   }

	    public static TElFileCertificateRetriever Create(Class<? extends TElFileCertificateRetriever> c){
	       TElFileCertificateRetriever result = null;

	        __fpc_virtualclassmethod_pv_t41 pv = new __fpc_virtualclassmethod_pv_t41();

	
        // Binds a procedure value to the class method Create__fpcvirtualclassmethod__ on c, looked
        // up by name with one Class parameter, and calls it through invoke.
        new __fpc_virtualclassmethod_pv_t41(c, "Create__fpcvirtualclassmethod__", new Class[]{ Class.class }).fpcDeepCopy(pv);
        result = pv.invoke();

	       return result;
	    }

    public TElFileCertificateRetriever(TObject AOwner) {
        super(AOwner);
        
    }

    public TElFileCertificateRetriever() {
    }
    
    
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
      
    }
    /**
     * A procedure type wrapper whose invoke calls the bound function with no arguments and casts
     * its result to TElFileCertificateRetriever.
     */
    private static final class __fpc_virtualclassmethod_pv_t41 extends FpcBaseProcVarType
	   {
		      public __fpc_virtualclassmethod_pv_t41(Object code, String methodName, Class[] args)
		      {
		        super(code,methodName,args);
		      }
		      public __fpc_virtualclassmethod_pv_t41(TMethod code)
		      {
		        super(code);
		      }
		      public __fpc_virtualclassmethod_pv_t41()
		      {
		        super();
		      }
		       public final TElFileCertificateRetriever invoke()
		      {
		        Object[] args = new Object[]{};

		        TElFileCertificateRetriever result = (TElFileCertificateRetriever)invokeObjectFunc(args);

		        return result;
		      }
	   }
}
