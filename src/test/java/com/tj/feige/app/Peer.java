package com.tj.feige.app;

import com.tj.feige.app.core.MessageService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Another IP Messenger user on a loopback address, sending to the app's port. Its answers go to
 * the app's port too, so {@link #record} swaps the app's socket for one that also keeps a copy of
 * every packet the app sends.
 */
class Peer implements AutoCloseable {
	final String ip;
	final String name;
	final String group;
	private final DatagramSocket socket;
	/**
	 * Ids start at 1000 and rise by one per send, so ids from one Peer never repeat.
	 */
	private int packetId = 1000;

	Peer(String ip, String name, String group) throws Exception {
		this.ip = ip;
		this.name = name;
		this.group = group;
		// The socket is bound to the peer's own loopback address on a free port, so the app sees
		// packets coming from that IP.
		this.socket = new DatagramSocket(new InetSocketAddress(ip, 0));
	}

	/** Sends "1:id:user:host:command:extra" (GBK) to the app; returns the packet id. */
	String send(int command, String extra) throws Exception {
		String id = String.valueOf(packetId++);
		byte[] data = ("1:" + id + ":" + name + ":host-" + name + ":" + command + ":" + extra).getBytes("GBK");
		socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 2425));
		return id;
	}

	String entry(int command) throws Exception {
		return send(command, name + "\0" + group);
	}

	@Override
	public void close() {
		socket.close();
	}

	/** Packets the app sent while recording: "destination|text". */
	static class Recorder extends DatagramSocket {
		final List<String> sent = new ArrayList<String>();

		Recorder() throws Exception {
			// A null address leaves the socket unbound, so record can allow broadcast before
			// binding to the app's port.
			super((java.net.SocketAddress) null);
		}

		@Override
		public void send(DatagramPacket p) throws java.io.IOException {
			synchronized (sent) {
				sent.add(p.getAddress().getHostAddress() + "|" + new String(p.getData(), p.getOffset(), p.getLength(), "GBK"));
			}
			super.send(p);
		}

		List<String> to(String ip) {
			List<String> list = new ArrayList<String>();
			synchronized (sent) {
				for (String s : sent) {
					if (s.startsWith(ip + "|")) {
						list.add(s.substring(ip.length() + 1));
					}
				}
			}
			return list;
		}
	}

	/**
	 * Rebinds the app's port to a socket that records what the app sends. It listens on 127.0.0.1
	 * only: on the wildcard address the app would also receive what it sends to other loopback
	 * addresses, as if it were every peer.
	 */
	static Recorder record(MessageService service) throws Exception {
		Recorder recorder = new Recorder();
		recorder.setBroadcast(true);
		service.socket.close();
		// the port is free once the app's receiving thread has left the closed socket
		for (int i = 0; !recorder.isBound(); i++) {
			try {
				recorder.bind(new InetSocketAddress("127.0.0.1", 2425));
			} catch (java.net.BindException e) {
				// It tries up to 101 times, 10 ms apart (about a second), before rethrowing the
				// bind error.
				if (i == 100) {
					throw e;
				}
				Thread.sleep(10);
			}
		}
		service.socket = recorder;
		return recorder;
	}
}
