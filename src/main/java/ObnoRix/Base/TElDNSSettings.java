/*
 * Holds DNS resolution settings (server list, port 53, query and total timeouts, allowed statuses
 * and on/off switches) with three event handlers, and uses them in ResolveHostName to turn a host
 * name into an InetAddress. ResolveHostName either defers to the platform lookup or builds a
 * resolver from these settings, runs address lookups and reports each one through the resolve
 * event. Key-needed and key-validate calls arrive through the Handle methods and go to the Do
 * methods, which fire the events only when a handler is set. The server list is owned here and
 * freed in Destroy.
 */
package ObnoRix.Base;

import java.net.InetAddress;

import org.freepascal.rtl.TObject;

//
//    TElDNSSettings class
//
public class TElDNSSettings extends TObject
{
	/**
	 * Key and ReleaseKey are single-element arrays so the handler can fill them in; with no
	 * handler, both are left as passed.
	 */
	protected void DoKeyNeeded(String Owner, short KeyTag, byte Algorithm, TElDNSPublicKeyRecord[] Key,
		boolean[] ReleaseKey)
	{
		if (FOnKeyNeeded.method.code != null)
		{
			FOnKeyNeeded.invoke(this, Owner, (short)((short)KeyTag), (byte)((byte)Algorithm), Key, ReleaseKey);
		}
	}

	protected void DoKeyValidate(TElDNSPublicKeyRecord Key, boolean[] Valid)
	{
		if (FOnKeyValidate.method.code != null)
		{
			FOnKeyValidate.invoke(this, Key, Valid);
		}
	}

	protected void DoResolve(String HostName, TElDNSResourceRecordSet Response, int ResolveResult,
		byte SecurityStatus)
	{
		if (FOnResolve.method.code != null)
		{
			FOnResolve.invoke(this, HostName, Response, ResolveResult, (byte)(SecurityStatus));
		}
	}

	/**
	 * Matches a key-needed event so it can be hooked to another object; Sender is dropped, and the
	 * event is raised again with this object as sender.
	 */
	public final void HandleKeyNeeded(TObject Sender, String Owner, short KeyTag, byte Algorithm,
		TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey)
	{
		DoKeyNeeded(Owner, (short)KeyTag, (byte)Algorithm, Key, ReleaseKey);
	}

	public final void HandleKeyValidate(TObject Sender, TElDNSPublicKeyRecord Key, boolean[] Valid)
	{
		DoKeyValidate(Key, Valid);
	}

	/**
	 * Copies Value's entries into the owned list instead of keeping Value, so Destroy frees only
	 * the list this object created.
	 */
	public final void SetServers(TElStringList Value)
	{
		FServers.Assign(Value);
	}

	public TSBDNSKeyNeededEvent FOnKeyNeeded = new TSBDNSKeyNeededEvent();
	public TSBDNSKeyValidateEvent FOnKeyValidate = new TSBDNSKeyValidateEvent();
	public TSBDNSResolveEvent FOnResolve = new TSBDNSResolveEvent();
	public byte FAllowStatuses = (byte)(11);
	public boolean FEnabled = false;
	/**
	 * Port and timeouts are unsigned 16-bit values in a signed short. The defaults 53, 3000 and
	 * 15000 fit, but anything above 32767 reads as negative unless masked with 0xffff.
	 */
	public short FPort = (short)(53);
	public TElStringList FServers = new TElStringList();
	public short FQueryTimeout = (short)(3000);
	public short FTotalTimeout = (short)(15000);
	public boolean FUseIPv6 = false;
	public boolean FUseSecurity = true;

	public TElDNSSettings()
	{
		super();
	}

	/**
	 * FreeAndNil receives the field through an array so it can clear it, and the field is then
	 * reset from that array.
	 */
	public void Destroy()
	{
		Object[] FServersx1 = new Object[1];
		FServersx1[0] = FServers;
		SBUtils.FreeAndNil(FServersx1);
		FServers = (TElStringList)(FServersx1[0]);
		super.Destroy();
	}

	/**
	 * Copies configuration only; the three event handlers keep their current values.
	 */
	public void Assign(TElDNSSettings Source)
	{
		FAllowStatuses = (byte)(((int)(Source.FAllowStatuses) & 0xff));
		FEnabled = Source.FEnabled;
		FPort = (short)(((int)(Source.FPort) & 0xffff));
		FServers.Assign(Source.FServers);
		FQueryTimeout = (short)(((int)(Source.FQueryTimeout) & 0xffff));
		FTotalTimeout = (short)(((int)(Source.FTotalTimeout) & 0xffff));
		FUseIPv6 = Source.FUseIPv6;
		FUseSecurity = Source.FUseSecurity;
	}

	/**
	 * The UseIPv6 argument, not the FUseIPv6 field, decides whether an IPv6 lookup is tried.
	 * Returns null when every path tried fails.
	 */
	public final InetAddress ResolveHostName(String HostName, boolean UseIPv6)
	{
		InetAddress result;
		// When enabled and security checking is off, the platform lookup is tried first. Its answer
		// is used unless it is IPv6 and UseIPv6 is false, in which case the DNS resolver below is
		// tried instead. With security checking on, only the DNS resolver below is used.
		if (FEnabled)
		{
			try
			{
				result = FUseSecurity ? null : SBSocket.ResolveHostName(HostName, UseIPv6);
				if (result == null || (SBSocket.IsIPv6Address(result) && !UseIPv6))
				{
					result = null;
				}
				else
				{
					return result;
				}
			}
			catch (Throwable e)
			{
				result = null;
			}
			TElDNSResolver Resolver = null;
			try
			{
				// The response set and then the resolver are freed in finally blocks, even if a
				// lookup throws.
				Resolver = SBSocket.CreateResolver(this);
				TElDNSResourceRecordSet Response = new TElDNSResourceRecordSet();
				try
				{
					int LookupResult;
					int SecurityStatus;
					boolean needToFind = true;
					// With UseIPv6, an IPv6 lookup runs first. If it fails the status check or its
					// first record cannot become an address, needToFind stays true and an IPv4
					// lookup follows.
					if (UseIPv6)
					{
						TSBDNSResourceType dnsIPv6Address = TSBDNSResourceType.dnsIPv6Address;
						byte[] SecurityStatusx1 = new byte[1];
						LookupResult = Resolver.Lookup(HostName, dnsIPv6Address, Response, SecurityStatusx1);
						SecurityStatus = (int)(((int)SecurityStatusx1[0]) & 0xff);
						// The resolve event fires after each lookup whatever its outcome, so with
						// UseIPv6 a handler may see two calls.
						DoResolve(HostName, Response, LookupResult, (byte)SecurityStatus);
						if (SBSocket.CheckLookupResult(FUseSecurity, FAllowStatuses, LookupResult, (byte)SecurityStatus))
						{
							try
							{
								result = InetAddress.getByName(((TElDNSIPv6AddressRecord)(Response.GetItem(0))).
									TElDNSIPv6AddressRecord$Address$public$getter$430());
								needToFind = false;
							}
							catch (Throwable e)
							{
								needToFind = true;
								result = null;
							}
						}
					}
					if (needToFind)
					{
						TSBDNSResourceType dnsIPv4Address = TSBDNSResourceType.dnsIPv4Address;
						byte[] SecurityStatusx1 = new byte[1];
						LookupResult = Resolver.Lookup(HostName, dnsIPv4Address, Response, SecurityStatusx1);
						SecurityStatus = (int)(((int)SecurityStatusx1[0]) & 0xff);
						DoResolve(HostName, Response, LookupResult, (byte)SecurityStatus);
						if (SBSocket.CheckLookupResult(FUseSecurity, FAllowStatuses, LookupResult, (byte)SecurityStatus))
						{
							try
							{
								// Only the first record in the response is used; a failed
								// conversion leaves result null, and that is returned.
								result = InetAddress.getByName(((TElDNSIPv4AddressRecord)(Response.GetItem(0))).
									TElDNSIPv4AddressRecord$Address$public$getter$117());
							}
							catch (Throwable e)
							{
								result = null;
							}
						}
					}
				}
				finally
				{
					Object[] Responsex1 = new Object[1];
					Responsex1[0] = Response;
					SBUtils.FreeAndNil(Responsex1);
					Response = (TElDNSResourceRecordSet)(Responsex1[0]);
				}
			}
			finally
			{
				Object[] Resolverx1 = new Object[1];
				Resolverx1[0] = Resolver;
				SBUtils.FreeAndNil(Resolverx1);
				Resolver = (TElDNSResolver)(Resolverx1[0]);
			}
		}
		else
		{
			// When disabled, only the platform lookup runs, and its exceptions reach the caller.
			result = SBSocket.ResolveHostName(HostName, UseIPv6);
		}
		return result;
	}


	public final byte GetAllowStatuses()
	{
		int result = (int)(FAllowStatuses) & 0xff;
		return (byte)result;
	}

	public final void SetAllowStatuses(byte Value)
	{
		int sourceByte = ((int)(((short)((int)(Value) & 0xff))) & 0xff);
		FAllowStatuses = (byte)sourceByte;
	}

	public final boolean GetEnabled()
	{
		boolean result = false;
		result = FEnabled;
		return result;
	}

	public final void SetEnabled(boolean Value)
	{
		FEnabled = Value;
	}

	public final short GetPort()
	{
		int result = (int)(FPort) & 0xffff;
		return (short)result;
	}

	public final void SetPort(short valueShort)
	{
		int Value = (int)(((int)(valueShort)) & 0xffff);
		FPort = (short)Value;
	}

	/**
	 * Returns the owned list itself, so changing it changes these settings.
	 */
	public final TElStringList GetServers()
	{
		TElStringList result = null;
		result = FServers;
		return result;
	}

	public final short GetQueryTimeout()
	{
		int result = (int)(FQueryTimeout) & 0xffff;
		return (short)result;
	}

	public final void SetQueryTimeout(short valueShort)
	{
		int Value = (int)(((int)(valueShort)) & 0xffff);
		FQueryTimeout = (short)Value;
	}

	public final short GetTotalTimeout()
	{
		int result = (int)(FTotalTimeout) & 0xffff;
		return (short)result;
	}

	public final void SetTotalTimeout(short valueShort)
	{
		int Value = (int)(((int)(valueShort)) & 0xffff);
		FTotalTimeout = (short)Value;
	}

	public final boolean GetUseIPv6()
	{
		boolean result = false;
		result = FUseIPv6;
		return result;
	}

	public final void SetUseIPv6(boolean Value)
	{
		FUseIPv6 = Value;
	}

	public final boolean GetUseSecurity()
	{
		boolean result = false;
		result = FUseSecurity;
		return result;
	}

	public final void SetUseSecurity(boolean Value)
	{
		FUseSecurity = Value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
