package ObnoRix.Base;

/**
 * An issuer ID taken out of a message (signer or recipient) and handed to OnCertIDs, so the
 * application can find the certificate it names.
 */
public class TElPKCS7FakedIssuer extends TElPKCS7Issuer
{
}
