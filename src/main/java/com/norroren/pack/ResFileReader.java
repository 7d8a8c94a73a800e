/*
 * Pulls one named resource out of a packed resource file that is read front to back as a single
 * stream. ExtructResource reads the leading metadata in a fixed order through the little-endian
 * helpers below, picks the header whose name matches, skips to that header's data and copies the
 * data to the output file. Every read adds to m_iTotalReadBytes, which serves as the stream
 * position.
 */
package com.norroren.pack;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

//
// ResourceFileReader
//

public class ResFileReader {
	
	/**
	 * One 20-byte resource record holding the data offset from the file start, the data length, a
	 * type, an index into the resource-name list and an archive method; only m_iPointer, m_iSize
	 * and m_iName are used here.
	 */
	class sResourceFileHeader {
		int m_iPointer;
		int m_iSize;
		int m_iType;
	    int m_iName;
	    int m_iArcMethod;
	}

	private BufferedInputStream	m_in = null;
	/**
	 * Bytes consumed since the start of the stream; ExtructResource compares this with a header's
	 * absolute m_iPointer to know how far to skip.
	 */
	private int							m_iTotalReadBytes = 0;
	
	public ResFileReader(File file)
	{
   		try {
   			m_in = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public ResFileReader(FileInputStream fis) throws FileNotFoundException
	{
   		m_in = new BufferedInputStream(fis);
	}
	
	/**
	 * Reads 4 bytes as an unsigned little-endian value, mapping negative bytes to 0..255 first, so
	 * bytes FF 01 00 00 give 255 + 1*256 = 511.
	 */
	private long ReadSize() throws IOException
	{
		byte[] bb = new byte[4];
		int[]  ai = new int[4];
		int i = 0;
		long iRet = 0;
		
		m_iTotalReadBytes += m_in.read(bb);
		for (i = 0; i < 4; i++)
		{
			ai[i] = (bb[i] < 0)?(bb[i]+256):bb[i];
			iRet += (long)ai[i] << (i*8);
		}

		return iRet;
	}

	/**
	 * Reads a 4-byte length and then that many bytes, each widened to one char; a length of 0
	 * yields an empty string.
	 */
	private String ReadS () throws IOException
	{
		int i;
		String s = "";

		// Read size
		long iSize = ReadSize();

		// Read string
		byte[] bb = new byte[(int) iSize];
		m_iTotalReadBytes += m_in.read(bb);
		for (i = 0; i < iSize; i++)
			s += (char) bb[i];		
		return s;
	}
		
	private sResourceFileHeader ReadH () throws IOException
	{
		sResourceFileHeader sRHead = new sResourceFileHeader ();
		sRHead.m_iPointer = ReadInt();
		sRHead.m_iSize = ReadInt();
		sRHead.m_iType = ReadInt();
		sRHead.m_iName = ReadInt();
		sRHead.m_iArcMethod = ReadInt();
		return sRHead;
	}

	private int ReadInt () throws IOException
	{
		return (int) ReadSize();
	}

	/**
	 * Count-prefixed list: a 4-byte count followed by that many length-prefixed strings.
	 */
	private Vector<String> ReadVS () throws IOException
	{
		Vector<String> v = new Vector<String>();

		// Read size
		long iArraySize = ReadSize();

		for (int i = 0; i < iArraySize; i++)
			v.add(ReadS());
		
		return v;
	}

	/**
	 * Same count-prefixed layout as ReadVS, with 20-byte headers as the elements.
	 */
	private Vector<sResourceFileHeader> ReadVH () throws IOException
	{
		Vector<sResourceFileHeader> v = new Vector<sResourceFileHeader>();

		// Read size
		long iArraySize = ReadSize();

		for (int i = 0; i < iArraySize; i++)
			v.add(ReadH());
		
		return v;
	}

	public int ExtructResource(String sResName, File fOutFile)
	{
		int iRet = 0;
		byte[] bMagic = new byte[4];
		Vector<sResourceFileHeader> vHead = new Vector<sResourceFileHeader>();
		Vector<String> vResName = new Vector<String>();
		FileOutputStream fOut = null;
		String sBuild;
		int iByteFormat;
		Iterator<sResourceFileHeader> it;
		sResourceFileHeader sHead;
		
		// A file that could not be opened gives no stream: nothing is extracted.
		if (m_in == null)
			return iRet;

		try
		{
			int i, iReadBytes;
			
			// Read magic number
			m_iTotalReadBytes += m_in.read(bMagic);
			for (i=0; i<4; i++)
				Log.w("test", "xxx: magic number "+i+" = "+bMagic[i]);
			
			// Build and byte format
			sBuild = ReadS();
			iByteFormat = ReadInt();
			
			// EnumeratedTypes
			ReadVS();
			
			// ResourceTypes
			ReadVS();
			
			// ResourceNames
			vResName = ReadVS();

			// Read Resource headers
			it = ReadVH().iterator();
			
			// Find the file we are looking for (the last matching header wins)
			sHead = null;
			while( it.hasNext() )
			{
				sResourceFileHeader sCurHead = it.next();
				// m_iName indexes the third string list, so a header naming entry 2 matches when
				// vResName[2] equals sResName ignoring case.
				if (sResName.compareToIgnoreCase(vResName.elementAt(sCurHead.m_iName)) == 0)
				{
					sHead = sCurHead;
				}
			}				
			
			if(sHead != null)
			{
				// Output file
				fOutFile.createNewFile();
				fOut = new FileOutputStream(fOutFile);
				
				// Read file
				iReadBytes = 1024;
				int iBytesToRead = sHead.m_iSize;
				
				// Skip to data; a pointer behind the current position can't be reached by skipping
				while (m_iTotalReadBytes != sHead.m_iPointer)
				{
					long iSkipped = m_in.skip(sHead.m_iPointer-m_iTotalReadBytes);
					if (iSkipped <= 0)
						throw new IOException("Resource data pointer " + sHead.m_iPointer + " can't be reached");
					m_iTotalReadBytes += iSkipped;
				}
				
				byte[] data = new byte[1024];
				int n = 0;
				// Copies in chunks of at most 1024 bytes and shrinks the buffer for the tail, so
				// m_iSize 2500 reads 1024, 1024, then 452; a short read just loops again, and end
				// of stream stops the copy early.
				while(iBytesToRead != 0 && n != -1)
				{
					if(iReadBytes > iBytesToRead)
					{
						data = new byte[iBytesToRead];
						iReadBytes = iBytesToRead;
					}
					n = m_in.read(data);
					if(n != -1)
					{
						fOut.write(data, 0, n);
						fOut.flush();
						iBytesToRead -= n;
					}
				}
				
				// Done
				fOut.close();
			}
		}
		catch (IOException e)
		{
			iRet = 0;
			e.printStackTrace();
		}
		finally
		{	
			if(fOut != null)
				try	{
					fOut.close();
				} catch (IOException e)	{ e.printStackTrace();}
			
			// Closing here makes the reader single-use: a later call reads a closed stream, hits
			// IOException and returns 0.
			if (m_in != null)
			{
				try
				{
					m_in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return iRet;		
	}
	
	public void Close()
	{
		if (m_in != null)
		{				
			try
			{
				m_in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

}
