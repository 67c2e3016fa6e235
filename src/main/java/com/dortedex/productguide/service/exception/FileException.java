package com.dortedex.productguide.service.exception;

import org.springframework.http.HttpStatus;

/**
 * This class is responsible to store error which encounter while 
 * different operation of files. It stores message and status of error.
 *
 */
public class FileException extends RuntimeException{
	
	/**
	 * Fixed version so serialized instances stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the message itself because the constructor never passes it to RuntimeException.
	 */
	private String message;
	private HttpStatus httpCode;
	
	/**
	 * Constructor for class to assign value of variables
	 * @param message
	 * 			Stores message of error
	 * @param httpCode
	 * 			Stores status code of error
	 */
	public FileException(String message, HttpStatus httpCode) {
		this.message = message;
		this.httpCode = httpCode;
	}
	
	/**
	 * It is used to fetch error message.
	 * 
	 * @return error message
	 */
	@Override
	public String getMessage() {
		// Returns this field, not Throwable's detail message, so setMessage changes what callers
		// and logs see.
		return message;
	}
	
	/**
	 * It is used to fetch status code of error.
	 * 
	 * @return error status code
	 */
	public HttpStatus getHttpCode() {
		return httpCode;
	}
	
	/**
	 * It is used to set error message.
	 * 
	 * @param message
	 * 			The message of error
	 */
	public void setMessage(final String message) {
		this.message = message;
	}
	
	/**
	 * It is used to set error status code.
	 * 
	 * @param httpCode
	 * 			The status code of error
	 */
	public void setHttpCode(final HttpStatus httpCode) {
		this.httpCode = httpCode;
	}
}
