package ObnoRix.Base;
import org.freepascal.rtl.system;

public final class SBRSA
{
public static final boolean Encrypt(byte[] InBuffer, byte[] PublicModulus, byte[] PublicExponent, byte[][] OutBuffer, int[] OutSize) {
	boolean result;
	byte[] Buf = new byte[0];
	int I1, RealModulusSize, InSize;
	TLInt X, E, M, Y;
	RealModulusSize = (PublicModulus != null ? PublicModulus.length : 0);
	I1 = 1;
	while (RealModulusSize>0 && PublicModulus[I1 - 1]==0) {
		RealModulusSize--;
		I1++;
	}
	if ((InBuffer != null ? InBuffer.length : 0)>RealModulusSize-11) {
		OutSize[0] = 0;
		return false;
	}
	if ((PublicModulus != null ? PublicModulus.length : 0)>OutSize[0]) {
		OutSize[0] = (PublicModulus != null ? PublicModulus.length : 0);
		return false;
	}
	InSize = (InBuffer != null ? InBuffer.length : 0);
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[RealModulusSize], false, true);
	Buf[1 - 1] = 0;
	Buf[2 - 1] = 2;
	for (I1 = 3; I1<=Buf.length-InSize-1; I1++) {
		Buf[I1-1] = (byte)( (SBRandom.SBRndGenerate(255)+1) & 0xFF );
	}
	Buf[Buf.length-InSize-1] = 0;
	SBUtils.Move(InBuffer, 1-1, Buf, Buf.length-InSize, InSize);
	{
      TLInt[] xHolder = new TLInt[1];
      SBMath.LCreate(xHolder);
      X = xHolder[0];
    }
	{
      TLInt[] eHolder = new TLInt[1];
      SBMath.LCreate(eHolder);
      E = eHolder[0];
    }
	{
      TLInt[] mHolder = new TLInt[1];
      SBMath.LCreate(mHolder);
      M = mHolder[0];
    }
	{
      TLInt[] yHolder = new TLInt[1];
      SBMath.LCreate(yHolder);
      Y = yHolder[0];
    }
	{
      TLInt[] xHolderIn = new TLInt[1];
      xHolderIn[0] = X;
      SBUtils.PointerToLInt(xHolderIn, Buf, Buf.length);
      X = xHolderIn[0];
    }
	{
      TLInt[] eHolderIn = new TLInt[1];
      eHolderIn[0] = E;
      SBUtils.PointerToLInt(eHolderIn, PublicExponent, (PublicExponent != null ? PublicExponent.length : 0));
      E = eHolderIn[0];
    }
	{
      TLInt[] mHolderIn = new TLInt[1];
      mHolderIn[0] = M;
      SBUtils.PointerToLInt(mHolderIn, PublicModulus, (PublicModulus != null ? PublicModulus.length : 0));
      M = mHolderIn[0];
    }
	{
      TLInt[] yHolderIn = new TLInt[1];
      yHolderIn[0] = Y;
      SBMath.LMModPower(X, E, M, yHolderIn, new TSBMathProgressFunc(), null, false);
      Y = yHolderIn[0];
    }
	{
      byte[][] _ref = new byte[1][];
      system.fpc_initialize_array_dynarr(_ref, 0);
      byte[][] outHolderCopy = _ref;
      outHolderCopy[0] = OutBuffer[0];
      int[] outSizeHolder = new int[1];
      outSizeHolder[0] = OutSize[0];
      SBUtils.LIntToPointerTrunc(Y, outHolderCopy, outSizeHolder);
      OutBuffer[0] = outHolderCopy[0];
      OutSize[0] = outSizeHolder[0];
    }
	result = true;
	{
      TLInt[] xHolderDestroy = new TLInt[1];
      xHolderDestroy[0] = X;
      SBMath.LDestroy(xHolderDestroy);
      X = xHolderDestroy[0];
    }
	{
      TLInt[] eHolderDestroy = new TLInt[1];
      eHolderDestroy[0] = E;
      SBMath.LDestroy(eHolderDestroy);
      E = eHolderDestroy[0];
    }
	{
      TLInt[] mHolderDestroy = new TLInt[1];
      mHolderDestroy[0] = M;
      SBMath.LDestroy(mHolderDestroy);
      M = mHolderDestroy[0];
    }
	{
      TLInt[] yHolderDestroy = new TLInt[1];
      yHolderDestroy[0] = Y;
      SBMath.LDestroy(yHolderDestroy);
      Y = yHolderDestroy[0];
    }
	return result;
}

public static final boolean Encrypt(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, TLInt PublicModulus, TLInt PublicExponent) {
	boolean result;
	byte[] Buf = new byte[0];
	int I1, Len;
	TLInt X, R;
	result = false;
	if (PublicModulus.Length<<2>OutSize[0]) {
		OutSize[0] = PublicModulus.Length<<2;
		return false;
	}
	// bit count is treated as unsigned
	Len = (int)(((SBMath.LBitCount(PublicModulus) & 0xffffffffL)-1>>>3)+1);
	if ((InBuffer != null ? InBuffer.length : 0)>Len-11) {
		return false;
	}
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Len], false, true);
	Buf[1 - 1] = 0;
	Buf[2 - 1] = 2;
	// padding bytes must be non-zero
	for (I1 = 3; I1<=Buf.length-(InBuffer != null ? InBuffer.length : 0)-1; I1++) {
		do {
			Buf[I1-1] = (byte)( SBRandom.SBRndGenerate(256) & 0xFF );
		} while (!(Buf[I1-1]!=0));
	}
	Buf[Buf.length-(InBuffer != null ? InBuffer.length : 0)-1] = 0;
	SBUtils.Move(InBuffer, 1-1, Buf, Buf.length-(InBuffer != null ? InBuffer.length : 0), (InBuffer != null ? InBuffer.length : 0));
	{
      TLInt[] xHolder = new TLInt[1];
      SBMath.LCreate(xHolder);
      X = xHolder[0];
    }
	{
      TLInt[] rHolder = new TLInt[1];
      SBMath.LCreate(rHolder);
      R = rHolder[0];
    }
	{
      TLInt[] xHolderIn = new TLInt[1];
      xHolderIn[0] = X;
      SBUtils.PointerToLInt(xHolderIn, Buf, Buf.length);
      X = xHolderIn[0];
    }
	{
      TLInt[] rHolderIn = new TLInt[1];
      rHolderIn[0] = R;
      SBMath.LMModPower(X, PublicExponent, PublicModulus, rHolderIn, new TSBMathProgressFunc(), null, false);
      R = rHolderIn[0];
    }
	{
      TLInt[] xHolderDestroy = new TLInt[1];
      xHolderDestroy[0] = X;
      SBMath.LDestroy(xHolderDestroy);
      X = xHolderDestroy[0];
    }
	if (R.Length<<2<=OutSize[0]) {
		{
          byte[][] _ref = new byte[1][];
          system.fpc_initialize_array_dynarr(_ref, 0);
          byte[][] outHolderCopy = _ref;
          outHolderCopy[0] = OutBuffer[0];
          int[] outSizeHolder = new int[1];
          outSizeHolder[0] = OutSize[0];
          SBUtils.LIntToPointer(R, outHolderCopy, outSizeHolder);
          OutBuffer[0] = outHolderCopy[0];
          OutSize[0] = outSizeHolder[0];
        }
		result = true;
	} else {
		result = false;
	}
	{
      TLInt[] rHolderDestroy = new TLInt[1];
      rHolderDestroy[0] = R;
      SBMath.LDestroy(rHolderDestroy);
      R = rHolderDestroy[0];
    }
	return result;
}

public static final boolean Decrypt(byte[] InBuffer, byte[] PublicModulus, byte[] PrivateExponent, byte[][] OutBuffer, int[] OutSize) {
	boolean result;
	byte[] Buf = new byte[0];
	int I1;
	TLInt X, D, M, Y;
	int K;
	result = false;
	if ((PublicModulus != null ? PublicModulus.length : 0)>OutSize[0]) {
		OutSize[0] = (PublicModulus != null ? PublicModulus.length : 0);
		return false;
	}
	{
      TLInt[] xHolder = new TLInt[1];
      SBMath.LCreate(xHolder);
      X = xHolder[0];
    }
	{
      TLInt[] dHolder = new TLInt[1];
      SBMath.LCreate(dHolder);
      D = dHolder[0];
    }
	{
      TLInt[] mHolder = new TLInt[1];
      SBMath.LCreate(mHolder);
      M = mHolder[0];
    }
	{
      TLInt[] yHolder = new TLInt[1];
      SBMath.LCreate(yHolder);
      Y = yHolder[0];
    }
	{
      TLInt[] xHolderIn = new TLInt[1];
      xHolderIn[0] = X;
      SBUtils.PointerToLInt(xHolderIn, InBuffer, (InBuffer != null ? InBuffer.length : 0));
      X = xHolderIn[0];
    }
	{
      TLInt[] dHolderIn = new TLInt[1];
      dHolderIn[0] = D;
      SBUtils.PointerToLInt(dHolderIn, PrivateExponent, (PrivateExponent != null ? PrivateExponent.length : 0));
      D = dHolderIn[0];
    }
	{
      TLInt[] mHolderIn = new TLInt[1];
      mHolderIn[0] = M;
      SBUtils.PointerToLInt(mHolderIn, PublicModulus, (PublicModulus != null ? PublicModulus.length : 0));
      M = mHolderIn[0];
    }
	{
      TLInt[] yHolderIn = new TLInt[1];
      yHolderIn[0] = Y;
      SBMath.LMModPower(X, D, M, yHolderIn, new TSBMathProgressFunc(), null, false);
      Y = yHolderIn[0];
    }
	I1 = Y.Length<<2;
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[I1], false, true);
	{
      byte[][] _ref = new byte[1][];
      system.fpc_initialize_array_dynarr(_ref, 0);
      byte[][] outHolderCopy = _ref;
      outHolderCopy[0] = Buf;
      int[] outSizeHolder = new int[1];
      outSizeHolder[0] = I1;
      SBUtils.LIntToPointer(Y, outHolderCopy, outSizeHolder);
      Buf = outHolderCopy[0];
      I1 = outSizeHolder[0];
    }
	{
      TLInt[] xHolderDestroy = new TLInt[1];
      xHolderDestroy[0] = X;
      SBMath.LDestroy(xHolderDestroy);
      X = xHolderDestroy[0];
    }
	{
      TLInt[] dHolderDestroy = new TLInt[1];
      dHolderDestroy[0] = D;
      SBMath.LDestroy(dHolderDestroy);
      D = dHolderDestroy[0];
    }
	{
      TLInt[] mHolderDestroy = new TLInt[1];
      mHolderDestroy[0] = M;
      SBMath.LDestroy(mHolderDestroy);
      M = mHolderDestroy[0];
    }
	{
      TLInt[] yHolderDestroy = new TLInt[1];
      yHolderDestroy[0] = Y;
      SBMath.LDestroy(yHolderDestroy);
      Y = yHolderDestroy[0];
    }
	Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[I1], false, true);
	if (Buf.length<2) { {
		return false;
	} }
	K = 0;
	while (K<(PublicModulus != null ? PublicModulus.length : 0) && PublicModulus[K]==0) {
		K++;
	}
	// K becomes the modulus size without its leading zero bytes
	K = (PublicModulus != null ? PublicModulus.length : 0)-K;
	if (K<Buf.length) {
		SBUtils.Move(Buf, Buf.length-K, Buf, 0, K);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[K], false, true);
	}
	if (K>Buf.length) {
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[K], false, true);
		SBUtils.Move(Buf, 0, Buf, K-I1, I1);
		system.fillchar(Buf, K-I1, (byte)0);
	}
	if (Buf[1 - 1]!=0x60 || (Buf[Buf.length - 1] & 0xFF)!=0xBC) {
		if (Buf[1 - 1]==0) {
			if ((Buf[2 - 1]==2) || (Buf[2 - 1]==1)) {
				I1 = 2;
				while (Buf.length>I1 && Buf[I1]!=0) {
					I1++;
				}
				// at least eight padding bytes and a zero separator are required
				if (I1>=10 && I1<Buf.length) {
					SBUtils.Move(Buf, I1+1, OutBuffer[0], 0, Buf.length-I1-1);
					OutSize[0] = Buf.length-I1-1;
					result = true;
				}
			}
		}
		return result;
	}
	I1 = 1;
	while (Buf.length>I1 && Buf[I1]==0) {
		I1++;
	}
	if (Buf.length-I1<10) {
		return false;
	}
	I1 = I1+9;
	SBUtils.Move(Buf, I1, OutBuffer[0], 0, Buf.length-I1-1);
	OutSize[0] = Buf.length-I1-1;
	result = true;
	return result;
}
} // class SBRSA
