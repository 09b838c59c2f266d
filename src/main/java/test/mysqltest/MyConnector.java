package test.mysqltest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * One connection to the server. A failed connect does not throw: it sets
 * ConstantUtil.IF_CONNECT_TIMEOUT or IF_CONNECT_UNABLE to 1 and leaves socket null.
 */
public class MyConnector {
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 30000;

	public Socket socket = null;
	public DataInputStream din = null;
	public DataOutputStream dout = null;

	public MyConnector(String address, int port) {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
			s.setSoTimeout(READ_TIMEOUT);
			din = new DataInputStream(s.getInputStream());
			dout = new DataOutputStream(s.getOutputStream());
			socket = s;
		} catch (SocketTimeoutException e) {
			ConstantUtil.IF_CONNECT_TIMEOUT = 1;
		} catch (Exception e) {
			ConstantUtil.IF_CONNECT_UNABLE = 1;
		}
	}

	// The connection to the server that LOGIN_INIT named.
	public MyConnector(String address, int port, String unused) {
		this(address, port);
	}

	// Tells the server the client is leaving, then closes the connection.
	public void sayBye() {
		try {
			if (dout != null) {
				dout.writeUTF("<#USER_LOGOUT#>");
			}
		} catch (IOException e) {
			// the server is gone already
		}
		release();
	}

	public void release() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// nothing left to close
		}
		socket = null;
	}
}
