package ObnoRix.Base;

import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A zlib compression or decompression in progress (SBZlib), held by the JDK's Deflater or
 * Inflater.
 */
public class TZlibContext extends FpcBaseRecordType
{
	public Deflater Compressor;
	public Inflater Decompressor;
}
