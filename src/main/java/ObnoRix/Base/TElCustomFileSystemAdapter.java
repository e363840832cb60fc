package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public abstract class TElCustomFileSystemAdapter extends TObject
{
    protected String FBasePath;
    protected boolean FCaseSensitive;
    /**
     * Holds the handles that DoOpenFile set, so Destroy can close any still open; reads and writes
     * go through FFileListLocker.
     */
    protected ArrayList FOpenedFiles;
        // list of TObject's.
    protected TElSharedResource FFileListLocker;
    
    /**
     * The main separator, used when joining paths.
     */
    protected char FPathSeparator;
    /**
     * An alternative separator that is accepted when parsing; a value of 0 means there is none.
     */
    protected char FPathSeparator2;
   

     /**
      * Turns a caller path into a full path under the base path. ".." followed by a separator is
      * cut out, then a trailing ".." is cut, then the base path is prepended. With the default
      * separators, base "C:\root" and "x\..\y" become "C:\root\x\y". Only the ".." text is
      * removed, not the segment before it.
      */
     protected String AdjustPath(String Path)
    {
        final String Result;
        AdjustPathVars fp = new AdjustPathVars();
        int p = 0;
        int pl = 0;
        String AdjPath = "";
        pl = SBUtils.length(Path);
        // Drops one trailing separator ("a\" becomes "a"), but a path of just one separator is
        // kept as it is.
        if ((pl > 1) && ((Path.charAt(pl - 1) == FPathSeparator) || ((FPathSeparator2 != 0) && (Path.charAt(pl - 1) == FPathSeparator2)))) 
            AdjPath = SBStrUtils.Copy(Path, 1, pl - 1);
        else
            AdjPath = Path;

        // remove ".." followed by a separator
        p = nestedSPos(fp, "..", AdjPath, 1);
        // Positions are 1-based, so 0 means no ".." is left.
        while (p >= 1) {
            // Only ".." directly followed by a separator is removed, so a name such as "a..b"
            // keeps its dots.
            if (((p + 2) <= SBUtils.length(AdjPath)) && ((AdjPath.charAt((p + 2) - 1) == FPathSeparator) || ((FPathSeparator2 != 0) && (AdjPath.charAt((p + 2) - 1) == FPathSeparator2))))
            {
              String[] ss = new String[] { AdjPath };
              system.Delete(ss, p, 3);
              AdjPath = ss[0];
              // The search restarts from the start because deleting three characters shifts every
              // later position.
              p = 1;
            }
            else
              p += 2;
            // When no separator follows, the search resumes two characters on, past this "..".
            p = nestedSPos(fp, "..", AdjPath, p);
        }
        // remove a trailing ".." segment
        pl = SBUtils.length(AdjPath);
        // A final ".." is cut only when it is the whole path or follows a separator: "a\.."
        // becomes "a\", but "a.." stays.
        if ((pl >= 2) && (AdjPath.charAt(pl - 1) == '.') && (AdjPath.charAt(pl - 2) == '.') &&
            ((pl == 2) || (AdjPath.charAt(pl - 3) == FPathSeparator) || ((FPathSeparator2 != 0) && (AdjPath.charAt(pl - 3) == FPathSeparator2))))
            AdjPath = SBStrUtils.Copy(AdjPath, 1, pl - 2);
        // SetBasePath strips any trailing separator from the base, so exactly one is put back here
        // unless the path already begins with one.
        if ((SBUtils.length(basePathGetter()) != 0) && (SBUtils.length(AdjPath) != 0))
        {
             if ((AdjPath.charAt(0) != FPathSeparator) && ((FPathSeparator2 == 0) || (AdjPath.charAt(0) != FPathSeparator2)))
              Result = basePathGetter() + Character.toString(pathSeparatorGetter()) + AdjPath;
             else
              /* else the relative path already starts with a separator */
              Result = basePathGetter() + AdjPath;
        }
        else if (SBUtils.length(basePathGetter()) != 0) 
            Result = basePathGetter() + Character.toString(pathSeparatorGetter());
        else if (SBUtils.length(AdjPath) != 0) 
        {
            // With no base path, a relative path gets a leading separator. Drive-letter or rooted
            // paths pass through unchanged.
            if (!IsAbsolutePath(AdjPath)) 
                Result = Character.toString(pathSeparatorGetter()) + AdjPath;
            else
                Result = AdjPath;
        } 
        else 
            Result = "";
        return Result;
    }

    /**
     * Splits at the last separator using 1-based positions. "dir\f.txt" gives DirName "dir" and
     * FileName "f.txt".
     */
    protected void SplitPath(String Path, TElVFSSplitedPath Splited)
    {
        int SepPos = 0;
        int i = SBUtils.length(Path);
        SepPos = 1;
        while (i >= 1)
        {
            if ((Path.charAt(i - 1) == FPathSeparator) || ((FPathSeparator2 != 0) && (Path.charAt(i - 1) == FPathSeparator2)))
            {
                SepPos = i;
                break;
            }
            i--;
        }
        // A separator only in the first position counts as no directory, so "\f.txt" keeps the
        // whole string as FileName.
        if (SepPos != 1) 
        {
            Splited.DirName = SBStrUtils.Copy(Path, 1, SepPos - 1);
            Splited.FileName = SBStrUtils.Copy(Path, SepPos + 1, SBUtils.length(Path) - SepPos);
        } 
        else
        {
            Splited.DirName = "";
            Splited.FileName = Path;
        }
    }

    /**
     * Callers must pass a non-empty path, since the first character is read without a length
     * check.
     */
    protected boolean IsAbsolutePath(String Path)
    {
        boolean Result;
        Result = true;
        // under UNIX
        if ((Path.charAt(0) != FPathSeparator) && ((FPathSeparator2 == 0) || (Path.charAt(0) != FPathSeparator2)))
        {
            // A drive letter needs at least one character after the colon, so "C:\x" is absolute
            // but a bare "C:" is not.
            if ((system.length(Path) > 2) && 
                (system.upCase(Path.charAt(0)) >= (char)0x41) && 
                (system.upCase(Path.charAt(0)) <= (char)0x5a) && 
                (Path.charAt(1) == (char)0x3a /* ':' */))
                Result = true;
            else
                Result = false;
        }
        return Result;
    }

    
                                
     protected abstract int DoOpenFile(String Path, int OpenMode, TSBFileShareMode ShareMode, TElVFSOutputFileHandle FileHandle);
     protected abstract void DoCloseFile(TObject FileHandle);
    
    protected abstract boolean CollectDirectoryEntries(String RealPath, String Path, String RegexValue, TElStringList MaskList, boolean Recursive, ArrayList EntryInfos);

     /**
      * Removes the handle from the tracking list under the write lock. Only the first matching
      * entry is removed.
      */
     protected void ReleaseHandle(TObject FileHandle)
    {
        if (FileHandle != null)
        {
            FFileListLocker.WaitToWrite();
            try
            {
                int i = FOpenedFiles.indexOf(FileHandle);
                if (i >= 0) 
                    FOpenedFiles.RemoveAt(i);
            }
            finally
            {
                FFileListLocker.Done();
            }
        }
    }

    /**
     * Stores the base without one trailing separator, so "C:\root\" is stored as "C:\root".
     */
    public final void SetBasePath(String Value)
    {
        if (SBUtils.length(Value) != 0) 
        {
            if ((Value.charAt(SBUtils.length(Value) - 1) != FPathSeparator) && 
                ((FPathSeparator2 == 0) || (Value.charAt(SBUtils.length(Value) - 1) != FPathSeparator2)))
                FBasePath = Value;
            else
                FBasePath = SBStrUtils.Copy(Value, 1, SBUtils.length(Value) - 1);
        } 
        else
            FBasePath = "";
    }

    public void SetCaseSensitive(boolean Value)
    {
        FCaseSensitive = Value;
    }

    public TElCustomFileSystemAdapter()
    {
        super();

        // Backslash is the main separator and forward slash the alternative one.
        pathSeparatorSetter((char) 0x5c);
        pathSeparator2Setter((char) 0x2f);

        FBasePath = "";
        FOpenedFiles = new ArrayList();
        FFileListLocker = new TElSharedResource();
    }

    public void /*override */Destroy()
    {
        // Relies on FileClose removing the handle from FOpenedFiles, which shrinks the list on
        // each pass. Handles are closed from the last one opened back to the first.
        while (FOpenedFiles.GetCount() > 0) 
            FileClose((TObject)FOpenedFiles.GetElementByIndex(FOpenedFiles.GetCount() - 1));
        Object[] os = new Object[] { FOpenedFiles };
        SBUtils.FreeAndNil(os);
        FOpenedFiles = (ArrayList) os[0];
        Object[] os1 = new Object[] { FFileListLocker };
        SBUtils.FreeAndNil(os1);
        FFileListLocker = (TElSharedResource) os1[0];
        super.Destroy();
    }

    public Object clone() throws CloneNotSupportedException
    {
        TElCustomFileSystemAdapter result = (TElCustomFileSystemAdapter)super.clone();
                
        return result;
    }
    
    
    public boolean NameMatchesMask(String Path, String Mask)
    {
        final boolean Result;
        Result = SBStrUtils.FilenameMatchesMask(Path, Mask, caseSensitiveGetter());
        return Result;
    }

    /**
    * <summary>Returns streams, which refers to a file.</summary>
    * <param name='Path'>The path to the file.</param>
    * <param name='OpenMode'>The mode to open the file.</param>
    * <param name='ShareMode'>The mode to share the file.</param>
    * <param name='Stream'>An instance of the <see cref='SBStreams.TElVFSOutputFileStream'/> class,
    * which will refer to the file.</param>
    * <returns>An integer value indicating success or a cause of failure.</returns>
    */
     public abstract int GetFileStream(String Path, int OpenMode, TSBFileShareMode ShareMode, TElVFSOutputFileStream Stream);
    
    /**
    * <summary>Opens a file and returns an object handle for later use.</summary>
    * <param name='Path'>The path to the file relative to the current directory.</param>
    * <param name='OpenMode'>The mode to open the file in.</param>
    * <param name='ShareMode'>The mode to share the file.</param>
    * <param name='FileHandle'>An object handle, which will be used for further work with the file.</param>
    * <returns>An integer value indicating success or a cause of failure.</returns>
    *
    * <remarks>If you are intended to use a streamy API to access files, use the <see cref='GetFileStream'/> method instead.</remarks>
    */
    public final int FileOpen(String Path, int OpenMode, TSBFileShareMode ShareMode, TElVFSOutputFileHandle FileHandle)
    {
        int Result;
        // The checks run in order: is the adapter accessible, then does the file exist. OpenMode 4
        // skips the existence check.
        if (!IsAccessible()) 
            Result = 104536;
        else
        if ((OpenMode != (int)4) && !FileExists(Path)) 
            Result = 103426;
        else
        {
            // The handle is cleared so that a non-null value after DoOpenFile shows that a file
            // really was opened.
            FileHandle.Handle = null;
            Result = DoOpenFile(Path, OpenMode, ShareMode, FileHandle);
            // Any handle that was set is tracked and forces a result of 0, whatever code
            // DoOpenFile returned.
            if (FileHandle.Handle != null) 
            {
                FFileListLocker.WaitToWrite();
                try
                {
                    FOpenedFiles.Add(FileHandle.Handle);
                }
                finally {
                    FFileListLocker.Done();
                }
                Result = 0;
            }
        }
        return Result;
    }

    /**
    * <summary>Closes an object handle, which points to a file.</summary>
    * <param name='FileHandle'>The handle to close.</param>
    */
    public final void FileClose(TObject FileHandle)
    {
        // The handle leaves the tracking list before DoCloseFile runs, so the list never lists a
        // handle that is being closed.
        ReleaseHandle(FileHandle);
        DoCloseFile(FileHandle);
    }

    /**
    * <summary>Returns TRUE, if there is a file with the given path, FALSE otherwise.</summary>
    * <param name='Path'>The path to check.</param>
    * <returns>A boolean value.</returns>
    */
     public abstract boolean FileExists(String Path);
    
    /**
    * <summary>Returns TRUE, if there is a directory with the given name, FALSE otherwise.</summary>
    * <param name='Path'>The directory name to check.</param>
    * <returns>A boolean value.</returns>
    */
     public abstract boolean DirectoryExists(String Path);
    
    /**
    * <summary>Reads a file.</summary>
    * <param name='FileHandle'>A handle of a file to read.</param>
    * <param name='Buffer'>A buffer to store data read.</param>
    * <param name='Offset'>The offset in the buffer.</param>
    * <param name='Count'>Bytes count.</param>
    * <returns>Bytes count actually read.</returns>
    */
     public abstract int FileRead(TObject FileHandle, byte[] Buffer, int Offset, int Count);
    
    /**
     * <summary>Writes to a file.</summary>
     * <param name='FileHandle'>A handle of a file to write.</param>
     * <param name='Buffer'>A buffer, which contains data to write.</param>
     * <param name='Offset'>The offset in the buffer.</param>
     * <param name='Count'>Bytes count.</param>
     * <returns>Bytes count actually written.</returns>
     */
     public abstract int FileWrite(TObject FileHandle, byte[] Buffer, int Offset, int Count);
    
    /**
    * <summary>Returns the file's size.</summary>
    * <param name='FileHandle'>A handle of a file to get size.</param>
    * <returns>A 64-bit integer size.</returns>
    */
     public abstract long FileGetSize(TObject FileHandle);
    /**
    * <summary>Sets the file's size.</summary>
    * <param name='FileHandle'>A handle of a file to work with.</param>
    * <param name='Size'>A new size value.</param>
    */
     public abstract void FileSetSize(TObject FileHandle, long Size);
    
    /**
    * <summary>Returns the offset in the file.</summary>
    * <param name='FileHandle'>A handle of a file.</param>
    * <returns>A 64-bit integer value.</returns>
    */
     public abstract long FileGetPosition(TObject FileHandle);
    
    /**
    * <summary>Moves the offset in the file.</summary>
    * <param name='FileHandle'>A handle of a file.</param>
    * <param name='Offset'>The offset value.</param>
    * <param name='Origin'>The origin for the offset movement.</param>
    * <returns>A 64-bit integer value, indicating a position after the movement.</returns>
    *
    */
     public abstract long FileSeek(TObject FileHandle, long Offset, TSBFileSeekOrigin Origin);
    
    /**
    * <summary>Returns the file's date.</summary>
    * <param name='Path'>A path to the file.</param>
    * <param name='Times'>An instance of the <see cref='TElVFSFileTimes'/> class to receive times.</param>
    * <returns>An integer value, indicating success or a cause of failure.</returns>
    *
    */
    public int FileGetTimes(String Path, TElVFSFileTimes Times)
    {
        final int Result;
        TElVFSEntryInformation EntryInfo;
        EntryInfo = new TElVFSEntryInformation();
            try
        {
                    // EntryInfo is freed in every case. Times is filled only when the lookup
                    // returns 0.
                    Result = GetEntryInformation(Path, EntryInfo);
            if (Result == 0) 
            {
                Times.CreationTime = EntryInfo.GetDateCreated();
                Times.ModificationTime = EntryInfo.GetDateModified();
                Times.LastAccessTime = EntryInfo.GetDateAccessed();
            }
        }
        finally
        {
            Object[] os = new Object[] { EntryInfo };
            SBUtils.FreeAndNil(os);
            EntryInfo = (TElVFSEntryInformation) os[0];
        }
        return Result;
    }

    /**
    * <summary>Sets a file's date and time.</summary>
    * <param name='Path'>A path to the file.</param>
    * <param name='CreationTime'>A new creation time.</param>
    * <param name='ModificationTime'>A new modification time.</param>
    * <param name='LastAccessTime'>A new last access time.</param>
    */
    public int FileSetTimes(String Path, Date CreationTime, Date ModificationTime, Date LastAccessTime)
    {
        final int Result;
        TElVFSEntryInformation EntryInfo;
        EntryInfo = new TElVFSEntryInformation();
            try
        {
                    EntryInfo.SetDateCreated(CreationTime);
            EntryInfo.SetDateModified(ModificationTime);
            EntryInfo.SetDateAccessed(LastAccessTime);
            // The flags value 14 is passed through unchanged to SetEntryInformation.
            Result = SetEntryInformation(Path, EntryInfo, 14);
        }
        finally
        {
            Object[] os = new Object[] { EntryInfo };
            SBUtils.FreeAndNil(os);
            EntryInfo = (TElVFSEntryInformation) os[0];
        }
        return Result;
    }

    /**
    * <summary>Deletes a file.</summary>
    * <param name='Path'>A relative file name to delete.</param>
    * <returns>An integer value, indicating success or a cause of failure.</returns>
    */
     public abstract int FileDelete(String Path);
    
    /**
     * <summary>Moves a file.</summary>
     * <param name='OldPath'>The old path.</param>
     * <param name='NewPath'>The new path.</param>
     * <returns>An integer value, indicating success or a cause of failure.</returns>
     */
     public abstract int FileMove(String OldPath, String NewPath);
    
    /**
    * <summary>Copies a file.</summary>
    * <param name='FromName'>The source path.</param>
    * <param name='ToName'>The destination path.</param>
    * <returns>An integer value, indicating success or a cause of failure.</returns>
    */
    public int FileCopy(String FromName, String ToName)
    {
        int Result;
        int Read = 0;
        int Written = 0;
        int BufLen = 0;
        byte[] Buffer = new byte[0];
        TElVFSOutputFileHandle SourceHandle;
        TElVFSOutputFileHandle DestHandle;
        SourceHandle = new TElVFSOutputFileHandle();
        // The source is opened with mode 1. The destination uses mode 4, which FileOpen does not
        // require to exist.
        Result = FileOpen(FromName, 1, TSBFileShareMode.ssmDenyWrite, SourceHandle);
        if (Result != 0) 
            return Result;
        try
        {
            DestHandle = new TElVFSOutputFileHandle();
            Result = FileOpen(ToName, 4, TSBFileShareMode.ssmDenyWrite, DestHandle);
            // Returning here still runs the outer finally, so the source handle is closed.
            if (Result != 0) 
                return Result;
            try
            {
                // Data is copied in chunks of 1048576 bytes (1 MiB).
                BufLen = 1048576;
                    Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[BufLen], false, true);
                do
                {
                    Read = FileRead(SourceHandle.Handle, Buffer, 0, BufLen);
                    if (Read > 0) 
                        Written = FileWrite(DestHandle.Handle, Buffer, 0, Read);
                    else
                        Written = 0;
                }
                while (!((Read == 0) || (Read > Written)));
                // The loop stops at end of file (Read of 0) or at the first write shorter than the
                // read. Only the short write gives a nonzero result.
                if (Read > Written) 
                    Result = 104448;
                else
                    Result = 0;
            }
            finally
            {
                FileClose(DestHandle.Handle);
            }
        }
        finally
        {
            FileClose(SourceHandle.Handle);
        }
        return Result;
    }

    /**
    * <summary>Writes a value of a named tag for a file. Named tags for a file are intended to provide some
    * additional data not available from a system (for example, file's version).</summary>
    * <summary>Path: the path of the file to write a tag to.</summary>
    * <param name='Name'>A name of the tag.</param>
    * <param name='Value'>A value of the tag.</param>
    * <returns>An integer value, indicating success or a cause of failure.</returns>
    */
     public abstract int WriteFileTag(String Path, String Name, String Value);
    
    /**
    * <summary>Returns a value of a named tag for a file.</summary>
    * <param name='Path'>A path to the file.</param>
    * <param name='Name'>A name of the tag.</param>
    * <param name='Value'>A value of the tag.</param>
    * <returns>An integer value, indicating success or a cause of failure.</returns>
    */
     public abstract int ReadFileTag(String Path, String Name, TSBString Value);
    
    /**
     * <summary>Deletes a named tag for a file.</summary>
     * <param name='Path'>A relative file name.</param>
     * <param name='Name'>A name of the tag.</param>
     * <returns>An integer value, indicating success or a cause of failure.</returns>
     */
     public abstract int DeleteFileTag(String Path, String Name);
    
    /**
    * <summary>Creates a directory.</summary>
    * <param name='Path'>Directory name to create.</param>
    * <returns>An integer value, indicating success or a cause of failure.</returns>
    */
     public abstract int DirectoryMake(String Path);
    
    /**
    * <summary>Removes a directory.</summary>
    * <param name='Path'>Directory name to remove.</param>
    * <returns>An integer value, indicating success or a cause of failure.</returns>
    */
     public abstract int DirectoryRemove(String Path);
    
    /**
    * <summary>Enumerates directory's entries.</summary>
    *
    * <param name='Path'>Directory path of which to enumerate.</param>
    * <param name='Mask'>File mask, which all entries must match.</param>
    * <param name='Recursive'>A boolean flag, which indicates whether the method must iterate recursively.</param>
    * <param name='EntryInfos'>An instance of the <see cref='TElVFSEntryInformationList'/> class to receive
    * information about entries.</param>
    * <returns>An integer value, indicating success or a cause of failure.</returns>
    *
    * <remarks>Mask may contain several masks separated by '|'; regular expressions ("regex:" prefix) are not supported.</remarks>
    */
    public int EnumDirectoryEntries(String Path, String Mask, boolean Recursive, TElVFSEntryInformationList EntryInfos)
    {
        final int Result;
        String RealPath = "";
        String RegexValue = "";
        TElStringTokenizer Tokenizer;
        TElStringList MaskList;
        // The checks run in order: accessibility, then an empty Mask, then whether the directory
        // exists.
        if (!IsAccessible()) 
            Result = 104536;
        else
        if (SBUtils.length(Mask) == 0) 
            Result = 103511;
        else
        {
            if (!DirectoryExists(Path)) 
                Result = 103427;
            else
            {
                RealPath = AdjustPath(Path);
                // The "regex:" prefix is six characters long and is matched in any letter case. It
                // throws an exception instead of returning a code.
                if (SBUtils.length(Mask) > 5)
                {

                    if ((system.fpc_unicodestr_compare_equal(SBStrUtils.LowerCase(SBStrUtils.Copy(Mask, 1, 6)),
                            "regex:"
                            ) == 0)) 
                        throw sneakyThrow(new EElVFSAdapterError("Regular expressions in masks are not supported in this version of compiler / platform"));
                }
                RegexValue = "";
                Tokenizer = new TElStringTokenizer();
                Tokenizer.SBStringList$$130SetDelimiters$public("|");
                Tokenizer.SBStringList$$142SetSourceString$public(Mask);
                // Masks are split on '|', so "*.txt|*.log" gives two masks.
                MaskList = Tokenizer.GetAll();
                // Collection starts with an empty relative path and an empty regex value below
                // RealPath.
                if (!CollectDirectoryEntries(RealPath, "", RegexValue, MaskList, Recursive, EntryInfos.FList))
                    Result = 103426;
                else
                    Result = 0;
            }
        }
        return Result;
    }

    /**
     * The base version fills nothing and reports success. Subclasses override it to give real
     * data.
     */
    public int GetEntryInformation(String Path, TElVFSEntryInformation EntryInfo)
    {
        final int Result;
        Result = 0;
        return Result;
    }

    /**
     * The base version stores nothing and reports success.
     */
    public int SetEntryInformation(String Path, TElVFSEntryInformation EntryInfo, int InfoFlags)
    {
        final int Result;
        Result = 0;
        return Result;
    }

    /**
     * The base version always reports true. FileOpen and EnumDirectoryEntries both depend on this
     * answer.
     */
    public boolean IsAccessible()
    {
        final boolean Result;
        Result = true;
        return Result;
    }

    /**
     * <summary>If true, file names are case-sensitive, otherwise case-insensitive.</summary>
     * <returns>A boolean value.</returns>
     */
     public final boolean caseSensitiveGetter()
    {
        final boolean Result;
        Result = FCaseSensitive;
        return Result;
    }

    public final String basePathGetter()
    {
        String Result;
        Result = "";
        Result = FBasePath;
        return Result;
    }
    public final char pathSeparatorGetter()
    {
        final char Result;
        Result = FPathSeparator;
        return Result;
    }
    public final void pathSeparatorSetter(char Value)
    {
        FPathSeparator = Value;
    }
    
    public final char pathSeparator2Getter()
    {
        final char Result;
        Result = FPathSeparator2;
        return Result;
    }
    public final void pathSeparator2Setter(char Value)
    {
        FPathSeparator2 = Value;
    }
    
    
    public final boolean GetCaseSensitive()
    {
        final boolean Result;
        Result = FCaseSensitive;
        return Result;
    }

    public final String GetBasePath()
    {
        String Result;
        Result = "";
        Result = FBasePath;
        return Result;
    }

    public final char GetPathSeparator()
    {
        final char Result;
        Result = FPathSeparator;
        return Result;
    }

    public final void SetPathSeparator(char Value)
    {
        FPathSeparator = Value;
    }

    public final char GetPathSeparator2()
    {
        final char Result;
        Result = FPathSeparator2;
        return Result;
    }

    public final void SetPathSeparator2(char Value)
    {
        FPathSeparator2 = Value;
    }

    private static class AdjustPathVars
    {
    };

    /**
     * A 1-based substring search from Start. It returns 0 when Start is below 1, past the end, or
     * when Substr is longer than what remains.
     */
    public static final int nestedSPos(AdjustPathVars parentFp, final String Substr, final String Str, int Start)
	{
		SPosVars fp = new SPosVars();
		int Result;
		Result = 0;
		{
			if (Start >= 1) 
			{
				int k = SBUtils.length(Str);
				if (k >= Start) 
				{
					if (SBUtils.length(Substr) <= (k - Start + 1)) 
					{
						k = SBUtils.length(Str);
						int i = Start - 1;
						while (true)
						{
							i++;
							// Near the end of Str only the overlapping prefix of Substr is
							// compared, so a single final '.' matches "..". AdjustPath then skips
							// it because no separator follows.
							if (nestedSubPos(fp, Substr, Str, i, (int) SBUtils.Min((long) SBUtils.length(Substr), SBUtils.length(Str) - i + 1)) > 0) 
							{
								Result = i;
								break;
							}
							if (!(k > i)) 
								break;
						}
					}
				}
			}
		}
		return Result;
	};

	private static class SPosVars {
	};

	/**
	 * Compares Len characters of Substr with Str from Offset, which is 1-based. It returns Offset
	 * on a match and 0 at the first mismatch.
	 */
	public static final int nestedSubPos(SPosVars parentFp, final String Substr, final String Str, int Offset, int Len)
	{
		int Result;
		int k = Offset;
		int i = Len;
		Result = 0;
		{
			int i1 = 0;
			// A Len below 1 compares nothing and counts as a match.
			if (i >= 1) 
			{
				i1 = 0;
				do
				{
					i1++;
					if (Substr.charAt(i1 - 1) != Str.charAt(k - 1))
						return Result;
					k++;
				} 
				while (!(i <= i1));
			}
			{
				Result = Offset;
				return Result;
			}
		}
	};

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    static public void fpc_init_typed_consts_helper()
    {
    }    
}
