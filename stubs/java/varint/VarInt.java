// Variable-length numbers of Standard MIDI Files, used by the com.leff.midi stand-in (leff android-midi-lib is not served).
package varint;

import java.io.IOException;
import java.io.InputStream;

// Variable-length quantity: 7 bits per byte, most significant group first,
// high bit set on every byte except the last one.
public class VarInt{
	
	/**
	 * Decoded or encoded number; for an encoding it is the input to encode.
	 */
	public int value;
	public int byteCount;
	/**
	 * Encoded bytes, most significant group first; byteCount equals bytes.length.
	 */
	public byte[] bytes;
	
	public VarInt(int value){
		encode(value);
	}
	
	/**
	 * Example: 300 splits into groups 0x2C and 0x02 and encodes as 0x82 0x2C.
	 */
	public void encode(int value) {
		this.value=value;
		// The loop below emits nothing for zero, so zero is written as one 0x00 byte.
		if(value==0) {
		    bytes = new byte[1];
		    bytes[0]=0x0;
		    byteCount=1;
			return;
		}
		byteCount=0;
		int[] b= new int[4];
		// At most four 7-bit groups are taken, which covers values below 2^28.
		while(byteCount<4&&value>0) {
			b[byteCount++]=value&0x7f;
			  value >>=7;
		}
		// b[0] holds the lowest group and is written last, so it alone keeps the high bit clear.
		for(int i=1;i<byteCount;i++) b[i]|=0x80;
	  bytes =new byte[byteCount];
  
		// Reversing puts the most significant group first.
		for(int i=0;i<byteCount;i++)
			bytes[i]=(byte) b[byteCount-i-1];
		}
	
	/**
	 * Hex of each byte, then the value, e.g. "82 2C  (300)".
	 */
	@Override
	public String toString(){
		StringBuilder s = new StringBuilder();
		byte[] b=bytes;
		StringBuilder s1 = new StringBuilder();
		for(int i=0;i<b.length;i++){
			byte c=b[i];
			s1.append(new StringBuilder().append("").append("0123456789ABCDEF".charAt((c&0xf0)>>4)).append("0123456789ABCDEF".charAt(c&0xf)).toString());
			s1.append(" ");
		}
		s.append(s1.toString()).append(" (").append(this.value).append(")");
		return s.toString();
	}
	
	/**
	 * Reads bytes until one has the high bit clear, taking at most four.
	 */
	public VarInt(InputStream data) throws IOException{
		int[] b = new int[4];
		byteCount=0;
		value=0;
		int n = data.read();
		while(byteCount<4){
		  byteCount++;
			if((n & 0x80)>0){
				b[byteCount-1]=n&0x7f;
				n=data.read();
			}
			else{
				b[byteCount-1]=n&0x7f;
				break;
			}
		}
		int j=0;
		// j starts at 7*(byteCount-1), the shift for the first group; 0x82 0x2C gives (2<<7)+44 =
		// 300.
		for(int i=1;i<byteCount;i++) j+=7;
		bytes =new byte[byteCount];
  
		for(int i=0;i<byteCount;i++){
			bytes[i]=(byte) b[i];
			value+=b[i]<<j;
			j-=7;
		}
	}
}
