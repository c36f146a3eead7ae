package com.lenovo.channel.exception;

/** Stand-in for the Lenovo share SDK's transfer error (not served). */
public class TransmitException extends Exception {
	public TransmitException(String message) {
		super(message);
	}
}
