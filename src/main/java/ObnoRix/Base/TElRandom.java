package ObnoRix.Base;

import java.security.SecureRandom;

import org.freepascal.rtl.TObject;

/** Base representation of pseudo random generator.
	Use this class to define pseudo random generator's API.
	*/
public class TElRandom extends TObject 
{
	/**
	 * S is a 256-entry permutation of byte values. CI and CJ are the two indices that walk it as
	 * output is generated.
	 */
	byte[] S = new byte[256];
	int CI, CJ;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/** The constructor.
		Call this constructor to create a new instance of TElRandom class.
		*/
	public TElRandom()
	{
		super();
		byte[] seed = new byte[64];
		// A 64-byte seed gives exactly the 256 key bytes Randomize derives, because each seed byte
		// yields four.
		new SecureRandom().nextBytes(seed);
		Randomize(seed);
	}

	/** The constructor.
		Call this constructor to create a new instance of TElRandom class.
		@param randomSeed A 64bit unsigned int value to be used to initialize random generator.
		*/
	public TElRandom(long randomSeed)
	{
		super();
		Randomize(SBUtils.GetBytes64(randomSeed));
	}

	/**
		Use Destroy method to destroy an instance of TElRandom class.
		*/
	public void Destroy() 
	{
	    super.Destroy();
	}

	/**
		Call Randomize method to initialize the random generator with specified seed.
		@param seed Input value to initialize pseudo random generator.
		*/
	public final void Randomize(byte[] seed)
	{
        byte[] K = new byte[256];
        
		int j;
		int src;
		
        // Restart from the identity permutation so the result depends only on this seed, not on
        // earlier state.
        for (j = 0; j < (256); j++) 
        {
            S[j] = (byte)j;
        }
        src = 0;
        int bits = 0;
        for (j = 0; j < (256); j++) 
        {
            // Each seed byte is used four times, shifted right by 0, 1, 2 and 3 bits. Seed byte
            // 0xB4 gives key bytes 0xB4, 0x5A, 0x2D and 0x16.
            K[j] = (byte)((((seed != null) ? seed.length : 0) == 0) ? 0 : (((short)(seed[src] & 0xff) >>> bits) & 0xff));
            bits++;
            bits &= 0xff;
            if (bits > 3) 
            {
                src++;
                bits = 0;
            }
            // Seeds shorter than 64 bytes wrap around and repeat. Longer seeds contribute only
            // their first 64 bytes.
            if (((seed != null) ? seed.length: 0) <= src)
            {
            	src = 0;
            }
        }
        CJ = 0;
        for (j = 0; j < (256); j++) 
        {
            CJ = (CJ + ((int)(S[j] & 0xff)) + ((int)(K[j] & 0xff))) % 256;
            
            //swap
            short tmp = (short)(S[j] & 0xff);
            S[j] = (byte)(S[CJ] & 0xff);
            S[CJ] = (byte)tmp;
        }
        // Both indices restart at zero, so output after reseeding depends on the seed alone.
        CI = 0;
        CJ = 0;
	}

	/**
		Call Randomize method to initialize the random generator with seed data read from a stream.
		@param stream Stream to read the seed data from.
		@param count Number of bytes to read from the current position; zero means the whole stream from its beginning.
		*/
	public final void Randomize(TElStream stream, int count)
	{
        long p;
        int Count;
        // This local array hides the field S, so the permutation is untouched until the final
        // Randomize call.
        byte[] S = new byte[0];

        // A nonzero count reads from the current position, capped at the bytes left. Zero rewinds
        // and reads the whole stream.
        if (count != 0) 
        {
            p = stream.GetPosition();
            Count = (int)SBUtils.Min((long)(int)(stream.GetLength() - p), (long)count);
        } 
        else 
        {
            stream.SetPosition(0L);
            Count = (int)stream.GetLength();
        }

        S = new byte[Count];

        stream.Read(S, 0, S.length);
        Randomize(S);
	}
	
	/** Generates a number of random values
		@param count Number of random values to generate
		@return An array of generated values
		Note that zero length arrays are possible, the call will fail if arguments are incorrect.
		*/ 
    public final byte[] Generate(int count)
    {
        byte[] result = new byte[0];
        result = new byte[count];
        Generate(result, count);
        return result;
    }
    
	/** Generates a specified amount of random values
		@param buffer A buffer to put the generated data in. The buffer must be large enough to store at least Count bytes.
		@param count Number of random values to generate
		Note that zero length arrays are possible, the call will fail if arguments are incorrect.
		*/ 
    public final void Generate(byte[] buffer, int count)
    {
        byte T;
        int i = 0;
        int k;
        while (count > 0) 
        {
            CI = (CI + 1) % 256;
            // Addition binds tighter than the mask, so the signed byte is added modulo 256. CJ 200
            // plus byte 0xF0 (-16) gives 184, the same as (200 + 240) % 256.
            CJ = (CJ + S[CI] & 0xff) % 256;
            
            T = (byte)(S[CI] & 0xff);
            S[CI] = (byte)(S[CJ] & 0xff);
            S[CJ] = T;
            k = (S[CI] & 0xff) + (S[CJ] & 0xff);
            k = k % 256; 
            buffer[i] = (byte)(S[k] & 0xff);
            i++;
            count--;
        }
    }

    /**
		An auxiliary function.
		*/
    public final void Generate(byte[] buffer, int offset, int count)
    {
    	byte[] tmpBuf = new byte[0];
        
        // The data goes into a scratch array because the two-argument Generate always writes from
        // index 0.
        tmpBuf = new byte[count];
        Generate(tmpBuf,  count);
        SBUtils.Move(tmpBuf, 0, buffer, offset, count);
    }
    
    /**
		An auxiliary function.
		*/
	public final void Seed(byte[] buffer) 
	{
        byte t;
        byte[] K = new byte[256];
        int j;
        int src;

        // A null or empty buffer leaves the generator state unchanged.
        if (((buffer != null) ? buffer.length : 0) == 0) 
        {
        } 
        else 
        {
            // Unlike Randomize, this does not reset the permutation, so the buffer is mixed into
            // the existing state.
            src = 0;
            int bits = 0;
            for (j = 0; j < (256); j = (j + 1) & 0xffff) 
            {
                K[j] = (byte)(((short)(buffer[src] & 0xff) >>> bits) & 0xff);
                bits++;
                bits &= 0xff;
                if (bits > 3) 
                {
                    src++;
                    bits = 0;
                }
                if (buffer.length <= src) 
                {
                    src = 0;
                }
            }

            CJ = 0;
            for (j = 0; j < (256); j++) 
            {
                CJ = (CJ + ((int)(S[j] & 0xff)) + ((int)(K[j] & 0xff))) % 256;
                t = S[j];
                S[j] = S[CJ];
                S[CJ] = t;
            }
            CI = 0;
            CJ = 0;
        }
	}

    /**
		An auxiliary function.
		*/
    public final void Generate(TElStream Stream, int count)
    {
        byte[] Buf = new byte[0];
        Buf = new byte[count];
        Generate(Buf, Buf.length);
        Stream.Write(Buf, 0, Buf.length);
    }

    public static void fpc_init_typed_consts_helper() {}

}
