/*
 * Parses a received message. Bytes are appended as unsigned values, and the read methods then
 * consume them in order through a shared cursor. A CRC-16 can also be computed over any range.
 */
package hai.SnapLink.Controller;

import java.util.ArrayList;

public class BinaryArray {
  ArrayList<Integer> buffer = null;
  int ndx;
  int crc;

  public BinaryArray() {
    buffer = new ArrayList<Integer>();
  }

  public void Clear() {
    ndx = 0;
    buffer.clear();
  }

  public int Count() {
    return buffer.size();
  }

  public void Seek(int p) {
    if (p < buffer.size()) {
      ndx = p;
    } else {
      ndx = buffer.size();
    }
  }

  public void SeekRelative(int p) {
    // Moves are clamped: a move below 0 gives 0, and a move past the end gives the last element,
    // though landing exactly on the size is allowed.
    if ((ndx + p) < 0) {
      ndx = 0;
    } else {
      if ((ndx + p) > buffer.size()) {
        ndx = buffer.size() - 1;
      } else {
        ndx = ndx + p;
      }
    }
  }

  public int GetPosition() {
    return ndx;
  }

  public void WriteByteArray(byte[] buff) {
    for (int i = 0 ; i < buff.length; i++) {
      // Masking stores each byte as 0 to 255, so a byte of -1 becomes 255.
      buffer.add(buff[i] & 0xFF);
    }
  }

  public int ReadByte() {
    // Reading past the end throws IndexOutOfBoundsException from the list.
    return buffer.get(ndx++);
  }

  public boolean readBool() {
    int b = ReadByte();
    return b != 0;
  }

  public int readUInt16() {
    // Big-endian: bytes 0x12 then 0x34 give 0x1234, which is 4660.
    int b = ReadByte();
    int u = b << 8;

    b = ReadByte();
    u = u + b;

    return u;
  }

  public String ReadString() {
    String RetVal;

    char[] bs = {};
    // One length byte comes before the characters, so a string holds at most 255 of them; a length
    // of 0 yields null, not an empty string.
    int L = ReadByte();

    if (L == 0) {
      RetVal = null;
    } else {
      bs = new char[L];
      for (int i = 0; i < L; i++) {
        bs[i] = (char)ReadByte();
      }

      RetVal = String.valueOf(bs, 0, L) ;
    }

    return RetVal;
  }

  public void CRCAddByte(int b) {
    // Each byte is folded in least significant bit first, and 0xA001 is xored in whenever a 1 bit
    // shifts out.
    crc ^= b;
    for (int i = 0; i < 8; i++) {
      boolean carry = ((crc & 1) == 1);
      crc >>= 1;
      if (carry) {
        crc ^= 0xA001;
        // 1010000000000001
      }
    }
  }

  public int calculateCRC16(int start, int nbr) {
    // The CRC starts from 0 and covers nbr bytes from start, without moving the read cursor.
    crc = 0;
    for (int i = 0; i < nbr; i++) {
      int b = buffer.get(start+i).intValue();
      CRCAddByte(b);
    }
    return crc;
  }
}
