package com.calnolio.sarah.server.license.activation;

import com.calnolio.lisa.license.legacy.activation.ActivationCodeRequest;
import com.calnolio.lisa.license.legacy.activation.ActivationCodeRequestStringParser;

import java.io.IOException;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

/**
 * Parser for mail messages that contain an activation code request.
 * 
 * <p>
 * Checks every part of a message (up to finding a legacy activation code
 * request) and returns the first request that can be parsed from the string
 * content of a text part.
 * 
 */
class ActivationCodeRequestMailParser {

	private final Message message;

	ActivationCodeRequestMailParser(Message message) {
		this.message = message;
	}

	/**
	 * Prefers Reply-To. Falls back to From when Reply-To is null or unreadable, and returns null
	 * if From also fails.
	 */
	Address[] getSenderAddresses() {
		Address[] addresses;
		try {
			addresses = message.getReplyTo();
			if (addresses != null)
				return addresses;
		} catch (MessagingException e) {
		}
		try {
			return message.getFrom();
		} catch (MessagingException e) {
			return null;
		}
	}

	/**
	 * Returns null when no request is found or the message cannot be read.
	 */
	ActivationCodeRequest findActivationCodeRequest() {
		try {
			return findRequestInPart(message);
		} catch (MessagingException e) {
			return null;
		}
	}

	/**
	 * Depth-first search. Text parts are parsed directly, multipart children are checked in order
	 * until the first non-null result, and attached messages are searched recursively. Other types
	 * and IO errors give null.
	 */
	private ActivationCodeRequest findRequestInPart(Part part) throws MessagingException {
		try {
			if (part.isMimeType("text/plain") || part.isMimeType("text/html")) {
				// trying to parse a request from string content
				return ActivationCodeRequestStringParser.parseRequestFromString((String) part.getContent());
			} else if (part.isMimeType("multipart/*")) {
				// search each part for a request
				Multipart mp = (Multipart) part.getContent();
				int count = mp.getCount();
				for (int i = 0; i < count; i++) {
					ActivationCodeRequest res = findRequestInPart(mp.getBodyPart(i));
					if (res != null)
						return res;
				}
			} else if (part.isMimeType("message/rfc822")) {
				// search message's body part
				return findRequestInPart((Part) part.getContent());
			}
		} catch (IOException e) {
		}
		return null;
	}
}
