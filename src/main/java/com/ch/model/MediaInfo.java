/*
 * Wraps a base64 payload. Both the constructor and the setter reject any string that
 * commons-codec's Base64.isBase64 does not accept, throwing ValidationException.
 */
package com.ch.model;

import com.ch.exception.ValidationException;

import java.io.Serializable;

import org.apache.commons.codec.binary.Base64;

public class MediaInfo implements Serializable {
	private static final long serialVersionUID = 5909633885513073791L;
	 private String base64; // base64 encoded content

	public MediaInfo(String base64String) throws ValidationException{
		setBase64(base64String);
	}
	 
	public String getBase64() {
		return base64;
	}

	/**
	 * On rejection the previously stored value is left unchanged.
	 */
	public void setBase64(String base64) throws ValidationException{
		if(Base64.isBase64(base64))
			this.base64 = base64;
		else
			throw new ValidationException(" The string  is not a base64 encode");
	}
}
