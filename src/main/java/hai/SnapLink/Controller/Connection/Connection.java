/*
 * Keeps one encrypted session with a controller over TCP. Connect starts a background thread that
 * opens the socket and runs a two-step handshake to derive the session key. The thread then loops:
 * it reads bytes, splits them into messages, decrypts them and routes each one. Outgoing requests
 * wait in a queue, and only the head is written. A reply whose sequence number matches the head
 * removes it and goes to the head's listener, after which the loop writes the next request.
 * Messages with sequence number zero go to every notification listener, and status changes go to
 * the connection listeners.
 */
package hai.SnapLink.Controller.Connection;

import android.util.Log;

import hai.SnapLink.Controller.Aes;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;
import hai.SnapLink.Controller.MessageListener;
import hai.SnapLink.Controller.Messages.OL2MsgCommand;
import hai.SnapLink.Controller.Messages.OL2MsgNotification;
import hai.SnapLink.Controller.Messages.OL2MsgReadSSData;
import hai.SnapLink.Controller.Messages.OL2MsgRequestExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgRequestProperties;
import hai.SnapLink.Controller.Messages.OL2MsgRequestSystemInfo;
import hai.SnapLink.Controller.NotificationListener;
import hai.SnapLink.Controller.ObjectListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Connection
{
	public transient String NetworkAddress = "controller.example";
	public transient int NetworkPort = 4369;
	/**
	 * Copied whole into the session key during the handshake, so it must hold at least 16 bytes.
	 */
	public transient byte[] Key = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	
	/**
	 * Stamped on each outgoing packet and raised after every write, and reset to 1 by each
	 * connection thread. A reply carries the same number, which is how the receive loop pairs it
	 * with the queue head.
	 */
	private short SequenceNumber = 1;
	private Thread ConnectionThread = null;
	private byte[] SessionKey;
	private byte[] SessionID;
	private Socket tcpSocket = null;
	/**
	 * Pending requests in send order. It is guarded by this object's monitor because Send callers
	 * and the connection thread both touch it.
	 */
	private Queue<QueueItem> MessageQueue = null;
	private InputStream input = null;
    private OutputStream output = null;
    private Aes AES = null;
    // Writes leave the caller's thread (the UI thread may send), in the order they were sent.
    private static final ExecutorService Writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
    	public Thread newThread(Runnable r) { Thread t = new Thread(r, "Connection writer"); t.setDaemon(true); return t; }
    });

    
    /**
     * Read by the receive loop and by callers on other threads, hence volatile.
     */
    private volatile enuOmniLink2ConnectionStatus ConnectionStatus;
	private Vector<ConnectionListener> ConnectionListeners;
	private Vector<NotificationListener> NotificationListeners;
	
	public Connection()
	{
		MessageQueue = new LinkedList<QueueItem>();
		ConnectionStatus = enuOmniLink2ConnectionStatus.Offline;
		ConnectionListeners = new Vector<ConnectionListener>();
		NotificationListeners = new Vector<NotificationListener>();
	}
	
	/**
	 * Listeners are notified only when the value actually changes, so setting the same status
	 * again is silent.
	 */
	private void SetConnectionStatus(enuOmniLink2ConnectionStatus S)
	{
		if (S != ConnectionStatus)
		{
			ConnectionStatus = S;
			NotifyConnectionListeners();
		}
	}
	/**
	 * Sets Connecting without notifying listeners. The thread stops after any setup step that
	 * leaves a status other than Connecting.
	 */
	public void Connect()
	{
		ConnectionStatus = enuOmniLink2ConnectionStatus.Connecting;
		ConnectionThread = new Thread(new ConnectionThread(), "Connection Thread");
		ConnectionThread.start();
	}
	
	/**
	 * Closing the input makes a read blocked in the loop fail, so ReadStream returns -1. The
	 * interrupt is checked once per pass. Offline is reported from the caller's thread.
	 */
	public void Disconnect()
	{			
		if (MessageQueue != null)
			synchronized (this) { MessageQueue.clear(); }
		
		if (input != null)
			try {
				input.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		
		if (ConnectionThread != null)
		{
			ConnectionThread.interrupt();
			ConnectionThread = null;
		}
		SetConnectionStatus(enuOmniLink2ConnectionStatus.Offline);
	}
	
	/**
	 * Runs when the connection thread ends. Listeners hear Offline before both lists are emptied,
	 * so they must register again before a later Connect.
	 */
	private void CleanUp()
	{
		if (MessageQueue != null)
			synchronized (this) { MessageQueue.clear(); }
			
		SetConnectionStatus(enuOmniLink2ConnectionStatus.Offline);
		
		if (ConnectionStatus == enuOmniLink2ConnectionStatus.Offline)
		{
			ConnectionListeners.clear();
			NotificationListeners.clear();
		}
		
		try
		{
			if (input != null)
				input.close();
			
			if (tcpSocket != null)
				tcpSocket.close();			
		}
		catch (IOException ex)
		{}
	}
	/**
	 * Runs one whole session: socket, handshake, receive loop and clean-up. Buffer holds received
	 * bytes, and kept counts the bytes of an unfinished message moved to its front.
	 */
	private class ConnectionThread implements Runnable
    {
		private byte[] Buffer = new byte[1024];
		private int kept = 0;
        public ConnectionThread()
        {
        }
        public void run()
        {
			SequenceNumber = 1;
			
			try
			{
				// Blocks until connected or failed. Both kinds of failure report UnknownHost, and
				// the finally block then ends the thread.
				tcpSocket = new Socket(NetworkAddress, NetworkPort);
			}
			catch (UnknownHostException  ex)
			{
				errorMessage("Unknown host:" + NetworkAddress);
				
				SetConnectionStatus(enuOmniLink2ConnectionStatus.UnknownHost);
			}
			catch (IOException  ex)
			{
				errorMessage("Couldn't Connect to: " + NetworkAddress);
				
				SetConnectionStatus(enuOmniLink2ConnectionStatus.UnknownHost);
			}
			finally
			{
				// Stop unless still connecting; this also ends the thread after a failure
				if (ConnectionStatus != enuOmniLink2ConnectionStatus.Connecting)
					return;
			}
					
			try
			{
				input = tcpSocket.getInputStream();
                output = tcpSocket.getOutputStream();					
			}
			catch (IOException ex)
			{
	            errorMessage("Couldn't attach to input stream");
	            
	            SetConnectionStatus(enuOmniLink2ConnectionStatus.UnknownError);
	            try { tcpSocket.close(); } catch (IOException e2) {}
	        }
			finally
			{
				if (ConnectionStatus != enuOmniLink2ConnectionStatus.Connecting)
					return;
			}
				
			
			// Handshake step one goes out unencrypted with sequence 1. The reply carries the
			// session ID in Data[2] to Data[6].
			OmniLink2Packet RNS = new OmniLink2Packet(enuOmniLink2PacketType.ClientRequestNewSession);
			Send(RNS,false);
			
			ReadStream(Buffer, 0);
			
			// Assumes the whole reply arrived in the first read. The packet is parsed from the
			// start of the buffer.
			OmniLink2Packet ACN = new OmniLink2Packet(Buffer);
			if (ACN.getPacketType() == enuOmniLink2PacketType.ControllerAckNewSession)
			{
		        SessionKey = new byte[16];
				SessionID = new byte[5];

				// Session key: the controller key with its last five bytes XORed with the session ID
				System.arraycopy(Key,0,SessionKey,0,16);
				System.arraycopy(ACN.Data, 2, SessionID, 0, 5);

				// With session ID bytes s0 to s4, SessionKey[11] becomes Key[11]^s0, and so on up
				// to SessionKey[15] = Key[15]^s4.
				for (int i = 0; i < 5; i++)
					SessionKey[i + 11] = (byte)(SessionKey[i + 11] ^ SessionID[i]);
				
				AES = new Aes(SessionKey);
			
				// Step two echoes the session ID, encrypted with the new key, under sequence 2.
				OmniLink2Packet RSC = new OmniLink2Packet(enuOmniLink2PacketType.ClientRequestSecureSession);					
				RSC.copyTo(SessionID);					
				Send(RSC,true);
				
				ReadStream(Buffer, 0);
				
				OmniLink2Packet SSC = new OmniLink2Packet(Buffer);
				// Only this ack sets Connected, the sole status that keeps the receive loop
				// running; on any other outcome the thread goes straight to CleanUp.
				if (SSC.getPacketType() == enuOmniLink2PacketType.ControllerAckSecureSession)
				{
					SetConnectionStatus( enuOmniLink2ConnectionStatus.Connected);
				}
				else
				{
					SetConnectionStatus( enuOmniLink2ConnectionStatus.ControllerRefused);
				}

	    	}
			else
			{
				errorMessage("Controller Refused Connection");
				
				SetConnectionStatus( enuOmniLink2ConnectionStatus.ControllerRefused);
			}
			
			try
			{
				while (ConnectionStatus == enuOmniLink2ConnectionStatus.Connected)
				{
					// A packet cut at the end of one read is kept and completed by the next
					int Count = ReadStream(Buffer, kept);
					// A negative count means end of stream or a read error. Status goes Offline so
					// the loop ends after this pass, and since Count stays negative, nothing is
					// parsed and kept becomes 0.
					if (Count < 0)
						SetConnectionStatus(enuOmniLink2ConnectionStatus.Offline);
					else
						Count += kept;
					
					int pos = 0;
					
					while (Count > 0)
					{
						// Fewer than 20 bytes cannot hold the 4-byte header plus the first 16-byte
						// encrypted block, so they wait for the next read.
						if (Count < 20)
							break;
						
						byte[] decBuffer = new byte[20];
						System.arraycopy(Buffer, pos, decBuffer, 0, 20);
						
						if (enuOmniLink2PacketType.lookup(decBuffer[2]) == enuOmniLink2PacketType.OmniLink2Message)
						{
							OmniLink2Message decMSG = new OmniLink2Message(decBuffer);
							// Only the first block is decrypted, just to read the length field.
							Decrypt(decMSG);
							// Wire size is the length plus start, length and two CRC bytes, padded
							// to 16, plus the 4-byte header. Length 5 gives 9, padded to 16, so 20
							// bytes; length 14 gives 18, padded to 32, so 36 bytes.
							int TotalLength = decMSG.getMessageLength() + 2 + 2;
							int remainder = TotalLength % 16;
							if (remainder != 0)
								TotalLength += (16-remainder);
							TotalLength += 4;
							
							// An incomplete message stops parsing, and its bytes are kept for the
							// next read.
							if (TotalLength > Count)
								break;
							
							byte[] msgBuffer = new byte[TotalLength];
							System.arraycopy(Buffer, pos, msgBuffer, 0, TotalLength);
							
							Count -= TotalLength;
							pos += TotalLength;
							
							OmniLink2Message MSG = new OmniLink2Message(msgBuffer);
							// A nonzero sequence number marks a reply. It is delivered only when
							// it matches the queue head; otherwise it is dropped.
							if (MSG.SequenceNumber != 0)
							{
								// The queue is shared with the threads that call Send
								synchronized (Connection.this)
								{
								if (!MessageQueue.isEmpty())
								{
									QueueItem Item = MessageQueue.peek();
									
									if (Item.Message.SequenceNumber == MSG.SequenceNumber)
									{
										// Removing the head lets the Send() at the end of this
										// pass write the next request.
										MessageQueue.remove(Item);
										
										// MSG was rebuilt from the still-encrypted bytes, so it
										// needs its own decryption.
										Decrypt(MSG);
										
										if (Item.Listener != null)
											Item.Listener.MessageReceived(MSG,MSG.toByteArray());
									}
								}
								}
							}
							else
							{
								Decrypt(MSG);
								
								NotifyNotificationListeners(MSG, MSG.toByteArray());
							}
						}
						else
						{
							// Any other packet type ends parsing and discards the rest of this
							// read.
							Count = 0;
							break;
						}
					}
					kept = Math.max(Count, 0);
					System.arraycopy(Buffer, pos, Buffer, 0, kept);

					// Catches the interrupt from Disconnect. Thread.interrupted also clears the
					// flag.
					if (Thread.interrupted())
						throw new InterruptedException();
					
					// Writes the queue head if it has not gone out yet, for example the next
					// request after a reply removed the previous one.
					Send();
				}						
			}
			catch (InterruptedException ex)
			{
				SetConnectionStatus(enuOmniLink2ConnectionStatus.Offline);
			}					
			
			CleanUp();
        }
        
    }
	
	
	public void Send(OmniLink2Message Message, MessageListener L)
	{
		Send(Message,L,null);
	}
	/**
	 * The request is written at once only if the queue was empty. Otherwise it waits until replies
	 * remove every request ahead of it.
	 */
	public synchronized void Send(OmniLink2Message Message, MessageListener L, ObjectListener OL)
	{
		QueueItem Item = new QueueItem();
		Item.Message = Message;
		Item.Listener = L;
		Item.ObjectListener = OL;
					
		if (MessageQueue.isEmpty())
		{
			MessageQueue.add(Item);
			
			Send();
		}
		else
		{
			MessageQueue.add(Item);
		}			
	}
	
	/**
	 * Used for handshake packets, which bypass the queue; each call uses up one sequence number.
	 */
	public synchronized void Send(OmniLink2Packet Packet, Boolean Encrypt)
	{
		Packet.SequenceNumber = SequenceNumber;
		if (Encrypt)
			Encrypt(Packet);
		
		SendBuffer(Packet.toByteArray());
		
		SequenceNumber++;
	}
	/**
	 * Sent keeps a head that is already on the wire from being written again, since this runs
	 * after every read.
	 */
	private synchronized void Send()
	{
		if (!MessageQueue.isEmpty())
		{
			QueueItem Item = MessageQueue.peek();
			if (!Item.Sent)
			{
				Item.Sent = true;
				
				Item.Message.SequenceNumber = SequenceNumber;
				Encrypt(Item.Message);
				
				SendBuffer(Item.Message.toByteArray());
				
				SequenceNumber++;
			}
		}
	}

	/**
	 * Captures the current stream before queueing the write. Writes from all instances share the
	 * one static writer thread and go out in submission order. With no stream yet, the data is
	 * dropped.
	 */
	private void SendBuffer(final byte[] data)
	{
		final OutputStream output = this.output;
		if (output != null)
		{
			Writer.execute(new Runnable() { public void run() {
			try {
				output.write(data);					
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
			}});
		}		
	}
	
	/**
	 * Fills Buffer from Offset to its end with whatever is available. It returns the byte count,
	 * or -1 on end of stream or an IOException.
	 */
	private int ReadStream( byte[] Buffer, int Offset )
	{
	    int Count = -1;

	    try
	    {
	        Count = input.read(Buffer, Offset, Buffer.length - Offset);
	    }
	    catch (IOException e)
	    {
	    	e.printStackTrace();
	    }

	    return Count;
	}

	private void errorMessage(String msg) {
		System.out.println("Error:" + msg);
	}

	/**
	 * Messages get their CRC first. Data is then zero-padded to a multiple of 16, and the first
	 * two bytes of each block are XORed with the sequence high and low bytes before AES.Encrypt.
	 * For example, 9 bytes become 16, and with sequence 0x0102, byte 0 is XORed with 0x01 and byte
	 * 1 with 0x02.
	 */
	private void Encrypt(OmniLink2Packet PKT)
	{
		if (PKT instanceof OmniLink2Message)
			((OmniLink2Message)PKT).calculateCRC();
		int i = PKT.Data.length % 16;
		
		if ( i != 0)
		{
			i = 16 - i;
			
	        byte[] padded = new byte[PKT.Data.length + i];
	        
	        for (i = 0; i < padded.length; i++)
	        {
	            if (i < PKT.Data.length)
	                padded[i] = PKT.Data[i];
	            else
	                padded[i] = 0;
	        }
	        
        	PKT.Data = padded;
	    }
		
	    for (i = 0; i < PKT.Data.length; i += 16)
	    {
	    	
	        PKT.Data[i + 0] = (byte)(PKT.Data[i + 0] ^ (PKT.SequenceNumber & 0xFF00) >> 8);

	        PKT.Data[i + 1] = (byte)(PKT.Data[i + 1] ^ (PKT.SequenceNumber & 0xFF));

	    }
	
        PKT.Data = AES.Encrypt(PKT.Data);
	}
	
	/**
	 * Mirrors Encrypt's steps in reverse order: AES.Decrypt, then the same per-block sequence XOR.
	 * Null or one-byte Data is left unchanged.
	 */
	private void Decrypt(OmniLink2Packet PKT)
	{
		if ( !(PKT.Data == null) && PKT.Data.length > 1)
		{
			PKT.Data = AES.Decrypt(PKT.Data);
	
		    if (PKT.Data != null)
		    {
		        for (int i = 0; i < PKT.Data.length; i += 16)
		        {
		            PKT.Data[i + 0] = (byte)(PKT.Data[i + 0] ^ (PKT.SequenceNumber & 0xFF00) >> 8);
		            PKT.Data[i + 1] = (byte)(PKT.Data[i + 1] ^ (PKT.SequenceNumber & 0xFF));
		        }
		    }
		}
	}
	
	public enuOmniLink2ConnectionStatus getConnectionStatus()
	{
		return ConnectionStatus;
	}
	
	/**
	 * Any other status, such as Connecting or Connected, returns false.
	 */
	public Boolean isOffLine()
	{
		if (ConnectionStatus == enuOmniLink2ConnectionStatus.ControllerRefused ||
			ConnectionStatus == enuOmniLink2ConnectionStatus.Offline ||
			ConnectionStatus == enuOmniLink2ConnectionStatus.UnknownError ||
			ConnectionStatus == enuOmniLink2ConnectionStatus.UnknownHost)
		{
			return true;
		}
		else
		{
			return false;	
		}	
	}
	
	/**
	 * A listener that is already registered is not added again.
	 */
	public void AddConnectionListener(ConnectionListener listener)
	{
		synchronized(ConnectionListeners)
		{
			if (!ConnectionListeners.contains(listener))
				ConnectionListeners.add(listener);
		}		
	}
	
	/**
	 * A null argument removes all listeners.
	 */
	public void RemoveConnectionListener(ConnectionListener listener)
	{
		synchronized(ConnectionListeners)
		{
			if (listener == null)
				ConnectionListeners.clear();
			else
			{
				if (ConnectionListeners.contains(listener))
					ConnectionListeners.remove(listener);
			}
		}		
	}
	
	/**
	 * Runs on the thread that changed the status, while iterating the list, so a callback must not
	 * add or remove connection listeners.
	 */
	private void  NotifyConnectionListeners()
	{
		if (ConnectionListeners != null)
		{
			synchronized(ConnectionListeners)
			{
				for (ConnectionListener L : ConnectionListeners)
					if (L != null)
						L.ConnectionEvent(ConnectionStatus);
			}
		}
	}
	
	/**
	 * Duplicates are allowed here, so a listener added twice is called twice.
	 */
	public void AddNotificationListener(NotificationListener listener)
	{
		synchronized(NotificationListeners)
		{
			NotificationListeners.add(listener);
		}		
	}
	
	/**
	 * A null argument removes all listeners; otherwise one occurrence is removed.
	 */
	public void RemoveNotificationListener(NotificationListener listener)
	{
		synchronized(NotificationListeners)
		{
			if (listener == null)
				NotificationListeners.clear();
			else
			{
				if (NotificationListeners.contains(listener))
					NotificationListeners.remove(listener);
			}
		}		
	}
	
	/**
	 * Iterates a copy, so listeners may add or remove themselves during the callback. It runs on
	 * the connection thread.
	 */
	private void  NotifyNotificationListeners(OmniLink2Message MSG, byte[] B)
	{
		Log.d("OMNI","Controller:NotifyNotificationListener");
		for (NotificationListener L : new Vector<NotificationListener>(NotificationListeners))
		{
			Log.d("OMNI","Controller:NotifyNOtificatoinListener");
			L.NotificationReceived(MSG, B);
		}
	}	
	
	public void RequestSystemInfo(MessageListener L)
	{
		OL2MsgRequestSystemInfo MSG = new OL2MsgRequestSystemInfo(this);
		Send(MSG, L);
	}
	
	public void RequestProperty(MessageListener L, enuObjectType T, short I, byte D, byte F1)
	{
		OL2MsgRequestProperties MSG = new OL2MsgRequestProperties();
		MSG.setObjectType(T);
		MSG.setIndex(I);
		MSG.setDirection(D);
		MSG.setFilter1(F1);
		
		Send(MSG,L);
	}
	
	
	/**
	 * P1 is cut to a byte and P2 to a short, so larger values lose their high bits.
	 */
	public void Command(MessageListener L,enuCommand C, int P1, int P2)
	{
		OL2MsgCommand MSG = new OL2MsgCommand();
		MSG.setCommand(C);
		MSG.setP1((byte)P1);
		MSG.setP2((short)P2);					
		
		Send(MSG,L);
	}
	
	/**
	 * Start and End are cut to shorts.
	 */
	public void RequestStatus(MessageListener L, enuObjectType T, int Start, int End)
	{
		OL2MsgRequestExtStatus MSG = new OL2MsgRequestExtStatus();
		MSG.setObjectType(T);
		MSG.setStarting((short)Start);
		MSG.setEnding((short)End);
		
		Send(MSG,L);
	}
	
	public void GetSSData(MessageListener L, int start, int size)
	{
		OL2MsgReadSSData MSG = new OL2MsgReadSSData();
		MSG.setBlockSize(size);
		MSG.setStartingAddress(start);
		
		Send(MSG,L);
	}
	
	public void Notifications(Boolean enable)
	{
		OL2MsgNotification MSG = new OL2MsgNotification();
		
		if (enable)
			MSG.setEnable(1);
		else
			MSG.setEnable(0);
		
		// With no listener, the matching reply still clears the queue head, just without a
		// callback.
		Send(MSG,(MessageListener)null);
	}
}
