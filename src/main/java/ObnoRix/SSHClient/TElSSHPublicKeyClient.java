/*
 * Implements the client side of the SSH public key subsystem on top of a subsystem tunnel. Once
 * the tunnel opens, it attaches handlers to the channel's data, error and close events and sends a
 * version packet. Incoming bytes build up in a fixed input buffer, are split into length-prefixed
 * packets, and are dispatched by their leading packet-type string to parsers that raise the user's
 * status, public key and attribute events. Outgoing requests (add, remove, list, listattributes)
 * are framed with a 4-byte big-endian length and sent through the tunnel connection. A single
 * FProcessingRequest flag allows one request at a time: it is set when a request or the version
 * packet is sent, and cleared when a version or status reply is parsed. SetTunnel must be called
 * before the tunnel opens, because the connection handlers are attached only from its open event.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;
import ObnoRix.SSHCommon.EElSSHPublicKeyError;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHPublicKeyAttributes;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;
import ObnoRix.SSHCommon.TSBSSHPublicKeyAttributeEvent;
import ObnoRix.SSHCommon.TSBSSHPublicKeyErrorEvent;
import ObnoRix.SSHCommon.TSBSSHPublicKeyPublicKeyEvent;
import ObnoRix.SSHCommon.TSBSSHPublicKeyStatusEvent;
import ObnoRix.SSHCommon.TSSHChannelCloseEvent;
import ObnoRix.SSHCommon.TSSHCloseType;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TTunnelErrorEvent;
import ObnoRix.SSHCommon.TTunnelEvent;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * <b>TElSSHPublicKeyClient</b> provides methods and properties to carry out SSH Public Key Subsystem related communications.<br>
 */
public class TElSSHPublicKeyClient extends TObject {

	/**
	 * Assigned in HandleTunnelOpen and null until then; GetActive reports false while it is null.
	 */
	TElSSHTunnelConnection FTunnelConnection;
	TElSubsystemSSHTunnel FTunnel;
	TNotifyEvent FOnOpenConnection;
	TNotifyEvent FOnCloseConnection;
	TSBSSHPublicKeyErrorEvent FOnError;
	TSBSSHPublicKeyStatusEvent FOnStatus;
	TSBSSHPublicKeyPublicKeyEvent FOnPublicKey;
	TSBSSHPublicKeyAttributeEvent FOnAttribute;
	/**
	 * Negotiated version, the smaller of local and remote, set in ParseVersion; it selects the
	 * version 1 or version 2 field layouts in ParsePublicKey and Add, and it stays 0 until a
	 * version reply arrives.
	 */
	int FActualVersion;
	int FLocalVersion;
	int FRemoteVersion;
	boolean FActive;
	/**
	 * Largest packet body accepted, 16384 from the constructor. FInBuffer is 4 bytes larger so one
	 * maximal packet plus its length prefix fits completely.
	 */
	int FPubKeyBufferSize;
	/**
	 * Only the first 4 bytes are used, as scratch space for the length prefix in
	 * SendOnTransportLayer.
	 */
	byte[] FOutBuffer;
	byte[] FInBuffer;
	/**
	 * Number of valid bytes at the start of FInBuffer; AnalyzeBuffer shifts consumed packets out,
	 * so a pending partial packet always starts at index 0.
	 */
	int FInBufferIndex;
	boolean FProcessingRequest;

	/**
	 * Kept here so that a name set before SetTunnel is still passed to the tunnel when it is
	 * assigned; defaults to "publickey".
	 */
	String FSubsystem;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Calls the inherited <b>Destroy</b> method.
	 * 
	 */
	@Override
	public void Destroy() {
		super.Destroy();
	}

	// Sets the specified tunnel for the TElSSHPublicKeyClient object
	/**
	 * Applies the specified tunnel to use for the TElSSHPublicKeyClient object.
	 * 
	 */
	public final void SetTunnel(TElSubsystemSSHTunnel Tunnel) {
		// Replaces the tunnel's open, close and error handlers with this object's methods. The
		// handlers are named by string together with their parameter types, so renaming or
		// changing the signature of HandleTunnelOpen, HandleTunnelClose or HandleTunnelError
		// requires updating these calls.
		FTunnel = Tunnel;
		FTunnel.TElCustomSSHTunnel$OnOpen$public$setter$473((TTunnelEvent) new TTunnelEvent(this, "HandleTunnelOpen", 
            new Class[] {TObject.class, TElSSHTunnelConnection.class} ));
		FTunnel.TElCustomSSHTunnel$OnClose$public$setter$477((TTunnelEvent) new TTunnelEvent(this, "HandleTunnelClose", 
            new Class[] {TObject.class, TElSSHTunnelConnection.class} ));
		FTunnel.TElCustomSSHTunnel$OnError$public$setter$481((TTunnelErrorEvent) new TTunnelErrorEvent(this, "HandleTunnelError", 
            new Class[] {TObject.class, int.class, TObject.class} ));
		// Pushes the stored subsystem name so a value set through SetSubsystem before this call
		// still applies.
		FTunnel.SetSubsystem(FSubsystem);
	}

	protected final void HandleTunnelOpen(TObject Sender, TElSSHTunnelConnection TunnelConnection) throws ClassNotFoundException {
		FTunnelConnection = (TElSSHClientTunnelConnection) (TunnelConnection);
		// The channel handlers are attached before SendVersion so the server's reply reaches them.
		// "[B" is the JVM class name of byte[], matching the byte[] parameter of the data
		// handlers.
		FTunnelConnection.TElSSHTunnelConnection$OnData$public$setter$386((TSSHDataEvent) new TSSHDataEvent(this, "HandleTunnelConnectionData", 
            new Class[] {TObject.class, Class.forName("[B")} ));
		FTunnelConnection.TElSSHTunnelConnection$OnExtendedData$public$setter$390((TSSHDataEvent) new TSSHDataEvent(this, "HandleTunnelConnectionExtendedData", 
            new Class[] {TObject.class, Class.forName("[B")} ));
		FTunnelConnection.TElSSHTunnelConnection$OnError$public$setter$394((TSSHErrorEvent) new TSSHErrorEvent(this, "HandleTunnelConnectionError", 
            new Class[] {TObject.class, int.class} ));
		FTunnelConnection.TElSSHTunnelConnection$OnClose$public$setter$398((TSSHChannelCloseEvent) new TSSHChannelCloseEvent(this, "HandleTunnelConnectionClose", 
            new Class[] {TObject.class, TSSHCloseType.class} ));
		// SendVersion also sets the busy flag, so Add, Remove, List and ListAttributes throw until
		// the version reply is parsed.
		SendVersion();
	}

	protected final void HandleTunnelClose(TObject Sender, TElSSHTunnelConnection TunnelConnection) {
		DoCloseConnection();
	}

	protected final void HandleTunnelError(TObject Sender, int Error, TObject Data) {
		DoError(2, "Tunnel Error ["+ SBStrUtils.IntToStr(Error) +"]");
		DoCloseConnection();
	}

	/**
	 * Copies as much incoming data as fits into the free part of FInBuffer, then lets
	 * AnalyzeBuffer drain complete packets to free space, repeating until all input is consumed.
	 * Example with a 16388-byte buffer and index 16000: 1000 new bytes give a first Count of 388,
	 * and the remaining 612 are copied on later passes once packets are removed. A null buffer
	 * gives Size 0, so one pass copies nothing and only re-analyzes.
	 */
	protected final void HandleTunnelConnectionData(TObject Sender, byte[] Buffer) {
		int Size;
		int Offset;
		int Count;
		Size = ((Buffer) == null ? 0 : Buffer.length);
		Offset = 0;
		do {
			Count = Math.min(Size - Offset, FInBuffer.length - FInBufferIndex);
			// A Count of 0 with input still left means the buffer is full but AnalyzeBuffer could
			// not remove any packet, so the stream cannot progress and the connection is dropped.
			if (Count < 0 || (Count == 0 && Offset < Size)) {
				// Resetting the index discards the buffered partial data.
				FInBufferIndex = 0;
				DoError(6, "Invalid Packet");
				DoCloseConnection();
				FTunnelConnection.Close(false);
				break;
			}
			SBUtils.Move(Buffer, Offset, FInBuffer, FInBufferIndex, Count);
			FInBufferIndex += Count;
			Offset += Count;
			AnalyzeBuffer();
		} while (Offset < Size);
	}

	/**
	 * The extended data itself is not stored; only the bytes already buffered are analyzed again.
	 */
	protected final void HandleTunnelConnectionExtendedData(TObject Sender, byte[] Buffer) {
		AnalyzeBuffer();
	}

	protected final void HandleTunnelConnectionClose(TObject Sender, TSSHCloseType CloseType) {
		DoError(110, "Connection closed by lower level protocol");
		DoCloseConnection();
	}

	protected final void HandleTunnelConnectionError(TObject Sender, int Error) {
		DoError(2, "Tunnel Error");
		DoCloseConnection();
	}

	/**
	 * Copies exactly Size bytes into a new array because SendData takes a whole array, while
	 * callers such as SendOnTransportLayer pass the larger FOutBuffer with only its first 4 bytes
	 * meaningful.
	 */
	protected final void DoSend(byte[] Buffer, int Size) {

		{
			final byte[] tempVar = new byte[Size];
			byte[] tempBuf = tempVar;
			SBUtils.Move(Buffer, 0, tempBuf, 0, Size);
			FTunnelConnection.SendData(tempBuf);
		}
	}

	protected final void DoOpenConnection() {
		FActive = true;
		// An event is invoked only when a handler has been assigned, which is what a non-null
		// method.code indicates.
		if (FOnOpenConnection.method.code != null) {
			FOnOpenConnection.invoke(this);
		}
	}

	protected final void DoError(int ErrorCode, String Comment) {
		if (FOnError.method.code != null) {
			FOnError.invoke(this, ErrorCode, Comment);
		}
	}

	protected final void DoCloseConnection() {
		FActive = false;
		if (FOnCloseConnection.method.code != null) {
			FOnCloseConnection.invoke(this);
		}
	}

	/**
	 * Reads the 32-bit big-endian body length from the first 4 buffered bytes and cuts out each
	 * complete packet. Example: the bytes 00 00 01 0A give Len 266, so the packet is processed
	 * only once FInBufferIndex reaches at least 270.
	 */
	protected final void AnalyzeBuffer() {
		int Len;
		byte[] Packet;
		Packet = new byte[0];
		while (FInBufferIndex >= 4) {

			Len = (((0xff & FInBuffer[3]) & 0xff) | (((0xff & FInBuffer[2]) & 0xff) << 8) | (((0xff & FInBuffer[1]) & 0xff) << 16) | (((0xff & FInBuffer[0]) & 0xff) << 24));
			// XOR with 0x80000000 turns the signed comparison into an unsigned one. A length with
			// the top bit set, such as 0x80000000 (negative as an int), therefore counts as larger
			// than 16384 and is rejected instead of passing as a small value.
			if ((Len ^ 0x80000000) > (FPubKeyBufferSize ^ 0x80000000)) {
				DoError(6, "Invalid Packet");
				DoCloseConnection();
				FTunnelConnection.Close(false);
				break;
			}
			// This is also unsigned. When the body is still incomplete, the loop stops and the
			// bytes wait for the next data event.
			if ((FInBufferIndex - 4 ^ 0x80000000) < (Len ^ 0x80000000)) {
				break;
			}

			{
				final byte[] tempVar = new byte[Len];
				Packet = tempVar;
				SBUtils.Move(FInBuffer, 4, Packet, 0, Len);

			}
			// The packet is dispatched before the buffer is compacted, and the handlers may send
			// replies while it is still in place.
			ParseOnTransportLayer(Packet, Len);
			// Moves the leftover bytes to the front. Example: index 300 with Len 266 moves 30
			// bytes to position 0 and leaves an index of 30.
			SBUtils.Move(FInBuffer, Len + 4, FInBuffer, 0, FInBufferIndex - Len - 4);
			FInBufferIndex -= Len + 4;
		}
	}

	protected final void ParseOnTransportLayer(byte[] packet, int Size) {
		byte[] Data;
		String PacketType;
		Data = new byte[0];
		int offset;
		// The packet starts with an SSH string (4-byte length then the characters), so the payload
		// begins at 4 plus the string length. For "status" that is offset 10.
		PacketType = SBSSHUtils.ReadString(packet, 0, Size);
		offset = (PacketType == null ? 0 : PacketType.length());
		offset += 4;

		{
			final byte[] tempVar = new byte[Size - offset];
			Data = tempVar;
			SBUtils.Move(packet, offset, Data, 0, Size - offset);

		}
		// Dispatch uses an exact, case-sensitive match on the type name. Any other type is
		// answered with status 8 and empty description and tag.
		if ("version".equals(PacketType))
			ParseVersion(Data, Size - offset);
		else if ("status".equals(PacketType))
			ParseStatus(Data, Size - offset);
		else if ("publickey".equals(PacketType))
			ParsePublicKey(Data, Size - offset);
		else if ("attribute".equals(PacketType))
			ParseAttribute(Data, Size - offset);
		else
			SendStatus(8, "", "");
	}

	protected final void ParseVersion(byte[] packet, int Size) {
		// Clearing the busy flag here releases the block set by SendVersion.
		FProcessingRequest = false;
		try {
			FRemoteVersion = (int) SBSSHUtils.ReadLength(packet, 0, Size);
		} catch (Throwable e) {
			// A payload too short to hold the 32-bit version is answered with status 7, and the
			// connection stays in its state.
			SendStatus(7, "", "");
			return;
		}
		// Example: with a local version of 2, remote 3 gives 2 and remote 1 gives 1. Remote 0
		// gives 0, and 0 - 1 = -1 reads as a very large unsigned value in the check below, so it
		// is rejected.
		FActualVersion = (int) SBUtils.Min((long) (FLocalVersion), (long) (FRemoteVersion));
		// only versions 1 and 2 are accepted (unsigned range check)
		if ((FActualVersion - 1 ^ 0x80000000) < (2 ^ 0x80000000))
			FActive = true;
		else {
			// Status 3 is sent first so the peer learns the reason. Then the error event, the
			// close event and the channel close follow.
			SendStatus(3, "Implementation supports only versions 1 and 2", "");
			DoError(108, "Unsupported Protocol Version");
			DoCloseConnection();
			FTunnelConnection.Close(false);
			return;
		}
		// The open event is raised only after a version has been accepted, at the point where
		// FActive has just become true.
		if (FOnOpenConnection.method.code != null) {
			FOnOpenConnection.invoke(this);
		}
	}

	/**
	 * The payload layout is a uint32 status, a message string, then a language tag string. The tag
	 * starts at 4 + 4 + message length; for the message "ok" that is offset 10. The busy flag is
	 * cleared first, so even a malformed status reply unblocks new requests, but then only status
	 * 7 is sent back and no status event is raised.
	 */
	protected final void ParseStatus(byte[] packet, int Size) {
		String ErrorMessage;
		String Lang;
		int Status;
		ErrorMessage = "";
		Lang = "";
		try {
			FProcessingRequest = false;
			Status = (int) SBSSHUtils.ReadLength(packet, 0, Size);
			ErrorMessage = SBSSHUtils.ReadString(packet, 4, Size);
			Lang = SBSSHUtils.ReadString(packet, 4 + 4 + ((ErrorMessage == null) ? 0 : ErrorMessage.length()), Size);
		} catch (Throwable e) {
			SendStatus(7, "", "");
			return;
		}
		if (FOnStatus.method.code != null) {
			FOnStatus.invoke(this, Status, ErrorMessage, Lang);
		}
	}

	/**
	 * In version 1 the payload starts with a comment string; in version 2 the algorithm and blob
	 * are followed by an attribute count and name/value string pairs. Each read advances offset by
	 * 4 plus the string length. The key and attribute objects are released with FreeAndNil once
	 * the event handler returns, so handlers should copy what they need. Any exception, including
	 * one thrown by the handler, is answered with status 7.
	 */
	protected final void ParsePublicKey(byte[] packet, int Size) {
		int offset;
		String Alg;
		String Blob;
		String Attr;
		String Value;
		String Comment;
		int Cnt;
		int I;
		TElSSHKey Key;
		TElSSHPublicKeyAttributes Attrs;
		Alg = "";
		Blob = "";
		Attr = "";
		Value = "";
		Comment = "";
		try {
			Attrs = new TElSSHPublicKeyAttributes();
			Key = new TElSSHKey();
			try {
				Comment = "";
				offset = 0;
				if (FActualVersion == 1) {
					Comment = SBSSHUtils.ReadString(packet, offset, Size);
					offset += 4 + ((Comment == null) ? 0 : Comment.length());
				}
				Alg = SBSSHUtils.ReadString(packet, offset, Size);
				offset += 4 + ((Alg == null) ? 0 : Alg.length());
				Blob = SBSSHUtils.ReadString(packet, offset, Size);
				offset += 4 + ((Blob == null) ? 0 : Blob.length());
				if (FActualVersion >= 2) {
					// A count of 0 or less runs no iterations.
					Cnt = (int) SBSSHUtils.ReadLength(packet, offset, Size);
					offset += 4;
					for (I = 0; I <= Cnt - 1; I++) {
						Attr = SBSSHUtils.ReadString(packet, offset, Size);
						offset += 4 + ((Attr == null) ? 0 : Attr.length());
						Value = SBSSHUtils.ReadString(packet, offset, Size);
						offset += 4 + ((Value == null) ? 0 : Value.length());
						Attrs.Add(Attr, Value, false);
					}
				}
				// A blob the key cannot load from is reported through the error event with the
				// loader's result code; no status is sent back.
				int KeyLoadResult = Key.LoadPublicKeyFromBlob(Alg, SBUtils.BytesOfString(Blob), 0, ((Blob == null) ? 0 : Blob.length()));
				if (KeyLoadResult != 0)
					DoError(KeyLoadResult, "Invalid public key");
				else {
					Key.SetComment(Comment);
					if (FOnPublicKey.method.code != null) {
						FOnPublicKey.invoke(this, Key, Attrs);
					}
				}
			} finally {
				{
					// Each object is passed in a one-element array so FreeAndNil can both release
					// it and set the reference to null.
					Object[] Acopy43 = new Object[]{Attrs};
					SBUtils.FreeAndNil(Acopy43);
					Attrs = (TElSSHPublicKeyAttributes) Acopy43[0];
				}
				{
					Object[] Acopy44 = new Object[]{Key};
					SBUtils.FreeAndNil(Acopy44);
					Key = (TElSSHKey) Acopy44[0];
				}
			}
		} catch (Throwable e) {
			SendStatus(7, "", "");
			return;
		}
	}

	protected final void ParseAttribute(byte[] packet, int Size) {
		String Attr;
		boolean Compul;
		Attr = "";
		try {
			Attr = SBSSHUtils.ReadString(packet, 0, Size);
			// The boolean follows directly after the name string, at 4 plus the name length.
			Compul = SBSSHUtils.ReadBoolean(packet, 4 + ((Attr == null) ? 0 : Attr.length()), Size);
		} catch (Throwable e) {
			SendStatus(7, "", "");
			return;
		}
		if (FOnAttribute.method.code != null) {
			FOnAttribute.invoke(this, Attr, Compul);
		}
	}

	/**
	 * Writes the body length big-endian into FOutBuffer and sends it as a separate 4-byte chunk
	 * before the body. Example: a 266-byte body is preceded by 00 00 01 0A. This matches the
	 * framing AnalyzeBuffer expects.
	 */
	protected final void SendOnTransportLayer(byte[] Buffer) {
		int L;
		L = ((Buffer) == null ? 0 : Buffer.length);
		FOutBuffer[0] = (byte) (((L >>> 24) & 0xff) & 0xff);
		FOutBuffer[1] = (byte) (((L >>> 16) & 0xff) & 0xff);
		FOutBuffer[2] = (byte) (((L >>> 8) & 0xff) & 0xff);
		FOutBuffer[3] = (byte) (L & 0xff & 0xff);
		DoSend(FOutBuffer, 4);
		DoSend(Buffer, ((Buffer) == null ? 0 : Buffer.length));
	}

	protected final void SendVersion() {
		FProcessingRequest = true;
		// The body is the string "version" followed by the uint32 value 2.
		SendOnTransportLayer(SBUtils.SBConcatBuffers(SBSSHUtils.WriteString(SBUtils.BytesOfString("version"), false), SBSSHUtils.WriteUINT32(2)));
	}

	protected final void SendStatus(int Status, String Descr, String Tag) {
		// Uses the same layout ParseStatus reads: the type string, a uint32 code, a description
		// string, and Tag in the language tag position.
		SendOnTransportLayer(
				SBUtils.SBConcatMultipleBuffers(new byte[][] {
				SBSSHUtils.WriteString(SBUtils.BytesOfString("status"), false), 
				SBSSHUtils.WriteUINT32(Status), 
				SBSSHUtils.WriteString(SBUtils.BytesOfString(Descr), false), 
				SBSSHUtils.WriteString(SBUtils.BytesOfString(Tag), false)}));
	}

	/**
	 * Returns the tunnel previously assigned to the TElSSHPublicKeyClient instance.
	 * 
	 */
	public final TElSubsystemSSHTunnel GetTunnel() {
		TElSubsystemSSHTunnel result;
		result = FTunnel;
		return result;
	}

	public final boolean GetActive() {
		boolean result;
		// Requires both an accepted version and an opened tunnel connection.
		result = FActive && (FTunnelConnection != null);
		return result;
	}

	public final void SetSubsystem(String S) {
		FSubsystem = S;
		// Forwarded right away only when a tunnel is already assigned; otherwise SetTunnel applies
		// the stored name later.
		if (FTunnel != null) {
			FTunnel.SetSubsystem(S);
		}
	}

	public TElSSHPublicKeyClient() {
		super();
		// Event objects are created empty so the method.code checks in the Do and Parse methods
		// work without a null check on the event itself.
		FOnOpenConnection = new TNotifyEvent();
		FOnCloseConnection = new TNotifyEvent();
		FOnError = new TSBSSHPublicKeyErrorEvent();
		FOnStatus = new TSBSSHPublicKeyStatusEvent();
		FOnPublicKey = new TSBSSHPublicKeyPublicKeyEvent();
		FOnAttribute = new TSBSSHPublicKeyAttributeEvent();
		FPubKeyBufferSize = 16384;

		{
			final byte[] tempVar = new byte[FPubKeyBufferSize];
			FOutBuffer = tempVar;

		}

		{
			final byte[] tempVar2 = new byte[FPubKeyBufferSize + 4];
			FInBuffer = tempVar2;

		}
		// -1 marks that no version reply has been parsed yet.
		FRemoteVersion = -1;
		FLocalVersion = 2;
		FActive = false;
		FProcessingRequest = false;
		FSubsystem = "publickey";
	}

	/**
	 * Returns the remote protocol version.
	 * 
	 */
	public final int TElSSHPublicKeyClient$RemoteVersion$public$getter$32() {
		int result;
		result = FRemoteVersion;
		return result;
	}

	/**
	 * Returns the actual protocol version.
	 * 
	 */
	public final int TElSSHPublicKeyClient$Version$public$getter$35() {
		int result;
		result = FActualVersion;
		return result;
	}

	/**
	 * Sends a request to add the public key to the remote server, using the key portion of the passed 
	 * key object, and (for version 2) passes the specified collection of attributes.<br>
	 * 
	 * <b>Note:</b> Only the key portion is used (even if a private key is specified). Private key 
	 * portion, if any, is ignored.<br>
	 * 
	 * @param Key The key to add.
	 * @param Attributes The key's attributes. 
	 * @param Overwrite If set to <b>true</b> then any existing key with same ID (public portion) will be 
	 * replaced by the new one.
	 */
	public final void Add(TElSSHKey Key, TElSSHPublicKeyAttributes Attributes, boolean Overwrite) {
		// For version 2 the trailing section is a boolean overwrite flag, a uint32 attribute
		// count, then the name, value and mandatory flag of each attribute; for version 1 that
		// section is empty and Overwrite has no effect. The busy check comes first, and the flag
		// is set only just before sending, so an encoding failure leaves the client usable.
		// Checked exceptions are rethrown unchanged through rethrow$.
		try {
			TSBString Alg = new TSBString();
			TSBInteger BlobSize = new TSBInteger();
			byte[] attrs;
			byte[] Blob;
			byte[] Comment;
			Blob = new byte[0];
			Comment = new byte[0];
			if (FProcessingRequest)
				throw new EElSSHPublicKeyError("Component is busy");
			if (FActualVersion < 2)
				attrs = new byte[0];
			else {
				if (Attributes == null)
					attrs = SBUtils.SBConcatBuffers(SBSSHUtils.WriteBoolean(Overwrite), SBSSHUtils.WriteUINT32(0));
				else {
					attrs = SBUtils.SBConcatBuffers(SBSSHUtils.WriteBoolean(Overwrite), SBSSHUtils.WriteUINT32(Attributes.GetCount()));

					for (int I = 0; I <= Attributes.GetCount() - 1; I++)
						attrs = SBUtils.SBConcatMultipleBuffers(new byte[][] {
								attrs, 
								SBSSHUtils.WriteString(SBUtils.BytesOfString(Attributes.GetAttrName(I)), false), 
								SBSSHUtils.WriteString(SBUtils.BytesOfString(Attributes.GetAttrValue(I)), false), 
								SBSSHUtils.WriteBoolean(Attributes.GetAttrMandatory(I))});
				}
			}
			// Resetting BlobSize to 0 makes the first SavePublicKeyToBlob call a size query
			// against an empty buffer. Its return value is ignored; only the size it reports is
			// used.
			TSBInteger.assign(0).fpcDeepCopy(BlobSize);
			Key.SavePublicKeyToBlob(Alg, Blob, 0, BlobSize);

			{
				final byte[] tempVar = new byte[TSBInteger.assign(BlobSize)];
				Blob = (byte[]) system.fpc_setlength_dynarr_generic(Blob, tempVar, false, true);

			}
			// The second call writes into a buffer of the reported size, and only a result of 0
			// counts as success.
			if (0 == (Key.SavePublicKeyToBlob(Alg, Blob, 0, BlobSize))) {

				{
					// Trims the buffer to the size actually written by the second call.
					final byte[] tempVar2 = new byte[TSBInteger.assign(BlobSize)];
					Blob = (byte[]) system.fpc_setlength_dynarr_generic(Blob, tempVar2, false, true);

				}
				// Only version 1 carries a comment field, sent here as an empty string between the
				// request name and the algorithm.
				if (FActualVersion != 1)
					Comment = SBUtils.EmptyBuffer();
				else
					Comment = SBSSHUtils.WriteString(SBUtils.EmptyBuffer(), false);
				FProcessingRequest = true;
				SendOnTransportLayer(
						SBUtils.SBConcatMultipleBuffers(new byte[][] {
						SBSSHUtils.WriteString(SBUtils.BytesOfString("add"), false), 
						Comment, 
						SBSSHUtils.WriteString(SBUtils.BytesOfString(TSBString.assign(Alg)), false), 
						SBSSHUtils.WriteString(Blob, false), 
						attrs}));
			} else
				throw new EElSSHPublicKeyError("Invalid public key");
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Sends a request to remove the provided public key from the remote repository.<br>
	 * 
	 * <b>Note:</b> Only the key portion is used 
	 * (even if a private key is specified). Private key portion, if any, is ignored.<br>
	 * 
	 * @param Key The key to remove.
	 */
	public final void Remove(TElSSHKey Key) {
		// Encodes the key blob with the same two-step size query and fill as Add, then sends the
		// request name, the algorithm name and the blob, with no version-specific fields.
		try {
			TSBInteger Size = new TSBInteger();
			TSBString AlgName = new TSBString();
			byte[] Buf;
			Buf = new byte[0];
			if (FProcessingRequest)
				throw new EElSSHPublicKeyError("Component is busy");
			// Here the busy flag is set only after the key is encoded.
			TSBInteger.assign(0).fpcDeepCopy(Size);
			Key.SavePublicKeyToBlob(AlgName, Buf, 0, Size);

			{
				final byte[] tempVar = new byte[TSBInteger.assign(Size)];
				Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, tempVar, false, true);

			}
			if (0 == (Key.SavePublicKeyToBlob(AlgName, Buf, 0, Size))) {

				{
					final byte[] tempVar2 = new byte[TSBInteger.assign(Size)];
					Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, tempVar2, false, true);

				}
				FProcessingRequest = true;
				SendOnTransportLayer(
						SBUtils.SBConcatMultipleBuffers(new byte[][] {
						SBSSHUtils.WriteString(SBUtils.BytesOfString("remove"), false), 
						SBSSHUtils.WriteString(SBUtils.BytesOfString(TSBString.assign(AlgName)), false), 
						SBSSHUtils.WriteString(Buf, false)}));
			} else
				throw new EElSSHPublicKeyError("Invalid public key");
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Sends a request to list current public keys from the remote server.<br>
	 * 
	 */
	public final void List() {
		try {
			// The busy check comes first, so a List issued before the version reply throws instead
			// of sending.
			if (FProcessingRequest)
				throw new EElSSHPublicKeyError("Component is busy");
			FProcessingRequest = true;
			SendOnTransportLayer(SBSSHUtils.WriteString(SBUtils.BytesOfString("list"), false));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Sends a request to list current attributes (from repository registry).<br>
	 * 
	 */
	public final void ListAttributes() {
		try {
			if (FProcessingRequest)
				throw new EElSSHPublicKeyError("Component is busy");
			// Before any version reply FActualVersion is still 0, so this request is also refused
			// until negotiation has produced version 2.
			if (FActualVersion < 2)
				throw new EElSSHPublicKeyError("Unsupported by protocol version");
			FProcessingRequest = true;
			SendOnTransportLayer(SBSSHUtils.WriteString(SBUtils.BytesOfString("listattributes"), false));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public final String TElSSHPublicKeyClient$Subsystem$public$getter$44() {
		String result = "";
		result = FSubsystem;
		return result;
	}

	/**
	 * The getters return a copy of the stored handler. The setters copy the given handler into the
	 * existing field object, which keeps the same instance that the Do and Parse methods check.
	 */
	public final TNotifyEvent TElSSHPublicKeyClient$OnOpenConnection$public$getter$47() {
		TNotifyEvent result = new TNotifyEvent();
		FOnOpenConnection.fpcDeepCopy(result);
		return result;
	}
	public final void TElSSHPublicKeyClient$OnOpenConnection$public$setter$48(TNotifyEvent newValue) {
		newValue.fpcDeepCopy(FOnOpenConnection);
	}

	public final TNotifyEvent TElSSHPublicKeyClient$OnCloseConnection$public$getter$51() {
		TNotifyEvent result = new TNotifyEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}
	public final void TElSSHPublicKeyClient$OnCloseConnection$public$setter$52(TNotifyEvent newValue) {
		newValue.fpcDeepCopy(FOnCloseConnection);
	}

	public final TSBSSHPublicKeyErrorEvent TElSSHPublicKeyClient$OnError$public$getter$55() {
		TSBSSHPublicKeyErrorEvent result = new TSBSSHPublicKeyErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}
	public final void TElSSHPublicKeyClient$OnError$public$setter$56(TSBSSHPublicKeyErrorEvent newValue) {
		newValue.fpcDeepCopy(FOnError);
	}

	public final TSBSSHPublicKeyStatusEvent TElSSHPublicKeyClient$OnStatus$public$getter$59() {
		TSBSSHPublicKeyStatusEvent result = new TSBSSHPublicKeyStatusEvent();
		FOnStatus.fpcDeepCopy(result);
		return result;
	}
	public final void TElSSHPublicKeyClient$OnStatus$public$setter$60(TSBSSHPublicKeyStatusEvent newValue) {
		newValue.fpcDeepCopy(FOnStatus);
	}

	public final TSBSSHPublicKeyPublicKeyEvent TElSSHPublicKeyClient$OnPublicKey$public$getter$63() {
		TSBSSHPublicKeyPublicKeyEvent result = new TSBSSHPublicKeyPublicKeyEvent();
		FOnPublicKey.fpcDeepCopy(result);
		return result;
	}
	public final void TElSSHPublicKeyClient$OnPublicKey$public$setter$64(TSBSSHPublicKeyPublicKeyEvent newValue) {
		newValue.fpcDeepCopy(FOnPublicKey);
	}

	public final TSBSSHPublicKeyAttributeEvent TElSSHPublicKeyClient$OnAttribute$public$getter$67() {
		TSBSSHPublicKeyAttributeEvent result = new TSBSSHPublicKeyAttributeEvent();
		FOnAttribute.fpcDeepCopy(result);
		return result;
	}
	public final void TElSSHPublicKeyClient$OnAttribute$public$setter$68(TSBSSHPublicKeyAttributeEvent newValue) {
		newValue.fpcDeepCopy(FOnAttribute);
	}

	/**
	 * Returns the remote protocol version.
	 * 
	 */
	public final int GetRemoteVersion() {
		int result;
		result = FRemoteVersion;
		return result;
	}

	/**
	 * The requested protocol version (major).
	 * 
	 */
	public final int GetVersion() {
		int result;
		result = FLocalVersion;
		return result;
	}

	/**
	 * Specifies the name of the subsystem requested to open.
	 * 
	 */
	public final String GetSubsystem() {
		String result = "";
		result = FSubsystem;
		return result;
	}

	/**
	 * Invoked when the connection has been successfully established.
	 * 
	 */
	public final TNotifyEvent GetOnOpenConnection() {
		TNotifyEvent result = new TNotifyEvent();
		FOnOpenConnection.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnOpenConnection(TNotifyEvent event) {
		// Copies through a temporary first, then into the field's existing event object.
		TNotifyEvent Value = new TNotifyEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnOpenConnection);
	}

	/**
	 * Invoked when the connection has been closed.
	 * 
	 */
	public final TNotifyEvent GetOnCloseConnection() {
		TNotifyEvent result = new TNotifyEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnCloseConnection(TNotifyEvent event) {
		TNotifyEvent Value = new TNotifyEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnCloseConnection);
	}

	/**
	 * Invoked when an error occurs during the communications.
	 * 
	 */
	public final TSBSSHPublicKeyErrorEvent GetOnError() {
		TSBSSHPublicKeyErrorEvent result = new TSBSSHPublicKeyErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnError(TSBSSHPublicKeyErrorEvent event) {
		TSBSSHPublicKeyErrorEvent Value = new TSBSSHPublicKeyErrorEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnError);
	}

	/**
	 * Invoked when the SSHPK server notifies the client of some event.
	 * 
	 */
	public final TSBSSHPublicKeyStatusEvent GetOnStatus() {
		TSBSSHPublicKeyStatusEvent result = new TSBSSHPublicKeyStatusEvent();
		FOnStatus.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnStatus(TSBSSHPublicKeyStatusEvent event) {
		TSBSSHPublicKeyStatusEvent Value = new TSBSSHPublicKeyStatusEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnStatus);
	}

	/**
	 * Invoked whenever server provides a public key to store to the client (either as a part of "List" or by client).
	 * 
	 */
	public final TSBSSHPublicKeyPublicKeyEvent GetOnPublicKey() {
		TSBSSHPublicKeyPublicKeyEvent result = new TSBSSHPublicKeyPublicKeyEvent();
		FOnPublicKey.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnPublicKey(TSBSSHPublicKeyPublicKeyEvent event) {
		TSBSSHPublicKeyPublicKeyEvent Value = new TSBSSHPublicKeyPublicKeyEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnPublicKey);
	}

	/**
	 * Invoked whenever server provides the server attribute to store the client (for SSHPK version 2 only).
	 * 
	 */
	public final TSBSSHPublicKeyAttributeEvent GetOnAttribute() {
		TSBSSHPublicKeyAttributeEvent result = new TSBSSHPublicKeyAttributeEvent();
		FOnAttribute.fpcDeepCopy(result);
		return result;
	}

	public final void SetOnAttribute(TSBSSHPublicKeyAttributeEvent event) {
		TSBSSHPublicKeyAttributeEvent Value = new TSBSSHPublicKeyAttributeEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnAttribute);
	}

	public static void fpc_init_typed_consts_helper() {}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The unchecked cast lets any Throwable, checked or not, escape without a throws clause.
		// The RuntimeException return type lets callers write "throw rethrow$(...)", so their
		// catch blocks visibly end.
		throw (T) thrown;
	}

}
