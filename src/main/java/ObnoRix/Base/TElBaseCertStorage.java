package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Root of the certificate storages.
 */
public class TElBaseCertStorage extends TObject
{
}
