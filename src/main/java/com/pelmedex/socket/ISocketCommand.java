package com.pelmedex.socket;

/**
 * Receives the answer to a command sent through MainSocket: the answer's fields, the first being
 * the command's name, and the object the sender passed along.
 */
public interface ISocketCommand {
	void recvSocketCommand(String[] value, Object adddata) throws Exception;
}
