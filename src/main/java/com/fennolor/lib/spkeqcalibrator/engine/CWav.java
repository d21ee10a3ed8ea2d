/*
 * Reads and writes WAV audio using the file handle, sample count and data offset kept by
 * CSampleFile. Open parses the 36-byte RIFF and fmt header into WavHeader, then walks chunk
 * headers until the data chunk, recording its frame count and where its bytes start. OpenRawFloat
 * instead assumes headerless interleaved stereo 32-bit float starting at byte 0. ReadSamples and
 * ReadSample seek from that data offset and turn little-endian 16-bit integer or 32-bit float
 * samples into floats. For writing, Create emits the header and data chunk id, the WriteSamples
 * overloads append little-endian samples, and Finish patches the RIFF and data sizes at the end.
 */
package com.fennolor.lib.spkeqcalibrator.engine;

import java.io.DataOutput;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CWav extends CSampleFile {
	
	WavHeader mHeader = null;
	private final static int TYPE_DATA_HEX_LE = (('d' << 0) | ('a' << 8)|('t'<<16)|('a'<<24)); // 'data' chunk id, little-endian
	
	/**
	 * Format codes kept in audioFormat and tested by IsFloat, IsInteger and the readers.
	 */
	public static final int kFloat = 3;
	public static final int kInteger = 1;
	
	public boolean IsInteger() { return (mHeader.audioFormat == kInteger); }
	public boolean IsFloat() { return (mHeader.audioFormat == kFloat); }

	public int BitsPerSample() { return mHeader.bitsPerSample; }
	public int Channels() { return mHeader.channels; }
	public long SampleRate() { return mHeader.sampleRate; }

	public CWav () {
		mHeader = new WavHeader();
	}
	
	/**
	 * RandomAccessFile writes big-endian, so the bytes are reversed to store val little-endian as
	 * WAV requires; I/O errors are only printed.
	 */
	public void write(int val) {
		try {
			mFile.writeInt(Integer.reverseBytes(val));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * In-memory copy of the RIFF header and the 16 base bytes of the fmt chunk, stored
	 * little-endian on disk.
	 */
	class WavHeader {
		byte[] RIFF = {'R', 'I', 'F', 'F'};
		long chunkSize;
		byte[] WAVE = {'W', 'A', 'V', 'E'}; 
		byte[] fmt  = {'f', 'm', 't', ' '};
		long subchunk1Size;		
		int audioFormat;
		int channels;
		long sampleRate;
		long bytesPerSec;
		int blockAlign;
		int bitsPerSample;
		
		/**
		 * Counts bytes from the RIFF tag through bitsPerSample: 12 for RIFF, size and WAVE, plus
		 * 24 for the fmt id, its size and 16 field bytes.
		 */
		int length() {
			return 36;
		}
		
		/**
		 * Writes each multi-byte field low byte first by shifting and masking, giving the same
		 * layout readWaveHeader decodes.
		 */
		void writeHeader(DataOutput oStream) throws IOException {
			oStream.write(RIFF); // RIFF
			oStream.write((byte)(chunkSize & 0xFF));
			oStream.write((byte)(chunkSize >> 8 & 0xFF));
			oStream.write((byte)(chunkSize >> 16 & 0xFF));
			oStream.write((byte)(chunkSize >> 24 & 0xFF));
			oStream.write(WAVE); // WAVE
			oStream.write(fmt); // fmt
			oStream.write((byte)(subchunk1Size & 0xFF));
			oStream.write((byte)(subchunk1Size >> 8 & 0xFF));
			oStream.write((byte)(subchunk1Size >> 16 & 0xFF));
			oStream.write((byte)(subchunk1Size >> 24 & 0xFF));
			oStream.write((byte)(audioFormat & 0xFF)); // Audio Format 1= PCM, 3 = float;
			oStream.write((byte)(audioFormat >> 8 & 0xFF));
			oStream.write((byte)(channels & 0xFF));  // Num Channels
			oStream.write((byte)(channels >> 8 & 0xFF));
			oStream.write((byte)(sampleRate & 0xFF)); //sample rate
			oStream.write((byte)(sampleRate >> 8 & 0xFF));
			oStream.write((byte)(sampleRate >> 16 & 0xFF));
			oStream.write((byte)(sampleRate >> 24 & 0xFF));
			oStream.write((byte)(bytesPerSec & 0xFF));  // Byte Rate
			oStream.write((byte)(bytesPerSec >> 8 & 0xFF));  
			oStream.write((byte)(bytesPerSec >> 16 & 0xFF));  
			oStream.write((byte)(bytesPerSec >> 24 & 0xFF));  
			oStream.write((byte)(blockAlign & 0xFF));  // Block Align
			oStream.write((byte)(blockAlign >> 8 & 0xFF));
			oStream.write((byte)(bitsPerSample & 0xFF));  // Bits Per Sample
			oStream.write((byte)(bitsPerSample >> 8 & 0xFF));
		}
		
		/**
		 * Reads exactly 36 bytes and decodes them little-endian; a short read or I/O error returns
		 * false and leaves the fields partly or wholly unchanged.
		 */
		boolean readWaveHeader (RandomAccessFile file) {
			boolean fRead = false;
			final byte[] dataStream;
			dataStream = new byte[length()];
			try {
				if (file.read(dataStream) == length()) {
					ByteBuffer bBuf = ByteBuffer.wrap(dataStream);
					bBuf.order(ByteOrder.LITTLE_ENDIAN);

					for (int i = 0; i < 4; i++) {
						RIFF[i] = bBuf.get();
			        }
			      
					chunkSize = bBuf.getInt();
					for (int i = 0; i < 4; i++) {
						WAVE[i] = bBuf.get();
			        }	
					for (int i = 0; i < 4; i++) {
						fmt[i] = bBuf.get();
			        }
					subchunk1Size  	= bBuf.getInt();
					audioFormat = bBuf.getShort(); 
					channels = bBuf.getShort();
					sampleRate = bBuf.getInt();
					bytesPerSec = bBuf.getInt();
					blockAlign = bBuf.getShort();
					bitsPerSample = bBuf.getShort();
					// a longer format chunk (18 or 40 bytes) has extra fields before the next chunk
					file.skipBytes((int) (subchunk1Size - 16));
					fRead = true;
		        }
			} catch (IOException e) {
				e.printStackTrace();
			}
			return fRead;
		}
	}
	
	/**
	 * Opens the file read-write and writes a 16-byte fmt header sized for sampleFrames. blockAlign
	 * is bytes per frame, e.g. 16 bits times 2 channels over 8 gives 4, so 44100 Hz gives 176400
	 * bytes per second. The data size is written only when sampleFrames is not negative. Open and
	 * write errors are caught silently, so the caller gets whatever mFile holds.
	 */
	RandomAccessFile Create(String filename, long samplerate, long channels, int format, int bitsPerSample, long sampleFrames) 
	{
		RandomAccessFile returnFile = null;
			
        try {
			mFile = new RandomAccessFile(filename, "rw");
			mLenSamples = sampleFrames;

			mHeader.subchunk1Size = 16;		
			mHeader.audioFormat = format;
			mHeader.bitsPerSample = bitsPerSample;
			mHeader.channels = (int) channels;
			mHeader.blockAlign = (int) (bitsPerSample*channels)/8;
			mHeader.bytesPerSec = mHeader.blockAlign*samplerate;
			mHeader.sampleRate = samplerate;
			mHeader.chunkSize = 36 + mHeader.blockAlign*sampleFrames;
			
			mHeader.writeHeader(mFile);
			
			mFile.writeByte('d');
			mFile.writeByte('a');
			mFile.writeByte('t');
			mFile.writeByte('a');
			if (sampleFrames >= 0) {
				write ((int) (mHeader.blockAlign *sampleFrames));
			}
			mOffsetToData = CurrentPos();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
        
		returnFile = mFile;			
		return returnFile;
	}
			
	/**
	 * Rewrites the RIFF size at offset 4 as total length minus 8 and the data size at offset 40 as
	 * total length minus the 44-byte header, then closes the file. For example, a 1044-byte file
	 * gets 1036 and 1000. These offsets match the 16-byte fmt layout Create writes.
	 */
	public void Finish() {
		long lenbytes = TotalBytes();
		mHeader.chunkSize = lenbytes - 8;
		try {
			mFile.seek(4);
			mFile.writeInt(Integer.reverseBytes((int)(mHeader.chunkSize)));
			mFile.seek(40);
			mFile.writeInt(Integer.reverseBytes((int)(lenbytes-44)));
			mFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mFile = null;
	}

	/**
	 * Frame count is bytes divided by 4 bytes per float and by 2 channels, e.g. 8000 bytes give
	 * 1000 frames; a missing file leaves mFile and the header as they were.
	 */
	RandomAccessFile OpenRawFloat(String filename) {
		RandomAccessFile returnFile = null;
        
        try {
			mFile = new RandomAccessFile(filename, "r");
	        mLenSamples = TotalBytes()/4/2;
			
			mHeader.audioFormat = 3;
			mHeader.bitsPerSample = 32;
			mHeader.channels = 2;

			mOffsetToData = 0;
		} catch (FileNotFoundException e) {
		}
        
		returnFile = mFile;			
		return returnFile;

	}
		
	RandomAccessFile Open(String filename) {
		RandomAccessFile returnFile = null;
						
        try {
			mFile = new RandomAccessFile(filename, "r");
			if (mHeader.readWaveHeader(mFile)) {
		        // An 8-byte chunk header holding a little-endian id and byte length; Skip moves
		        // past the chunk body.
		        class ChunkHdr {
		        	int type;
		        	int length;
		        	
		        	boolean Read(RandomAccessFile f) throws IOException {
		    			byte[] temp = new byte[8];
		    			boolean success = false;
		    			if (f.read(temp) == 8) {
		    				ByteBuffer bBuf = ByteBuffer.wrap(temp);
		    		    	bBuf.order(ByteOrder.LITTLE_ENDIAN);
		    		    	type = bBuf.getInt();
		    		    	length = bBuf.getInt();
		    		    	success = true;
		    			}
		    			return success;
		    		}
		    		    		
		    		void Skip(RandomAccessFile f) throws IOException {
		    			f.skipBytes(length);
		    		}
		    	}

				ChunkHdr chunkHdr = new ChunkHdr();

				// Chunks other than data are skipped in turn. If no data chunk exists, reading
				// stops at end of file and the sample count and offset keep their earlier values.
				while (chunkHdr.Read(mFile)) {
					if (chunkHdr.type == TYPE_DATA_HEX_LE) {
						// Converts bytes to frames, e.g. 40000 data bytes at 16 bits and 2
						// channels give 10000.
						mLenSamples = (chunkHdr.length/(mHeader.bitsPerSample/8))/mHeader.channels;
						mOffsetToData = CurrentPos();						
						break;
					}
					else
						chunkHdr.Skip(mFile);
				}			       	
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		returnFile = mFile;			
		return returnFile;
	}
			
	
	
	/**
	 * Reads up to size consecutive samples from samplenum into dst starting at index 0 and returns
	 * how many were stored, stopping early at end of file. Formats that are neither float nor
	 * 16-bit read nothing and return 0.
	 */
	int ReadSamples(float [] dst, long samplenum, long size) throws IOException {
		int value=0;
		int byteRead = 0;

		// only handle for channels == 1
		if (mHeader.audioFormat == kFloat) {
    		mFile.seek(mOffsetToData + 4 * samplenum);
    		final byte[] dataStream;
    		// Holds 1000 floats; the buffer position is reset after each read so decoding restarts
    		// at the start of the fresh bytes.
    		dataStream = new byte[4000];
    		ByteBuffer bBuf = ByteBuffer.wrap(dataStream);
    		bBuf.order(ByteOrder.LITTLE_ENDIAN);
    		while (size > 0) {
	    		byteRead = mFile.read(dataStream);
	    		if (byteRead <= 0)
	    			break;
	    	    bBuf.position(0);
    			
	    		while (byteRead > 0 && size > 0) {
	    			size--;
					dst[value++] =  bBuf.getFloat();
	    			byteRead -= 4;
	    		}
			}
    	} else if (mHeader.bitsPerSample == 16) {
    		mFile.seek(mOffsetToData + 2 * samplenum);
    		final byte[] dataStream;
    		dataStream = new byte[2000];
    		ByteBuffer bBuf = ByteBuffer.wrap(dataStream);
    		bBuf.order(ByteOrder.LITTLE_ENDIAN);
    		while (size > 0) {
	    		byteRead = mFile.read(dataStream);
	    		if (byteRead <= 0)
	    			break;
	    		bBuf.position(0);
    			while (byteRead > 0 && size > 0) {
	    			size--;
					dst[value++] = FloatingFixedValueConvertor.Int16ToFloat32(bBuf.getShort());
	    			byteRead -= 2;
	    		}
			}
    	} 
		
		return value;
	}

	/**
	 * Stereo variant: each step decodes a full interleaved frame, left then right, and keeps only
	 * the side index, so side must be 0 or 1. The seek skips samplenum frames of two samples each.
	 */
	int ReadSamples(float [] dst, long samplenum, long size, int side) throws IOException {
		int value=0;
		int byteRead = 0;

		if (mHeader.audioFormat == kFloat) {
			mFile.seek(mOffsetToData + 2 * samplenum * 4 /*data size*/);
    		float val[] = {0.0f, 0.0f};
			
    		final byte[] dataStream;
    		// Holds 1000 stereo float frames of 8 bytes each.
    		dataStream = new byte[8000];
    		ByteBuffer bBuf = ByteBuffer.wrap(dataStream);
    		bBuf.order(ByteOrder.LITTLE_ENDIAN);
    		while (size > 0) {
	    		byteRead = mFile.read(dataStream);
	    		if (byteRead <= 0)
	    			break;
	    	    bBuf.position(0);
	    		while (byteRead > 0 && size > 0) {
	    			size--;
	    			// Interleaved
	    			val[0] = (float) bBuf.getFloat();
	    			val[1] = (float) bBuf.getFloat();
					dst[value++] = val[side];
	    			byteRead -= 8;
	    		}
			}
    	
    	} else if (mHeader.bitsPerSample == 16) {
    		mFile.seek(mOffsetToData + 2 * samplenum * 2 /*data size*/);
    		short val[] = {0, 0};
			
    		final byte[] dataStream;
    		// Holds 1000 stereo 16-bit frames of 4 bytes each.
    		dataStream = new byte[4000];
    		ByteBuffer bBuf = ByteBuffer.wrap(dataStream);
    		bBuf.order(ByteOrder.LITTLE_ENDIAN);
    		while (size > 0) {
	    		byteRead = mFile.read(dataStream);
	    		if (byteRead <= 0)
	    			break;
	    	    bBuf.position(0);
	    		while (byteRead > 0 && size > 0) {
	    			size--;
	    			// Interleaved
	    			val[0] = bBuf.getShort();
	    			val[1] = bBuf.getShort();
					dst[value++] = FloatingFixedValueConvertor.Int16ToFloat32(val[side]);
	    			byteRead -= 4;
	    		}
			}
    	} 
		
		
		return value;
	}

	
	/**
	 * Reads one sample of one side, assuming two interleaved channels. The byte offset is
	 * (samplenum*2+side) times the sample size, e.g. frame 10, side 1 of 16-bit data is 21*2 = 42
	 * bytes past the data start. Any non-float format is decoded as 16-bit.
	 */
	float ReadSample(long samplenum, int side) throws IOException {
		float value = 0;
        
    	if (mHeader.audioFormat == kFloat) {
    		mFile.seek(mOffsetToData + (samplenum*2+side)*4);
    		final byte[] dataStream;
    		dataStream = new byte[4];
    		ByteBuffer bBuf = ByteBuffer.wrap(dataStream);
    		bBuf.order(ByteOrder.LITTLE_ENDIAN);
    		mFile.readFully(dataStream);
    		value = (float)bBuf.getFloat();

    	} else {
    		mFile.seek(mOffsetToData + (samplenum*2+side)*2);
    		final byte[] dataStream;
    		dataStream = new byte[2];
    		ByteBuffer bBuf = ByteBuffer.wrap(dataStream);
    		bBuf.order(ByteOrder.LITTLE_ENDIAN);
    		mFile.readFully(dataStream);
    		value = FloatingFixedValueConvertor.Int16ToFloat32(bBuf.getShort());

    	}
		       
		return value; 
	}
	
	
	/**
	 * Writes numframes interleaved stereo float frames little-endian, and a null channel is filled
	 * with zero words. When both arrays are null nothing is written. The return value counts
	 * samples, two per frame, not bytes.
	 */
	int WriteSamples(float[] left, float[] right, long numframes) throws IOException {
		int idx = 0;
		int numwritten = 0;
		
		if (left != null && right != null) {
			while (numframes > 0) {
				numframes--;
				mFile.writeInt(Integer.reverseBytes(Float.floatToRawIntBits(left[idx])));
				numwritten++;
				mFile.writeInt(Integer.reverseBytes(Float.floatToRawIntBits(right[idx])));
				numwritten++;
				idx++;
			}
		}  else if (left != null) {
			while (numframes > 0) {
				numframes--;

				mFile.writeInt(Integer.reverseBytes(Float.floatToRawIntBits(left[idx])));
				numwritten++;
				// An all-zero int has the same bytes in either order, so silence needs no byte
				// swap.
				mFile.writeInt(0);
				numwritten++;
				idx++;
			}
		} else if (right != null) {
			while (numframes > 0) {
				numframes--;
				mFile.writeInt(0);
				numwritten++;
				mFile.writeInt(Integer.reverseBytes(Float.floatToRawIntBits(right[idx])));
				numwritten++;
				idx++;
			}
		}
	
		return numwritten;
	}

	/**
	 * 16-bit counterpart of the stereo float writer, with the same null handling and sample count.
	 */
	int WriteSamples(short[] left, short[] right, long numframes) throws IOException {
		int idx = 0;
		int numwritten = 0;
		
		if (left != null && right != null) {
			while (numframes > 0) {
				numframes--;
				mFile.writeShort(Short.reverseBytes(left[idx]));
				numwritten++;
				mFile.writeShort(Short.reverseBytes(right[idx]));
				numwritten++;
				idx++;
			}
		} else if (left != null) {
			while (numframes > 0) {
				numframes--;

				mFile.writeShort(Short.reverseBytes(left[idx]));
				numwritten++;
				mFile.writeShort(0);
				numwritten++;
				idx++;
			}
		} else if (right != null) {
			while (numframes > 0) {
				numframes--;
				mFile.writeShort(0);
				numwritten++;
				mFile.writeShort(Short.reverseBytes(right[idx]));
				numwritten++;
				idx++;
			}
		}
		return numwritten;
	}
	
	/**
	 * Single-channel writers store one little-endian sample per array element and return the
	 * number written.
	 */
	int WriteSamples(float[] left, long numframes) throws IOException {
		int idx = 0;
		int numwritten = 0;
		while (numframes > 0) {
			numframes--;
			mFile.writeInt(Integer.reverseBytes(Float.floatToRawIntBits(left[idx])));
			numwritten++;
			idx++;
		}
		
		return numwritten;
	}
	
	int WriteSamples(short[] left, long numSamples) throws IOException {
		int idx = 0;
		int numwritten = 0;

		while (numSamples > 0) {
			numSamples--;
			mFile.writeShort(Short.reverseBytes(left[idx]));
			numwritten++;
			idx++;
		}
		
		return numwritten;
	}		
}
