/*
 * Resolves a DNS name against a list of servers and, when security is on, checks DNSSEC
 * signatures, key chains and proofs of non-existence before reporting an integer code and a status
 * byte. Lookup is the entry point: it builds a fresh client and key cache, picks the configured or
 * system servers, and hands a shared time budget to DoLookup, which queries servers through
 * QueryServers and QueryServer, follows CNAME chains and collects matching records. Verification
 * runs through Verify, VerifyRecords and VerifyKeys, which call DoLookup again for DNSKEY and DS
 * sets, so one TimeLeft counter is drained by the whole recursion. Negative answers are checked by
 * VerifyNonExistenceOfName and VerifyNonExistenceOfData using NSEC or NSEC3 records. FClient and
 * FCache exist only while Lookup runs, so the protected methods must be reached from inside it.
 */
package ObnoRix.Base;

import java.util.Collections;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElDNSResolver extends TObject {

	/**
	 * Set only while VerifyNonExistenceOfData verifies the SOA record for a query type of ordinal
	 * 14, and cleared in its finally block; VerifyRecords reads it to skip a key fetch when the
	 * signer is the checked name itself.
	 */
	protected boolean FBypass;
	/**
	 * Keys that passed VerifyKeys; created at the start of each Lookup and freed at its end, so
	 * cached keys never carry over from one lookup to the next. Null outside Lookup.
	 */
	protected TElDNSCache FCache;
	/**
	 * Sends the queries; created, configured and freed by each Lookup, and pointed at a new server
	 * address by every QueryServer call.
	 */
	protected TElDNSClient FClient;
	/**
	 * Stored as a short but always read with & 0xffff, so it acts as an unsigned 16-bit value and
	 * ports above 32767 survive the round trip.
	 */
	protected short FPort;
	/**
	 * Configured server entries, each a bare address or name=address. Lookup works on a copy, so
	 * the rotation done by QueryServers never reorders this list; when it is empty the system name
	 * servers are used.
	 */
	protected TElStringList FServers;
	/**
	 * Upper bound for one server query; QueryServer uses the smaller of this and the time left.
	 * Unsigned like FPort: a stored short of -5536 reads back as 60000.
	 */
	protected short FQueryTimeout;
	/**
	 * Budget for one whole Lookup, shared by every query and key request it triggers, nested ones
	 * included.
	 */
	protected short FTotalTimeout;
	/**
	 * Zone owner whose name servers DoDSWorkaround placed in FTempServers; DoLookup compares it
	 * case-insensitively with the queried name.
	 */
	protected String FTempOwner;
	/**
	 * Null except while DoDSWorkaround runs; the outermost DoDSWorkaround call creates and frees
	 * it, while nested calls clear and reuse the existing list.
	 */
	protected TElStringList FTempServers;
	/**
	 * Passed to the client and the system server lookup, and makes ExtractNameServers add an IPv6
	 * entry ahead of the IPv4 one for each host.
	 */
	protected boolean FUseIPv6;
	/**
	 * When false, DoLookup returns records without any verification and status stays at its
	 * starting value of 1.
	 */
	protected boolean FUseSecurity;
	/**
	 * The event fields are created in the constructor and never replaced, since the setters copy
	 * into them; the Do methods therefore test method.code rather than the field for null.
	 */
	protected TSBDNSResolverErrorEvent FOnError;
	protected TSBDNSKeyNeededEvent FOnKeyNeeded;
	protected TSBDNSKeyValidateEvent FOnKeyValidate;
	protected TSBDNSResolverPrepareEvent FOnPrepare;
	protected TSBDNSResolverRequestEvent FOnRequest;
	protected TSBDNSResolverResponseEvent FOnResponse;

	/**
	 * Reports a failed server query; QueryServer passes the exception's code, or 0 for exceptions
	 * of other types. Nothing happens when no handler is set.
	 */
	protected void DoError(int ErrorCode, String ErrorMessage) {
		if (FOnError.method.code != null) {
			FOnError.invoke(this, ErrorCode, ErrorMessage);
		}
	}

	/**
	 * Asks the application for a key matching the signature's signer, key tag and algorithm; the
	 * tag is masked to 16 bits and the algorithm to 8 bits so they reach the handler unsigned. Key
	 * and ReleaseKey are one-element out-parameters; with no handler they keep their starting
	 * values, which VerifyWithEvent treats as no key.
	 */
	protected void DoKeyNeeded(TElDNSSignatureRecord Signature, TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey) {
		if (FOnKeyNeeded.method.code != null) {
			FOnKeyNeeded.invoke(this, Signature.TElDNSSignatureRecord$Signer$public$getter$641(),
				(short) (Signature.TElDNSSignatureRecord$KeyTag$public$getter$625() & 0xffff),
				(byte) (Signature.TElDNSSignatureRecord$Algorithm$public$getter$605() & 0xff), Key, ReleaseKey);
		}
	}

	/**
	 * Lets the application accept a DNSKEY as a trust anchor; the handler writes its verdict into
	 * result[0], which starts as false.
	 */
	protected boolean DoKeyValidate(TElDNSPublicKeyRecord Key) {
		try {
			boolean[] result = new boolean[] { false };
			if (FOnKeyValidate.method.code != null) {
				FOnKeyValidate.invoke(this, Key, result);
			} else {
				throw new EElDNSSECError("DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.",
					42832);
			}

			return result[0];
		} catch (Throwable e) {
			// Passes the exception on without wrapping, so EElDNSSECError reaches the caller with
			// its code intact.
			throw rethrow(e);
		}
	}

	/**
	 * Tells the application which server is about to be queried; ServerName is empty for entries
	 * without a name= part. The port goes through an int only to keep it unsigned.
	 */
	protected void DoPrepare(String ServerName, String ServerAddress, short port, String Criteria, TSBDNSResourceType InfoType) {
		int ServerPort;
		ServerPort = port & 0xffff;

		if (FOnPrepare.method.code != null) {
			FOnPrepare.invoke(this, ServerName, ServerAddress, (short) ServerPort, Criteria, InfoType);
		}
	}

	protected void DoRequest(TElDNSMessage Request) {
		if (FOnRequest.method.code != null) {
			FOnRequest.invoke(this, Request);
		}
	}

	/**
	 * QueryServer fires this with every reply before checking its flags and response code, so
	 * replies that are later treated as failures reach the handler too.
	 */
	protected void DoResponse(TElDNSMessage Response) {
		if (FOnResponse.method.code != null) {
			FOnResponse.invoke(this, Response);
		}
	}

	/**
	 * Lookup binds this method to the client's OnSending event by its name string and parameter
	 * types, so renaming it or changing its parameters breaks the binding without a compile error.
	 */
	protected final void ClientSendingHandler(TObject Sender, TElDNSMessage Request) {
		DoRequest(Request);
	}

	/**
	 * Used by VerifyKeys when the DS query for Criteria gives 42753: it finds the name servers of
	 * the name one label up and asks them for the DS set. Returns 42752 for a name with no labels,
	 * 42754 when the NS query fails or names no servers, 42755 when time ran out, otherwise
	 * DoLookup's result; status and TimeLeft pass through to DoLookup.
	 */
	protected final int DoDSWorkaround(TElStringList Servers, String Criteria, TElDNSResourceRecordSet Response, byte[] status, int[] TimeLeft) {
		int result;
		int i;
		String owner;

		/* Determine the owner name of the zone for DS */
		i = SBDNSSECUtils.LabelCount(Criteria);
		// A name with no labels has nothing above it to ask, so the method returns before any
		// message is built.
		if (i == 0) {
			result = 42752;
			return result;
		}

		TElDNSMessage[] Msg = new TElDNSMessage[] { new TElDNSMessage() };
		try {
			/* DS is missing for this domain name. We need to decrement the zone cut */
			status[0] = 1;
			// Asks ExtractLabels for one label fewer than Criteria has, giving the owner whose NS
			// set is queried next.
			owner = SBDNSSECUtils.ExtractLabels(Criteria, i - 1);

			/* Query name servers for the owner name */
			result = QueryServers(Servers, owner, TSBDNSResourceType.dnsNameServer, Msg, TimeLeft);

			/* If ok extract data and process it */
			if (result == 0) {
				// Only the call that created FTempServers frees it, so an outer DoDSWorkaround
				// keeps its list object through a nested call, although the nested call replaces
				// its entries.
				boolean freeTempServers = FTempServers == null;
				if (FTempServers != null) {
					FTempServers.clear();
				} else {
					FTempServers = new TElStringList();
				}
				try {
					// FTempOwner is left set afterwards; it is only consulted while FTempServers
					// is non-null.
					FTempOwner = owner;
					if (!ExtractNameServers(Msg[0].TElDNSMessage$Answers$public$getter$197(), Msg[0].TElDNSMessage$Additionals$public$getter$203(), FTempServers)) {
						result = 42754;
					} else {
						result = DoLookup(Servers, Criteria, TSBDNSResourceType.dnsDelegationSigner, Response, status, TimeLeft);
					}
				} finally {
					if (freeTempServers) {
						Object[] os = new Object[] { FTempServers };
						SBUtils.FreeAndNil(os);
						FTempServers = (TElStringList) os[0];
					}
				}
			} else if (result != 42755) {
				result = 42754;
			}
		} finally {
			SBUtils.FreeAndNil(Msg);
		}

		return result;
	}

	/**
	 * Query step shared by Lookup and every verification path: queries the servers, copies the
	 * InfoType records owned by Criteria, after following CNAMEs, into Response and, with security
	 * on, verifies them or the proof of absence. Returns 0 with data, 42752 as given by the server
	 * query, 42753 when no matching data came back, 42754 for no usable reply or a referral, and
	 * 42755 when time ran out; status[0] starts at 1 and is then set from the verification code.
	 */
	protected final int DoLookup(TElStringList Servers, String Criteria, TSBDNSResourceType InfoType, TElDNSResourceRecordSet Response, byte[] status, int[] TimeLeft) {
		int result;
		int I;
		int iR;
		int R;
		status[0] = 1;
		TElDNSMessage[] Msg = new TElDNSMessage[] { new TElDNSMessage() };
		// 42778 marks that FollowCanonicalNames found no CNAME, so its verdict is not merged into
		// the status later.
		iR = 42778;

		try {
			/* Use the name servers collected for this zone when they apply */
			if (FTempServers != null && (InfoType.fpcOrdinal() == 14 || SBStrUtils.SameText(FTempOwner, Criteria))) {
				result = QueryServers(FTempServers, Criteria, InfoType, Msg, TimeLeft);
			}
			else {
				result = QueryServers(Servers, Criteria, InfoType, Msg, TimeLeft);
			}
			// A 42752 result is kept; verification only sets the status, except that running out
			// of time (42779) turns the result into 42755.
			if (result == 42752 && FUseSecurity) {
				R = VerifyNonExistenceOfName(Servers, Msg[0], Criteria, InfoType, TimeLeft);
				if (R == 42779) {
					result = 42755;
				} else {
					status[0] = (byte) SBDNSSEC.VCodeToStatus(R);
				}
			}

			if (result == 0) {
				if (Msg[0].TElDNSMessage$Answers$public$getter$197().GetCount() > 0) {
					// For types other than ordinal 3 the chain is followed and Criteria becomes
					// its last target: with a -> b -> c, Criteria ends as c and only records owned
					// by c are copied.
					if (InfoType.fpcOrdinal() != 3) {
						String[] name = new String[] { Criteria };
						iR = FollowCanonicalNames(Servers, Msg[0].TElDNSMessage$Answers$public$getter$197(), name, TimeLeft);
						Criteria = name[0];
					}
					// Find returns the next index at or after the start index with this owner and
					// type, or a negative value; each match is added to Response with AddCopy
					// before Msg is freed.
					I = Msg[0].TElDNSMessage$Answers$public$getter$197().Find(Criteria, InfoType, 0);
					if (!(I < 0)) {
						do {
							Response.AddCopy(Msg[0].TElDNSMessage$Answers$public$getter$197().GetItem(I));
							I = Msg[0].TElDNSMessage$Answers$public$getter$197().Find(Criteria, InfoType, (I + 1 | 0));
						} while (!(I < 0));

						// The answer section is verified for the final name; the CNAME chain's
						// verdict is merged with MuxStatus only when a chain was actually
						// followed.
						if (FUseSecurity) {
							R = Verify(Servers, Msg[0].TElDNSMessage$Answers$public$getter$197(), Criteria, InfoType, TimeLeft);
							if (R == 42779) {
								result = 42755;
							} else {
								status[0] = (byte) SBDNSSEC.VCodeToStatus(R);
								if (iR != 42778) {
									/* Combine with the status of the followed canonical names */
									status[0] = (byte) SBDNSSEC.MuxStatus(status[0], (byte) SBDNSSEC.VCodeToStatus(iR));
								}
							}
						}
						// Returning inside try still runs the finally block, so Msg is freed on
						// this path too.
						return result;
					}
				}

				// No matching answer: an NS record in the authority section is a referral and is
				// reported as 42754, like a server that gave no usable reply; otherwise 42753 is
				// returned and, with security on, the proof that the data is absent is checked.
				if (Msg[0].TElDNSMessage$Authorities$public$getter$200().GetCount() > 0) {
					I = Msg[0].TElDNSMessage$Authorities$public$getter$200().FindAny(TSBDNSResourceType.dnsNameServer, 0);
					if ((I >= 0)) {
						result = 42754;
					} else {
						result = 42753;
						if (FUseSecurity) {
							R = VerifyNonExistenceOfData(Servers, Msg[0], Criteria, InfoType, TimeLeft);
							if (R == 42779) {
								result = 42755;
							} else {
								status[0] = (byte) SBDNSSEC.VCodeToStatus(R);
							}
						}
					}
				} else {
					result = 42753;
				}
			}
		} finally {
			SBUtils.FreeAndNil(Msg);
		}

		return result;
	}

	/**
	 * Collects the hosts of NS records owned by Criteria into FoundServers, each as host=address
	 * when an address record for the host is in Additionals, or as the bare host otherwise; with
	 * IPv6 on, one host can yield two entries, the IPv6 one first. Returns true when at least one
	 * NS record matched. Entries are appended to what FoundServers already holds, and the whole
	 * list is then sorted with NameServersComparer.
	 */
	protected final boolean ExtractNameServers(TElDNSResourceRecordSet Results, TElDNSResourceRecordSet Additionals, String Criteria, TElStringList FoundServers) {
		boolean result;
		String S = "";
		boolean Added;
		int I;
		int J;

		result = false;
		if (Results == null) {
			return result;
		}

		// Without an additional section, address records are searched for among the results
		// themselves.
		if (Additionals == null) {
			Additionals = Results;
		}

		I = Results.Find(Criteria, TSBDNSResourceType.dnsNameServer, 0);
		if (!(I<0)) {
			do {
				Added = false;
				result = true;
				S = ((TElDNSNameServerRecord) Results.GetItem(I)).TElDNSNameServerRecord$HostName$public$getter$141();
				if (FUseIPv6) {
					J = Additionals.Find(S, TSBDNSResourceType.dnsIPv6Address, 0);
					if ((J >= 0)) {
						// The = separator is what QueryServer splits on to get the server name and
						// the address.
						FoundServers.Add("" + S + "=" +
							((TElDNSIPv6AddressRecord) Additionals.GetItem(J)).TElDNSIPv6AddressRecord$Address$public$getter$430() + "");
						Added = true;
					}
				}

				J = Additionals.Find(S, TSBDNSResourceType.dnsIPv4Address, 0);
				if ((J >= 0)) {
					FoundServers.Add("" + S + "=" +
						((TElDNSIPv4AddressRecord) Additionals.GetItem(J)).TElDNSIPv4AddressRecord$Address$public$getter$117() + "");
					Added = true;
				}

				// A bare host name is later passed by QueryServer to the client as the address
				// itself.
				if (!Added) {
					FoundServers.Add(S);
				}
				I=Results.Find(Criteria, TSBDNSResourceType.dnsNameServer, (I + 1 | 0));
			} while (!(I<0));

			if (FoundServers.GetCount() > 0) {
				SBDNSSEC.SortStringListInD4(FoundServers, new NameServersComparer());
			}
		}

		return result;
	}

	/**
	 * Same as the overload above but takes NS records of any owner; DoDSWorkaround uses it on the
	 * answer to its NS query.
	 */
	protected final boolean ExtractNameServers(TElDNSResourceRecordSet Results, TElDNSResourceRecordSet Additionals, TElStringList FoundServers) {
		boolean result;
		String S = "";
		boolean Added;
		int I;
		int J;
		result = false;
		if (Results == null) {
			return result;
		}

		if (Additionals == null) {
			Additionals = Results;
		}

		I = Results.FindAny(TSBDNSResourceType.dnsNameServer, 0);
		while (!(I<0)) {
			Added = false;
			result = true;
			S = ((TElDNSNameServerRecord) Results.GetItem(I)).TElDNSNameServerRecord$HostName$public$getter$141();

			if (FUseIPv6) {
				J = Additionals.Find(S, TSBDNSResourceType.dnsIPv6Address, 0);
				if ((J >= 0)) {
					FoundServers.Add("" + S + "=" + ((TElDNSIPv6AddressRecord) Additionals.GetItem(J)).TElDNSIPv6AddressRecord$Address$public$getter$430() + "");
					Added = true;
				}
			}

			J = Additionals.Find(S, TSBDNSResourceType.dnsIPv4Address, 0);
			if ((J >= 0)) {
				FoundServers.Add("" + S + "=" + ((TElDNSIPv4AddressRecord) Additionals.GetItem(J)).TElDNSIPv4AddressRecord$Address$public$getter$117() + "");
				Added = true;
			}

			if (!Added) {
				FoundServers.Add(S);
			}

			I = Results.FindAny(TSBDNSResourceType.dnsNameServer, I + 1 | 0);
		}

		if (FoundServers.GetCount() > 0) {
			SBDNSSEC.SortStringListInD4(FoundServers, new NameServersComparer());
		}

		return result;
	}

	/**
	 * Walks the CNAME chain from Criteria[0] within RRset and leaves the last target in
	 * Criteria[0]. Returns 42778 when no CNAME starts the chain, 42780 when security is off,
	 * otherwise a verdict combined from Verify for each link. Steps caps the walk at the record
	 * count, so a loop such as a -> b -> a in a 3-record set stops after 3 links.
	 */
	protected final int FollowCanonicalNames(TElStringList Servers, TElDNSResourceRecordSet RRset, String[] Criteria, int[] TimeLeft) {
		int result;
		int P;
		int R;
		int Steps = 0;
		result = 42778;
		P = RRset.Find(Criteria[0], TSBDNSResourceType.dnsCanonicalName, 0);
		while ((P >= 0) && (Steps++ < RRset.GetCount())) {

			if (!FUseSecurity) {
				result = 42780;
			} else {
				R = Verify(Servers, RRset, Criteria[0], TSBDNSResourceType.dnsCanonicalName, TimeLeft);
				// Running out of time (42779) stops the walk at once, and Criteria[0] then still
				// holds the current link's owner.
				if ((R == 42779)) {
					result = R;
					break;
				} else if (result == 42778) {
					result = R;
				} else {
					switch (R) {
						case 42780:
							if (result != 42782) {
								result = 42780;
							}
							break;
						case 42781:
							if (result == 0) {
								result = 42781;
							}
							break;
						case 42782:
							result = 42782;
							break;
					}
				}
			}
			// The search restarts at index 0 because the next link can sit anywhere in the set.
			Criteria[0] = ((TElDNSCanonicalNameRecord) RRset.GetItem(P)).TElDNSCanonicalNameRecord$Domain$public$getter$165();
			P = RRset.Find(Criteria[0], TSBDNSResourceType.dnsCanonicalName, 0);
		}
		return result;
	}

	/**
	 * Queries one server entry and maps the reply to 0, 42752, 42754 (no usable reply, so the
	 * caller tries another server) or 42755 (no time left). The time spent is subtracted from
	 * TimeLeft[0] on every path, exceptions included.
	 */
	protected final int QueryServer(String Server, String Criteria, TSBDNSResourceType InfoType, TElDNSMessage[] Response, int[] TimeLeft) {
		try {
			int result;
			String ServerName = "";
			String ServerAddress = "";
			int I;
			int StartTicks = (int) SBUtils.GetTickCount();

			try {
				if (TimeLeft[0] <= 0) {
					/* We ran out of time */
					result = 42755;
				} else {
					result = 42754;
					// Entries are name=address or just an address; positions are 1-based, as the
					// Copy calls show. For a.b=addr the = is at 4, so the name is characters 1 to
					// 3 and the address starts at 5.
					I = SBStrUtils.StringIndexOf(Server, '=');
					if ((I >= 1)) {
						/* Server name and address */
						ServerName = SBStrUtils.Copy(Server, 1, I - 1);
						ServerAddress = SBStrUtils.Copy(Server, I + 1, Integer.MAX_VALUE);
					} else {
						ServerName = SBStrUtils.EmptyString;
						ServerAddress = Server;
					}

					/* Set up the client */
					FClient.SBDNSSEC$$297SetAddress$public(ServerAddress);
					// A query may use at most the remaining budget: with 5000 per query and 1200
					// left, the client timeout is 1200.
					FClient.TElDNSClient$Timeout$public$setter$309((short) SBUtils.Min((long) (FQueryTimeout & 0xffff), (long) TimeLeft[0]));
					DoPrepare(ServerName, ServerAddress, (short) FClient.SBDNSSEC$$304GetPort$public(), Criteria, InfoType);

					try {
						/* Perform the lookup */
						TElDNSMessage[] reply = new TElDNSMessage[] { Response[0] };
						FClient.Lookup(Criteria, InfoType, reply);
						Response[0] = reply[0];
						DoResponse(Response[0]);

						// A truncated reply, or one that is neither recursion-available nor
						// authoritative, keeps 42754 so the next server is tried; only
						// response-code ordinals 1 and 4 are mapped, any other also keeps 42754.
						if (!Response[0].TElDNSMessage$Truncated$public$getter$186() &&
							(Response[0].TElDNSMessage$RecursionAvailable$public$getter$175() ||
								Response[0].TElDNSMessage$Authoritative$public$getter$147())) {
							switch (Response[0].TElDNSMessage$ResponseCode$public$getter$183().fpcOrdinal()) {
								case 1:
									result = 0;
									break;
								case 4:
									result = 42752;
									break;
							}
						}
					} catch (Throwable E) {
						// Client errors are reported and leave 42754 so the next server is tried;
						// only code 42832, the one DoKeyValidate throws for a missing handler, is
						// passed on.
						if (E instanceof EObnoRixError) {
							EObnoRixError error = (EObnoRixError) E;
							DoError(error.EObnoRixError$ErrorCode$public$getter$110(), error.getMessage());
							if (error.EObnoRixError$ErrorCode$public$getter$110() == 42832) {
								throw error;
							}
						} else {
							DoError(0, E.getMessage());
						}
					}
				}
			} finally {
				// Runs on success, failure and exception alike, so a slow or failing server still
				// uses up budget.
				I = SBUtils.TickDiff(StartTicks, (int) SBUtils.GetTickCount());
				TimeLeft[0] -= I;
			}
			return result;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Tries each entry at most once, always asking the one at index 0 and moving it to the end
	 * when it gives no usable reply, until one answers. The rotation changes the caller's list:
	 * with [A, B, C] and A failing, the list becomes [B, C, A] and later queries in the same
	 * Lookup start with B. An empty list returns 42754 without querying.
	 */
	protected final int QueryServers(TElStringList Servers, String Criteria, TSBDNSResourceType InfoType, TElDNSMessage[] Response, int[] TimeLeft) {
		int result;
		int Done;
		result = 42754;
		Done = 0;

		while (Servers.GetCount() > Done) {
			result = QueryServer(Servers.GetString(0), Criteria, InfoType, Response, TimeLeft);
			Done++;
			if (result != 42754) {
				break; /* Got reply */
			} else if ((Servers.GetCount() > 1)) {
				Servers.Add(Servers.GetString(0));
				Servers.RemoveAt(0);
			}
		}
		return result;
	}

	/**
	 * Type ordinal 17 goes to VerifyKeys, which also has to build trust in the key set; every
	 * other type goes to VerifyRecords.
	 */
	protected final int Verify(TElStringList Servers, TElDNSResourceRecordSet RRset, String Criteria, TSBDNSResourceType InfoType, int[] TimeLeft) {
		int result;
		if (InfoType.fpcOrdinal() != 17) {
			result = VerifyRecords(Servers, RRset, Criteria, InfoType, TimeLeft);
		} else {
			result = VerifyKeys(Servers, RRset, Criteria, TimeLeft);
		}
		return result;
	}

	/**
	 * Decides whether the key set in RRset for Criteria can be trusted, trying in turn keys
	 * already in FCache, keys the application accepts, a matching DS set, and keys of an
	 * upper-level signer. Any success copies the set into FCache and returns 0; 42779 means time
	 * ran out. With no signature over the key set it returns 42780 at once.
	 */
	protected final int VerifyKeys(TElStringList Servers, TElDNSResourceRecordSet RRset, String Criteria, int[] TimeLeft) {
		int result;
		// nested carries this instance, Criteria and RRset to the static AddKeysToCache helper.
		$SBDNSSEC$$_fpc_nestedvars$394 nested = new $SBDNSSEC$$_fpc_nestedvars$394();
		nested.$self = this;
		nested.Criteria = Criteria;
		nested.RRset = RRset;

		int I;
		int J;
		int K;
		TElDNSResourceRecordSet Response;
		TElDNSResourceRecordSet DSRecords;
		TElDNSSignatureRecord Signature;
		TElDNSPublicKeyRecord Key;
		short Status;
		byte[] status;
		TElDNSDelegationSignerRecord DS;
		int R;

		I = RRset.FindSignature(Criteria, TSBDNSResourceType.dnsPublicKey, 0);
		if (I < 0) {
			result = 42780;
			return result;
		}

		/* Check the signatures against keys already in the cache */
		do {
			// A signature over the set that verifies with a key already in FCache links this set
			// to keys trusted earlier in the same Lookup.
			Signature = (TElDNSSignatureRecord) RRset.GetItem(I);

			J = FCache.FindKey(Signature.TElDNSSignatureRecord$Signer$public$getter$641(),
				(short) (Signature.TElDNSSignatureRecord$KeyTag$public$getter$625() & 0xffff),
				(byte) (Signature.TElDNSSignatureRecord$Algorithm$public$getter$605() & 0xff), 0);

			while ((J >= 0)) {
				R = RRset.Verify(Signature, (TElDNSPublicKeyRecord) FCache.GetItem(J));
				if (R == 0) {
					$VerifyKeys$1018$AddKeysToCache(nested);
					result = 0;
					return result;
				}
				J = FCache.FindKey(Signature.TElDNSSignatureRecord$Signer$public$getter$641(),
					(short) (Signature.TElDNSSignatureRecord$KeyTag$public$getter$625() & 0xffff),
					(byte) (Signature.TElDNSSignatureRecord$Algorithm$public$getter$605() & 0xff),
					(J + 1 | 0));
			}

			I = RRset.FindSignature(Criteria, TSBDNSResourceType.dnsPublicKey, (I + 1 | 0));
		} while (!(I<0));

		/* If a trust anchor is available, verify all keys */
		I = RRset.Find(Criteria, TSBDNSResourceType.dnsPublicKey, 0);
		while ((I >= 0)) {
			Key = (TElDNSPublicKeyRecord) RRset.GetItem(I);
			J = RRset.FindSignature(Criteria, TSBDNSResourceType.dnsPublicKey, Key, 0);
			// Thanks to the short-circuit, DoKeyValidate is consulted only for keys that sign the
			// set; it throws when no handler is assigned, which ends the Lookup.
			if (J >= 0 && DoKeyValidate(Key)) {
				while (J >= 0) {
					if (RRset.Verify((TElDNSSignatureRecord) RRset.GetItem(J), Key) == 0) {
						$VerifyKeys$1018$AddKeysToCache(nested);
						result = 0;
						return result;
					}
					J = RRset.FindSignature(Criteria, TSBDNSResourceType.dnsPublicKey, Key, (J + 1 | 0));
				}
			}

			I = RRset.Find(Criteria, TSBDNSResourceType.dnsPublicKey, (I + 1 | 0));
		}

		/* Try to obtain a DS record that confirms a self-signed key */
		DSRecords = new TElDNSResourceRecordSet();
		try {
			// Without a self-signed signature a DS set cannot help, so the result is 42780 and the
			// upper-level stage below still runs.
			I = RRset.FindSelfSignedSignature(Criteria, TSBDNSResourceType.dnsPublicKey, 0);
			if ((I < 0)) {
				result = 42780;
			} else {
				status = new byte[1];
				// The DS set is fetched through DoLookup and so is verified in its turn; a 42753
				// result leads to DoDSWorkaround, which asks the servers one label up.
				R = DoLookup(Servers, Criteria, TSBDNSResourceType.dnsDelegationSigner, DSRecords, status, TimeLeft);
				Status = (short) (status[0] & 0xff);
				if (R == 42753) {
					status = new byte[1];
					R = DoDSWorkaround(Servers, Criteria, DSRecords, status, TimeLeft);
					Status = (short) (status[0] & 0xff);
				}
				// The DS outcome is mapped in this order: time out, then R 42752 or status 4 to
				// 42782, R 42754 or status 2 to 42781, R 42753 with status 8 to 42781, status 1 to
				// 42780; only otherwise are the DS records matched against keys.
				if (R == 42755) {
					result = 42779;
					return result;
				} else if (R == 42752 || Status == 4) {
					result = 42782;
				} else if (R == 42754 || Status == 2) {
					result = 42781;
				} else if (R == 42753 && Status == 8) {
					result = 42781;
				} else if (Status == 1) {
					result = 42780;
				} else {
					I = DSRecords.Find(Criteria, TSBDNSResourceType.dnsDelegationSigner, 0);
					while ((I>=0)) {
						DS = (TElDNSDelegationSignerRecord) DSRecords.GetItem(I);

						// A DS is tied to keys by owner, key tag and algorithm and then checked
						// with DS.Validate; the matching key must also verify a signature over the
						// whole set.
						J = RRset.FindKey(DS.TElDNSResourceRecord$Name$public$getter$72(), (short) (DS.TElDNSDelegationSignerRecord$KeyTag$public$getter$573() & 0xffff), (byte) (DS.TElDNSDelegationSignerRecord$Algorithm$public$getter$561() & 0xff), 0);

						while ((J >= 0)) {
							Key = (TElDNSPublicKeyRecord) RRset.GetItem(J);

							if (DS.Validate(Key) == 0) {
								/* Now it has to match some self-signed key */
								K = RRset.FindSignature(Criteria, TSBDNSResourceType.dnsPublicKey, Key, 0);
								while (K >= 0) {
									Signature = (TElDNSSignatureRecord) RRset.GetItem(K);

									if (RRset.Verify(Signature, Key) == 0) {
										/* Save keys to the cache before succeeding */
										$VerifyKeys$1018$AddKeysToCache(nested);
										result = 0;
										return result;
									}
									K = RRset.FindSignature(Criteria, TSBDNSResourceType.dnsPublicKey, Key, (K + 1 | 0));
								}
							}
							J = RRset.FindKey(DS.TElDNSResourceRecord$Name$public$getter$72(),
								(short) (DS.TElDNSDelegationSignerRecord$KeyTag$public$getter$573() & 0xffff),
								(byte) (DS.TElDNSDelegationSignerRecord$Algorithm$public$getter$561() & 0xff),
								(J + 1 | 0));
						}
						I = DSRecords.Find(Criteria, TSBDNSResourceType.dnsDelegationSigner, (I + 1 | 0));
					}
					// DS records were present, but none led to a verified self-signed key.
					result = 42782;
				}
			}
		} finally {
			SBUtils.FreeAndNil(new Object[] { DSRecords });
		}

		/* Verify the keys with the signer's keys from the upper level */
		Response = new TElDNSResourceRecordSet();
		try {
			// The verdict from the DS stage carries into this loop: a later 42782, or 42781 where
			// no 42782 is set, replaces it, and the final value is returned when no signer key
			// verifies.
			I = RRset.FindSignatureByUpperLevel(Criteria, TSBDNSResourceType.dnsPublicKey, 0);
			while (I >= 0) {
				Signature = (TElDNSSignatureRecord) RRset.GetItem(I);
				J = Response.Find(Signature.TElDNSSignatureRecord$Signer$public$getter$641(), TSBDNSResourceType.dnsPublicKey, 0);
				// The signer's key set is fetched once and reused while the next signatures name
				// the same signer; a different signer clears and refills Response.
				if (Response.GetCount() == 0 || J < 0) {
					Response.Clear();
					status = new byte[1];
					// This DoLookup verifies the signer's key set through Verify before its keys
					// are used here, so the check climbs level by level until a stage succeeds or
					// time runs out.
					R = DoLookup(Servers, Signature.TElDNSSignatureRecord$Signer$public$getter$641(), TSBDNSResourceType.dnsPublicKey, Response, status, TimeLeft);
					Status = (short) (status[0] & 0xff);
					if (R == 42755) {
						result = 42779;
						return result;
					}
					if (R == 42752 || Status == 4) {
						result = 42782;
					} else if (R == 42754 || Status == 2 || (R == 42753 && Status == 8)) {
						if (result != 42782) {
							result = 42781;
						}
					} else if (Status == 1 && result == 0) {
						result = 42780;
					}
				}

				J = Response.FindKey(Signature.TElDNSSignatureRecord$Signer$public$getter$641(),
					(short) (Signature.TElDNSSignatureRecord$KeyTag$public$getter$625() & 0xffff),
					(byte) (Signature.TElDNSSignatureRecord$Algorithm$public$getter$605() & 0xff), 0);
				while (J >= 0) {
					Key = (TElDNSPublicKeyRecord) Response.GetItem(J);
					if (RRset.Verify(Signature, Key) == 0) {
						$VerifyKeys$1018$AddKeysToCache(nested);
						result = 0;
						return result;
					}
					J = Response.FindKey(Signature.TElDNSSignatureRecord$Signer$public$getter$641(),
						(short) (Signature.TElDNSSignatureRecord$KeyTag$public$getter$625() & 0xffff),
						(byte) (Signature.TElDNSSignatureRecord$Algorithm$public$getter$605() & 0xff), (J + 1 | 0));
				}
				I = RRset.FindSignatureByUpperLevel(Criteria, TSBDNSResourceType.dnsPublicKey, (I + 1 | 0));
			}
		} finally {
			SBUtils.FreeAndNil(new Object[] { Response });
		}

		return result;
	}

	/* Copies every key of the verified set into the key cache */
	public static final void $VerifyKeys$1018$AddKeysToCache($SBDNSSEC$$_fpc_nestedvars$394 parent) {
		// Static, so it reaches the cache through parent.$self; it takes every DNSKEY owned by
		// Criteria in RRset, since the verified signature covers the whole set.
		for (int I = parent.RRset.Find(parent.Criteria, TSBDNSResourceType.dnsPublicKey, 0); I >= 0; I = parent.RRset.Find(parent.Criteria,
				TSBDNSResourceType.dnsPublicKey, I + 1)) {
			parent.$self.FCache.AddCopy(parent.RRset.GetItem(I));
		}
	}

	/**
	 * Checks an answer saying Criteria has no InfoType data: the SOA in the authority section
	 * names the zone, that SOA must verify, and then NSEC or, when no NSEC record is present,
	 * NSEC3 evidence decides. Returns 42782 without an SOA, the SOA's verdict if it fails, and
	 * 42780 when neither NSEC nor an NSEC3 with algorithm field 1 is present.
	 */
	protected final int VerifyNonExistenceOfData(TElStringList Servers, TElDNSMessage Msg, String Criteria, TSBDNSResourceType InfoType, int[] TimeLeft) {
		int result;
		String ZoneName = "";
		int I;

		if (((I = Msg.TElDNSMessage$Authorities$public$getter$200().FindAny(TSBDNSResourceType.dnsStartOfAuthority, 0))) >= 0) {
			ZoneName = ((TElDNSStartOfAuthorityRecord) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).TElDNSResourceRecord$Name$public$getter$72();
		} else {
			result = 42782;
			return result;
		}

		/* Validate SOA record */
		if (InfoType.fpcOrdinal() == 14) {
			FBypass = true;
		}
		try {
			result = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(), ZoneName, TSBDNSResourceType.dnsStartOfAuthority, TimeLeft);
		} finally {
			FBypass = false;
		}

		if (result == 0) {
			int[] VResult = new int[] { result };
			/* Validate NSEC (if present), then NSEC3 (if present) */
			if (!VerifyNonExistenceOfDataUsingNSEC(Servers, Msg, Criteria, ZoneName, InfoType, TimeLeft, VResult)
				&& !VerifyNonExistenceOfDataUsingNSEC3(Servers, Msg, Criteria, ZoneName, InfoType, TimeLeft, VResult)) {
				/* This is unproved non-existence of data */
				VResult[0] = 42780;
			}
			result = VResult[0];
		}

		return result;
	}

	/**
	 * Returns false only when the authority section has no NSEC record; otherwise the verdict is
	 * left in VResult[0]. An NSEC owned by Criteria must verify and must not list InfoType; if its
	 * signature's label count equals the owner's label count, 0 stands. Otherwise both a verified
	 * covering NSEC and a verified wildcard NSEC lacking InfoType are required.
	 */
	protected final boolean VerifyNonExistenceOfDataUsingNSEC(TElStringList Servers, TElDNSMessage Msg, String Criteria, String ZoneName, TSBDNSResourceType InfoType, int[] TimeLeft, int[] VResult) {
		boolean result;
		int I;
		int J;

		if (!(Msg.TElDNSMessage$Authorities$public$getter$200().FindAny(TSBDNSResourceType.dnsNextSecure, 0) >= 0)) {
			/* No NSEC records */
			result = false;
			return result;
		}

		result = true;

		J = Msg.TElDNSMessage$Authorities$public$getter$200().Find(Criteria, TSBDNSResourceType.dnsNextSecure, 0);
		if (J >= 0) {
			/* NSEC for the given domain name exists */
			VResult[0] = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(), Criteria, TSBDNSResourceType.dnsNextSecure, TimeLeft);
			if (VResult[0] != 0) {
				return result;
			}

			if (((TElDNSNextSecureRecord) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(J)).GetResourceByType(InfoType)) {
				VResult[0] = 42782;
				return result;
			}

			I = Msg.TElDNSMessage$Authorities$public$getter$200().FindSignature(Criteria, TSBDNSResourceType.dnsNextSecure, 0);

			if ((((TElDNSSignatureRecord) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).TElDNSSignatureRecord$Labels$public$getter$629() & 0xff)
				== SBDNSSECUtils.LabelCount(((TElDNSNextSecureRecord) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(J)).TElDNSResourceRecord$Name$public$getter$72())) {
				/* NSEC for given domain name exists */
				return result;
			}
		}

		/* See if we have NSEC records for this name and for its wildcard */
		boolean Specific = false;
		boolean Wildcard = false;
		I = Msg.TElDNSMessage$Authorities$public$getter$200().FindAny(TSBDNSResourceType.dnsNextSecure, 0);
		while ((I >= 0)) {

			/* we check for the owner candidate first */
			if (!Specific) {
				// Covering means owner < Criteria < next in canonical order, or owner < Criteria
				// with next equal to the zone name for the record that wraps round; e.g. owner
				// a.zone with next c.zone covers b.zone.
				if (SBDNSSECUtils.CompareDomainNames(Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I).TElDNSResourceRecord$Name$public$getter$72(), Criteria) < 0) {
					/* The candidate comes first (by canonical order),
					   so it may be Specific */
					if ((SBStrUtils.SameText(((TElDNSNextSecureRecord) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).TElDNSNextSecureRecord$NextDomainName$public$getter$685(), ZoneName)
						|| (SBDNSSECUtils.CompareDomainNames(Criteria,
						((TElDNSNextSecureRecord) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).TElDNSNextSecureRecord$NextDomainName$public$getter$685()) < 0))) {
						/* Indeed it will be Specific */
						VResult[0] = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(), Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I).TElDNSResourceRecord$Name$public$getter$72(), TSBDNSResourceType.dnsNextSecure, TimeLeft);
						if (VResult[0] != 0) {
							return result;
						}

						Specific = true;
					}
				}
			}

			/* we check whether we have a wildcard-covering NSEC */
			if (!Wildcard) {
				// Only NSEC records whose owner starts with * count as wildcard proof; the first
				// such record is verified and its type bitmap checked.
				String name = Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I).TElDNSResourceRecord$Name$public$getter$72();
				if ((name != null && name.length() > 0) &&
					(Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I).TElDNSResourceRecord$Name$public$getter$72().charAt(0) == '*')) {
					VResult[0] = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(), Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I).TElDNSResourceRecord$Name$public$getter$72(), TSBDNSResourceType.dnsNextSecure, TimeLeft);
					if (VResult[0] != 0) {
						return result;
					}

					Wildcard = true;

					/* this wildcard means that records for our specific name may be
					   a part of a wildcard entry as well, so we have to verify first */
					if (((TElDNSNextSecureRecord) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).GetResourceByType(InfoType)) {
						VResult[0] = 42782;
						return result;
					}
				}
			}

			I=Msg.TElDNSMessage$Authorities$public$getter$200().FindAny(TSBDNSResourceType.dnsNextSecure, (I + 1 | 0));
		}

		// Both proofs are required; either one alone leaves 42782.
		if (Specific && Wildcard) {
			VResult[0] = 0;
		} else {
			VResult[0] = 42782;
		}

		return result;
	}

	/**
	 * Returns false when no NSEC3 record with algorithm field 1 is present; otherwise hashes names
	 * with that record's salt and iteration count and leaves the verdict in VResult[0]. If the
	 * hash of Criteria matches an NSEC3 owner, that record must verify and list neither InfoType
	 * nor CNAME. If not, a closest encloser proof is needed, then a wildcard NSEC3 lacking those
	 * types or, for type ordinal 14, an opt-out covering record.
	 */
	protected final boolean VerifyNonExistenceOfDataUsingNSEC3(TElStringList Servers, TElDNSMessage Msg, String Criteria, String ZoneName, TSBDNSResourceType InfoType,
		int[] TimeLeft, int[] VResult) {
		boolean result;
		int I;
		TElNSEC3Hash Zone;
		String ClosestEncloser;
		int J = 0;
		String S = "";

		ClosestEncloser = "";

		result = false;
		I = Msg.TElDNSMessage$Authorities$public$getter$200().FindAny(TSBDNSResourceType.dnsNextSecure3, 0);

		// NSEC3 records with other algorithm values are skipped; the first one with value 1
		// supplies the salt and the iteration count, read as unsigned 16 bits.
		while (!((I < 0) || ((((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).TElDNSNextSecure3Record$Algorithm$public$getter$770() & 0xff) == 1))) {
			I = Msg.TElDNSMessage$Authorities$public$getter$200().FindAny(TSBDNSResourceType.dnsNextSecure3, I + 1 | 0);
		}
		if (!(I<0)) {
			result = true;

			Zone = new TElNSEC3Hash(ZoneName, ZoneName,
				((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).TElDNSNextSecure3Record$Salt$public$getter$792(),
				(short) (((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).TElDNSNextSecure3Record$Iterations$public$getter$778() & 0xffff));

			try {
				/* Look for the NSEC3 record of the name itself */
				I = Msg.TElDNSMessage$Authorities$public$getter$200().Find(
					SBDNSSEC.NSEC3HashToDomainName(SBDNSSEC.HashNSEC3ToBuffer(Criteria, Zone.TElNSEC3Hash$Salt$public$getter$795(), Zone.TElNSEC3Hash$Iterations$public$getter$788() & 0xffff), ZoneName, true), TSBDNSResourceType.dnsNextSecure3, 0);
				// A negative index means no NSEC3 is owned by the hash of Criteria, so the name's
				// own record is absent and the encloser proof is needed.
				if ((I < 0)) {
					/* Find closest encloser */
					String[] encloser = new String[] { "" };
					int[] encloserIndex = new int[1];
					int[] nextIndex = new int[1];
					// FindClosestEncloser gives the encloser name plus the index of its matching
					// record and of the record covering the next closer name; both records must
					// verify before they are relied on.
					boolean found = SBDNSSEC.FindClosestEncloser(Msg.TElDNSMessage$Authorities$public$getter$200(), Zone, Criteria, encloser, encloserIndex, nextIndex);
					ClosestEncloser = encloser[0];
					I = encloserIndex[0];
					J = nextIndex[0];
					if (!found) {
						VResult[0] = 42782;
					} else {
						VResult[0] = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(), ((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).TElDNSResourceRecord$Name$public$getter$72(), TSBDNSResourceType.dnsNextSecure3, TimeLeft);
						if (VResult[0] != 0) {
							return result;
						}
						VResult[0] = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(), ((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(J)).TElDNSResourceRecord$Name$public$getter$72(), TSBDNSResourceType.dnsNextSecure3, TimeLeft);
						if (VResult[0] != 0) {
							return result;
						}

						/* Now use found data to find out whether non-existence is demonstrated or not */
						if (InfoType.fpcOrdinal() != 14) {
							// S starts empty, so this builds *. followed by the encloser, or *
							// alone when the encloser is empty; its hash must match an NSEC3 owner
							// exactly.
							if (ClosestEncloser != null && ClosestEncloser.length() != 0) {
								S = "" + S + "*." +
									ClosestEncloser + "";
							} else {
								S = "*";
							}

							S = SBDNSSEC.NSEC3HashToDomainName(SBDNSSEC.HashNSEC3ToBuffer(S, Zone.TElNSEC3Hash$Salt$public$getter$795(),
								Zone.TElNSEC3Hash$Iterations$public$getter$788() & 0xffff), ZoneName, true);
							J = Msg.TElDNSMessage$Authorities$public$getter$200().Find(S, TSBDNSResourceType.dnsNextSecure3, 0);
							while (!((J < 0) || ((((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(J)).TElDNSNextSecure3Record$Algorithm$public$getter$770() & 0xff) == 1))) {
								J = Msg.TElDNSMessage$Authorities$public$getter$200().Find(S, TSBDNSResourceType.dnsNextSecure3, J + 1 | 0);
							}
							if ((J >= 0)) {
								VResult[0] = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(), S, TSBDNSResourceType.dnsNextSecure3, TimeLeft);
								if (VResult[0] != 0) {
									return result;
								}
								if (((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(J)).GetResourceByType(InfoType) ||
									((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(J)).GetResourceByType(TSBDNSResourceType.dnsCanonicalName)) {
									VResult[0] = 42782;
								}
							} else {
								VResult[0] = 42782;
							}
						} else {
							/* The covering record has to be an opt-out one */
							if (!((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(J)).GetOptOut()) {
								VResult[0] = 42782;
							}
						}
					}
				} else {
					VResult[0] = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(), ((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).TElDNSResourceRecord$Name$public$getter$72(), TSBDNSResourceType.dnsNextSecure3, TimeLeft);
					if (VResult[0] != 0) {
						return result;
					}

					if (((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).GetResourceByType(InfoType) ||
						((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).GetResourceByType(TSBDNSResourceType.dnsCanonicalName)) {
						VResult[0] = 42782;
					}
				}
			} finally {
				SBUtils.FreeAndNil(new Object[] { Zone });
			}
		}

		return result;
	}

	/**
	 * Checks an answer saying Criteria does not exist. After the zone's SOA verifies, NSEC records
	 * are used if any are present, else an NSEC3 record with algorithm field 1, else the result is
	 * 42780. NSEC needs one record covering Criteria and one covering the wildcard one label up;
	 * NSEC3 needs a closest encloser proof plus a record covering the wildcard at the encloser. A
	 * missing SOA or a failed SOA check gives 42782.
	 */
	protected final int VerifyNonExistenceOfName(TElStringList Servers, TElDNSMessage Msg, String Criteria, TSBDNSResourceType InfoType, int[] TimeLeft) {
		$SBDNSSEC$$_fpc_nestedvars$398 nested = new $SBDNSSEC$$_fpc_nestedvars$398();

		int result;
		nested.$hiddenZoneName = "";
		int I;
		int J;
		int covering;
		String ClosestEncloser = "";
		String Wildcard = "";
		TElNSEC3Hash ZoneHash;

		if ((I = Msg.TElDNSMessage$Authorities$public$getter$200().FindAny(TSBDNSResourceType.dnsStartOfAuthority, 0)) >= 0) {
			nested.ZoneName = ((TElDNSStartOfAuthorityRecord) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).TElDNSResourceRecord$Name$public$getter$72();
		} else {
			result = 42782;
			return result;
		}

		/* Validate SOA record */
		result = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(), nested.ZoneName, TSBDNSResourceType.dnsStartOfAuthority, TimeLeft);
		if (result == 0) {

			if (!(Msg.TElDNSMessage$Authorities$public$getter$200().FindAny(TSBDNSResourceType.dnsNextSecure, 0) < 0)) {

				// The covering NSEC must verify before the wildcard is considered.
				covering = $VerifyNonExistenceOfName$1049$FindCoveringNSEC(nested, Msg.TElDNSMessage$Authorities$public$getter$200(), Criteria);
				if ((covering) >= 0) {
					result = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(), Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(covering).TElDNSResourceRecord$Name$public$getter$72(), TSBDNSResourceType.dnsNextSecure, TimeLeft);
					if (result == 0) {
						// For Criteria with 3 labels the wildcard is *. plus
						// ExtractLabels(Criteria, 2); a single-label name uses * alone.
						J = SBDNSSECUtils.LabelCount(Criteria);
						if (J != 1) {
							J = $VerifyNonExistenceOfName$1049$FindCoveringNSEC(nested, Msg.TElDNSMessage$Authorities$public$getter$200(), "*." +
								SBDNSSECUtils.ExtractLabels(Criteria, J - 1) + "");
						} else {
							J = $VerifyNonExistenceOfName$1049$FindCoveringNSEC(nested, Msg.TElDNSMessage$Authorities$public$getter$200(), "*");
						}

						// When one NSEC covers both names it was already verified, and result
						// stays 0.
						if ((J < 0)) {
							result = 42782;
						} else if (covering != J) {
							result = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(), Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(J).TElDNSResourceRecord$Name$public$getter$72(), TSBDNSResourceType.dnsNextSecure, TimeLeft);
						}
					}
				} else {
					result = 42782;
				}
			} else {
				I = Msg.TElDNSMessage$Authorities$public$getter$200().FindAny(TSBDNSResourceType.dnsNextSecure3, 0);
				while (!((I < 0) || ((((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).TElDNSNextSecure3Record$Algorithm$public$getter$770() & 0xff) == 1))) {
					I = Msg.TElDNSMessage$Authorities$public$getter$200().FindAny(TSBDNSResourceType.dnsNextSecure3, I + 1 | 0);
				}
				if ((I >= 0)) {

					ZoneHash = new TElNSEC3Hash(nested.ZoneName, nested.ZoneName,
						((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).TElDNSNextSecure3Record$Salt$public$getter$792(),
						(short) (((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).TElDNSNextSecure3Record$Iterations$public$getter$778() & 0xffff));

					try {
						String[] encloser = new String[] { "" };
						int[] encloserIndex = new int[1];
						int[] nextIndex = new int[1];
						boolean found = SBDNSSEC.FindClosestEncloser(Msg.TElDNSMessage$Authorities$public$getter$200(), ZoneHash, Criteria, encloser, encloserIndex, nextIndex);
						ClosestEncloser = encloser[0];
						I = encloserIndex[0];
						J = nextIndex[0];
						// Each check below either sets 42782 or, for the record verifications,
						// keeps their non-zero verdict in result through the assignment inside the
						// condition.
						if (!found) {
							result = 42782;
						} else if (((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).GetResourceByCode((short) 39)) {
							/* A DNAME at the closest encloser is not accepted */
							result = 42782;
						} else if (((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).GetResourceByType(TSBDNSResourceType.dnsNameServer) &&
							!((TElDNSNextSecure3Record) Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I)).GetResourceByType(TSBDNSResourceType.dnsStartOfAuthority)) {
							/* A delegation point cannot serve as the closest encloser */
							result = 42782;
						} else if (((result = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(),
							Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(I).TElDNSResourceRecord$Name$public$getter$72(), TSBDNSResourceType.dnsNextSecure3, TimeLeft)) == 0)) {
							/* Verifying the record that covers the next closer name */
							if (((result = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(),
								Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(J).TElDNSResourceRecord$Name$public$getter$72(), TSBDNSResourceType.dnsNextSecure3, TimeLeft)) == 0)) {
								// Wildcard starts empty, so this yields *. followed by the
								// encloser, or * alone for an empty encloser.
								if ((ClosestEncloser != null && ClosestEncloser.length() != 0)) {
									Wildcard = "" + Wildcard + "*." +
										ClosestEncloser + "";
								} else {
									Wildcard = "*";
								}
								/* The wildcard at the closest encloser has to be covered as well */
								J = SBDNSSEC.FindCoveringNSEC3(Msg.TElDNSMessage$Authorities$public$getter$200(), Wildcard, ZoneHash);
								if ((J) >= 0) {
									result = VerifyRecords(Servers, Msg.TElDNSMessage$Authorities$public$getter$200(),
										Msg.TElDNSMessage$Authorities$public$getter$200().GetItem(J).TElDNSResourceRecord$Name$public$getter$72(), TSBDNSResourceType.dnsNextSecure3, TimeLeft);
								} else {
									result = 42782;
								}
							}
						}
					} finally {
						SBUtils.FreeAndNil(new Object[] { ZoneHash });
					}
				} else {
					// No NSEC and no usable NSEC3 leaves the denial unproven.
					result = 42780;
				}
			}
		} else {
			result = 42782;
		}

		return result;
	}

	/* Returns the index of the NSEC record whose range covers the given name, or a negative value */
	public static final int $VerifyNonExistenceOfName$1049$FindCoveringNSEC($SBDNSSEC$$_fpc_nestedvars$398 parent, TElDNSResourceRecordSet RRset, String Name) {
		int result;
		// Relies on parent.ZoneName for the wrap-round case, so VerifyNonExistenceOfName sets it
		// first. Returns the first covering record, or FindAny's negative value once the records
		// run out; e.g. NSEC a.zone -> c.zone covers b.zone, while d.zone needs a record with
		// owner before it and next equal to the zone or after it.
		for (result = RRset.FindAny(TSBDNSResourceType.dnsNextSecure, 0); result >= 0; result = RRset.FindAny(TSBDNSResourceType.dnsNextSecure,
				result + 1)) {
			TElDNSNextSecureRecord NSec = (TElDNSNextSecureRecord) RRset.GetItem(result);
			if (SBDNSSECUtils.CompareDomainNames(NSec.TElDNSResourceRecord$Name$public$getter$72(), Name) < 0
					&& (SBStrUtils.SameText(NSec.TElDNSNextSecureRecord$NextDomainName$public$getter$685(), parent.ZoneName)
					|| SBDNSSECUtils.CompareDomainNames(Name, NSec.TElDNSNextSecureRecord$NextDomainName$public$getter$685()) < 0)) {
				break;
			}
		}
		return result;
	}

	/**
	 * Verifies the InfoType records owned by Criteria against their signatures, trying for each
	 * valid signature cached keys, then the KeyNeeded handler, then the signer's key set fetched
	 * with DoLookup. Returns 0 as soon as a cached or application key verifies, or a fetched key
	 * verifies under status 8; 42779 when time runs out; 42780 when there is no signature;
	 * otherwise the last verdict set, 42781 or 42782.
	 */
	protected final int VerifyRecords(TElStringList Servers, TElDNSResourceRecordSet RRset, String Criteria, TSBDNSResourceType InfoType, int[] TimeLeft) {
		int result;
		int I;
		int R;
		TElDNSSignatureRecord Signature;
		TElDNSResourceRecordSet Keys;
		int J;
		TElDNSPublicKeyRecord Key;
		short Status;

		// Status stays 1 until a key set is fetched.
		Status = 1;
		Keys = null;

		try {
			result = 42780;
			I = RRset.FindSignature(Criteria, InfoType, 0);
			if ((I >= 0)) {
				do {
					Signature = (TElDNSSignatureRecord) RRset.GetItem(I);

					// Validate checks the signature record itself before any key is tried.
					R = Signature.Validate();
					if (R == 0) {
						/* Try to obtain a key from dnskey cache */
						J = FCache.FindKey(Signature.TElDNSSignatureRecord$Signer$public$getter$641(), (short) (Signature.TElDNSSignatureRecord$KeyTag$public$getter$625() & 0xffff), (byte) (Signature.TElDNSSignatureRecord$Algorithm$public$getter$605() & 0xff), 0);
						while ((J >= 0)) {
							Key = (TElDNSPublicKeyRecord) FCache.GetItem(J);
							R = RRset.Verify(Signature, Key);
							if (R == 0) {
								result = 0;
								return result;
							}
							J = FCache.FindKey(Signature.TElDNSSignatureRecord$Signer$public$getter$641(), (short) (Signature.TElDNSSignatureRecord$KeyTag$public$getter$625() & 0xffff), (byte) (Signature.TElDNSSignatureRecord$Algorithm$public$getter$605() & 0xff), (J + 1 | 0));
						}

						/* If keys are not found, ask the application for a key */
						R = VerifyWithEvent(RRset, Signature, TimeLeft);

						// 0 and 42779 end the search; any other code from VerifyWithEvent moves on
						// to fetched keys.
						if ((R == 0 || R == 42779)) {
							result = R;
							return result;
						}

						// Keys is fetched once, for the first valid signature that reaches this
						// point, and reused for later signatures in this call.
						if (Keys == null) {
							if (InfoType.fpcOrdinal() == 4 && FBypass && SBStrUtils.SameText(Criteria,
								Signature.TElDNSSignatureRecord$Signer$public$getter$641())) {
								result = 42781;
								I = RRset.FindSignature(Criteria, InfoType, (I + 1 | 0));
								continue;
							} else {
								Keys = new TElDNSResourceRecordSet();
								byte[] status = new byte[1];
								R = DoLookup(Servers, Signature.TElDNSSignatureRecord$Signer$public$getter$641(), TSBDNSResourceType.dnsPublicKey, Keys, status, TimeLeft);
								Status = (short) (status[0] & 0xff);

								// Fetch outcomes map as follows: 42755 to 42779, 42754 to 42781,
								// any other non-zero to 42782; a fetched set with status 4 is also
								// 42782.
								if ((R == 42755)) {
									result = 42779;
									return result;
								} else if ((R == 42754)) {
									result = 42781;
									return result;
								} else if ((R != 0)) {
									result = 42782;
									return result;
								}
								if ((Status == 4)) {
									result = 42782;
									return result;
								}
							}
						}

						J = Keys.FindKey(Signature.TElDNSSignatureRecord$Signer$public$getter$641(), (short) (Signature.TElDNSSignatureRecord$KeyTag$public$getter$625() & 0xffff), (byte) (Signature.TElDNSSignatureRecord$Algorithm$public$getter$605() & 0xff), 0);
						while (!(J < 0)) {
							Key = (TElDNSPublicKeyRecord) Keys.GetItem(J);
							R = RRset.Verify(Signature, Key);
							// A failing key sets 42782 but the loop goes on, so a later key can
							// still return 0 under status 8 or set 42781 under status 2.
							if ((R != 0)) {
								result = 42782;
							} else {
								if (Status == 8) {
									result = 0;
									return result;
								}
								if (Status == 2) {
									result = 42781;
								}
							}
							J = Keys.FindKey(Signature.TElDNSSignatureRecord$Signer$public$getter$641(), (short) (Signature.TElDNSSignatureRecord$KeyTag$public$getter$625() & 0xffff), (byte) (Signature.TElDNSSignatureRecord$Algorithm$public$getter$605() & 0xff), (J + 1 | 0));
						}
					} else if ((result == 42780) && R != 42771 && R != 42772) {
						result = 42782;
					}
					I = RRset.FindSignature(Criteria, InfoType, (I + 1 | 0));
				} while (!(I < 0));
			}
		} finally {
			// Keys is freed on every return path, including the early ones.
			SBUtils.FreeAndNil(new Object[] { Keys });
		}

		return result;
	}

	/**
	 * Keeps asking the KeyNeeded handler for a key until one verifies the signature (0) or
	 * TimeLeft runs out (42779). Returns 42774 at once when the handler throws or gives no key.
	 * Each round's elapsed time is deducted, early returns included.
	 */
	protected final int VerifyWithEvent(TElDNSResourceRecordSet RRset, TElDNSSignatureRecord Signature, int[] TimeLeft) {
		int result;
		int R;
		result = 42774;

		do {
			int StartTicks = (int) SBUtils.GetTickCount();
			try {
				TElDNSPublicKeyRecord[] Key = new TElDNSPublicKeyRecord[] { null };
				boolean[] ReleaseKey = new boolean[] { false };
				try {
					DoKeyNeeded(Signature, Key, ReleaseKey);
				} catch (Throwable e) {
					/* A failing handler ends the search */
					return result;
				}
				if (Key[0] == null) {
					return result;
				}
				R = RRset.Verify(Signature, Key[0]);
				// The handler decides ownership: with ReleaseKey set, the key is freed here after
				// use.
				if (ReleaseKey[0]) {
					SBUtils.FreeAndNil(Key);
				}
				if (R == 0) {
					result = 0;
					return result;
				}
			} finally {
				TimeLeft[0] -= SBUtils.TickDiff(StartTicks, (int) SBUtils.GetTickCount());
			}
		} while (TimeLeft[0] > 0);

		result = 42779;
		return result;
	}

	/**
	 * Assigns the entries of Value into the existing FServers list instead of replacing the list
	 * object.
	 */
	public final void SetServers(TElStringList Value) {
		FServers.Assign(Value);
	}

	/**
	 * Defaults: security on, IPv6 off, port 53, 5000 per query and 30000 for a whole lookup. The
	 * client and cache are not made here; Lookup creates them.
	 */
	public TElDNSResolver() {
		FOnError = new TSBDNSResolverErrorEvent();
		FOnKeyNeeded = new TSBDNSKeyNeededEvent();
		FOnKeyValidate = new TSBDNSKeyValidateEvent();
		FOnPrepare = new TSBDNSResolverPrepareEvent();
		FOnRequest = new TSBDNSResolverRequestEvent();
		FOnResponse = new TSBDNSResolverResponseEvent();

		FUseSecurity = true;
		FUseIPv6 = false;

		FBypass = false;
		FPort = 53;
		FQueryTimeout = 5000;
		FTotalTimeout = 30000;
		FServers = new TElStringList();
		FTempServers = null;
	}

	/**
	 * Frees only FServers; the client, cache and temporary server list are freed by Lookup and
	 * DoDSWorkaround.
	 */
	@Override
	public void Destroy() {
		Object[] os = new Object[] { FServers };
		SBUtils.FreeAndNil(os);
		FServers = (TElStringList) os[0];
		super.Destroy();
	}

	/**
	 * Copies the settings and server list from Source; event handlers and per-lookup state are not
	 * copied.
	 */
	public void Assign(TElDNSResolver Source) {
		FPort = (short) (Source.FPort & 0xffff);
		FServers.Assign(Source.FServers);
		FQueryTimeout = (short) (Source.FQueryTimeout & 0xffff);
		FTotalTimeout = (short) (Source.FTotalTimeout & 0xffff);
		FUseIPv6 = Source.TElDNSResolver$UseIPv6$public$getter$423();
		FUseSecurity = Source.FUseSecurity;
	}

	/**
	 * Resolves Criteria for InfoType into FoundInfo and sets status[0], which starts at 1. A fresh
	 * client and key cache are made for each call and freed in finally. The configured servers, or
	 * the system ones when none are set, go into a local list that QueryServers may reorder.
	 * Returns DoLookup's code, or 42754 when no server is known.
	 */
	public final int Lookup(String Criteria, TSBDNSResourceType InfoType, TElDNSResourceRecordSet FoundInfo, byte[] status) {
		int result;
		int TimeLeft;

		status[0] = 1;

		FCache = new TElDNSCache();
		FClient = new TElDNSClient();
		try {
			FClient.SBDNSSEC$$305SetPort$public((short) (FPort & 0xffff));
			FClient.SBDNSSEC$$313SetUseIPv6$public(FUseIPv6);
			// Recursion is always requested; QueryServer accepts replies that are
			// recursion-available or authoritative.
			FClient.TElDNSClient$UseRecursion$public$setter$317(true);
			FClient.TElDNSClient$UseSecurity$public$setter$321(FUseSecurity);
			// The handler is found by method name and parameter types, so ClientSendingHandler
			// must keep exactly this signature.
			FClient.TElDNSClient$OnSending$public$setter$325(new TSBDNSClientSendingEvent(this, "ClientSendingHandler", new Class[] { TObject.class, TElDNSMessage.class }));
			TElStringList Servers = new TElStringList();
			try {
				if (FServers.GetCount() != 0) {
					Servers.Assign(FServers);
				} else {
					SBDNSSEC.GetSystemNameServers(Servers, FUseIPv6);
				}
				// TimeLeft goes down as a one-element array so every nested query and key request
				// draws on the same budget.
				TimeLeft = FTotalTimeout & 0xffff;
				if (Servers.GetCount() != 0) {
					result = DoLookup(Servers, Criteria, InfoType, FoundInfo, status, new int[] { TimeLeft });
				} else {
					result = 42754;
				}
			} finally {
				SBUtils.FreeAndNil(new Object[] { Servers });
			}
		} finally {
			// Deactivation and freeing run even if the lookup threw; FCache is emptied before it
			// is freed and left null.
			FClient.Deactivate();
			Object[] os = new Object[] { FClient };
			SBUtils.FreeAndNil(os);
			FClient = (TElDNSClient) os[0];
			FCache.Clear();
			Object[] os1 = new Object[] { FCache };
			SBUtils.FreeAndNil(os1);
			FCache = (TElDNSCache) os1[0];
		}

		return result;
	}


/* Properties */
	public final short TElDNSResolver$Port$public$getter$408() {
		int result;
		// Widened unsigned and narrowed back, so the returned short holds the same bits as FPort.
		result = FPort & 0xffff;
		return (short) result;
	}

	public final void TElDNSResolver$Port$public$setter$409(short port) {
		int newValue;
		newValue = port & 0xffff;
		FPort = (short) newValue;
	}

	public final TElStringList TElDNSResolver$Servers$public$getter$412() {
		TElStringList result;
		// Returns the live list, so changes made through it alter the servers used by later
		// lookups.
		result = FServers;
		return result;
	}

	public final short TElDNSResolver$QueryTimeout$public$getter$415() {
		int result;
		result = FQueryTimeout & 0xffff;
		return (short) result;
	}

	public final void TElDNSResolver$QueryTimeout$public$setter$416(short timeout) {
		int newValue;
		newValue = timeout & 0xffff;
		FQueryTimeout = (short) newValue;
	}

	public final short TElDNSResolver$TotalTimeout$public$getter$419() {
		int result;
		result = FTotalTimeout & 0xffff;
		return (short) result;
	}

	public final void TElDNSResolver$TotalTimeout$public$setter$420(short timeout) {
		int newValue;
		newValue = timeout & 0xffff;
		FTotalTimeout = (short) newValue;
	}

	public final boolean TElDNSResolver$UseIPv6$public$getter$423() {
		boolean result;
		result = FUseIPv6;
		return result;
	}

	public final void TElDNSResolver$UseIPv6$public$setter$424(boolean newValue) {
		FUseIPv6 = newValue;
	}

	public final boolean TElDNSResolver$UseSecurity$public$getter$427() {
		boolean result;
		result = FUseSecurity;
		return result;
	}

	public final void TElDNSResolver$UseSecurity$public$setter$428(boolean newValue) {
		FUseSecurity = newValue;
	}

	public final TSBDNSResolverErrorEvent TElDNSResolver$OnError$public$getter$431() {
		TSBDNSResolverErrorEvent result;
		result = new TSBDNSResolverErrorEvent();
		// Fills a new event object from FOnError with fpcDeepCopy instead of handing out the
		// field.
		FOnError.fpcDeepCopy(result);
		return result;
	}

	public final void TElDNSResolver$OnError$public$setter$432(TSBDNSResolverErrorEvent newValue) {
		// Copies newValue into the existing FOnError object, so the field itself is never replaced
		// or set to null.
		newValue.fpcDeepCopy(FOnError);
	}

	public final TSBDNSKeyNeededEvent TElDNSResolver$OnKeyNeeded$public$getter$435() {
		TSBDNSKeyNeededEvent result;
		result = new TSBDNSKeyNeededEvent();
		FOnKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	public final void TElDNSResolver$OnKeyNeeded$public$setter$436(TSBDNSKeyNeededEvent newValue) {
		newValue.fpcDeepCopy(FOnKeyNeeded);
	}

	public final TSBDNSKeyValidateEvent TElDNSResolver$OnKeyValidate$public$getter$439() {
		TSBDNSKeyValidateEvent result;
		result = new TSBDNSKeyValidateEvent();
		FOnKeyValidate.fpcDeepCopy(result);
		return result;
	}

	public final void TElDNSResolver$OnKeyValidate$public$setter$440(TSBDNSKeyValidateEvent newValue) {
		newValue.fpcDeepCopy(FOnKeyValidate);
	}

	public final TSBDNSResolverPrepareEvent TElDNSResolver$OnPrepare$public$getter$443() {
		TSBDNSResolverPrepareEvent result;
		result = new TSBDNSResolverPrepareEvent();
		FOnPrepare.fpcDeepCopy(result);
		return result;
	}

	public final void TElDNSResolver$OnPrepare$public$setter$444(TSBDNSResolverPrepareEvent newValue) {
		newValue.fpcDeepCopy(FOnPrepare);
	}

	public final TSBDNSResolverRequestEvent TElDNSResolver$OnRequest$public$getter$447() {
		TSBDNSResolverRequestEvent result;
		result = new TSBDNSResolverRequestEvent();
		FOnRequest.fpcDeepCopy(result);
		return result;
	}

	public final void TElDNSResolver$OnRequest$public$setter$448(TSBDNSResolverRequestEvent newValue) {
		newValue.fpcDeepCopy(FOnRequest);
	}

	public final TSBDNSResolverResponseEvent TElDNSResolver$OnResponse$public$getter$451() {
		TSBDNSResolverResponseEvent result;
		result = new TSBDNSResolverResponseEvent();
		FOnResponse.fpcDeepCopy(result);
		return result;
	}

	public final void TElDNSResolver$OnResponse$public$setter$452(TSBDNSResolverResponseEvent newValue) {
		newValue.fpcDeepCopy(FOnResponse);
	}


/* Setters and Getters */
	public final short GetPort() {
		int result;
		// These Get and Set methods mirror the property accessors above and read and write the
		// same fields.
		result = FPort & 0xffff;
		return (short) result;
	}

	public final void SetPort(short Value) {
		int value = Value & 0xffff;
		FPort = (short) value;
	}

	public final TElStringList GetServers() {
		TElStringList result;
		// The same live list as the Servers property getter.
		result = FServers;
		return result;
	}

	public final short GetQueryTimeout() {
		int result;
		result = FQueryTimeout & 0xffff;
		return (short) result;
	}

	public final void SetQueryTimeout(short Value) {
		int value = Value & 0xffff;
		FQueryTimeout = (short) value;
	}

	public final short GetTotalTimeout() {
		int result;
		result = FTotalTimeout & 0xffff;
		return (short) result;
	}

	public final void SetTotalTimeout(short Value) {
		int value = Value & 0xffff;
		FTotalTimeout = (short) value;
	}

	public final boolean GetUseIPv6() {
		boolean result;
		result = FUseIPv6;
		return result;
	}

	public final void SetUseIPv6(boolean Value) {
		FUseIPv6 = Value;
	}

	public final boolean GetUseSecurity() {
		boolean result;
		result = FUseSecurity;
		return result;
	}

	public final void SetUseSecurity(boolean Value) {
		FUseSecurity = Value;
	}

	public final TSBDNSResolverErrorEvent GetOnError() {
		TSBDNSResolverErrorEvent result;
		result = new TSBDNSResolverErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnError(TSBDNSResolverErrorEvent Value) {
		Value.fpcDeepCopy(FOnError);
	}

	public final TSBDNSKeyNeededEvent GetOnKeyNeeded() {
		TSBDNSKeyNeededEvent result;
		result = new TSBDNSKeyNeededEvent();
		FOnKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnKeyNeeded(TSBDNSKeyNeededEvent Value) {
		Value.fpcDeepCopy(FOnKeyNeeded);
	}

	public final TSBDNSKeyValidateEvent GetOnKeyValidate() {
		TSBDNSKeyValidateEvent result;
		result = new TSBDNSKeyValidateEvent();
		FOnKeyValidate.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnKeyValidate(TSBDNSKeyValidateEvent Value) {
		Value.fpcDeepCopy(FOnKeyValidate);
	}

	public final TSBDNSResolverPrepareEvent GetOnPrepare() {
		TSBDNSResolverPrepareEvent result;
		result = new TSBDNSResolverPrepareEvent();
		FOnPrepare.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnPrepare(TSBDNSResolverPrepareEvent Value) {
		Value.fpcDeepCopy(FOnPrepare);
	}

	public final TSBDNSResolverRequestEvent GetOnRequest() {
		TSBDNSResolverRequestEvent result;
		result = new TSBDNSResolverRequestEvent();
		FOnRequest.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnRequest(TSBDNSResolverRequestEvent Value) {
		Value.fpcDeepCopy(FOnRequest);
	}

	public final TSBDNSResolverResponseEvent GetOnResponse() {
		TSBDNSResolverResponseEvent result;
		result = new TSBDNSResolverResponseEvent();
		FOnResponse.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnResponse(TSBDNSResolverResponseEvent Value) {
		Value.fpcDeepCopy(FOnResponse);
	}

	public static TElDNSResolver Create__fpcvirtualclassmethod__(Class<? extends TElDNSResolver> c) {
		TElDNSResolver result;
		// Builds a new instance with the constructor defaults.
		result = new TElDNSResolver();
		return result;
	}

	public static TElDNSResolver Create(Class<? extends TElDNSResolver> c) {
		TElDNSResolver result;
		// The wrapper finds the static method by this name and parameter list, so both must stay
		// in step with the method above.
		__fpc_virtualclassmethod_pv_t478 func = new __fpc_virtualclassmethod_pv_t478(c, "Create__fpcvirtualclassmethod__", new Class[] { Class.class });
		result = func.invoke();
		return result;
	}

	private static final class __fpc_virtualclassmethod_pv_t478 extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t478(Object inst, String methName, Class[] methParamTypes) {
			super(inst, methName, methParamTypes);
		}
		public __fpc_virtualclassmethod_pv_t478(TMethod meth) {
			super(meth);
		}
		public __fpc_virtualclassmethod_pv_t478() {
			super();
		}
		/**
		 * Casts the result of the reflective call to TElDNSResolver.
		 */
		public final TElDNSResolver invoke() {
			return (TElDNSResolver) invokeObjectFunc(new Object[0]);
		}
	}

	/* Lets checked exceptions pass through methods that do not declare them */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T lets the caught Throwable leave unchanged; the declared
		// RuntimeException return only lets callers write throw rethrow(e).
		throw (T) thrown;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}


}
