package hai.SnapLink.Controller;

import hai.SnapLink.Camera;

import java.util.Vector;

/**
 * Supplementary data block: a 5-byte header, then typed sections (rooms, cameras, bitwise pages),
 * then a CRC record.
 */
public class SupData {
	
	public Vector<Camera> Cameras = new Vector<Camera>();
	public Vector<Location> Locations = new Vector<Location>();
	 public Vector<BitwisePage> BitwisePages = new Vector<BitwisePage>();
	
	private transient BinaryArray Buffer = new BinaryArray();

    /**
     * Section type bytes. Only rooms, cameras and bitwise pages are parsed; any other type is
     * skipped by its length.
     */
    private static final int SS_Header = 0x00;
    private static final int SS_CRC = 0x01;
    private static final int SS_Cameras = 0x02;
    private static final int SS_Hifi2s = 0x03;
    private static final int SS_MusicGateway = 0x04;
    private static final int SS_HAIDocks = 0x05;
    private static final int SS_Rooms = 0x07;
    private static final int SS_Bitwise = 0x08;


    /**
     * -1 until the first chunk is written; after that it holds the total length from the header.
     */
    public transient int DataLength = -1;
	
	/**
	 * Resetting DataLength to -1 makes the next WriterToBuffer read the header again.
	 */
	public void Clear()
	{
		if(Buffer!=null) Buffer.Clear();
		if(Cameras!=null) Cameras.clear();
		if(Locations!=null) Locations.clear();
		if(BitwisePages!=null) BitwisePages.clear();
		DataLength = -1;
	}
	
	/**
	 * Appends a chunk. The header is read only once, after the first chunk, so that chunk is
	 * expected to contain the full 5-byte header.
	 */
	public void WriterToBuffer(byte[] buff)
	{
		Buffer.WriteByteArray(buff);
		
		if(DataLength == -1)
        {
            Buffer.Seek(0);
            Buffer.ReadByte(); // type 0
            Buffer.readUInt16(); // version

            DataLength = Buffer.readUInt16();
        }
	}
	
	 public int GetLength()
     {
         return Buffer.Count();
     }
	 
	 /**
	  * Checks header, version, length and CRC before reading sections. Parsed sections are
	  * appended to the existing lists, so Clear comes first to avoid duplicates.
	  */
	 public boolean Parse()
     {
         int U8 = 0;
         int U16 =0;
         int DL = 0;
         int CRC = 0;

         boolean RetVal = false;

         // begin by figuring out which sections we should read

         Buffer.Seek(0);

         // look for the bookmark, we know what these will be, and what they mean
	        U8 = Buffer.ReadByte();
	        // Header record: type 0x00, version 0x0002, then the total length counting these 5
	        // bytes.
	        if (U8 != SS_Header)
	        {
	            // invalid format
	            RetVal = false;
	        } else
	        {
	            U16 = Buffer.readUInt16();
	            if (U16 != 0x0002)
	            {
	                // invalid format
	                RetVal = false;
	            } else
	            {
	                // get the total length
	                DL = Buffer.readUInt16();

	                // A length of exactly 5 is a header with no sections. Lengths below 5 or above
	                // 4096 are rejected.
	                if (DL == 5)
	                {
	                    // no data here, valid format
	                    RetVal = true;
	                } else if ((DL < 5) || (DL > 4096))
	                {
	                    // invalid data length
	                    RetVal = false;
	                } else
	                {
	                    // subtract the header that we just read in
	                    DL = DL - 5;
	                    // seek to the location of the CRC
	                    Buffer.SeekRelative(DL);
	                    // Skipping DL-5 bytes from offset 5 puts the CRC record at offset DL; for
	                    // example, a length of 100 places its type byte at 100.
	                    U8 = Buffer.ReadByte();

	                    if (U8 != SS_CRC)
	                    {
	                        // invalid format
	                        RetVal = false;
	                    } else
	                    {
	                        // read the version
	                        U16 = Buffer.readUInt16();
	                        if (U16 != 0x0002)
	                        {
	                            // invalid version
	                            RetVal = false;
	                        } else
	                        {
	                        	// The checksum covers offset 0 up to here, which includes the CRC
	                        	// record's type and version but not the stored checksum.
	                        	CRC = Buffer.calculateCRC16(0, Buffer.GetPosition());

	                            // read the actual checksum and confirm we have the same
	                            U16 = Buffer.readUInt16();
	                            if (CRC != U16)
	                            {
	                                // invalid format
	                                RetVal = false;
	                            } else
	                            {
	                                // up to here we've validated everything, if it's good we shouldn't have to look here
	                                // for the rest of our data, but it doesn't hurt

	                            	RetVal = true;
	                            	Buffer.Seek(5);

	                                while (Buffer.GetPosition() < DL + 5)
	                                {
	                                    U8 = Buffer.ReadByte();

	                                    if (U8 == SS_Rooms)
	                                    {
	                                        // The section length is read only to advance; each
	                                        // room is parsed by reading its own content.
	                                        U16 = Buffer.readUInt16();
	                                        {
	                                            // get the space
	                                            Buffer.GetPosition();
	                                            // number of rooms
	                                            U8 = Buffer.ReadByte();

	                                            // Each Location consumes exactly its own bytes,
	                                            // leaving the position at the next room or section.
	                                            for (int i = 0; i < U8; i++)
	                                            {
	                                                // get the room
	                                            	Location L = Location.ReadFromBuffer(Buffer);
	                                                Locations.add(L);
	                                            }
	                                        }
	                                    } else if (U8 == SS_Cameras)
	                                    {
	                                        // get the length of this 
	                                        U16 = Buffer.readUInt16();
	                                        {

	                                            // get the space
	                                            Buffer.GetPosition();

	                                            // number of cameras
	                                            U8 = Buffer.ReadByte();

	                                            for (int i = 0; i < U8; i++)
	                                            {
	                                                // get the container
	                                                Camera L = Camera.ReadFromBuffer_2(Buffer);
	                                                Cameras.add(L);
	                                            }
	                                        }
	                                    } else if (U8 == SS_Bitwise)
                                        {
                                            // get the length of this 
                                            U16 = Buffer.readUInt16();
                                            {

                                                // get the space
                                                Buffer.GetPosition();

                                                // number of pages
                                                U8 = Buffer.ReadByte();

                                                for (int i = 0; i < U8; i++)
                                                {
                                                    // get the container
                                                    BitwisePage L = BitwisePage.ReadFromBuffer(Buffer);
                                                    BitwisePages.add(L);
                                                }
                                            }
                                        } else
	                                    { // unknown type, just skip it
	                                    	// just read the length and id and advance the pointer
	                                        U16 = Buffer.readUInt16();

	                                        // Unknown sections are skipped by their 16-bit length,
	                                        // so unrecognised types do not stop parsing.
	                                        Buffer.SeekRelative(U16);
	                                    }
	                                }

	                            }
	                        }

	                    }

	                }
	            }

	        }

	        return RetVal;


     }

}
