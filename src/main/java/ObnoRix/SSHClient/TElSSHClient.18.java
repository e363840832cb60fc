/*
 * Runs the client side of SSH2 public-key and host-based user authentication, and opens the
 * tunnels that are set to open automatically. Each authentication method works through FKeyStorage
 * one key per call. It records the method code and the next key index in shared fields, builds an
 * SSH wire-format public-key blob for a usable key, and fires DoAuthenticationAttempt before
 * sending the request. Keys it cannot use are skipped by calling itself with the next index. The
 * tunnel walk moves through FTunnelList by index, starting a session or sending a remote-forward
 * request for each auto-open tunnel.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElShellSSHTunnel;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;
import ObnoRix.SSHCommon.TElX11ForwardSSHTunnel;
import org.freepascal.rtl.system;

/**
 * Adds to TElSSHClass the key-by-key public-key and host-based authentication steps, the restart
 * flags that control when the key list is walked again, and the tunnel-opening walk.
 */
public class TElSSHClient extends TElSSHClass {
    /**
     * Set on the first overrun of the key list in SSH2EstablishAuthPublicKey, which then restarts
     * at key 0 instead of failing; this method reads it only in that restart test.
     */
    protected boolean FWrkArdFSecure1;
    /**
     * Compared by ordinal: 2 always permits the certificate restart, and 0 permits it only when
     * FIsTectia or FIsOpenSSH is set.
     */
    protected TSBSSHCertAuthMode FCertAuthMode;
    /**
     * Read in this class only in the certificate-restart test, where it counts only together with
     * FCertAuthMode ordinal 0.
     */
    protected boolean FIsTectia;
    protected boolean FIsOpenSSH;
    /**
     * Set on the second restart; while true every key goes through the certificate branch,
     * certificate blobs omit the algorithm-name prefix, and keys not in format 3 are skipped.
     */
    protected boolean FWrkArdCerts;
    /**
     * Each auto-open remote port-forward tunnel is added here just before its global request is
     * sent, so list order follows request order.
     */
    protected ArrayList FRequestedRemoteForwardings;

    /**
     * Tries the public-key method with the key at KeyIndex. It builds the algorithm name and blob
     * from either the key's certificate or its raw RSA/DSS values, then sends the request.
     * Unusable keys are skipped through a recursive call. An index past the end may restart the
     * list at most twice, once per restart flag, before the method is reported as failed.
     */
    protected final void SSH2EstablishAuthPublicKey(int KeyIndex) {
        byte[] AlgName = new byte[0];
        byte[] PublicKeyBlob = new byte[0];
        byte[] TmpBuf = new byte[0];
        byte[] M = new byte[0], E = new byte[0];
        byte[] P = new byte[0], Q = new byte[0], G = new byte[0], Y = new byte[0];

        // A negative index is never valid and ends in the internal-error close at the bottom.
        if (KeyIndex >= 0) {
            // The method code and the next index to try are stored before any checks, so the
            // failure and skip paths below see them.
            FSSH2LastUserauthMethod = 2;
            FSSH2LastKeyIndex = KeyIndex + 1;
            if (FKeyStorage != null) {
                // Once every key was tried, the key list is walked again for the workarounds
                if (((!FWrkArdFSecure1)) && ((FKeyStorage.GetCount() == KeyIndex))) {
                    // Example with two keys: a call with index 2 equals the count, so the first
                    // time it lands here the walk resets to key 0 and the next index is set to 1.
                    FWrkArdFSecure1 = true;
                    KeyIndex = 0;
                    FSSH2LastKeyIndex = 1;
                } else if ((((FIsTectia) && (FCertAuthMode.fpcOrdinal() == 0)) ||
                        ((FCertAuthMode.fpcOrdinal() == 2)) ||
                        ((FIsOpenSSH) && (FCertAuthMode.fpcOrdinal() == 0))) &&
                        (!FWrkArdCerts) && ((FKeyStorage.GetCount() == KeyIndex))) {
                    // This branch is only reached after FWrkArdFSecure1 is already set, on a later
                    // overrun. It restarts the list once more, this time in certificate mode.
                    FWrkArdCerts = true;
                    KeyIndex = 0;
                    FSSH2LastKeyIndex = 1;
                }
            }
            // After a restart KeyIndex is 0, so this fails only for an empty storage. A missing
            // storage or an exhausted list reports method 2 as failed and hands the stored server
            // method list back to the failure parser, with a null list passed as length 0.
            if ((FKeyStorage == null) || (FKeyStorage.GetCount() <= KeyIndex)) {
                DoAuthenticationFailed(2);
                SSH2ParseServerUserauthFailure(FSSH2UserauthServerAlgs, ((FSSH2UserauthServerAlgs) == null ? 0 : FSSH2UserauthServerAlgs.length));
            } else {
                {
                    TElSSHKey Key = FKeyStorage.GetKeys(KeyIndex);
                    // A slot that returns no key is treated as an internal error and closes the
                    // connection rather than moving on.
                    if (Key == null) {
                        DoError(200);
                        CloseByError("Internal error");
                    } else {
                        boolean Processed = false;
                        // Certificate handling applies when the key format is 3 or FWrkArdCerts is
                        // set. In the second case a key of any other format leaves Processed false
                        // and is skipped.
                        if ((Key.TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() == 3) || (FWrkArdCerts)) {
                            if (Key.TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() == 3) {
                                // This reads the public getter, not the field. Ordinal 3 sends the
                                // certificate's own public key as a plain key, and any other value
                                // sends the encoded certificate.
                                if (TElSSHClient$CertAuthMode$public$getter$460().fpcOrdinal() != 3) {
                                    {
                                        // The one-element array acts as an out parameter:
                                        // SaveToBuffer places the encoded certificate in element
                                        // 0, which is copied into TmpBuf.
                                        byte[][] certHolder = new byte[1][];
                                        system.fpc_initialize_array_dynarr(certHolder, 0);
                                        byte[][] certRef = certHolder;
                                        Key.TElSSHKey$Certificate$public$getter$133().SaveToBuffer(certRef);
                                        TmpBuf = certRef[0];
                                    }
                                    // Certificate algorithm 0 gives x509v3-sign-rsa, 4 gives
                                    // x509v3-sign-dss, and anything else leaves the key
                                    // unprocessed.
                                    if (Key.TElSSHKey$Certificate$public$getter$133().GetPublicKeyAlgorithm() == 0) {
                                        {
                                            AlgName = SBUtils.BytesOfString("x509v3-sign-rsa");
                                            if (!(FWrkArdCerts)) {
                                                // Normally the blob is the algorithm name as an SSH
                                                // length-prefixed string followed by the raw
                                                // certificate bytes. In certificate-restart mode the
                                                // raw bytes are sent with no prefix.
                                                PublicKeyBlob = SBUtils.SBConcatBuffers(
                                                        SBSSHUtils.WriteString(SBUtils.BytesOfString("x509v3-sign-rsa"), false), TmpBuf);
                                            } else {
                                                PublicKeyBlob = TmpBuf;
                                            }
                                            Processed = true;
                                        }
                                    } else if (Key.TElSSHKey$Certificate$public$getter$133().GetPublicKeyAlgorithm() == 4) {
                                        AlgName = SBUtils.BytesOfString("x509v3-sign-dss");
                                        if (!(FWrkArdCerts)) {
                                            PublicKeyBlob = SBUtils.SBConcatBuffers(
                                                    SBSSHUtils.WriteString(SBUtils.BytesOfString("x509v3-sign-dss"), false), TmpBuf);
                                        } else {
                                            PublicKeyBlob = TmpBuf;
                                        }
                                        Processed = true;
                                    } else {
                                        // A certificate with any other public-key algorithm is
                                        // skipped through the recursive call below.
                                        Processed = false;
                                    }
                                } else {
                                    // With ordinal 3 the certificate's RSA key is re-encoded as an
                                    // ordinary ssh-rsa blob.
                                    if (Key.TElSSHKey$Certificate$public$getter$133().GetPublicKeyAlgorithm() == 0) {
                                        AlgName = SBUtils.BytesOfString("ssh-rsa");
                                        int MSize = 0, ESize = 0;
                                        // The first call only reports the sizes, the second one fills the buffers
                                        {
                                            byte[][] mHolder = new byte[1][];
                                            system.fpc_initialize_array_dynarr(mHolder, 0);
                                            byte[][] mRef = mHolder;
                                            // The holders start from the empty arrays and zero
                                            // sizes, so this call only returns the needed lengths
                                            // in the size holders.
                                            mRef[0] = M;
                                            int[] mSizeHolder = new int[1];
                                            mSizeHolder[0] = MSize;
                                            byte[][] eHolder = new byte[1][];
                                            system.fpc_initialize_array_dynarr(eHolder, 0);
                                            byte[][] eRef = eHolder;
                                            eRef[0] = E;
                                            int[] eSizeHolder = new int[1];
                                            eSizeHolder[0] = ESize;
                                            Key.TElSSHKey$Certificate$public$getter$133().GetRSAParams(mRef, mSizeHolder, eRef, eSizeHolder);
                                            M = mRef[0];
                                            MSize = mSizeHolder[0];
                                            E = eRef[0];
                                            ESize = eSizeHolder[0];
                                        }
                                        // Both buffers are resized to the reported lengths before
                                        // the second call, which needs room to write the values.
                                        E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
                                        M = (byte[]) system.fpc_setlength_dynarr_generic(M, new byte[MSize], false, true);
                                        {
                                            byte[][] mHolder2 = new byte[1][];
                                            system.fpc_initialize_array_dynarr(mHolder2, 0);
                                            byte[][] mRef2 = mHolder2;
                                            mRef2[0] = M;
                                            int[] mSizeHolder2 = new int[1];
                                            mSizeHolder2[0] = MSize;
                                            byte[][] eHolder2 = new byte[1][];
                                            system.fpc_initialize_array_dynarr(eHolder2, 0);
                                            byte[][] eRef2 = eHolder2;
                                            eRef2[0] = E;
                                            int[] eSizeHolder2 = new int[1];
                                            eSizeHolder2[0] = ESize;
                                            Key.TElSSHKey$Certificate$public$getter$133().GetRSAParams(mRef2, mSizeHolder2, eRef2, eSizeHolder2);
                                            M = mRef2[0];
                                            MSize = mSizeHolder2[0];
                                            E = eRef2[0];
                                            ESize = eSizeHolder2[0];
                                        }
                                        {
                                            // The blob follows the ssh-rsa layout: the name
                                            // string, then the exponent, then the modulus, each as
                                            // an SSH mpint.
                                            byte[][] blobParts = new byte[3][];
                                            system.fpc_initialize_array_dynarr(blobParts, 0);
                                            byte[][] blobRef = blobParts;
                                            byte[][] blobOut = blobRef;
                                            blobOut[0] = SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-rsa"), false);
                                            // The sizes returned by the second call, not the array
                                            // lengths, decide how many bytes each mpint encodes.
                                            blobOut[1] = SBSSHUtils.WriteSSH2MPInt(E, ESize);
                                            blobOut[2] = SBSSHUtils.WriteSSH2MPInt(M, MSize);
                                            PublicKeyBlob = SBUtils.SBConcatMultipleBuffers(blobParts);
                                        }
                                        Processed = true;
                                    } else if (Key.TElSSHKey$Certificate$public$getter$133().GetPublicKeyAlgorithm() == 4) {
                                        {
                                            // The DSS case follows the same two-call pattern as
                                            // RSA, with four values instead of two.
                                            AlgName = SBUtils.BytesOfString("ssh-dss");
                                            int PSize = 0, QSize = 0, GSize = 0, YSize = 0;
                                            // The first call only reports the sizes, the second one fills the buffers
                                            {
                                                byte[][] pHolder = new byte[1][];
                                                system.fpc_initialize_array_dynarr(pHolder, 0);
                                                byte[][] pRef = pHolder;
                                                pRef[0] = P;
                                                int[] pSizeHolder = new int[1];
                                                pSizeHolder[0] = PSize;
                                                byte[][] qHolder = new byte[1][];
                                                system.fpc_initialize_array_dynarr(qHolder, 0);
                                                byte[][] qRef = qHolder;
                                                qRef[0] = Q;
                                                int[] qSizeHolder = new int[1];
                                                qSizeHolder[0] = QSize;
                                                byte[][] gHolder = new byte[1][];
                                                system.fpc_initialize_array_dynarr(gHolder, 0);
                                                byte[][] gRef = gHolder;
                                                gRef[0] = G;
                                                int[] gSizeHolder = new int[1];
                                                gSizeHolder[0] = GSize;
                                                byte[][] yHolder = new byte[1][];
                                                system.fpc_initialize_array_dynarr(yHolder, 0);
                                                byte[][] yRef = yHolder;
                                                yRef[0] = Y;
                                                int[] ySizeHolder = new int[1];
                                                ySizeHolder[0] = YSize;
                                                Key.TElSSHKey$Certificate$public$getter$133().GetDSSParams(pRef, pSizeHolder, qRef, qSizeHolder, gRef, gSizeHolder, yRef, ySizeHolder);
                                                P = pRef[0];
                                                PSize = pSizeHolder[0];
                                                Q = qRef[0];
                                                QSize = qSizeHolder[0];
                                                G = gRef[0];
                                                GSize = gSizeHolder[0];
                                                Y = yRef[0];
                                                YSize = ySizeHolder[0];
                                            }
                                            // All four buffers are sized from the first call
                                            // before the second call fills them.
                                            P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
                                            Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
                                            G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
                                            Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
                                            {
                                                byte[][] pHolder2 = new byte[1][];
                                                system.fpc_initialize_array_dynarr(pHolder2, 0);
                                                byte[][] pRef2 = pHolder2;
                                                pRef2[0] = P;
                                                int[] pSizeHolder2 = new int[1];
                                                pSizeHolder2[0] = PSize;
                                                byte[][] qHolder2 = new byte[1][];
                                                system.fpc_initialize_array_dynarr(qHolder2, 0);
                                                byte[][] qRef2 = qHolder2;
                                                qRef2[0] = Q;
                                                int[] qSizeHolder2 = new int[1];
                                                qSizeHolder2[0] = QSize;
                                                byte[][] gHolder2 = new byte[1][];
                                                system.fpc_initialize_array_dynarr(gHolder2, 0);
                                                byte[][] gRef2 = gHolder2;
                                                gRef2[0] = G;
                                                int[] gSizeHolder2 = new int[1];
                                                gSizeHolder2[0] = GSize;
                                                byte[][] yHolder2 = new byte[1][];
                                                system.fpc_initialize_array_dynarr(yHolder2, 0);
                                                byte[][] yRef2 = yHolder2;
                                                yRef2[0] = Y;
                                                int[] ySizeHolder2 = new int[1];
                                                ySizeHolder2[0] = YSize;
                                                Key.TElSSHKey$Certificate$public$getter$133().GetDSSParams(pRef2, pSizeHolder2, qRef2, qSizeHolder2, gRef2, gSizeHolder2, yRef2, ySizeHolder2);
                                                P = pRef2[0];
                                                PSize = pSizeHolder2[0];
                                                Q = qRef2[0];
                                                QSize = qSizeHolder2[0];
                                                G = gRef2[0];
                                                GSize = gSizeHolder2[0];
                                                Y = yRef2[0];
                                                YSize = ySizeHolder2[0];
                                            }
                                            {
                                                // The parts are written in the ssh-dss order p, q,
                                                // g, y after the name string and are joined into one
                                                // buffer.
                                                byte[][] blobParts = new byte[5][];
                                                system.fpc_initialize_array_dynarr(blobParts, 0);
                                                byte[][] blobRef = blobParts;
                                                byte[][] blobOut = blobRef;
                                                blobOut[0] = SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-dss"), false);
                                                blobOut[1] = SBSSHUtils.WriteSSH2MPInt(P, PSize);
                                                blobOut[2] = SBSSHUtils.WriteSSH2MPInt(Q, QSize);
                                                blobOut[3] = SBSSHUtils.WriteSSH2MPInt(G, GSize);
                                                blobOut[4] = SBSSHUtils.WriteSSH2MPInt(Y, YSize);
                                                PublicKeyBlob = SBUtils.SBConcatMultipleBuffers(blobParts);
                                            }
                                            Processed = true;
                                        }
                                    } else {
                                        Processed = false;
                                    }
                                }
                            }
                        } else if (Key.TElSSHKey$Algorithm$public$getter$107() == 0) {
                            // A plain key with algorithm 0 is sent as ssh-rsa. A null exponent or
                            // modulus is encoded with length 0 rather than raising an error.
                            AlgName = SBUtils.BytesOfString("ssh-rsa");
                            {
                                PublicKeyBlob = SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-rsa"), false);
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$RSAPublicExponent$public$getter$71(),
                                                ((Key.TElSSHKey$RSAPublicExponent$public$getter$71()) == null ? 0 : Key.TElSSHKey$RSAPublicExponent$public$getter$71().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$RSAPublicModulus$public$getter$75(),
                                                ((Key.TElSSHKey$RSAPublicModulus$public$getter$75()) == null ? 0 : Key.TElSSHKey$RSAPublicModulus$public$getter$75().length)));
                            }
                            Processed = true;
                        } else if (Key.TElSSHKey$Algorithm$public$getter$107() == 1) {
                            // A plain key with algorithm 1 is sent as ssh-dss with p, q, g and y
                            // appended in that order; null values are again encoded with length 0.
                            AlgName = SBUtils.BytesOfString("ssh-dss");
                            {
                                PublicKeyBlob = SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-dss"), false);
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSP$public$getter$83(), ((Key.TElSSHKey$DSSP$public$getter$83()) == null ? 0 : Key.TElSSHKey$DSSP$public$getter$83().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSQ$public$getter$87(), ((Key.TElSSHKey$DSSQ$public$getter$87()) == null ? 0 : Key.TElSSHKey$DSSQ$public$getter$87().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSG$public$getter$91(), ((Key.TElSSHKey$DSSG$public$getter$91()) == null ? 0 : Key.TElSSHKey$DSSG$public$getter$91().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSY$public$getter$95(), ((Key.TElSSHKey$DSSY$public$getter$95()) == null ? 0 : Key.TElSSHKey$DSSY$public$getter$95().length)));
                            }
                            Processed = true;
                        } else {
                            // Any other plain-key algorithm is not supported here and the key is
                            // skipped.
                            Processed = false;
                        }
                        if (!Processed) {
                            // Skips to FSSH2LastKeyIndex, which is KeyIndex + 1, or 1 after a
                            // restart. Example: if key 1 of two is unusable, this calls with 2,
                            // which goes to the restart or failure logic above.
                            SSH2EstablishAuthPublicKey(FSSH2LastKeyIndex);
                        } else {
                            // Listeners are told which key is being offered before the request
                            // goes out.
                            DoAuthenticationAttempt(2, Key);
                            SSH2SendUserauthRequestPublickey(AlgName, PublicKeyBlob);
                        }
                    }
                }
            }
        } else {
            // Negative indexes close the connection with the same internal error as a missing key.
            DoError(200);
            CloseByError("Internal error");
        }
    }

    /**
     * Tries host-based authentication with the key at KeyIndex, using the same plain RSA/DSS blob
     * encoding as the public-key method. There is no restart and no certificate handling, so one
     * pass over the key list ends in failure for method 8.
     */
    protected final void SSH2EstablishAuthHostbased(int KeyIndex) {
        byte[] AlgName = new byte[0];
        byte[] PublicKeyBlob = new byte[0];

        if (KeyIndex >= 0) {
            // Both fields are set before the bounds check, so a failure is still recorded against
            // method 8 with the index after this one.
            FSSH2LastKeyIndex = KeyIndex + 1;
            FSSH2LastUserauthMethod = 8;
            // Unlike the public-key method there is no wrap to index 0: reaching the count always
            // reports failure.
            if ((FKeyStorage == null) || (FKeyStorage.GetCount() <= KeyIndex)) {
                DoAuthenticationFailed(8);
                SSH2ParseServerUserauthFailure(FSSH2UserauthServerAlgs, ((FSSH2UserauthServerAlgs) == null ? 0 : FSSH2UserauthServerAlgs.length));
            } else {
                {
                    TElSSHKey Key = FKeyStorage.GetKeys(KeyIndex);
                    if (Key == null) {
                        DoError(200);
                        CloseByError("Internal error");
                    } else {
                        // Only algorithm codes 0 and 1 produce a blob; the layout matches the
                        // plain-key branches of the public-key method.
                        if (Key.TElSSHKey$Algorithm$public$getter$107() == 0) {
                            AlgName = SBUtils.BytesOfString("ssh-rsa");
                            {
                                PublicKeyBlob = SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-rsa"), false);
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$RSAPublicExponent$public$getter$71(),
                                                ((Key.TElSSHKey$RSAPublicExponent$public$getter$71()) == null ? 0 : Key.TElSSHKey$RSAPublicExponent$public$getter$71().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$RSAPublicModulus$public$getter$75(),
                                                ((Key.TElSSHKey$RSAPublicModulus$public$getter$75()) == null ? 0 : Key.TElSSHKey$RSAPublicModulus$public$getter$75().length)));
                            }
                        } else if (Key.TElSSHKey$Algorithm$public$getter$107() == 1) {
                            AlgName = SBUtils.BytesOfString("ssh-dss");
                            {
                                PublicKeyBlob = SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-dss"), false);
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSP$public$getter$83(), ((Key.TElSSHKey$DSSP$public$getter$83()) == null ? 0 : Key.TElSSHKey$DSSP$public$getter$83().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSQ$public$getter$87(), ((Key.TElSSHKey$DSSQ$public$getter$87()) == null ? 0 : Key.TElSSHKey$DSSQ$public$getter$87().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSG$public$getter$91(), ((Key.TElSSHKey$DSSG$public$getter$91()) == null ? 0 : Key.TElSSHKey$DSSG$public$getter$91().length)));
                                PublicKeyBlob = SBUtils.SBConcatBuffers(PublicKeyBlob,
                                        SBSSHUtils.WriteSSH2MPInt(Key.TElSSHKey$DSSY$public$getter$95(), ((Key.TElSSHKey$DSSY$public$getter$95()) == null ? 0 : Key.TElSSHKey$DSSY$public$getter$95().length)));
                            }
                        } else {
                            // An unsupported key moves on to the next index. The return stops the
                            // attempt and the send below from running for this key.
                            SSH2EstablishAuthHostbased(FSSH2LastKeyIndex);
                            return ;
                        }
                        // The attempt event fires for method 8 before the host-based request is
                        // sent.
                        DoAuthenticationAttempt(8, Key);
                        SSH2SendUserauthRequestHostbased(AlgName, PublicKeyBlob);
                    }
                }
            }
        } else {
            DoError(200);
            CloseByError("Internal error");
        }
    }

    /**
     * Keyboard-interactive needs no key selection here, so the request is sent at once.
     */
    protected final void SSH2EstablishAuthKeyboardInteractive() {
        SSH2SendUserauthRequestKeyboardInteractive();
    }

    /**
     * Always starts the tunnel walk from the first tunnel.
     */
    protected final void SSH2EstablishInteractiveSessions() {
        SSH2EstablishSingleInteractiveSession(0);
    }

    /**
     * Walks FTunnelList from TunnelIndex, recursing to the next index past tunnels that need no
     * session. It stops at the first tunnel for which a session is started, or at the end of the
     * list.
     */
    protected final void SSH2EstablishSingleInteractiveSession(int TunnelIndex) {
        // Recorded even when the index is past the end, so after a full walk it equals the tunnel
        // count.
        FLastTunnelIndex = TunnelIndex;
        // A missing list or an index at or beyond the count ends the walk without doing anything.
        if ((FTunnelList != null) && (FTunnelList.GetCount() > TunnelIndex)) {
            {
                TElCustomSSHTunnel Tunnel = FTunnelList.GetTunnels(TunnelIndex);
                // Null entries and tunnels with AutoOpen off are skipped.
                if ((Tunnel == null) || (Tunnel.TElCustomSSHTunnel$AutoOpen$public$getter$465() == false)) {
                    SSH2EstablishSingleInteractiveSession(TunnelIndex + 1);
                } else if (((Tunnel instanceof TElShellSSHTunnel) || (Tunnel instanceof TElCommandSSHTunnel))
                        || ((Tunnel instanceof TElSubsystemSSHTunnel))) {
                    // Shell, command and subsystem tunnels start a session, and the walk stops
                    // here without visiting later tunnels.
                    SSH2EstablishSession(Tunnel, null);
                } else if ((Tunnel instanceof TElX11ForwardSSHTunnel)
                        && (((TElX11ForwardSSHTunnel) Tunnel).TElX11ForwardSSHTunnel$Target$public$getter$723() == null)) {
                    // Only X11 tunnels with a null Target start a session; those with a Target
                    // fall through to the final skip branch.
                    SSH2EstablishSession(Tunnel, null);
                } else if (Tunnel instanceof TElRemotePortForwardSSHTunnel) {
                    {
                        // The tunnel is recorded before its request is sent, keeping the list in
                        // the same order as the requests.
                        FRequestedRemoteForwardings.Add(Tunnel);
                        // The port is masked to 16 bits before the cast. For example 65535 becomes
                        // short -1 with the same bits, while 70000 loses its high bits and becomes
                        // 4464.
                        SSH2SendGlobalRequestTcpIpForward(((TElRemotePortForwardSSHTunnel) Tunnel).TElRemotePortForwardSSHTunnel$ToHostB$public$getter$598(),
                                (short) (((TElRemotePortForwardSSHTunnel) Tunnel).TElRemotePortForwardSSHTunnel$Port$public$getter$606() & 0xFFFF));
                        // The walk continues right after sending, without waiting for a reply to
                        // the forward request.
                        SSH2EstablishSingleInteractiveSession(TunnelIndex + 1);
                    }
                } else if (Tunnel instanceof TElLocalPortForwardSSHTunnel) {
                    // Local port-forward tunnels send nothing from this walk and are passed over.
                    SSH2EstablishSingleInteractiveSession(TunnelIndex + 1);
                } else {
                    // Any other tunnel type is passed over in the same way.
                    SSH2EstablishSingleInteractiveSession(TunnelIndex + 1);
                }
            }
        }
    }
}
