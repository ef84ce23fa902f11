/*
 * Netty channel handler that turns bytes received on a TCP connection into strings for a
 * TouchActivity and reports connection changes to it. A non-empty GTag sends every read as hex to
 * gtcpChannelReceivedTwoWayData. Otherwise, reads from remote port 7000 are decoded as UTF-8,
 * buffered per host in BC1Data and passed on in pieces ending with ":\r". All other reads go out
 * as hex. Every callback is synchronized, so the shared builders and buffer map never see two
 * events at once.
 */
package com.seldarel.bitwiselib;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class TCPClientHandler extends SimpleChannelHandler
{
	public TouchActivity tAct;
	public String GTag;
	public String STag;
	public Boolean state;
	public Boolean timedOut;
	public Boolean delimit = false;
    public String host;
  	public Integer port;
  	
  	/**
  	 * Text from each host that has not yet been ended by ":\r", keyed by host string.
  	 */
  	public Map<String, String>  BC1Data  = new HashMap<String, String>();
  	
  	/**
  	 * Reused scratch buffers, gbuilder for the GTag path and tbuilder for the other hex path;
  	 * callers receive toString copies.
  	 */
  	final StringBuilder gbuilder = new StringBuilder();
  	final StringBuilder tbuilder = new StringBuilder();
  	
  	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
  	static final String HEXES = "0123456789ABCDEF";
  	
  	
  	/**
  	 * Clears sb, then appends two uppercase hex digits per byte, high nibble first, so {0x1F,
  	 * 0xA0} gives "1FA0". Masking before the shift keeps sign-extended negative bytes in 0-15.
  	 * Null input gives null and empty input gives "".
  	 */
  	public static String bytesToHex(final StringBuilder sb, final byte[] raw) 
	{
	     if (raw == null)
	         return null;
	  
	     sb.delete(0, sb.length());
	  
	     for (final byte b : raw) {
	         sb.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
	     }
	 
	     return sb.toString();
	}
	 

	
	/** The bytes not yet read, not the whole backing array. */
	static byte[] readable(ChannelBuffer buf)
	{
		byte[] dst = new byte[buf.readableBytes()];
		// getBytes with an explicit index copies without moving the reader index.
		buf.getBytes(buf.readerIndex(), dst);
		return dst;
	}

	@Override
    public synchronized void messageReceived(ChannelHandlerContext ctx, MessageEvent e) 
	{
		try 
		{
			
			// These locals shadow the public host and port fields, which this method never
			// updates.
			InetSocketAddress host = (InetSocketAddress)e.getRemoteAddress();
	        Integer port = host.getPort();
	        
			ChannelBuffer buf  = (ChannelBuffer)e.getMessage();
			String shost = host.getHostString(); 
			
			// GTag is tested first, so the port-7000 path applies only when GTag is empty. A null
			// GTag throws here and is caught below.
			if(!GTag.equals("")) // android device message received
			{
				if (buf.hasArray()) 
		        {
					String hx = bytesToHex(gbuilder,readable(buf));
					tAct.gtcpChannelReceivedTwoWayData(hx,shost,port,GTag);
		        }
			}
			else if(port == 7000) // BC1 message received
			{
				String hx = "";
				String shex = "";
													
				if (buf.readableBytes()>0)
				{
					byte[] dst = new byte[buf.readableBytes()];
					// readBytes consumes the buffer, unlike readable.
					buf.readBytes(dst);
			        hx = new String(dst, "UTF8");
			        
			        String bh = BC1Data.get(shost);
					
					if(bh == null)
				    	bh = "";

		            bh += hx; 
					
		            if (bh .contains("\n"))
		            {
		            	// Every newline is removed from the accumulated text before splitting, so
		            	// only ":\r" marks the end of a piece.
		            	bh = bh.replaceAll("\n", "");
		            }
		            
		            // Example: accumulated text "A1:\rB2:\rC" sends "A1:\r" and then "B2:\r", and
		            // keeps "C" for this host's next read. When nothing is left, an empty string
		            // is stored.
		            while ( bh.contains(":\r") )
		            {
		            	int stop = bh.indexOf(":\r") + 2;  // add 2 to include ":\r"
		            	shex=bh.substring(0, stop);
		            	tAct.tcpChannelReceivedTwoWayData(shex.toString(),shost,port,STag);
		            	bh=bh.substring(stop);
		            }
		            
		            if(!bh.equals(""))
		            {
		            	BC1Data.put(shost, bh);
		            	return;
		            }
		            
		            BC1Data.put(shost, "");
                }
			}
			else // touch screen message received
			{
				if (buf.hasArray()) 
		        {
					String hs = bytesToHex(tbuilder,readable(buf));
					tAct.tcpChannelReceivedTwoWayData(hs.toString(),shost,port,STag);
		        }
			}
		}
		catch(Exception ex) 
		{
			// Any failure, including a bad cast or a null tag, is printed and the message is
			// dropped.
			ex.printStackTrace();
		}
	}
	
    
	@Override
    public synchronized void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) 
	{
		// Set for any exception, not only timeouts. The channel is then closed and the activity
		// told of the change.
		timedOut = true;
		e.getCause().printStackTrace();
        Channel ch = e.getChannel();
        ch.close();
        tAct.handleTCPClientStateChange(this);
    }

	@Override
	public synchronized void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) 
	{
		state = true;
		timedOut = false;
		Channel ch = e.getChannel();
		// The connected channel is added to the activity's tcpChannels before the activity is
		// notified.
		tAct.tcpChannels.add(ch);
		tAct.handleTCPClientStateChange(this);
    }
	
	@Override
	public synchronized void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) 
	{
		state = false;
		Channel ch = e.getChannel();
		if(ch != null)
			ch.close();
		// The activity is notified after state is cleared and the channel closed.
		tAct.handleTCPClientStateChange(this);
    }
	
	@Override
	public synchronized void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) 
	{
		// Only the state is updated here; unlike disconnect, the activity is not notified.
		state = false;
		e.getChannel();
    }
}
