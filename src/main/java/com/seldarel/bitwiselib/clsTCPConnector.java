/*
 * Opens one Netty client connection to host and port when run, and passes the connection details
 * and tags to a TCPClientHandler. The constructors differ only in which tags they set, and any tag
 * not given defaults to an empty string. run builds a bootstrap on the given channel factory,
 * whose pipeline can split input into lines before the handler, and starts an asynchronous
 * connect.
 */
package com.seldarel.bitwiselib;

import java.net.InetSocketAddress;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.Delimiters;

public class clsTCPConnector implements Runnable {

	String host;
	Integer port;
	TouchActivity owner;
	ChannelFactory clientFactory;
	TCPClientHandler handler;
	Boolean delimit;
	String GTag, STag;

	/**
	 * The handler may be null; getPipeline then creates one and keeps it in the field for later
	 * pipelines.
	 */
	public clsTCPConnector(String hostName, Integer portNumber, TouchActivity tActivity, ChannelFactory factory, TCPClientHandler clientHandler,
		Boolean delimitByLine) {

		host = hostName;
		port = portNumber;
		owner = tActivity;
		clientFactory = factory;
		handler = clientHandler;
		delimit = delimitByLine;
		GTag = "";
		STag = "";

	}

	public clsTCPConnector(String hostName, Integer portNumber, TouchActivity tActivity, ChannelFactory factory, TCPClientHandler clientHandler,
		Boolean delimitByLine, String gtag) {

		host = hostName;
		port = portNumber;
		owner = tActivity;
		clientFactory = factory;
		handler = clientHandler;
		delimit = delimitByLine;
		GTag = gtag;
		STag = "";

	}

	public clsTCPConnector(String hostName, Integer portNumber, TouchActivity tActivity, ChannelFactory factory, TCPClientHandler clientHandler,
		Boolean delimitByLine, String gtag, String stag) {

		host = hostName;
		port = portNumber;
		owner = tActivity;
		clientFactory = factory;
		handler = clientHandler;
		delimit = delimitByLine;
		GTag = gtag;
		STag = stag;

	}

	@Override
	public void run() {
		long id = Thread.currentThread().getId();

		ClientBootstrap bootstrap = new ClientBootstrap(clientFactory);

		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {

			@Override
			public ChannelPipeline getPipeline() throws Exception {
				if (handler == null) {
					handler = new TCPClientHandler();
				}
				handler.GTag = GTag;
				handler.STag = STag;
				handler.tAct = owner;
				handler.host = host;
				handler.port = port;
				handler.delimit = delimit;
				ChannelPipeline channelPipeline = Channels.pipeline();
				if (delimit) {
					// Frames end at CR LF or LF, and the delimiter stays in the frame because
					// stripDelimiter is false. More than 30 KiB (30720 bytes) without a delimiter
					// raises a too-long-frame error.
					channelPipeline.addLast("decoder-DELIM", new DelimiterBasedFrameDecoder(30*1024, false, Delimiters.lineDelimiter()));
				}
				channelPipeline.addLast("handler", handler);
				return channelPipeline;
			}

		});

		// The connect attempt gives up after 5000 ms; Nagle's algorithm is off and TCP keep-alive
		// is on.
		bootstrap.setOption("connectTimeoutMillis", 5000);
		bootstrap.setOption("tcpNoDelay", true);
		bootstrap.setOption("keepAlive", true);
		bootstrap.setOption("remoteAddress", new InetSocketAddress(host, port));
		// connect returns a future at once and run does not wait on it, so run can return before
		// the connection completes.
		bootstrap.connect();
		
	}

}
