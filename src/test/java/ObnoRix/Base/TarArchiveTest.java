/*
 * Writes two files through TElTarWriter into an in-memory stream and reads them back with
 * TElTarReader, checking the block count, the header checksum, the ustar magic, entry names, sizes
 * and times, and the extracted bytes. An archive with no entries must read as zero files. Two more
 * tests call TElDiskFileSystemAdapter on a temp directory and check the status codes it returns
 * for missing and existing paths and the modification time it reports.
 */
package ObnoRix.Base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A tar archive written by TElTarWriter and read back by TElTarReader, with its header checksum
 * checked as other tar programs check it.
 */
class TarArchiveTest
{
	/**
	 * Returns a stream holding Data, rewound to 0 so that a reader starts at its first byte.
	 */
	private static TElMemoryStream StreamOf(byte[] Data)
	{
		TElMemoryStream Stream = new TElMemoryStream();
		Stream.Write(Data, 0, Data.length);
		Stream.SetPosition(0);
		return Stream;
	}

	/**
	 * Copies the whole stream whatever its position, and leaves the position at the end of the
	 * data.
	 */
	private static byte[] Content(TElMemoryStream Stream)
	{
		byte[] Data = new byte[(int) Stream.GetLength()];
		Stream.SetPosition(0);
		Stream.Read(Data, 0, Data.length);
		return Data;
	}

	@Test
	void archiveIsWrittenAndReadBack()
	{
		byte[] Small = "known_hosts\n".getBytes(StandardCharsets.US_ASCII);
		byte[] Large = new byte[1300];
		for (int I = 0; I < Large.length; I++)
			Large[I] = (byte) (I * 7);
		Date Time = new Date(1700000000000L);

		TElMemoryStream Archive = new TElMemoryStream();
		TElTarWriter Writer = new TElTarWriter(Archive);
		// 12 bytes fit in one 512-byte block; the 1300 bytes of data.bin need three blocks, since
		// 1300 = 2 * 512 + 276.
		Writer.AddFile(StreamOf(Small), "config/hosts.txt", Time, 0644);
		Writer.AddFile(StreamOf(Large), "data.bin", Time, 0600);
		// Flush is called before reading so that the closing blocks are in the stream.
		Writer.Flush();

		byte[] Bytes = Content(Archive);
		// header, one data block, header, three data blocks, two closing zero blocks
		assertEquals(512 * 8, Bytes.length);
		// the checksum counts the header with its own field as spaces
		long Sum = 0;
		// Bytes 148 to 155 hold the checksum field and are counted as eight spaces.
		for (int I = 0; I < 512; I++)
			Sum += (I >= 148 && I < 156) ? ' ' : Bytes[I] & 0xff;
		// Only the first six characters are read as octal, leaving out the terminator bytes that
		// follow them.
		assertEquals(Sum, Long.parseLong(new String(Bytes, 148, 6, StandardCharsets.US_ASCII), 8));
		// The ustar magic sits at offset 257 of the first header.
		assertEquals("ustar", new String(Bytes, 257, 5, StandardCharsets.US_ASCII));

		// Rewinds so the reader parses from the first header.
		Archive.SetPosition(0);
		TElTarReader Reader = new TElTarReader(Archive);
		assertEquals(2, Reader.SBTar$$67GetFilesCount$public());
		TElFileTarHeader First = Reader.SBTar$$64GetItemInfo$public(0);
		assertEquals("config/hosts.txt", First.Name);
		assertEquals(Small.length, First.Size);
		assertEquals(Time, First.MTime);
		TElFileTarHeader Second = Reader.SBTar$$64GetItemInfo$public(1);
		assertEquals("data.bin", Second.Name);
		assertEquals(Large.length, Second.Size);

		TElMemoryStream Out = new TElMemoryStream();
		// The second entry is extracted before the first, which shows extraction does not depend
		// on reading in order.
		Reader.ExtractToStream(1, Out);
		assertArrayEquals(Large, Content(Out));
		Out = new TElMemoryStream();
		Reader.ExtractToStream(0, Out);
		assertArrayEquals(Small, Content(Out));

		// Index 2 is past the two entries and throws EElTarError.
		assertThrows(EElTarError.class, () -> Reader.SBTar$$64GetItemInfo$public(2));
	}

	@Test
	void emptyArchiveReadsAsNoFiles()
	{
		TElMemoryStream Archive = new TElMemoryStream();
		new TElTarWriter(Archive).Flush();
		Archive.SetPosition(0);
		assertEquals(0, new TElTarReader(Archive).SBTar$$67GetFilesCount$public());
	}

	@Test
	void diskAdapterReportsMissingEntry(@TempDir Path Dir)
	{
		TElDiskFileSystemAdapter Adapter = new TElDiskFileSystemAdapter();
		String Missing = Dir.resolve("missing.txt").toString();
		// Both lookups of the missing path return the same nonzero code; setting its information
		// returns a different one.
		assertEquals(103426, Adapter.GetEntryInformation(Missing, new TElVFSEntryInformation()));
		assertEquals(103426, Adapter.FileGetTimes(Missing, new TElVFSFileTimes()));
		TElVFSEntryInformation Info = new TElVFSEntryInformation();
		Info.SetDateModified(new Date(1700000000000L));
		assertEquals(103429, Adapter.SetEntryInformation(Missing, Info, 0x2));
		// An existing directory reads back with status 0.
		assertEquals(0, Adapter.GetEntryInformation(Dir.toString(), new TElVFSEntryInformation()));
	}

	@Test
	void diskAdapterReadsFileTimes(@TempDir Path Dir) throws Exception
	{
		File Existing = Files.write(Dir.resolve("hosts.txt"), new byte[] { 1 }).toFile();
		// The time is set after writing, because writing the file would otherwise update it.
		Existing.setLastModified(1700000000000L);
		TElVFSFileTimes Times = new TElVFSFileTimes();
		assertEquals(0, new TElDiskFileSystemAdapter().FileGetTimes(Existing.getPath(), Times));
		assertEquals(new Date(1700000000000L), Times.ModificationTime);
	}
}
