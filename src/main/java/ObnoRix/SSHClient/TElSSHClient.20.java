/*
 * Negotiates the SSH2 algorithm suite on the client side from the server's key-exchange lists.
 * SSH2ChooseAlgorithms reads eight comma-separated name lists from KexLines in a fixed order: key
 * exchange, host key, encryption, MAC and compression, with the last three each given
 * client-to-server then server-to-client. Each name is mapped to a numeric id and collected into a
 * bit set. The first id in the client's priority-sorted array that the server also offered is
 * picked. The result is written to FSSH2Params and to the matching F* field. When
 * FAutoAdjustCiphers is set, intersectAlgorithmSets then trims the sorted array in place to the
 * server's offers.
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.TElSSHClass;
import org.freepascal.rtl.FpcBitSet;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass{

  /**
   * When true, AdjustCiphers runs before sorting, and after each successful pick the corresponding
   * sorted array is cut down to the ids the server listed.
   */
  protected boolean FAutoAdjustCiphers;

	
  /**
   * KexLines must hold at least eight strings (indices 0 to 7). The first category with no common
   * algorithm calls DoError(7) and CloseByError and returns. Choices already made for earlier
   * categories stay written to FSSH2Params and the fields.
   */
  protected final void SSH2ChooseAlgorithms(TElStringList KexLines) 
  {
  	// This frame object is only passed along to intersectAlgorithmSets on each trim.
  	$SBSSHClient$$_fpc_nestedvars$324 $SBSSHClient$$_fpc_nestedvars = new $SBSSHClient$$_fpc_nestedvars$324();
  	
  	FpcBitSet ServerConf = new FpcBitSet();
  	int Index, Id;
  	int I1;
  	String S, Lex;
  	
  	S = ""; Lex = "";
  	if (FAutoAdjustCiphers)
  	{
  		AdjustCiphers();
  	}
  	// Sorting must happen before any selection, because each search takes the first matching entry
  	// of a sorted array, so array order is the preference order.
  	SortAlgorithmsByPriority();
  	S = KexLines.GetString(0);
  	// ServerConf is emptied before every category, so ids from the previous list cannot leak into
  	// the next search.
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		// Pos is 1-based and returns 0 when there is no comma, so the whole remainder is then the
  		// last token. For "a,b" Index is 2, Lex becomes "a" and S becomes "b"; the next pass takes
  		// "b" and empties S, ending the loop.
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		// Names the lookup does not know come back as -1 and are skipped, so an unsupported server
  		// algorithm never blocks negotiation by itself.
  		Id = SSH2GetKexByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		// The id is masked to its low 8 bits before it is added. The set is rebuilt as a clone
  		// plus the new member and then copied back into ServerConf.
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	I1 = 0;
  	// This guard skips the search when the sorted array is null or empty, leaving Id at -1 so the
  	// error path below runs.
  	if ((((FSortedKexAlgorithms != null) ? FSortedKexAlgorithms.length : 0) - 1) >= I1)
  	{
  		// I1 starts at -1 so the first increment tests index 0. The loop ends after testing the
  		// last index or on the first hit. For example, sorted [5,2,9] against server {2,9} picks 2
  		// at index 1.
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (ServerConf.contains(FSortedKexAlgorithms[I1]))
  				{
  					Id = FSortedKexAlgorithms[I1];
  					break;
  				}
  			}
  		} while (!(((((FSortedKexAlgorithms != null) ? FSortedKexAlgorithms.length : 0) - 1) == I1)));
  	}
  	// An empty or fully unknown server list also ends up here, since ServerConf stays empty.
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	if (FAutoAdjustCiphers)
  	{
  		// The array is wrapped in a one-element array so intersectAlgorithmSets can replace it
  		// with a shorter one. The result is then stored back into the field.
  		int[][] fpcDeepCopy2 = new int[1][];			 
			system.fpc_initialize_array_dynarr(fpcDeepCopy2, 0);
			
			fpcDeepCopy2[0] = FSortedKexAlgorithms;			 
			intersectAlgorithmSets($SBSSHClient$$_fpc_nestedvars, fpcDeepCopy2, ServerConf);
			FSortedKexAlgorithms = fpcDeepCopy2[0];
  	}
  	FSSH2Params.KexAlgorithm = Id;
  	FKexAlgorithm = (short)Id;
  	// The hash algorithm depends only on whether the chosen key-exchange id equals 4.
  	if (FSSH2Params.KexAlgorithm != 4)
  	{
  		FSSH2Params.HashAlgorithm = 28929;
  	}
  	else
  	{
  		FSSH2Params.HashAlgorithm = 28932;
  	}
  	S = KexLines.GetString(1);
  	// The host key list (index 1) is handled the same way as the key exchange list, but against
  	// FSortedPublicKeyAlgorithms.
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetPublicKeyAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	I1 = 0;
  	if ((((FSortedPublicKeyAlgorithms != null) ? FSortedPublicKeyAlgorithms.length : 0) - 1) >= I1)
  	{
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (ServerConf.contains(FSortedPublicKeyAlgorithms[I1]))
  				{
  					Id = FSortedPublicKeyAlgorithms[I1];
  					break;
  				}
  			}
  		} while (!(((((FSortedPublicKeyAlgorithms != null) ? FSortedPublicKeyAlgorithms.length : 0) - 1) == I1)));
  	}
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	if (FAutoAdjustCiphers)
  	{
  		int[][] fpcDeepCopy1 = new int[1][];			 
			system.fpc_initialize_array_dynarr(fpcDeepCopy1, 0);
			
			fpcDeepCopy1[0] = FSortedPublicKeyAlgorithms;			 
			intersectAlgorithmSets($SBSSHClient$$_fpc_nestedvars, fpcDeepCopy1, ServerConf);
			FSortedPublicKeyAlgorithms = fpcDeepCopy1[0];
  	}
  	FSSH2Params.ServerHostKeyAlgorithm = Id;
  	FPublicKeyAlgorithm = (short)Id;
  	S = KexLines.GetString(2);
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetEncryptionAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	I1 = 0;
  	if ((((FSortedEncryptionAlgorithms != null) ? FSortedEncryptionAlgorithms.length : 0) - 1) >= I1)
  	{
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (ServerConf.contains(FSortedEncryptionAlgorithms[I1]))
  				{
  					Id = FSortedEncryptionAlgorithms[I1];
  					break;
  				}
  			}
  		} while (!(((((FSortedEncryptionAlgorithms != null) ? FSortedEncryptionAlgorithms.length : 0) - 1) == I1)));
  	}
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	// After this trim, the server-to-client search below only sees the ids that the server also
  	// listed for client-to-server encryption, because both directions share
  	// FSortedEncryptionAlgorithms.
  	if (FAutoAdjustCiphers)
  	{
  		int[][] fpcDeepCopy4 = new int[1][];			 
			system.fpc_initialize_array_dynarr(fpcDeepCopy4, 0);
			
			fpcDeepCopy4[0] = FSortedEncryptionAlgorithms;			 
			intersectAlgorithmSets($SBSSHClient$$_fpc_nestedvars, fpcDeepCopy4, ServerConf);
			FSortedEncryptionAlgorithms = fpcDeepCopy4[0];
  	}
  	FSSH2Params.EncryptionAlgorithmCS = Id;
  	FEncryptionAlgorithmCS = (short)Id;
  	// Index 3 is the server-to-client encryption list, matched against the same array used for
  	// client-to-server.
  	S = KexLines.GetString(3);
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetEncryptionAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	I1 = 0;
  	if ((((FSortedEncryptionAlgorithms != null) ? FSortedEncryptionAlgorithms.length : 0) - 1) >= I1)
  	{
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (ServerConf.contains(FSortedEncryptionAlgorithms[I1]))
  				{
  					Id = FSortedEncryptionAlgorithms[I1];
  					break;
  				}
  			}
  		} while (!(((((FSortedEncryptionAlgorithms != null) ? FSortedEncryptionAlgorithms.length : 0) - 1) == I1)));
  	}
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	if (FAutoAdjustCiphers)
  	{
  		int[][] fpcDeepCopy3 = new int[1][];			 
			system.fpc_initialize_array_dynarr(fpcDeepCopy3, 0);
			
			fpcDeepCopy3[0] = FSortedEncryptionAlgorithms;			 
			// This second trim leaves only ids that appear in both server encryption lists.
			intersectAlgorithmSets($SBSSHClient$$_fpc_nestedvars, fpcDeepCopy3, ServerConf);
			FSortedEncryptionAlgorithms = fpcDeepCopy3[0];
  	}
  	FSSH2Params.EncryptionAlgorithmSC = Id;
  	FEncryptionAlgorithmSC = (short)Id;
  	// The MAC lists (indices 4 and 5) repeat the encryption pattern with FSortedMacAlgorithms,
  	// including the shared-array trimming.
  	S = KexLines.GetString(4);
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetMacAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	I1 = 0;
  	if ((((FSortedMacAlgorithms != null) ? FSortedMacAlgorithms.length : 0) - 1) >= I1)
  	{
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (ServerConf.contains(FSortedMacAlgorithms[I1]))
  				{
  					Id = FSortedMacAlgorithms[I1];
  					break;
  				}
  			}
  		} while (!(((((FSortedMacAlgorithms != null) ? FSortedMacAlgorithms.length : 0) - 1) == I1)));
  	}
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	if (FAutoAdjustCiphers)
  	{
  		int[][] fpcDeepCopy7 = new int[1][];			 
			system.fpc_initialize_array_dynarr(fpcDeepCopy7, 0);
			
			fpcDeepCopy7[0] = FSortedMacAlgorithms;			 
			intersectAlgorithmSets($SBSSHClient$$_fpc_nestedvars, fpcDeepCopy7, ServerConf);
			FSortedMacAlgorithms = fpcDeepCopy7[0];
  	}
  	FSSH2Params.MacAlgorithmCS = Id;
  	FMacAlgorithmCS = (short)Id;
  	S = KexLines.GetString(5);
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetMacAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	I1 = 0;
  	if ((((FSortedMacAlgorithms != null) ? FSortedMacAlgorithms.length : 0) - 1) >= I1)
  	{
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (ServerConf.contains(FSortedMacAlgorithms[I1]))
  				{
  					Id = FSortedMacAlgorithms[I1];
  					break;
  				}
  			}
  		} while (!(((((FSortedMacAlgorithms != null) ? FSortedMacAlgorithms.length : 0) - 1) == I1)));
  	}
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	if (FAutoAdjustCiphers)
  	{
  		int[][] fpcDeepCopy6 = new int[1][];			 
			system.fpc_initialize_array_dynarr(fpcDeepCopy6, 0);
			
			fpcDeepCopy6[0] = FSortedMacAlgorithms;			 
			intersectAlgorithmSets($SBSSHClient$$_fpc_nestedvars, fpcDeepCopy6, ServerConf);
			FSortedMacAlgorithms = fpcDeepCopy6[0];
  	}
  	FSSH2Params.MacAlgorithmSC = Id;
  	FMacAlgorithmSC = (short)Id;
  	// Compression has no sorted array: ids 0 to 2 index FCompressionAlgorithms directly, and the
  	// request flag chooses the scan direction.
  	S = KexLines.GetString(6);
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetCompressionAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	// Without requested compression the lowest allowed id wins, otherwise the highest
  	if (!FRequestCompression)
  	{
  		// Starting at -1 means the first test is id 0. The loop stops after id 2.
  		I1 = 0;
  		I1--;
  		do
  		{
  			{
  				I1++;
  				// An id qualifies only if it is enabled locally and offered by the server. For
  				// example, with {0,1} enabled and server {1,2}, an ascending scan picks 1.
  				if (FCompressionAlgorithms[I1] && ServerConf.contains(I1))
  				{
  					Id = I1;
  					break;
  				}
  			}
  		} while (!(2 == I1));
  	}
  	else
  	{
  		// Starting at 3 means the first test is id 2. The loop stops after id 0.
  		I1 = 2;
  		I1++;
  		do
  		{
  			{
  				I1--;
  				if (FCompressionAlgorithms[I1] && ServerConf.contains(I1))
  				{
  					Id = I1;
  					break;
  				}
  			}
  		} while (!(0 == I1));
  	}
  	// No trimming follows the compression choice, because there is no sorted compression array to
  	// narrow.
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	FSSH2Params.CompAlgorithmCS = Id;
  	FCompressionAlgorithmCS = (short)Id;
  	// Index 7 is the server-to-client compression list, chosen independently of the
  	// client-to-server result with the same direction rule.
  	S = KexLines.GetString(7);
  	system.fpc_bitset_copy(new FpcBitSet(), ServerConf);
  	while (!((S == null ? 0 : S.length()) == 0))
  	{
  		Index = system.Pos(SBSSHConstants.COMMA_CHAR, S);
  		if (Index == 0)
  		{
  			Lex = S;
  			S = "";
  		} else {
  			Lex = SBStrUtils.Copy(S, 1, Index - 1);
  			S = SBStrUtils.Copy(S, Index + 1, (S == null ? 0 : S.length()));
  		}
  		Id = SSH2GetCompressionAlgorithmByName(Lex);
  		if (Id == -1)
  		{
  			continue;
  		}
  		system.fpc_bitset_copy(((FpcBitSet) ServerConf.clone()).addAll(FpcBitSet.of(Id & 0xFF)), ServerConf);
  	}
  	Id = -1;
  	if (!FRequestCompression)
  	{
  		I1 = 0;
  		I1--;
  		do
  		{
  			{
  				I1++;
  				if (FCompressionAlgorithms[I1] && ServerConf.contains(I1))
  				{
  					Id = I1;
  					break;
  				}
  			}
  		} while (!(2 == I1));
  	}
  	else
  	{
  		I1 = 2;
  		I1++;
  		do
  		{
  			{
  				I1--;
  				if (FCompressionAlgorithms[I1] && ServerConf.contains(I1))
  				{
  					Id = I1;
  					break;
  				}
  			}
  		} while (!(0 == I1));
  	}
  	if (Id == -1)
  	{
  		DoError(7);
  		CloseByError("Unsupported cipher");
  		return;
  	}
  	// Compression is the last category written, so reaching this point means all eight choices
  	// succeeded.
  	FSSH2Params.CompAlgorithmSC = Id;
  	FCompressionAlgorithmSC = (short)Id;
  	
  }
  

	
	// Keeps only the entries of SortedArray[0] that are contained in Conf, preserving their order
	public static final void intersectAlgorithmSets(final $SBSSHClient$$_fpc_nestedvars$324 parentFrame, int[][] SortedArray, FpcBitSet Conf){ int ArrIndex = 0; int Len = (SortedArray[0] != null) ? SortedArray[0].length : 0; int I1  = 0;if ( Len - 1 >= I1) { I1--; do {{I1++;  if (Conf.contains(SortedArray[0][I1]))  { SortedArray[0][ArrIndex] = SortedArray[0][I1]; ArrIndex++; } } } while ( !(Len - 1 == I1)); } SortedArray[0] = (int[]) system.fpc_setlength_dynarr_generic(SortedArray[0], new int[ArrIndex], false, true);}
	
}
