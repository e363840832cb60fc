/*
 * Maps virtual file system operations onto the local disk through java.io.File and
 * TElDiskFileStream. Caller paths go through AdjustPath before they reach the disk. Open files are
 * TElDiskFileStream handles, and FileRead, FileWrite, FileSeek and the size and position calls
 * check each with instanceof TElFileStream before use. Status comes back as int codes, 0 for
 * success and fixed nonzero values otherwise, and caught exceptions become codes instead of
 * propagating. Tag reads, writes and deletes go to three event fields that the caller fills. clone
 * copies the settings and those events into a fresh adapter.
 */
package ObnoRix.Base;

import java.io.File;
import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDiskFileSystemAdapter extends TElCustomFileSystemAdapter
{
	/**
	 * The constructor allocates the three event objects, and afterwards they are only filled
	 * through fpcDeepCopy, so they are not null after construction; the tag methods test
	 * method.code to see whether a handler is set.
	 */
	protected   TElVFSWriteFileTagEvent FOnWriteFileTag ;
	protected   TElVFSReadFileTagEvent FOnReadFileTag ;
	protected   TElVFSDeleteFileTagEvent FOnDeleteFileTag ;

	/**
	 * A path that does not exist does not throw here. It yields size 0, type file and a
	 * modification time of Date(0), so GetEntryInformation checks the path first.
	 */
	protected final void  CopyEntryInfo( File FI,  TElVFSEntryInformation EntryInfo )
	{
		EntryInfo.TElVFSEntryInformation$Name$public$setter$82( FI.getName());
		EntryInfo.TElVFSEntryInformation$Size$public$setter$94( FI.length());
		// A path that is not a directory, including one that does not exist, is reported as
		// sftFile.
		if ( !FI.isDirectory())
			EntryInfo.TElVFSEntryInformation$FileType$public$setter$78( TSBFileType.sftFile );
		else
			EntryInfo.TElVFSEntryInformation$FileType$public$setter$78( TSBFileType.sftDirectory );
		// Access and creation times, access mode and owner name are not read from disk; only name,
		// size, type and modification time come from the File.
		EntryInfo.TElVFSEntryInformation$DateAccessed$public$setter$66( new Date( 0 ));
		EntryInfo.TElVFSEntryInformation$DateCreated$public$setter$70( new Date( 0 ));
		EntryInfo.TElVFSEntryInformation$DateModified$public$setter$74( new Date( FI.lastModified()));
		EntryInfo.TElVFSEntryInformation$AccessMode$public$setter$58( 0 );
		EntryInfo.TElVFSEntryInformation$OwnerName$public$setter$90( "" );
	}


	/**
	 * Appends one TElVFSEntryInformation per listed entry of Path to List, once per mask, or once
	 * for the regex. It then optionally walks subdirectories with the same List. SubPath is the
	 * name of Path relative to the root of the walk and is empty at the top. The returned value is
	 * the outcome of this level's last listing only; results of recursive calls are discarded.
	 */
	protected   boolean CollectDirectoryEntries(String Path, String SubPath, String RegexValue, TElStringList MaskList, boolean Recursive, ArrayList  List)
	{
		boolean result;
		File[] FSInfos ;
		File[] DirInfos ;
		int I, J ;
		String Mask, TmpPath ;
		File Dir ;
		FSInfos = new File[]{}  ;
		DirInfos = new File[]{}  ;
		Mask = "";
		TmpPath = "";
		// With a regex, the mask list is ignored and a single pass runs with mask "*.*" together
		// with the regex. Otherwise there is one pass per mask, for example two masks give J = 2.
		// An empty mask list gives J = 0, no pass runs, and result stays true.
		int RegexValueLength = RegexValue == null ? 0 : RegexValue.length();
		if (RegexValueLength == 0)
			J = MaskList.GetCount();
		else
		{
			Mask = "*.*";
			J = 1;
		}
		Dir = new File( Path );
		result = true;
		{
			I = 0;
			int stop = J - 1;
			if (I <= stop) { I--;
				do { I++ ;
					RegexValueLength = RegexValue == null ? 0 : RegexValue.length();
					if (RegexValueLength == 0)
						Mask = MaskList.GetString( I );
					try 
					{
						// listFiles returns null when Path is not a readable directory, which
						// makes stop2 -1 so the inner loop is skipped without error.
						FSInfos = Dir.listFiles( new TElFilenameFilter( Mask, RegexValue ));
						TElVFSEntryInformation Info ;
						{
							// J is reused as the inner index; the outer bound is already fixed in
							// stop.
							J = 0;
							int stop2 = ((FSInfos != null)? (FSInfos.length) : (0)) - 1;
							if (J <= stop2) { J--;
								do { J++ ;
								Info = new TElVFSEntryInformation() ;
								CopyEntryInfo( FSInfos[J], Info );
								List.Add( Info );
								// At the top level FullName equals Name. In a nested call it is
								// SubPath, separator and Name joined, for example "docs", '/' and
								// "a.txt" give "docs/a.txt".
								int SubPathLength = SubPath == null ? 0 : SubPath.length();
								if (SubPathLength == 0)
									Info.TElVFSEntryInformation$FullName$public$setter$86( Info.TElVFSEntryInformation$Name$public$getter$81() );
								else
									{
										String[] _t445_partsArray  = new String[3];
										system.fpc_initialize_array_unicodestring(_t445_partsArray,0);
										String[] _t445_partsAlias  = _t445_partsArray;
										String[] _t445_parts  = _t445_partsAlias;
										_t445_parts[0] = SubPath;
										_t445_parts[1] = system.fpc_uchar_to_unicodestr(  GetPathSeparator() );
										_t445_parts[2] = Info.TElVFSEntryInformation$Name$public$getter$81();
										String[] _t445_holderAlias  = new String[1];
										system.fpc_initialize_array_unicodestring(_t445_holderAlias,0);
										_t445_holderAlias[0] = "";
										system.fpc_unicodestr_concat_multi(_t445_holderAlias,_t445_partsAlias);
										Info.TElVFSEntryInformation$FullName$public$setter$86( _t445_holderAlias[0] );
									}  ;
								} while (!(J == stop2)); };
						} ;
						// Each mask's pass sets result afresh, so a later successful pass replaces
						// false from an earlier failed one.
						result = true;
					}
					catch( Throwable __e )
					{;
						result = false;
					}  ;
				} while (!(I == stop)); };
		} ;
		if ( Recursive )
		{
			// Every entry returned for the TElFileFilter is descended into. A null return from
			// listFiles makes stop -1 and skips the loop.
			DirInfos = Dir.listFiles( new TElFileFilter());
			{
				I = 0;
				int stop = ((DirInfos != null)? (DirInfos.length) : (0)) - 1;
				if (I <= stop) { I--;
					do { I++ ;
						int SubPathLength = SubPath == null ? 0 : SubPath.length();
						// TmpPath carries the relative name handed down as the child's SubPath,
						// while the disk path below is built from Path.
						if (SubPathLength == 0)
							TmpPath = DirInfos[I].getName();
						else
							{
								String[] _t472_partsArray2  = new String[3];
								system.fpc_initialize_array_unicodestring(_t472_partsArray2,0);
								String[] _t472_partsAlias2  = _t472_partsArray2;
								String[] _t472_parts2  = _t472_partsAlias2;
								_t472_parts2[0] = SubPath;
								_t472_parts2[1] = system.fpc_uchar_to_unicodestr(  GetPathSeparator() );
								_t472_parts2[2] = DirInfos[I].getName();
								String[] _t472_holderAlias2  = new String[1];
								system.fpc_initialize_array_unicodestring(_t472_holderAlias2,0);
								_t472_holderAlias2[0] = TmpPath;
								system.fpc_unicodestr_concat_multi(_t472_holderAlias2,_t472_partsAlias2);
								TmpPath = _t472_holderAlias2[0];
							} ;
						// The child call always gets Recursive true and shares the same List, so
						// entries from all depths accumulate in one list in walk order.
						CollectDirectoryEntries( (Path + GetPathSeparator()) + DirInfos[I].getName(), TmpPath, RegexValue, MaskList, true, List );
					} while (!(I == stop)); };
			} ;
		} ;
		return result;
	}

	/**
	 * Opens a TElDiskFileStream for the adjusted path and stores it in FileHandle.Handle,
	 * returning 0 or 103429. Afterwards it applies truncate or append positioning according to
	 * OpenMode.
	 */
	protected int DoOpenFile(String Path, int OpenMode, TSBFileShareMode ShareMode, TElVFSOutputFileHandle FileHandle) 
	{
		int result;
		String RealPath ;
		String RealMode ;
		boolean Shared ;
		result = 0;
		RealPath = "";
		RealMode = "";
		RealPath = AdjustPath( Path );
		// Bit 0x4 forces "rw". 0x1 alone gives "r". 0x2, with or without 0x1, gives "rw". For
		// example 0x1 gives "r" and 0x3 gives "rw". With none of these bits set, RealMode stays
		// empty.
		if (( OpenMode &  0x4   ) != 0  )
			RealMode = "rw";
		else	if ( ((( OpenMode &  0x1 ) != 0  ) && (( OpenMode &  0x2   ) == 0  )))
			RealMode = "r";
		else	if ( ((( OpenMode &  0x1 ) == 0  ) && (( OpenMode &  0x2   ) != 0  )))
			RealMode = "rw";
		else	if ( ((( OpenMode &  0x2   ) != 0  ) && (( OpenMode &  0x1 ) != 0  )))
			RealMode = "rw";
		// Share-mode ordinals 0 to 2 open unshared; ordinal 3 and any other value open shared.
		switch ( ShareMode.fpcOrdinal())
		{
			case  0 : Shared = false;
				break;
			case  1 : Shared = false;
				break;
			case  2 : Shared = false;
				break;
			case  3 : Shared = true;
				break;
			default:
				Shared = true;
				break;
		}  ;
		// Cleared first so that a failing constructor leaves null, which GetFileStream treats as
		// no stream.
		FileHandle.Handle = null;
		try 
		{
			FileHandle.Handle = new TElDiskFileStream( RealPath, RealMode, Shared ) ;
			((TElDiskFileStream)FileHandle.Handle).FAdapter = this ;
		}
		catch( Throwable __e )
		{;
			// The steps below still run after a failure. A null handle fails the instanceof checks
			// in FileSeek and FileSetSize, so they do nothing.
			result =  103429   ;
		}  ;
		// Bit 0x10 truncates to length 0 and takes precedence over 0x8. Without 0x10, bit 0x8
		// positions at the end for appending.
		if (( OpenMode &  0x10  ) == 0  )
		{
			if (( OpenMode &  0x8   ) != 0  )
				FileSeek( FileHandle.Handle, 0, TSBFileSeekOrigin.sfsoEnd );
		}
		else
			FileSetSize( FileHandle.Handle, 0 );
		return result;
	}


	/**
	 * Frees the stream object; a null handle is ignored.
	 */
	protected void DoCloseFile(TObject FileHandle) 
	{
		if ( FileHandle != null )
			FileHandle.Free();
	}


	protected void ReleaseHandle(TObject FileHandle) 
	{
		super.ReleaseHandle(FileHandle) ;
	}


	/**
	 * The new adapter receives the base path, case sensitivity, both separators and the three
	 * events. The events go through setters that deep-copy them into the copy's own event objects.
	 */
	public Object clone()
	{
		TElDiskFileSystemAdapter Res ;
		Res = new TElDiskFileSystemAdapter();
		((TElDiskFileSystemAdapter)Res ).SetBasePath( FBasePath );
		((TElDiskFileSystemAdapter)Res ).SetCaseSensitive( FCaseSensitive );
		((TElDiskFileSystemAdapter)Res ).SetPathSeparator( FPathSeparator );
		((TElDiskFileSystemAdapter)Res ).SetPathSeparator2( FPathSeparator2 );
		((TElDiskFileSystemAdapter)Res ).TElDiskFileSystemAdapter$OnWriteFileTag$public$setter$57( FOnWriteFileTag );
		((TElDiskFileSystemAdapter)Res ).TElDiskFileSystemAdapter$OnReadFileTag$public$setter$61( FOnReadFileTag );
		((TElDiskFileSystemAdapter)Res ).TElDiskFileSystemAdapter$OnDeleteFileTag$public$setter$65( FOnDeleteFileTag );
		return Res;
	}


	/**
	 * Opens through the inherited FileOpen and exposes the disk stream. Any nonzero code or null
	 * handle yields a null Stream, and the code is returned unchanged.
	 */
	public int GetFileStream(String Path, int OpenMode, TSBFileShareMode ShareMode, TElVFSOutputFileStream FileStream) 
	{
		int result;
		TElVFSOutputFileHandle AHandle ;
		AHandle = new TElVFSOutputFileHandle();
		result = FileOpen( Path, OpenMode, ShareMode, AHandle );
		if (( result != 0 ) || ( AHandle.Handle == null  ))
			FileStream.Stream =  null ;
		else
			FileStream.Stream = (TElDiskFileStream)AHandle.Handle ;
		return result;
	}

	/**
	 * True only for an existing path that is not a directory; DirectoryExists covers directories,
	 * so no path satisfies both.
	 */
	public boolean FileExists(String Path) 
	{
		boolean result;
		File F ;
		F = new File( AdjustPath( Path ));
		if ( !F.isDirectory() && F.exists()) result = true; else result = false;
		return result;
	}

	public boolean DirectoryExists(String Path) 
	{
		boolean result;
		File F ;
		F = new File( AdjustPath( Path ));
		if ( F.isDirectory() && F.exists()) result = true; else result = false;
		return result;
	}


	/**
	 * FileExists is given the raw Path because it adjusts the path itself. A missing path or a
	 * directory gives 103426, and a delete that fails or throws gives 103429.
	 */
	public int FileDelete(String Path) 
	{
		int result;
		String RealPath ;
		RealPath = "";
		RealPath = AdjustPath( Path );
		if ( !FileExists( Path ))
			result =  103426   ;
		else
			try 
			{
				if ( new File( RealPath ).delete())
					result = 0;
				else
					result =  103429   ;
			}
			catch( Throwable __e )
			{;
				result =  103429   ;
			}  ;
		return result;
	}

	/**
	 * There is no existence check here, so a missing source gives 103429 from renameTo returning
	 * false rather than 103426.
	 */
	public int FileMove(String FromName, String ToName) 
	{
		int result;
		try 
		{
			if ( new File( AdjustPath( FromName )).renameTo(new File(  AdjustPath( ToName )) ))
				result = 0;
			else
				result =  103429   ;
		}
		catch( Throwable __e )
		{;
			result =  103429   ;
		}  ;
		return result;
	}

	/**
	 * Mirrors FileDelete for directories. A missing directory gives 103427, and File.delete
	 * returns false for a non-empty directory, which yields 103429.
	 */
	public int DirectoryRemove(String Path) 
	{
		int result;
		String RealPath ;
		RealPath = "";
		RealPath = AdjustPath( Path );
		if ( !DirectoryExists( Path ))
			result =  103427   ;
		else
			try 
			{
				if ( new File( RealPath ).delete())
					result = 0;
				else
					result =  103429   ;
			}
			catch( Throwable __e )
			{;
				result =  103429   ;
			}  ;
		return result;
	}

	/**
	 * An existing directory returns 0 without touching disk. mkdir creates only the last path
	 * component, so a missing parent, or a file already at the path, gives 103429.
	 */
	public int DirectoryMake(String Path) 
	{
		int result;
		String RealPath ;
		result = 0;
		RealPath = "";
		if ( !DirectoryExists( Path ))
		{
			RealPath = AdjustPath( Path );
			try 
			{
				if ( new File( RealPath ).mkdir())
					result = 0;
				else
					result =  103429   ;
			}
			catch( Throwable __e )
			{;
				result =  103429   ;
			}  ;
		} ;
		return result;
	}

	/**
	 * Returns the count from the stream's Read. A non-stream handle, a null handle or an exception
	 * all return 0, the same value a read at end of file would give.
	 */
	public int FileRead(TObject FileHandle, byte[] Buffer, int Index, int Size) 
	{
		int result;
		try 
		{
			if ( !(FileHandle instanceof TElFileStream) )
				result = 0;
			else
			{
				result = ((TElFileStream)FileHandle).Read( Buffer, Index, Size );
				return result;
			} ;
		}
		catch( Throwable __e )
		{;
			result = 0;
		}  ;
		return result;
	}

	/**
	 * Reports Size whenever Write returns without throwing, and 0 on an exception or a non-stream
	 * handle.
	 */
	public int FileWrite(TObject FileHandle, byte[] Buffer, int Index, int Size) 
	{
		int result;
		try 
		{
			if ( !(FileHandle instanceof TElFileStream) )
				result = 0;
			else
			{
				try 
				{
					((TElFileStream)FileHandle).Write( Buffer, Index, Size );
					result = Size;
				}
				catch( Throwable __e )
				{;
					result = 0;
				}  ;
				return result;
			} ;
		}
		catch( Throwable __e )
		{;
			result = 0;
		}  ;
		return result;
	}

	/**
	 * Maps origin ordinals 0, 1 and 2 to beginning, current and end, and any other value to
	 * beginning. Returns the stream's new position, or -1 for a non-stream handle or an exception.
	 */
	public long FileSeek(TObject FileHandle, long Position, TSBFileSeekOrigin Origin) 
	{
		long result;
		TSBSeekOrigin OSOrigin ;
		try 
		{
			if ( !(FileHandle instanceof TElFileStream) )
				result = -1;
			else
			{
				switch (Origin.fpcOrdinal())
				{
					case  0 : OSOrigin =  TSBSeekOrigin.soFromBeginning  ;
						break;
					case  1 : OSOrigin =  TSBSeekOrigin.soFromCurrent  ;
						break;
					case  2 : OSOrigin =  TSBSeekOrigin.soFromEnd  ;
						break;
					default:
						OSOrigin =  TSBSeekOrigin.soFromBeginning  ;
						break;
				}  ;
				result = ((TElFileStream)FileHandle).Seek( Position, OSOrigin );
				return result;
			} ;
		}
		catch( Throwable __e )
		{;
			result = -1;
		}  ;
		return result;
	}


	public void FileSetSize(TObject FileHandle, long NewSize) 
	{
		try 
		{
			if (( FileHandle instanceof TElFileStream ))
			{
				// The position is clamped before shrinking so it never lies past the new end. For
				// example, position 100 with NewSize 40 first moves to 40 and then sets the length
				// to 40. Exceptions are swallowed and no status is returned.
				if ( ((TElFileStream)FileHandle).GetPosition() > NewSize )
					((TElFileStream)FileHandle).SetPosition( NewSize );
				((TElFileStream)FileHandle).SetLength( NewSize );
			} ;
		}
		catch( Throwable __e )
		{;
			;
		}  ;
	}

	/**
	 * -1 marks a handle that is not a TElFileStream, including null; FileGetPosition below uses
	 * the same rule.
	 */
	public long FileGetSize(TObject FileHandle) 
	{
		long result;
		if ( !(FileHandle instanceof TElFileStream) )
			result = -1;
		else
			result = ((TElFileStream)FileHandle).GetLength();
		return result;
	}

	public long FileGetPosition(TObject FileHandle) 
	{
		long result;
		if ( !(FileHandle instanceof TElFileStream) )
			result = -1;
		else
			result = ((TElFileStream)FileHandle).GetPosition();
		return result;
	}

	/**
	 * Returns 103474 when no write handler is set; otherwise the handler's own return value is
	 * passed through. ReadFileTag and DeleteFileTag follow the same pattern.
	 */
	public int WriteFileTag(String Path, String TagName, String TagValue) 
	{
		int result;
		if ( FOnWriteFileTag.method.code == null )
			result =  103474   ;
		else
			result = FOnWriteFileTag.invoke( this, Path, TagName, TagValue );
		return result;
	}

	public int ReadFileTag(String Path, String TagName, TSBString TagValue) 
	{
		int result;
		if ( FOnReadFileTag.method.code == null )
			result =  103474   ;
		else
			result = FOnReadFileTag.invoke( this, Path, TagName, TagValue );
		return result;
	}

	public int DeleteFileTag(String Path, String TagName) 
	{
		int result;
		if ( FOnDeleteFileTag.method.code == null )
			result =  103474   ;
		else
			result = FOnDeleteFileTag.invoke( this, Path, TagName );
		return result;
	}

	/**
	 * IsAccessible is checked before existence, so an inaccessible adapter gives 104536 even for a
	 * missing path. Only the modification time is read from disk, and the other two times are
	 * Date(0).
	 */
	public int FileGetTimes(String Path, TElVFSFileTimes Times) 
	{
		int result;
		String RealPath ;
		result = 0;
		RealPath = "";
		if ( !IsAccessible())
			result =  104536   ;
		else	if ( !FileExists( Path ) && !DirectoryExists( Path ))
			result =  103426   ;
		else
		{
			RealPath = AdjustPath( Path );
			try 
			{
				Times.CreationTime = new Date( 0 );
				Times.LastAccessTime = new Date( 0 );
				Times.ModificationTime = new Date( new File( RealPath ).lastModified());
				result = 0;
			}
			catch( Throwable __e )
			{;
				result =  103429   ;
			}  ;
		} ;
		return result;
	}

	public int GetEntryInformation(String Path,  TElVFSEntryInformation EntryInfo )
	{
		int result;
		result = 0;
		try 
		{
			// Existence is checked first because CopyEntryInfo fills defaults for a missing path
			// instead of failing. Any exception maps to 104448.
			if ( !FileExists( Path ) && !DirectoryExists( Path ))
				result =  103426   ;
			else
				CopyEntryInfo( new File( AdjustPath( Path )), EntryInfo );
		}
		catch( Throwable __e )
		{;
			result =  104448   ;
		}  ;
		return result;
	}

	/**
	 * The path is not checked for existence, and of EntryInfo only DateModified is applied. A null
	 * DateModified with bit 0x2 set throws inside the try and yields 103429.
	 */
	public int SetEntryInformation(String Path,  TElVFSEntryInformation EntryInfo, int InfoFlags )
	{
		int result;
		String RealPath ;
		RealPath = "";
		RealPath = AdjustPath( Path );
		// Flag 0x1 with no bit of 0xe keeps 103474. Any bit of 0xe gives 0, but only 0x2 acts, by
		// setting the modification time, and gives 103429 when it cannot be set (as for a missing
		// path). For example, 0x3 sets the time and returns 0.
		result =  103474   ;
		if (( InfoFlags &  0x1  ) == 0  )
			result = 0;
		if (( InfoFlags &  0xe  ) != 0  )
		{
			try 
			{
				if ((( InfoFlags &  0x2   ) != 0  ) && !new File( RealPath ).setLastModified(EntryInfo.TElVFSEntryInformation$DateModified$public$getter$73().getTime()))
					result =  103429   ;
				else
					result = 0;
			}
			catch( Throwable __e )
			{;
				result =  103429   ;
			}  ;
		} ;
		return result;
	}

	/**
	 * This event occurs when it is necessary to write a tag of the file.
	 *@param Sender The sender of the event.
	 *@param Path Path to the file.
	 *@param TagName Tag name.
	 *@param TagValue The value of the tag.
	 *@return The return value shall indicate an error (if any), or 0 on success.
	 */
	public final TElVFSWriteFileTagEvent TElDiskFileSystemAdapter$OnWriteFileTag$public$getter$56() { TElVFSWriteFileTagEvent result = new TElVFSWriteFileTagEvent(); FOnWriteFileTag.fpcDeepCopy(result); return result; } public final void TElDiskFileSystemAdapter$OnWriteFileTag$public$setter$57( TElVFSWriteFileTagEvent __fpc_newval__) { __fpc_newval__.fpcDeepCopy(FOnWriteFileTag) ;}

	/**
	 * This event occurs when it is necessary to read a tag from the file.
	 *@param Sender The sender of the event.
	 *@param Path Path to the file.
	 *@param TagName Tag name.
	 *@param TagValue The reference to the variable that has to receive tag value.
	 *@return The return value shall indicate an error (if any), or 0 on success.
	 */
	public final TElVFSReadFileTagEvent TElDiskFileSystemAdapter$OnReadFileTag$public$getter$60() { TElVFSReadFileTagEvent result = new TElVFSReadFileTagEvent(); FOnReadFileTag.fpcDeepCopy(result); return result; } public final void TElDiskFileSystemAdapter$OnReadFileTag$public$setter$61( TElVFSReadFileTagEvent __fpc_newval__) { __fpc_newval__.fpcDeepCopy(FOnReadFileTag) ;}

	/**
	 * This event occurs when it is necessary to delete a tag.
	 *@param Sender The sender of the event.
	 *@param Path Path to the file.
	 *@param TagName Tag name.
	 *@return The return value shall indicate an error (if any), or 0 on success.
	 */
	public final TElVFSDeleteFileTagEvent TElDiskFileSystemAdapter$OnDeleteFileTag$public$getter$64() { TElVFSDeleteFileTagEvent result = new TElVFSDeleteFileTagEvent(); FOnDeleteFileTag.fpcDeepCopy(result); return result; } public final void TElDiskFileSystemAdapter$OnDeleteFileTag$public$setter$65( TElVFSDeleteFileTagEvent __fpc_newval__) { __fpc_newval__.fpcDeepCopy(FOnDeleteFileTag) ;}

	/**
	 * The getters return deep copies, so changing a returned event does not alter the handler this
	 * adapter holds.
	 */
	public final TElVFSWriteFileTagEvent GetOnWriteFileTag() { TElVFSWriteFileTagEvent result = new TElVFSWriteFileTagEvent(); FOnWriteFileTag.fpcDeepCopy(result); return result; }

	/**
	 * The event is copied into a temporary and then into the existing field, so the field object
	 * keeps its identity and the caller's event is not retained.
	 */
	public final void SetOnWriteFileTag( TElVFSWriteFileTagEvent  event)
	{
		TElVFSWriteFileTagEvent Value = new TElVFSWriteFileTagEvent();  event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnWriteFileTag);
	}

	public final TElVFSReadFileTagEvent GetOnReadFileTag() { TElVFSReadFileTagEvent result = new TElVFSReadFileTagEvent(); FOnReadFileTag.fpcDeepCopy(result); return result; }

	public final void SetOnReadFileTag( TElVFSReadFileTagEvent  event)
	{
		TElVFSReadFileTagEvent Value = new TElVFSReadFileTagEvent();  event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnReadFileTag);
	}

	public final TElVFSDeleteFileTagEvent GetOnDeleteFileTag() { TElVFSDeleteFileTagEvent result = new TElVFSDeleteFileTagEvent(); FOnDeleteFileTag.fpcDeepCopy(result); return result; }

	public final void SetOnDeleteFileTag( TElVFSDeleteFileTagEvent  event)
	{
		TElVFSDeleteFileTagEvent Value = new TElVFSDeleteFileTagEvent();  event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnDeleteFileTag);
	}

	
	/**
	 * The event objects are allocated here so that the tag methods and the getters can dereference
	 * the fields without a null check.
	 */
	public TElDiskFileSystemAdapter( )
	{
		FOnWriteFileTag  = new TElVFSWriteFileTagEvent();
		FOnReadFileTag  = new TElVFSReadFileTagEvent();
		FOnDeleteFileTag  = new TElVFSDeleteFileTagEvent();
	}

	/**
	 * Runs the typed-constant helper once when the class is loaded.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
